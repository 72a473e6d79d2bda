/*
 * Cancels TACZ gun melee, reload, shoot and fire events for entities that
 * FrvEntity.blocksHeldItems flags, and also cancels shooting and firing while riding an
 * HmgEmplacementEntity or PlayerHellpodEntity. Every handler runs at HIGHEST priority, so the
 * cancellation is set before lower-priority listeners run. On the client, a melee that is not
 * cancelled also starts TaczShieldBash for the swinging player.
 */
package com.example.sbwhelldiver.compat;

import com.example.sbwhelldiver.client.TaczShieldBash;
import com.example.sbwhelldiver.entity.FrvEntity;
import com.example.sbwhelldiver.entity.HmgEmplacementEntity;
import com.example.sbwhelldiver.entity.PlayerHellpodEntity;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.event.common.GunMeleeEvent;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.event.common.GunShootEvent;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;

public final class TaczGunEvents {
    private TaczGunEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void melee(GunMeleeEvent event) {
        if (FrvEntity.blocksHeldItems(event.getShooter())) {
            event.setCanceled(true);
            // Returning here keeps a cancelled melee from also starting the shield bash.
            return;
        }
        // The bash starts only on the logical client and only for Player shooters, so other living
        // shooters are skipped.
        if (event.getLogicalSide().isClient() && event.getShooter() instanceof Player player) {
            TaczShieldBash.startRemote(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void reload(GunReloadEvent event) {
        // Reload skips the vehicle checks that shoot and fire add.
        if (FrvEntity.blocksHeldItems(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void shoot(GunShootEvent event) {
        if (FrvEntity.blocksHeldItems(event.getShooter())
                || event.getShooter().getVehicle() instanceof HmgEmplacementEntity
                || event.getShooter().getVehicle() instanceof PlayerHellpodEntity) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void fire(GunFireEvent event) {
        if (FrvEntity.blocksHeldItems(event.getShooter())
                || event.getShooter().getVehicle() instanceof HmgEmplacementEntity
                || event.getShooter().getVehicle() instanceof PlayerHellpodEntity) {
            event.setCanceled(true);
        }
    }
}
