/*
 * Registers client renderers for the Loam entities. Each Kind is drawn by a StageMeshRenderer
 * built with that kind's id, and the SPORE_POD, PUFF_BOMB and ROOT_SPIKE projectiles by
 * ThrownItemRenderer. register has to run before these entity types are drawn.
 */
package dev.anthony.mineversity.client;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

/**
 * Client renderers for the Loam mobs, like {@link LastLightClient}: {@code StageMeshRenderer} for every kind,
 * vanilla {@code ThrownItemRenderer} for the projectiles.
 */
public final class LoamClient {
    /**
     * Static access only; never instantiated.
     */
    private LoamClient() {
    }

    public static void register() {
        for (final dev.anthony.mineversity.loam.LoamMobs.Kind kind
            : dev.anthony.mineversity.loam.LoamMobs.Kind.values()) {
            // Each factory captures its own kind, so every entity type's renderer gets its
            // matching id.
            EntityRendererRegistry.register(dev.anthony.mineversity.loam.LoamMobs.type(kind),
                context -> new StageMeshRenderer(context, kind.id));
        }
        // Projectiles are drawn as flat items that face the camera.
        EntityRendererRegistry.register(dev.anthony.mineversity.loam.LoamMobs.SPORE_POD, ThrownItemRenderer::new);
        EntityRendererRegistry.register(dev.anthony.mineversity.loam.LoamMobs.PUFF_BOMB, ThrownItemRenderer::new);
        EntityRendererRegistry.register(dev.anthony.mineversity.loam.LoamMobs.ROOT_SPIKE, ThrownItemRenderer::new);
    }
}
