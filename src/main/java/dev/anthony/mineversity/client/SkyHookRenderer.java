package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.entity.SkyHook;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Sky bodies: the giant moon or a planet, drawn far out at SkyHook's offset from the entity (which
 * follows the player), as a slowly turning full-bright cube of the body's radius.
 */
public final class SkyHookRenderer extends EntityRenderer<SkyHook, SkyHookRenderer.State> {

    public SkyHookRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SkyHook entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.kind = SkyHook.kind(entity.getType());
        // The level's clock, so every client sees the planets at the same place.
        state.time = entity.level().getGameTime() + partialTick;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        Vec3 at = SkyHook.offset(state.kind, state.time);
        float r = SkyHook.size(state.kind);
        pose.pushPose();
        pose.translate(at.x, at.y, at.z);
        pose.rotateDegrees(Axis.YP, state.time * 0.05F);
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(SkyHook.texture(state.kind)), (entry, consumer) ->
                ShipQuads.sheet(consumer, entry, -r, -r, -r, r, r, r, 15728880));
        pose.popPose();
    }

    public static final class State extends EntityRenderState {
        public int kind;
        public float time;
    }
}
