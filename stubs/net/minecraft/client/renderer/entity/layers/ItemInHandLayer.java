// Stand-in for Minecraft's ItemInHandLayer: the per-arm method sbw_helldiver's mixin targets (no drawing).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<T extends LivingEntity, M> {
    /**
     * Draws nothing here, while Minecraft's version draws the held item on that arm.
     */
    protected void renderArmWithItem(LivingEntity living, ItemStack stack, ItemDisplayContext displayContext, HumanoidArm arm,
                                     PoseStack poseStack, MultiBufferSource buffer, int light) {}
}
