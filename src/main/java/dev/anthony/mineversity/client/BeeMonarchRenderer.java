/*
 * Draws the Buzzing Monarch as a HoneyBeeRenderer with its own calm and charged textures and a
 * size scaled by its bulk. extractRenderState first fills the parent's bee state, then stores
 * charged and bulk in a Mark subclass that createRenderState supplies. getTextureLocation and
 * scale then read Mark and fall back to the calm texture and a bulk of 1 when the state is not a
 * Mark.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.BeeMonarch;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.BeeRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.bee.Bee;

/**
 * Buzzing Monarch — a {@link HoneyBeeRenderer} (vanilla bee) drawn much
 * bigger with the Monarch's own texture, swapping to a charged texture
 * while charged and growing further with its bulk.
 */
public final class BeeMonarchRenderer extends HoneyBeeRenderer {
    private static final Identifier CALM =
            Mineversity.id("textures/entity/bee/bee_monarch.png");
    private static final Identifier CHARGED =
            Mineversity.id("textures/entity/bee/bee_monarch_charged.png");

    public BeeMonarchRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, CALM, 3.2F);
    }

    @Override
    public net.minecraft.client.renderer.entity.state.BeeRenderState createRenderState() {
        // Returning Mark here is what lets extractRenderState, getTextureLocation and scale find
        // the Monarch fields.
        return new Mark();
    }

    @Override
    public void extractRenderState(Bee bee, net.minecraft.client.renderer.entity.state.BeeRenderState state,
                                   float partialTicks) {
        super.extractRenderState(bee, state, partialTicks);
        // Both checks guard the casts; if the bee is not a BeeMonarch, Mark keeps its defaults of
        // not charged and bulk 1.
        if (state instanceof Mark mark && bee instanceof BeeMonarch monarch) {
            mark.charged = monarch.charged();
            mark.bulk = monarch.bulk();
        }
    }

    @Override
    public Identifier getTextureLocation(net.minecraft.client.renderer.entity.state.BeeRenderState state) {
        // The charged texture is used only while the charged flag is set; otherwise the calm
        // texture is shown.
        return state instanceof Mark mark && mark.charged ? CHARGED : CALM;
    }

    @Override
    protected void scale(net.minecraft.client.renderer.entity.state.BeeRenderState state, PoseStack poseStack) {
        // Base Monarch size times its current bulk.
        float b = state instanceof Mark mark ? mark.bulk : 1.0F;
        // The result is 3.2 times the bulk on every axis; for example a bulk of 1.5 gives a scale
        // of 4.8.
        poseStack.scale(3.2F * b, 3.2F * b, 3.2F * b);
    }

    public static final class Mark extends net.minecraft.client.renderer.entity.state.BeeRenderState {
        public boolean charged;
        /**
         * Defaults to 1 so an unfilled state draws at base size.
         */
        public float bulk = 1.0F;
    }
}
