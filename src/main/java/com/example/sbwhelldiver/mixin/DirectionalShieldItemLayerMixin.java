/*
 * Cancels the third-person held-item layer for an arm when FrvEntity reports the entity is
 * operating a mounted weapon. It also cancels it when a client player holds a
 * DirectionalShieldItem or BallisticShieldItem in that arm, so this layer draws nothing there.
 */
package com.example.sbwhelldiver.mixin;

import com.example.sbwhelldiver.entity.FrvEntity;
import com.example.sbwhelldiver.item.BallisticShieldItem;
import com.example.sbwhelldiver.item.DirectionalShieldItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class DirectionalShieldItemLayerMixin {
    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void helldivers$skipEquippedShield(LivingEntity living, ItemStack stack, ItemDisplayContext displayContext, HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer, int light, CallbackInfo ci) {
        // The mounted-weapon test applies to any living entity and hides the items in both arms.
        // The shield test applies only to AbstractClientPlayer and hides just the arm whose stack
        // is a shield.
        if (FrvEntity.isOperatingMountedWeapon(living) || (living instanceof AbstractClientPlayer && (stack.getItem() instanceof DirectionalShieldItem || stack.getItem() instanceof BallisticShieldItem))) ci.cancel();
    }
}
