/*
 * Reuses the vanilla bat renderer for the echo bat, so the model, pose and animation come from it.
 * Only the skin is swapped, and a glowing eyes layer is added on top.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.client.renderer.entity.BatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.state.BatRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** The vanilla bat silhouette wearing the echo bat's skin, with glowing eyes. */
public final class EchoBatRenderer extends BatRenderer {

    private static final Identifier TEXTURE = Mineversity.id("textures/entity/echo_bat.png");
    private static final Identifier EYES = Mineversity.id("textures/entity/echo_bat_e.png");

    public EchoBatRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The eyes pass draws the bat model again with the separate eyes texture under the eyes
        // render type, so the eyes show regardless of surrounding light.
        addLayer(new EyesLayer<>(this) {
            @Override
            public RenderType renderType() {
                return RenderTypes.eyes(EYES);
            }
        });
    }

    @Override
    public Identifier getTextureLocation(BatRenderState state) {
        // Every echo bat uses this one skin, whatever its state.
        return TEXTURE;
    }
}
