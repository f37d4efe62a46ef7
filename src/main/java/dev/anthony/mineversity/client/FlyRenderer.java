/*
 * Renders with the vanilla bee renderer, but picks one of eight fly textures from three flags on
 * the bee render state.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.client.renderer.entity.BeeRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.BeeRenderState;
import net.minecraft.resources.Identifier;

public final class FlyRenderer extends BeeRenderer {
    /**
     * One texture id per combination of the angry, nectar and baby flags.
     */
    private static final Identifier BASE = Mineversity.id("textures/entity/fly/fly.png");
    private static final Identifier ANGRY = Mineversity.id("textures/entity/fly/fly_angry.png");
    private static final Identifier NECTAR = Mineversity.id("textures/entity/fly/fly_nectar.png");
    private static final Identifier ANGRY_NECTAR = Mineversity.id("textures/entity/fly/fly_angry_nectar.png");
    private static final Identifier BABY = Mineversity.id("textures/entity/fly/fly_baby.png");
    private static final Identifier ANGRY_BABY = Mineversity.id("textures/entity/fly/fly_angry_baby.png");
    private static final Identifier NECTAR_BABY = Mineversity.id("textures/entity/fly/fly_nectar_baby.png");
    private static final Identifier ANGRY_NECTAR_BABY = Mineversity.id("textures/entity/fly/fly_angry_nectar_baby.png");

    public FlyRenderer(EntityRendererProvider.Context context) { super(context); }

    /**
     * Anger is tested first, then nectar, then age, so each of the eight flag combinations maps to
     * exactly one texture. For example, an angry baby without nectar gets fly_angry_baby.png, and
     * a calm adult without nectar gets fly.png.
     */
    @Override public Identifier getTextureLocation(BeeRenderState state) {
        if (state.isAngry) {
            if (state.hasNectar) return state.isBaby ? ANGRY_NECTAR_BABY : ANGRY_NECTAR;
            return state.isBaby ? ANGRY_BABY : ANGRY;
        }
        if (state.hasNectar) return state.isBaby ? NECTAR_BABY : NECTAR;
        return state.isBaby ? BABY : BASE;
    }
}
