/*
 * Registers client renderers for Cantara entities: each mob kind is drawn by a StageMeshRenderer
 * with that kind's id, and the two projectiles are drawn as thrown items. register must run before
 * these entities are drawn.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.cantara.CantaraMobs;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

public final class CantaraClient {
    private CantaraClient() {
    }

    public static void register() {
        // Looping over every Kind means a new kind gets a renderer with no change here.
        for (CantaraMobs.Kind kind : CantaraMobs.Kind.values()) {
            EntityRendererRegistry.register(CantaraMobs.type(kind),
                    ctx -> new StageMeshRenderer(ctx, kind.id));
        }
        EntityRendererRegistry.register(CantaraMobs.PITCH_NOTE, ThrownItemRenderer::new);
        EntityRendererRegistry.register(CantaraMobs.PRISM_DISC, ThrownItemRenderer::new);
    }
}
