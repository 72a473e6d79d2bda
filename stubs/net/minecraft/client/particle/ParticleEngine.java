// Stand-in for Minecraft's ParticleEngine: creates plain particles, keeps and ticks them.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    private final Minecraft minecraft;
    public final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Null when there is no level to put it in, as the game returns null when it makes none. */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        if (minecraft.level == null) return null;
        Particle particle = new Particle(minecraft.level, options, x, y, z, xd, yd, zd);
        particles.add(particle);
        return particle;
    }

    public void add(Particle particle) { particles.add(particle); }

    public void tick() {
        for (Particle p : new ArrayList<>(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }
}
