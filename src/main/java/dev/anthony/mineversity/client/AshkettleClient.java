/*
 * Registers client renderers: a StageMeshRenderer for every AshkettleMobs.Kind, keyed by that
 * kind's id, and the vanilla thrown-item renderer for the three projectile types.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.ashkettle.AshkettleMobs;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

public final class AshkettleClient {
    private AshkettleClient() {}

    public static void register() {
        // Adding a Kind constant gives it a renderer automatically, as long as AshkettleMobs.type
        // returns an entity type for it.
        for (var kind : AshkettleMobs.Kind.values()) {
            EntityRendererRegistry.register(AshkettleMobs.type(kind),
                    context -> new StageMeshRenderer(context, kind.id));
        }
        EntityRendererRegistry.register(AshkettleMobs.SLAG_GLOB, ThrownItemRenderer::new);
        EntityRendererRegistry.register(AshkettleMobs.MOLTEN_JAVELIN, ThrownItemRenderer::new);
        EntityRendererRegistry.register(AshkettleMobs.PHANTOM_ANVIL, ThrownItemRenderer::new);
    }
}
