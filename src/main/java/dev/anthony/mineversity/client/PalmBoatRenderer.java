/*
 * Draws palm boats, with or without a chest, by pairing the jungle boat model layers with a palm
 * texture chosen by the chest flag. When the boat is not underwater, it also submits a water-mask
 * patch.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.boat.BoatModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.AbstractBoatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Unit;

/**
 * Boat renderer that uses the vanilla jungle boat model layers
 * with the palm boat texture.
 */
public final class PalmBoatRenderer extends AbstractBoatRenderer {

    private final EntityModel<BoatRenderState> model;
    private final Model.Simple waterPatch;

    public PalmBoatRenderer(EntityRendererProvider.Context context, boolean withChest) {
        // The chest flag decides both this texture path and the model layer below, so the two
        // always agree.
        super(context, Mineversity.id(withChest
                ? "textures/entity/chest_boat/palm.png"
                : "textures/entity/boat/palm.png"));
        // Jungle boat layers supply the shape; only the texture differs from vanilla.
        this.model = new BoatModel(context.bakeLayer(
                withChest ? ModelLayers.JUNGLE_CHEST_BOAT : ModelLayers.JUNGLE_BOAT));
        // The water-mask render type is used whatever the model argument, since the lambda ignores
        // it.
        this.waterPatch = new Model.Simple(context.bakeLayer(ModelLayers.BOAT_WATER_PATCH),
                ignored -> RenderTypes.waterMask());
    }

    @Override
    protected EntityModel<BoatRenderState> model() {
        return this.model;
    }

    @Override
    protected void submitTypeAdditions(BoatRenderState state, PoseStack poseStack,
                                       SubmitNodeCollector submitNodeCollector, int lightCoords) {
        // When the state reports the boat underwater, the water patch is not drawn.
        if (state.isUnderWater) {
            return;
        }
        // The patch is drawn with the boat's inherited texture field, no hurt overlay, and the
        // state's outline colour.
        submitNodeCollector.submitModel(this.waterPatch, Unit.INSTANCE, poseStack,
                texture, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
    }
}
