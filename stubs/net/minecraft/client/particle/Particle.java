// Stand-in for Minecraft's Particle: position, motion, size and lifetime; ticks by moving and ageing.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public class Particle {
    protected final ClientLevel level;
    public final ParticleOptions options;
    protected double x, y, z, xd, yd, zd;
    protected float quadSize = 0.2f;
    protected int age;
    protected int lifetime = 20;
    protected boolean removed;

    public Particle(ClientLevel level, ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.options = options;
        this.x = x; this.y = y; this.z = z;
        this.xd = xd; this.yd = yd; this.zd = zd;
    }

    public Particle scale(float factor) {
        quadSize *= factor;
        return this;
    }

    public void setLifetime(int lifetime) { this.lifetime = lifetime; }

    public int getLifetime() { return lifetime; }

    /**
     * Moves by the full motion each tick, unlike Minecraft, which also applies gravity, friction
     * and block collision.
     */
    public void tick() {
        if (age++ >= lifetime) { remove(); return; }
        x += xd; y += yd; z += zd;
    }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }
}
