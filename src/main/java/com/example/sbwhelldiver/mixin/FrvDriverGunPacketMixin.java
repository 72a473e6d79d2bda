/*
 * Cancels the handler of the fire-key, laser-shoot, melee-attack and shoot messages whenever
 * FrvEntity.blocksHeldItems flags the context's player, so packets meet the same restriction as
 * input, with the same exception for armed seats.
 */
package com.example.sbwhelldiver.mixin;

import com.atsuishio.superbwarfare.network.message.send.FireKeyMessage;
import com.atsuishio.superbwarfare.network.message.send.LaserShootMessage;
import com.atsuishio.superbwarfare.network.message.send.MeleeAttackMessage;
import com.atsuishio.superbwarfare.network.message.send.ShootMessage;
import com.example.sbwhelldiver.entity.FrvEntity;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = {FireKeyMessage.class, LaserShootMessage.class, MeleeAttackMessage.class, ShootMessage.class}, remap = false)
abstract class FrvDriverGunPacketMixin {
    // One injector targets the method named handler in all four classes, so each class needs a
    // handler(IPayloadContext) method of this shape.
    @Inject(method = "handler", at = @At("HEAD"), cancellable = true)
    private void helldivers$restrictHandheldPackets(IPayloadContext context, CallbackInfo ci) {
        Player player = context.player();
        if (FrvEntity.blocksHeldItems(player) && !(FrvEntity.isOperatingMountedWeapon(player) && player.getVehicle() instanceof FrvEntity vehicle && vehicle.hasWeapon(vehicle.getSeatIndex(player)) && vehicle.banHand(player))) ci.cancel();
    }
}
