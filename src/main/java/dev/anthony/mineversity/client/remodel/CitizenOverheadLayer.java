package dev.anthony.mineversity.client.remodel;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Spins the citizen's overhead render state above the head. Draws nothing when it is empty. */
public final class CitizenOverheadLayer extends RenderLayer<RemodelHumanState, HumanoidModel<RemodelHumanState>> {
    public CitizenOverheadLayer(LivingEntityRenderer<?, RemodelHumanState, HumanoidModel<RemodelHumanState>> parent) {
        super((RenderLayerParent) parent);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, RemodelHumanState state, float yRot, float xRot) {
        // An empty overhead returns before pushPose, so nothing is drawn and the pose stack is
        // left as it was.
        if (state.overhead.isEmpty()) {
            return;
        }
        // Push and pop keep these transforms out of later layers. The order matters: lift first,
        // then spin about the vertical axis through that point, then scale the item about its own
        // origin.
        pose.pushPose();
        // Layer space is flipped (Y down, origin 1.501 above the feet); turn it upright first.
        pose.rotateDegrees(Axis.ZP, 180.0F);
        pose.translate(0.0F, (state.babyCitizen ? 1.15F : 2.2F) - 1.501F, 0.0F);
        // At 3° per tick it makes one full turn every 120 ticks.
        pose.rotateDegrees(Axis.YP, state.ageInTicks * 3.0F);
        pose.scale(0.55F, 0.55F, 0.55F);
        state.overhead.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }
}
