/*
 * Draws the Bass mob with the vanilla cod model and its own texture. Adults are scaled up and
 * babies are left at cod size.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Bass;

import net.minecraft.client.model.animal.fish.CodModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Bass renderer: cod model, drawn at 2.4 times cod size for adults. */
public final class BassRenderer extends MobRenderer<Bass, LivingEntityRenderState, CodModel> {
    private static final Identifier TEXTURE = Mineversity.id("textures/entity/bass.png");
    /**
     * Only adults use this factor. The 0.6f shadow radius passed in the constructor does not scale
     * with it.
     */
    private static final float ADULT_SCALE = 2.4f;

    public BassRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CodModel(CodModel.createBodyLayer().bakeRoot()), 0.6f);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    protected void scale(LivingEntityRenderState state, PoseStack pose) {
        // Babies stay at scale 1, so an adult is drawn 2.4 times as large in every axis as a baby.
        float scale = state.isBaby ? 1f : ADULT_SCALE;
        pose.scale(scale, scale, scale);
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return TEXTURE;
    }
}
