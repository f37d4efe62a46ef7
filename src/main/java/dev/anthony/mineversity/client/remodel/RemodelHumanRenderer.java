/*
 * Draws frontier folk as humanoid mobs by copying entity data into a RemodelHumanState, then
 * drawing one of two body models with an armor layer and an eyes layer on top. extractRenderState
 * runs the parent copy first and then hands the folk and its state to RemodelTextures.folk. submit
 * later reads state.gunslingerSkin to pick the model, and getTextureLocation resolves
 * state.texture through Mineversity.id.
 */
package dev.anthony.mineversity.client.remodel;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.frontier.FrontierFolk;

import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/** Renderer for remodeled humanoid frontier folk, with an optional gunslinger model. */
public final class RemodelHumanRenderer
        extends HumanoidMobRenderer<FrontierFolk, RemodelHumanState, HumanoidModel<RemodelHumanState>> {

    /**
     * Model built from the factory, kept so that submit can switch back to it after a gunslinger
     * has been drawn with this same renderer.
     */
    private final HumanoidModel<RemodelHumanState> body;
    /**
     * May be null; submit then draws every folk with the body model.
     */
    private final HumanoidModel<RemodelHumanState> gunslinger;

    public RemodelHumanRenderer(
            EntityRendererProvider.Context context,
            Function<ModelPart, HumanoidModel<RemodelHumanState>> factory,
            ModelPart root,
            HumanoidModel<RemodelHumanState> gunslinger) {
        super(context, factory.apply(root), 0.5F);
        body = model;
        this.gunslinger = gunslinger;

        ArmorModelSet<HumanoidModel<RemodelHumanState>> armor = ArmorModelSet.bake(
                ModelLayers.PLAYER_ARMOR,
                context.getModelSet(),
                part -> new HumanoidModel<>(part, RenderTypes::armorCutoutNoCull));
        addLayer((RenderLayer) new HumanoidArmorLayer<>(this, armor, context.getEquipmentRenderer()));
        addLayer(new RemodelEyesLayer<>(this, state -> state.eyes));
    }

    @Override
    public RemodelHumanState createRenderState() {
        return new RemodelHumanState();
    }

    @Override
    public void extractRenderState(FrontierFolk folk, RemodelHumanState state, float partialTick) {
        super.extractRenderState(folk, state, partialTick);
        RemodelTextures.folk(folk, state);
    }

    @Override
    public Identifier getTextureLocation(RemodelHumanState state) {
        return Mineversity.id(state.texture);
    }

    @Override
    public void submit(RemodelHumanState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // The shared model field is set on every call, not only for gunslingers. One renderer
        // draws many folk per frame, so without this the previous folk's choice would carry over
        // to the next one.
        model = state.gunslingerSkin && gunslinger != null ? gunslinger : body;
        super.submit(state, pose, collector, camera);
    }
}
