/*
 * Renders biped mobs through the vanilla humanoid renderer, copying this renderer's id and texture
 * paths into each frame's RemodelHumanState so its layers and texture lookup can read them there.
 * The constructor fixes the layers once, and extractRenderState fills the state in a set order,
 * ending with the optional filler.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.AdvancedCitizen;

import java.util.function.BiConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Renderer for the biped mobs (baby skeleton, baby enderman, mummy,
 * advanced citizen, pirate). Builds on vanilla's HumanoidMobRenderer, with an
 * optional armor layer, an emissive eyes layer and, for the advanced citizen,
 * an overhead item layer.
 */
public final class OverworldHumanRenderer<T extends Mob> extends HumanoidMobRenderer<T, RemodelHumanState, HumanoidModel<RemodelHumanState>> {
    private final String id;
    private final String texture;
    private final String eyes;
    private final boolean overhead;
    private final BiConsumer<T, RemodelHumanState> fill;

    public OverworldHumanRenderer(EntityRendererProvider.Context ctx, HumanoidModel<RemodelHumanState> model,
                                  String id, float shadow, String texture, String eyes, boolean armor,
                                  boolean overhead, BiConsumer<T, RemodelHumanState> fill) {
        super(ctx, model, shadow);
        this.id = id;
        this.texture = texture;
        this.eyes = eyes;
        this.overhead = overhead;
        this.fill = fill;
        // The armor layer uses models baked from the player armor layers, drawn with a no-cull
        // cutout render type.
        if (armor) {
            this.addLayer(new HumanoidArmorLayer<>(this, ArmorModelSet.bake(ModelLayers.PLAYER_ARMOR, ctx.getModelSet(),
                    p -> new HumanoidModel<>(p, RenderTypes::armorCutoutNoCull)), ctx.getEquipmentRenderer()));
        }
        // Always added; it reads the eyes path from the state, which extractRenderState sets and
        // which can be null.
        this.addLayer(new RemodelEyesLayer<>(this, state -> state.eyes));
        if (overhead) {
            this.addLayer(new CitizenOverheadLayer(this));
        }
    }

    @Override
    public RemodelHumanState createRenderState() {
        return new RemodelHumanState();
    }

    @Override
    public void extractRenderState(T entity, RemodelHumanState state, float tick) {
        super.extractRenderState(entity, state, tick); // fills the vanilla biped fields
        // These are set every frame before the filler runs, so a filler can replace the texture or
        // eyes for a single entity.
        state.id = this.id;
        state.texture = this.texture;
        state.eyes = this.eyes;
        state.babyCitizen = entity.isBaby();
        if (state.babyCitizen) {
            // render babies at full scale without the vanilla child shrink; the flag above carries the baby state instead
            state.isBaby = false;
            state.ageScale = 1f;
        }
        // state.overhead is filled only when the renderer has the overhead flag and the entity is
        // an AdvancedCitizen; otherwise it is left as it is.
        if (this.overhead && entity instanceof AdvancedCitizen cit) {
            this.itemModelResolver.updateForTopItem(state.overhead, cit.overheadStack(),
                    ItemDisplayContext.GROUND, entity.level(), entity, 0);
        }
        // The filler runs last, after the vanilla fields, the baby handling and the overhead item
        // are set.
        if (this.fill != null) {
            this.fill.accept(entity, state);
        }
    }

    @Override
    public Identifier getTextureLocation(RemodelHumanState state) {
        // Called with the state, so the path comes from state.texture, including any change the
        // filler made.
        return Mineversity.id(state.texture);
    }
}
