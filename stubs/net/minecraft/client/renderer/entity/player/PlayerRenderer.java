// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import org.joml.Matrix4f;

public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer> {
    /** One first-person arm draw: which arm, the pose it was drawn at, its light and player. */
    public record HandDraw(HumanoidArm arm, Matrix4f pose, int light, AbstractClientPlayer player) {}

    /** Every arm drawn, in order (the arm model itself is not modelled). */
    public final List<HandDraw> handsDrawn = new ArrayList<>();

    public PlayerRenderer(EntityRendererProvider.Context context) { super(context); }

    public void renderRightHand(PoseStack poseStack, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player) {
        handsDrawn.add(new HandDraw(HumanoidArm.RIGHT, new Matrix4f(poseStack.last().pose()), packedLight, player));
    }

    public void renderLeftHand(PoseStack poseStack, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player) {
        handsDrawn.add(new HandDraw(HumanoidArm.LEFT, new Matrix4f(poseStack.last().pose()), packedLight, player));
    }

    @Override public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }
}
