// Stand-in for Minecraft's AbstractSoundInstance: sound event, source, volume, pitch, position and looping as fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1f;
    protected float pitch = 1f;
    protected double x, y, z;
    protected boolean looping;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    /**
     * Returns the event itself. In Minecraft, getSound gives the resolved Sound, which is null
     * until resolve runs.
     */
    public SoundEvent getSound() { return sound; }

    @Override public SoundSource getSource() { return source; }

    @Override public boolean isLooping() { return looping; }

    @Override public float getVolume() { return volume; }

    @Override public float getPitch() { return pitch; }

    @Override public double getX() { return x; }

    @Override public double getY() { return y; }

    @Override public double getZ() { return z; }
}
