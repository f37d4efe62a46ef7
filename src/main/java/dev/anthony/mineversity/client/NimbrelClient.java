/*
 * Registers client renderers for the Nimbrel entity types. Every NimbrelMobs.Kind gets a
 * StageMeshRenderer keyed by that kind's id. The harpoon and gust projectiles draw as thrown
 * items, and the bolt uses BoltRenderer, which only overrides createRenderState.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.nimbrel.NimbrelMobs;
import dev.anthony.mineversity.nimbrel.NimbrelShot;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class NimbrelClient {

    private NimbrelClient() {}

    public static void register() {
        for (NimbrelMobs.Kind k : NimbrelMobs.Kind.values()) {
            // The id is read now into a local so each factory lambda keeps its own kind's mesh
            // name for when renderers are built later.
            String mesh = k.id;
            EntityRendererRegistry.register(NimbrelMobs.type(k),
                    ctx -> new StageMeshRenderer(ctx, mesh));
        }
        EntityRendererRegistry.register(NimbrelMobs.HARPOON, ThrownItemRenderer::new);
        EntityRendererRegistry.register(NimbrelMobs.GUST, ThrownItemRenderer::new);
        EntityRendererRegistry.register(NimbrelMobs.BOLT, BoltRenderer::new);
    }

    /** Bolt renderer that adds no body of its own. */
    public static final class BoltRenderer extends EntityRenderer<NimbrelShot, EntityRenderState> {

        /**
         * Only createRenderState is overridden; drawing itself is left to EntityRenderer.
         */
        public BoltRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }
    }
}
