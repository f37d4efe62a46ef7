/*
 * Registers the client renderers for the Tickfall entities. Each TickfallMobs.Kind gets a
 * StageMeshRenderer built with that kind's id. The bolt, ring, echo and boomerang projectiles are
 * drawn as thrown items.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.tickfall.TickfallMobs;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

public final class TickfallClient {
    private TickfallClient() {
    }

    public static void register() {
        // The loop covers every kind, so a new enum constant gets its renderer with no other
        // change here.
        for (TickfallMobs.Kind kind : TickfallMobs.Kind.values()) {
            EntityRendererRegistry.register(
                    TickfallMobs.type(kind),
                    context -> new StageMeshRenderer(context, kind.id));
        }
        EntityRendererRegistry.register(TickfallMobs.BOLT, ThrownItemRenderer::new);
        EntityRendererRegistry.register(TickfallMobs.RING, ThrownItemRenderer::new);
        EntityRendererRegistry.register(TickfallMobs.ECHO, ThrownItemRenderer::new);
        EntityRendererRegistry.register(TickfallMobs.BOOMERANG, ThrownItemRenderer::new);
    }
}
