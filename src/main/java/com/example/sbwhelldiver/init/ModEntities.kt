/*
 * Registers the mod's entity types. A type that stands for a stratagem is registered under the
 * stratagem's id (fast_recon_vehicle, machine_gun_sentry, guard_dog, …), which is also the
 * dropEntityId of its stratagem item; sentries and guard dogs share one class each and tell their
 * kind from that id. ENTITIES must be registered on the mod event bus before get() works.
 */
package com.example.sbwhelldiver.init

import com.example.sbwhelldiver.entity.AntiTankEmplacementEntity
import com.example.sbwhelldiver.entity.Eagle110mmRocketEntity
import com.example.sbwhelldiver.entity.Eagle500kgBombEntity
import com.example.sbwhelldiver.entity.EagleBombEntity
import com.example.sbwhelldiver.entity.EagleEntity
import com.example.sbwhelldiver.entity.EagleNapalmBombEntity
import com.example.sbwhelldiver.entity.FrvEntity
import com.example.sbwhelldiver.entity.GrenadierBattlementEntity
import com.example.sbwhelldiver.entity.GuardDogEntity
import com.example.sbwhelldiver.entity.HmgEmplacementEntity
import com.example.sbwhelldiver.entity.PelicanDeliveryEntity
import com.example.sbwhelldiver.entity.SentryBulletEntity
import com.example.sbwhelldiver.entity.SentryCannonShellEntity
import com.example.sbwhelldiver.entity.SentryHellpodEntity
import com.example.sbwhelldiver.entity.SentryRocketEntity
import net.minecraft.core.registries.Registries
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.MobCategory
import net.neoforged.neoforge.registries.DeferredHolder
import net.neoforged.neoforge.registries.DeferredRegister

/**
 * Each holder resolves only after ENTITIES has fired its registration. Code such as
 * SentryHellpodEntity calls get() on the projectile holders at fire time.
 */
object ModEntities {
    /**
     * The register's namespace is sbw_helldiver, so each name below becomes sbw_helldiver:<name>.
     */
    val ENTITIES: DeferredRegister<EntityType<*>> = DeferredRegister.create(Registries.ENTITY_TYPE, "sbw_helldiver")

    /**
     * Every type goes into MobCategory.MISC with a hitbox of width by height in blocks. The same
     * name serves as the registry path and as the argument to build.
     */
    private fun <T : Entity> entity(name: String, factory: EntityType.EntityFactory<T>, width: Float, height: Float):
        DeferredHolder<EntityType<*>, EntityType<T>> =
        ENTITIES.register(name) { _ -> EntityType.Builder.of(factory, MobCategory.MISC).sized(width, height).build(name) }

    /**
     * The three FRV types use the same FrvEntity constructor and the same 2.6 by 2.0 box, so here
     * they differ only in their registered id.
     */
    val FRV = entity("fast_recon_vehicle", ::FrvEntity, 2.6f, 2.0f)
    val FRV_SUPPLY = entity("frv_supply", ::FrvEntity, 2.6f, 2.0f)
    val FRV_FLAMER = entity("frv_flamer", ::FrvEntity, 2.6f, 2.0f)
    /**
     * The Pelican and the Eagle are the large flying carriers and have the widest boxes.
     */
    val PELICAN_DELIVERY = entity("pelican_delivery", ::PelicanDeliveryEntity, 8f, 4f)
    val EAGLE = entity("eagle", ::EagleEntity, 6f, 2f)

    /**
     * The emplacements share a 1.6 by 1.8 box, each with its own class.
     */
    val HMG_EMPLACEMENT = entity("hmg_emplacement", ::HmgEmplacementEntity, 1.6f, 1.8f)
    val ANTI_TANK_EMPLACEMENT = entity("anti_tank_emplacement", ::AntiTankEmplacementEntity, 1.6f, 1.8f)
    val GRENADIER_BATTLEMENT = entity("grenadier_battlement", ::GrenadierBattlementEntity, 1.6f, 1.8f)
    /**
     * All nine sentry ids match SentryHellpodEntity.Kind ids exactly, and that match is how each
     * type builds its kind. An id outside the list would build a machine gun sentry.
     */
    val MACHINE_GUN_SENTRY = entity("machine_gun_sentry", ::SentryHellpodEntity, 1.2f, 2.4f)
    val GATLING_SENTRY = entity("gatling_sentry", ::SentryHellpodEntity, 1.2f, 2.4f)
    val ROCKET_SENTRY = entity("rocket_sentry", ::SentryHellpodEntity, 1.2f, 2.4f)
    val AUTOCANNON_SENTRY = entity("autocannon_sentry", ::SentryHellpodEntity, 1.2f, 2.4f)
    val MORTAR_SENTRY = entity("mortar_sentry", ::SentryHellpodEntity, 1.2f, 2.4f)
    val GAS_MORTAR_SENTRY = entity("gas_mortar_sentry", ::SentryHellpodEntity, 1.2f, 2.4f)
    val EMS_MORTAR_SENTRY = entity("ems_mortar_sentry", ::SentryHellpodEntity, 1.2f, 2.4f)
    val FLAME_SENTRY = entity("flame_sentry", ::SentryHellpodEntity, 1.2f, 2.4f)
    val LASER_SENTRY = entity("laser_sentry", ::SentryHellpodEntity, 1.2f, 2.4f)

    /**
     * The five guard dog types share GuardDogEntity and a 0.6 by 0.4 box.
     */
    val GUARD_DOG = entity("guard_dog", ::GuardDogEntity, 0.6f, 0.4f)
    val LASER_GUARD_DOG = entity("laser_guard_dog", ::GuardDogEntity, 0.6f, 0.4f)
    val STUN_GUARD_DOG = entity("stun_guard_dog", ::GuardDogEntity, 0.6f, 0.4f)
    val FLAME_GUARD_DOG = entity("flame_guard_dog", ::GuardDogEntity, 0.6f, 0.4f)
    val GAS_GUARD_DOG = entity("gas_guard_dog", ::GuardDogEntity, 0.6f, 0.4f)

    /**
     * SENTRY_BULLET is the projectile of the machine gun and gatling sentries.
     */
    val SENTRY_BULLET = entity("sentry_bullet", ::SentryBulletEntity, 0.1f, 0.1f)
    val SENTRY_ROCKET = entity("sentry_rocket", ::SentryRocketEntity, 0.3f, 0.3f)
    val SENTRY_CANNON_SHELL = entity("sentry_cannon_shell", ::SentryCannonShellEntity, 0.25f, 0.25f)
    /**
     * MORTAR_SHELL reuses the SentryCannonShellEntity constructor with a larger box. The mortar
     * sentry casts the shell to FastThrowableProjectile before setting its blast damage and
     * radius.
     */
    val MORTAR_SHELL = entity("mortar_shell", ::SentryCannonShellEntity, 0.3f, 0.3f)
    /**
     * Eagle ordnance uses a separate class per bomb or rocket.
     */
    val EAGLE_BOMB = entity("eagle_bomb", ::EagleBombEntity, 0.5f, 0.5f)
    val EAGLE_500KG_BOMB = entity("eagle_500kg_bomb", ::Eagle500kgBombEntity, 0.8f, 0.8f)
    val EAGLE_NAPALM_BOMB = entity("eagle_napalm_bomb", ::EagleNapalmBombEntity, 0.5f, 0.5f)
    val EAGLE_110MM_ROCKET = entity("eagle_110mm_rocket", ::Eagle110mmRocketEntity, 0.3f, 0.3f)
}
