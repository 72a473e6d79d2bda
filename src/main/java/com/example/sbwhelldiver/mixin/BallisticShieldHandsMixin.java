/*
 * Hooks the first-person hand renderer to hide or replace the held-item pass and to frame it with
 * ballistic-shield posing. At the head of renderHandsWithItems it does one of three things:
 * cancels the pass, lets C4Visual draw its own hands, or begins the shield and arm-blend state. At
 * the return it draws the shield and ends both states. Around each main-hand gun arm it pushes a
 * pose and applies the shield weapon pose, then pops it afterwards, so the begin/end and push/pop
 * pairs must stay matched.
 */
package com.example.sbwhelldiver.mixin;

import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.example.sbwhelldiver.client.BallisticShieldVisual;
import com.example.sbwhelldiver.client.C4Visual;
import com.example.sbwhelldiver.client.DirectionalShieldArmBlend;
import com.example.sbwhelldiver.entity.FrvEntity;
import com.example.sbwhelldiver.item.BallisticShield;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ItemInHandRenderer.class, priority = 1100)
public abstract class BallisticShieldHandsMixin {
    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void helldivers$beginShieldArm(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, LocalPlayer player, int packedLight, CallbackInfo ci) {
        if (FrvEntity.blocksHeldItems(player)) { ci.cancel(); return; }
        // Both cancel paths return before the begin calls. Cancelling at HEAD also skips the
        // RETURN hook, so its end calls never run without matching begins. The C4 path flushes the
        // batch itself because the rest of the method is skipped.
        if (C4Visual.drawHands(player, partialTick, poseStack, bufferSource, packedLight)) { bufferSource.endBatch(); ci.cancel(); return; }
        BallisticShieldVisual.beginHands(player, partialTick, poseStack);
        DirectionalShieldArmBlend.begin(player, partialTick, poseStack);
    }

    @Inject(method = "renderHandsWithItems", at = @At("RETURN"))
    private void helldivers$renderShield(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, LocalPlayer player, int packedLight, CallbackInfo ci) {
        // The finally block ends the arm blend and shield state even if shield rendering throws,
        // so a failure cannot leave them begun.
        try {
            // The buffer is flushed only when renderHands reports true.
            if (BallisticShieldVisual.renderHands(player, partialTick, bufferSource, packedLight)) bufferSource.endBatch();
        } finally {
            DirectionalShieldArmBlend.end();
            BallisticShieldVisual.endHands();
        }
    }

    @Inject(method = "renderArmWithItem", at = @At("HEAD"))
    private void helldivers$lowerGun(AbstractClientPlayer player, float partialTick, float interpolatedPitch, InteractionHand hand, float swingProgress, ItemStack stack, float equipProgress, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        // The same test at RETURN decides whether to pop, so the two conditions must stay
        // identical for push and pop to pair.
        if (player instanceof LocalPlayer localPlayer && hand == InteractionHand.MAIN_HAND && stack.getItem() instanceof GunItem && BallisticShield.INSTANCE.canAim(player)) {
            poseStack.pushPose();
            BallisticShieldVisual.weaponPose(localPlayer, partialTick, poseStack);
        }
    }

    @Inject(method = "renderArmWithItem", at = @At("RETURN"))
    private void helldivers$restoreGunPose(AbstractClientPlayer player, float partialTick, float interpolatedPitch, InteractionHand hand, float swingProgress, ItemStack stack, float equipProgress, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        if (player instanceof LocalPlayer && hand == InteractionHand.MAIN_HAND && stack.getItem() instanceof GunItem && BallisticShield.INSTANCE.canAim(player)) poseStack.popPose();
    }
}
