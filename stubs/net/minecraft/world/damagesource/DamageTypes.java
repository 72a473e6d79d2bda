// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    public static void bootstrap(Registry<DamageType> registry) {
        registry.register(GENERIC, new DamageType("generic"));
        registry.register(INDIRECT_MAGIC, new DamageType("indirectMagic"));
        registry.register(FALLING_BLOCK, new DamageType("fallingBlock"));
        registry.register(MOB_PROJECTILE, new DamageType("mob"));
        registry.register(EXPLOSION, new DamageType("explosion"), DamageTypeTags.IS_EXPLOSION);
        registry.register(PLAYER_EXPLOSION, new DamageType("explosion.player"), DamageTypeTags.IS_EXPLOSION);
    }
}
