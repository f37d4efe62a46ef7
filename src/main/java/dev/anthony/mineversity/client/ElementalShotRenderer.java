/*
 * Draws each elemental shot as a small full-bright cube that spins about two axes as it ages,
 * textured by the shot's kind. extractRenderState copies the clamped kind into State each frame,
 * and submit reads only that state. submit wraps its own transforms in a push and pop, so
 * super.submit runs with the pose as it came in.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.ElementalShot;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** The elemental blazes' shots: a spinning full-bright cube with one texture per element. */
public final class ElementalShotRenderer extends EntityRenderer<ElementalShot, ElementalShotRenderer.State> {
    /** Indexed by ElementalShot's kind constants, LEAVZE (0) to SPAZE (4). */
    private static final Identifier[] TEXTURES = {
            Mineversity.id("textures/entity/elemental/leavze_shot.png"),
            Mineversity.id("textures/entity/elemental/blizz_shot.png"),
            Mineversity.id("textures/entity/elemental/stizz_shot.png"),
            Mineversity.id("textures/entity/elemental/bubblze_shot.png"),
            Mineversity.id("textures/entity/elemental/spaze_shot.png")
    };

    public ElementalShotRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ElementalShot entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // An unknown kind draws the nearest known texture.
        state.kind = Mth.clamp(entity.kind(), 0, TEXTURES.length - 1);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        // Lifts the cube so its ±0.15 body spans 0.05 to 0.35 above the entity origin.
        pose.translate(0.0F, 0.2F, 0.0F);
        // 20 degrees per tick is one full turn every 18 ticks.
        pose.rotateDegrees(Axis.YP, state.ageInTicks * 20.0F);
        // Z turns at 9 degrees per tick, one turn every 40 ticks, inside the already yawed frame.
        pose.rotateDegrees(Axis.ZP, state.ageInTicks * 9.0F);
        // 15728880 is full light, so the shot glows in the dark.
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(TEXTURES[state.kind]), (entry, consumer) ->
                ShipQuads.sheet(consumer, entry, -0.15F, -0.15F, -0.15F, 0.15F, 0.15F, 0.15F, 15728880));
        // Popping before super.submit keeps the lift and spin out of the base rendering.
        pose.popPose();
        super.submit(state, pose, nodes, camera);
    }

    public static final class State extends EntityRenderState {
        /**
         * Always 0 to TEXTURES.length - 1 after extraction, so the array lookup in submit stays in
         * range.
         */
        public int kind;
    }
}
