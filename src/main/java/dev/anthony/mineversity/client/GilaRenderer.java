/*
 * Draws GilaMonster with the vanilla adult axolotl model and its own texture, and pins the axolotl
 * state to a dry, on-ground, not-playing-dead pose. The only value that changes per frame is how
 * fast the creature is walking.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.GilaMonster;

import net.minecraft.client.model.animal.axolotl.AdultAxolotlModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.AxolotlRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.axolotl.Axolotl;

public final class GilaRenderer extends MobRenderer<GilaMonster, AxolotlRenderState, AdultAxolotlModel> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/gila_monster.png");

    public GilaRenderer(EntityRendererProvider.Context context) {
        // The shadow radius is 0.35.
        super(context, new AdultAxolotlModel(context.bakeLayer(ModelLayers.AXOLOTL)), 0.35F);
    }

    @Override
    public AxolotlRenderState createRenderState() { return new AxolotlRenderState(); }

    @Override
    public void extractRenderState(GilaMonster living, AxolotlRenderState state, float partialTick) {
        super.extractRenderState(living, state, partialTick);
        state.variant = Axolotl.Variant.WILD;
        // These factors hold the model in its land pose, so it never uses the swimming or
        // playing-dead blends.
        state.onGroundFactor = 1.0F;
        state.inWaterFactor = 0.0F;
        state.playingDeadFactor = 0.0F;
        // The interpolated walk speed drives how strongly the limbs move.
        state.movingFactor = living.walkAnimation.speed(partialTick);
    }

    @Override
    public Identifier getTextureLocation(AxolotlRenderState state) { return TEXTURE; }
}
