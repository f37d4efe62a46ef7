// Stand-in for Minecraft's AbstractBoatRenderer: a boat drawn from its model and texture; drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

public abstract class AbstractBoatRenderer extends EntityRenderer<AbstractBoat, BoatRenderState> {
    protected final Identifier texture;

    public AbstractBoatRenderer(EntityRendererProvider.Context context, Identifier texture) {
        super(context);
        this.texture = texture;
        this.shadowRadius = 0.8F;
    }

    @Override
    public BoatRenderState createRenderState() {
        return new BoatRenderState();
    }

    protected abstract EntityModel<BoatRenderState> model();

    /**
     * This stub only poses the model and runs the additions; Minecraft's renderer also turns and
     * scales the boat and submits its model.
     */
    @Override
    public void submit(BoatRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        model().setupAnim(state);
        submitTypeAdditions(state, poseStack, collector, state.lightCoords);
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    protected void submitTypeAdditions(BoatRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            int lightCoords) {
    }
}
