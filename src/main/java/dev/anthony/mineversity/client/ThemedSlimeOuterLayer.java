/*
 * Draws a slime's outer shell with a texture chosen by the caller, using a model of its own baked
 * from the stock outer-slime layer. The parent renderer passes the texture in at construction.
 * Each frame, submit looks at the state's invisibility and glow flags to decide whether to draw
 * the shell and with which render type, then queues the shell model.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.slime.SlimeModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.SlimeRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class ThemedSlimeOuterLayer extends RenderLayer<SlimeRenderState, SlimeModel> {
    private final SlimeModel model;
    private final Identifier texture;

    public ThemedSlimeOuterLayer(
            RenderLayerParent<SlimeRenderState, SlimeModel> parent,
            EntityModelSet models,
            Identifier texture) {
        super(parent);
        // Baked once here and reused every frame, separate from the parent renderer's body model.
        this.model = new SlimeModel(models.bakeLayer(ModelLayers.SLIME_OUTER));
        this.texture = texture;
    }

    @Override
    public void submit(
            PoseStack pose,
            SubmitNodeCollector collector,
            int light,
            SlimeRenderState state,
            float yRot,
            float xRot) {
        // This is true only for an invisible slime that appears glowing. A visible slime always
        // takes the translucent branch, and an invisible slime that isn't glowing draws no shell
        // at all.
        boolean glowing = state.appearsGlowing() && state.isInvisible;
        if (!state.isInvisible || glowing) {
            int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0f);
            // When an invisible slime glows, the shell is drawn only as an outline.
            RenderType renderType = glowing
                    ? RenderTypes.outline(texture)
                    : RenderTypes.entityTranslucent(texture);
            // The state's outline colour is passed along so that the outline render type gets the
            // entity's outline colour.
            collector.order(1).submitModel(
                    model,
                    state,
                    pose,
                    renderType,
                    light,
                    overlay,
                    state.outlineColor);
        }
    }
}
