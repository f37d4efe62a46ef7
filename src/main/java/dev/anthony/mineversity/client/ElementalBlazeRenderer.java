/*
 * Renders a mob with the blaze model, a 0.5 shadow radius and a single texture fixed at
 * construction, whatever the mob's state. It uses the plain living-entity render state.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.monster.blaze.BlazeModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

public final class ElementalBlazeRenderer<T extends Mob> extends MobRenderer<T, LivingEntityRenderState, BlazeModel> {
    private final Identifier texture;
    /**
     * texturePath is resolved in the mod namespace through Mineversity.id.
     */
    public ElementalBlazeRenderer(EntityRendererProvider.Context context, String texturePath) {
        super(context, (EntityModel) new BlazeModel(BlazeModel.createBodyLayer().bakeRoot()), 0.5F); texture = Mineversity.id(texturePath);
    }
    @Override public LivingEntityRenderState createRenderState() { return new LivingEntityRenderState(); }
    @Override public Identifier getTextureLocation(LivingEntityRenderState state) { return texture; }
}
