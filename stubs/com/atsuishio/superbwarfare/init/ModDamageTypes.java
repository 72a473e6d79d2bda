// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.init;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public class ModDamageTypes {
    public static final ResourceKey<DamageType> CUSTOM_EXPLOSION = key("custom_explosion");
    public static final ResourceKey<DamageType> PROJECTILE_EXPLOSION = key("projectile_explosion");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("superbwarfare", name));
    }

    public static void bootstrap(Registry<DamageType> registry) {
        if (!registry.containsKey(CUSTOM_EXPLOSION)) registry.register(CUSTOM_EXPLOSION, new DamageType("custom_explosion"), DamageTypeTags.IS_EXPLOSION);
        if (!registry.containsKey(PROJECTILE_EXPLOSION)) registry.register(PROJECTILE_EXPLOSION, new DamageType("projectile_explosion"), DamageTypeTags.IS_EXPLOSION);
    }

    public static DamageSource causeProjectileExplosionDamage(RegistryAccess registryAccess, Entity projectile, Entity attacker) {
        Registry<DamageType> registry = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
        // Both damage types are registered at runtime here, whenever they are missing. In
        // Minecraft, damage types come from data packs, and the registry that a world's
        // RegistryAccess holds is frozen.
        bootstrap(registry);
        return new DamageSource(registry.getHolderOrThrow(PROJECTILE_EXPLOSION), projectile, attacker);
    }
}
