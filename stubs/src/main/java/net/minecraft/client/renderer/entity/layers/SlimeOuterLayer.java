// Stand-in for Minecraft's SlimeOuterLayer: the slime's translucent outer body; drawing does nothing.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.slime.SlimeModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.SlimeRenderState;

public class SlimeOuterLayer extends RenderLayer<SlimeRenderState, SlimeModel> {
    private final SlimeModel model;

    public SlimeOuterLayer(RenderLayerParent<SlimeRenderState, SlimeModel> renderer, EntityModelSet models) {
        super(renderer);
        this.model = new SlimeModel(models.bakeLayer(ModelLayers.SLIME_OUTER));
    }

    /**
     * Empty; vanilla draws the outer model translucent, or only its outline when invisible yet
     * glowing.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, SlimeRenderState state,
            float yRot, float xRot) {
    }
}
