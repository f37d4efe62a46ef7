/*
 * Reuses the vanilla zombie geometry for the corpse zombie and swaps only the skin. The
 * constructor bakes the vanilla ZOMBIE layer into a plain HumanoidModel with a 0.5 shadow radius,
 * and createRenderState supplies the humanoid state that model poses.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.CorpseZombie;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;

/** Renders {@link CorpseZombie} on the vanilla zombie model with its own skin. */
public final class CorpseZombieRenderer
        extends HumanoidMobRenderer<CorpseZombie, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/corpse_zombie.png");

    public CorpseZombieRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 0.5F);
    }

    @Override
    public HumanoidRenderState createRenderState() {
        return new HumanoidRenderState();
    }

    @Override
    public Identifier getTextureLocation(HumanoidRenderState state) {
        // There is no per-state choice: every state, hurt or not, gets this one texture.
        return TEXTURE;
    }
}
