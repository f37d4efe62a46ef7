/*
 * Draws a wand bolt as the vanilla thrown-item sprite, scaled uniformly. extractRenderState copies
 * the entity's visualScale into a custom state subclass. submit then wraps the parent draw in a
 * push, scale and pop around the pose origin. A state that is not this subclass draws at scale 1.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.entity.WandBolt;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * The wand bolt: a vanilla thrown-item sprite, scaled uniformly by the bolt's
 * visual scale.
 */
public final class WandBoltRenderer extends ThrownItemRenderer<WandBolt> {

    public WandBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ThrownItemRenderState createRenderState() {
        // Returning the subclass is what lets the instanceof checks in extract and submit succeed.
        return new WandBoltRenderState();
    }

    @Override
    public void extractRenderState(WandBolt entity, ThrownItemRenderState state, float partial) {
        super.extractRenderState(entity, state, partial);
        if (state instanceof WandBoltRenderState bolt) {
            bolt.chargeScale = entity.visualScale();
        }
    }

    @Override
    public void submit(ThrownItemRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        float scale = state instanceof WandBoltRenderState bolt ? bolt.chargeScale : 1.0F;
        // Push and pop confine the scaling to this bolt's draw.
        pose.pushPose();
        pose.scale(scale, scale, scale);
        super.submit(state, pose, collector, camera);
        pose.popPose();
    }

    public static final class WandBoltRenderState extends ThrownItemRenderState {
        /**
         * Defaults to 1 so a state that was never filled draws at normal size.
         */
        public float chargeScale = 1.0F;
    }
}
