/*
 * Renders the thunder boar with the hoglin model and its own body texture. A ChargeSwirlLayer adds
 * a charged-creeper style swirl: a second hoglin model, slightly enlarged and textured with the
 * creeper armour sheet. That sheet scrolls with the boar's age, and the swirl shows whenever the
 * boar isn't invisible.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.ThunderBoar;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.hoglin.HoglinModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EnergySwirlLayer;
import net.minecraft.client.renderer.entity.state.HoglinRenderState;
import net.minecraft.resources.Identifier;

public final class ThunderBoarRenderer extends MobRenderer<ThunderBoar, HoglinRenderState, HoglinModel> {

    private static final Identifier BODY = Mineversity.id("textures/entity/thunderboar/thunderboar.png");

    public ThunderBoarRenderer(EntityRendererProvider.Context context) {
        // The 0.7 passed to MobRenderer is the shadow radius.
        super(context, new HoglinModel(context.bakeLayer(ModelLayers.HOGLIN)), 0.7f);
        addLayer(new ChargeSwirlLayer(this, context.getModelSet()));
    }

    @Override
    public HoglinRenderState createRenderState() {
        return new HoglinRenderState();
    }

    @Override
    public Identifier getTextureLocation(HoglinRenderState state) {
        return BODY;
    }

    /**
     * Supplies the swirl layer's model, texture, scroll speed and on-condition, and scales the
     * pose around the inherited submit.
     */
    private static final class ChargeSwirlLayer
            extends EnergySwirlLayer<HoglinRenderState, HoglinModel> {
        private static final Identifier POWER = Identifier.withDefaultNamespace(
                "textures/entity/creeper/creeper_armor.png");

        private final HoglinModel armor;

        private ChargeSwirlLayer(ThunderBoarRenderer renderer, EntityModelSet modelSet) {
            super(renderer);
            // This is a hoglin model instance of its own, kept apart from the renderer's body
            // model.
            armor = new HoglinModel(modelSet.bakeLayer(ModelLayers.HOGLIN));
        }

        @Override
        protected boolean isPowered(HoglinRenderState state) {
            // The swirl is tied only to visibility, not to any charge value on the entity, so a
            // visible boar always shows it.
            return !state.isInvisible;
        }

        protected float xOffset(float ageInTicks) {
            // The scroll grows linearly with age: after 100 ticks the offset is 1.0.
            return ageInTicks * 0.01f;
        }

        protected Identifier getTextureLocation() {
            return POWER;
        }

        @Override
        protected HoglinModel model() {
            return armor;
        }

        @Override
        public void submit(
                PoseStack poses,
                SubmitNodeCollector submitNodeCollector,
                int light,
                HoglinRenderState state,
                float yRot,
                float xRot) {
            poses.pushPose();
            // Scaling by 1.04 puts the swirl shell just outside the body surface. The push/pop
            // pair keeps this scale from leaking into later layers.
            poses.scale(1.04f, 1.04f, 1.04f);
            super.submit(poses, submitNodeCollector, light, state, yRot, xRot);
            poses.popPose();
        }
    }
}
