/*
 * Draws the golf ball entity as one small textured sheet lit by the entity's own light. Extraction
 * places the name tag attachment a little above the ball. The name appears only for a ball with a
 * custom name, scaled down to fit the ball's size.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.GolfBall;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** The golf ball: a small 0.08-block textured sheet, with a scaled-down name tag shown only when it is named. */
public final class GolfBallRenderer extends EntityRenderer<GolfBall, EntityRenderState> {
    /**
     * Texture in the mod's namespace.
     */
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/golf_ball.png");

    public GolfBallRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    @Override
    public void extractRenderState(GolfBall ball, EntityRenderState state, float partialTick) {
        super.extractRenderState(ball, state, partialTick);
        // the name tag floats just above the small ball
        state.nameTagAttachment = new Vec3(0, 0.28, 0);
    }

    @Override
    protected boolean shouldShowName(GolfBall entity, double distanceToCameraSq) {
        // Distance to the camera is ignored: any custom-named ball shows its name, and an unnamed
        // one never does.
        return entity.hasCustomName();
    }

    @Override
    protected void submitNameDisplay(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // The 0.4 scale makes the tag 40% of normal size. pushPose/popPose keep this scale from
        // reaching anything drawn after it.
        poseStack.scale(0.4f, 0.4f, 0.4f);
        super.submitNameDisplay(state, poseStack, collector, camera);
        poseStack.popPose();
    }

    @Override
    public void submit(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // The sheet spans −0.04 to 0.04 on x and z and 0 to 0.08 on y, about 0.08 block in size.
        // It uses the cutout type and the light coords taken at extraction.
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE),
            (pose, vertexConsumer) -> ShipQuads.sheet(vertexConsumer, pose, -0.04f, 0, -0.04f, 0.04f, 0.08f, 0.04f,
                state.lightCoords));
        // The base submit runs after the sheet, so the base renderer's own output, such as the
        // name display set up above, is still drawn.
        super.submit(state, poseStack, collector, camera);
    }
}
