/*
 * Registers client renderers for the Last Light entities. Each Kind gets a StageMeshRenderer built
 * with that kind's id, and the ORB, BOLT and CHARGE projectiles use ThrownItemRenderer. register
 * must run before those entity types are drawn.
 */
package dev.anthony.mineversity.client;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

/**
 * Client renderers for the Last Light mobs: every kind through {@link StageMeshRenderer}, and the three
 * projectiles through vanilla's {@link ThrownItemRenderer}.
 */
public final class LastLightClient {
    /**
     * Static access only; never instantiated.
     */
    private LastLightClient() {
    }

    public static void register() {
        for (final dev.anthony.mineversity.lastlight.LastLightMobs.Kind kind
                : dev.anthony.mineversity.lastlight.LastLightMobs.Kind.values()) {
            // The lambda captures the loop's kind, so each renderer is built with the id of the
            // entity type it is registered for.
            EntityRendererRegistry.register(dev.anthony.mineversity.lastlight.LastLightMobs.type(kind),
                    context -> new StageMeshRenderer(context, kind.id));
        }
        // These projectiles are drawn as flat items that face the camera, not as meshes.
        EntityRendererRegistry.register(dev.anthony.mineversity.lastlight.LastLightMobs.ORB, ThrownItemRenderer::new);
        EntityRendererRegistry.register(dev.anthony.mineversity.lastlight.LastLightMobs.BOLT, ThrownItemRenderer::new);
        EntityRendererRegistry.register(dev.anthony.mineversity.lastlight.LastLightMobs.CHARGE, ThrownItemRenderer::new);
    }
}
