// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.tools;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CustomExplosion {
    private final Level level;
    private final Entity source;
    private final Entity attacker;
    private final float damage;
    private final float radius;
    private final Vec3 position;
    private final boolean destroyBlock;
    private final ParticleTool.ParticleType particleType;

    private CustomExplosion(Builder builder) {
        this.level = builder.source.level();
        this.source = builder.source;
        this.attacker = builder.attacker;
        this.damage = builder.damage;
        this.radius = builder.radius;
        this.position = builder.position != null ? builder.position : builder.source.position();
        this.destroyBlock = builder.destroyBlock;
        this.particleType = builder.particleType;
    }

    public Vec3 getPosition() { return position; }
    public float getRadius() { return radius; }
    public float getDamage() { return damage; }
    public boolean isDestroyBlock() { return destroyBlock; }
    public ParticleTool.ParticleType getParticleType() { return particleType; }

    /**
     * This stub only hurts entities and sends particles: destroyBlock is stored but never read, so
     * no block breaks. Damage also falls off linearly with distance, without the exposure check
     * that a Minecraft explosion makes along rays to each entity.
     */
    public void explode() {
        if (!(level instanceof ServerLevel server)) return;
        if (damage > 0.0F && radius > 0.0F) {
            DamageSource damageSource = server.damageSources().explosion(source, attacker);
            for (Entity target : server.getEntities(source, new AABB(position, position).inflate(radius))) {
                double falloff = 1.0 - target.position().distanceTo(position) / radius;
                if (falloff > 0.0) target.hurt(damageSource, (float) (damage * falloff));
            }
        }
        int count = particleType == ParticleTool.ParticleType.HUGE ? 8 : particleType == ParticleTool.ParticleType.MEDIUM ? 3 : 1;
        server.sendParticles(ParticleTypes.EXPLOSION, position.x, position.y, position.z, count, radius * 0.25, radius * 0.25, radius * 0.25, 0.0);
    }

    public static class Builder {
        private final Entity source;
        private Entity attacker;
        private float damage;
        private float radius;
        private Vec3 position;
        private boolean destroyBlock;
        private ParticleTool.ParticleType particleType = ParticleTool.ParticleType.MEDIUM;

        public Builder(Entity source) {
            this.source = source;
        }

        public Builder attacker(Entity attacker) {
            this.attacker = attacker;
            return this;
        }

        public Builder damage(float damage) {
            this.damage = damage;
            return this;
        }

        public Builder radius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder position(Vec3 position) {
            this.position = position;
            return this;
        }

        public Builder destroyBlock(boolean destroyBlock) {
            this.destroyBlock = destroyBlock;
            return this;
        }

        public Builder withParticleType(ParticleTool.ParticleType particleType) {
            this.particleType = particleType;
            return this;
        }

        public CustomExplosion explode() {
            CustomExplosion explosion = new CustomExplosion(this);
            explosion.explode();
            return explosion;
        }
    }
}
