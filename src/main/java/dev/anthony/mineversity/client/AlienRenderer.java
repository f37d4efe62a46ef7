/*
 * Draws the Alien mob with the vanilla humanoid model, its base texture and a second eyes layer
 * that uses its own texture. The only pose change from the stock humanoid renderer is that the
 * right arm takes a bow-and-arrow pose whenever the mob has a target.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Alien;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/** Alien renderer: humanoid model with a glowing eyes layer; aims a bow pose while it has a target. */
public final class AlienRenderer extends HumanoidMobRenderer<Alien, HumanoidRenderState, AlienModel> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/alien.png");
    private static final Identifier EYES = Mineversity.id("textures/entity/alien_e.png");

    public AlienRenderer(EntityRendererProvider.Context ctx) {
        // The model is built from AlienModel's own layer definition, and 0.5f is the shadow
        // radius.
        super(ctx, new AlienModel(AlienModel.createBodyLayer().bakeRoot()), 0.5f);
        // An anonymous EyesLayer supplies the glowing texture through RenderTypes.eyes, drawn over
        // the base texture.
        addLayer(new EyesLayer<>(this) {
            @Override
            public RenderType renderType() {
                return RenderTypes.eyes(EYES);
            }
        });
    }

    @Override
    public HumanoidRenderState createRenderState() {
        return new HumanoidRenderState();
    }

    @Override
    public Identifier getTextureLocation(HumanoidRenderState state) {
        return TEXTURE;
    }

    @Override
    protected HumanoidModel.ArmPose getArmPose(Alien entity, HumanoidArm arm) {
        // Only the right arm changes. The left arm, and the right arm without a target, fall back
        // to the humanoid default.
        return arm == HumanoidArm.RIGHT && entity.getTarget() != null ? HumanoidModel.ArmPose.BOW_AND_ARROW : super.getArmPose(entity, arm);
    }
}
