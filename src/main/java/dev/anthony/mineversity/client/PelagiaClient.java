/*
 * Registers client renderers for the Pelagia entity types. Every PelagiaMobs.Kind gets a
 * StageMeshRenderer keyed by its id. The depth charge, lure lantern and ink projectiles draw as
 * thrown items, and the tide wave uses EmptyWave, which only overrides createRenderState.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.pelagia.PelagiaMobs;
import dev.anthony.mineversity.pelagia.PelagiaShot;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class PelagiaClient {

    private PelagiaClient() {}

    public static void register() {
        for (PelagiaMobs.Kind k : PelagiaMobs.Kind.values()) {
            EntityRendererRegistry.register(PelagiaMobs.type(k),
                    ctx -> new StageMeshRenderer(ctx, k.id));
        }
        EntityRendererRegistry.register(PelagiaMobs.DEPTH_CHARGE, ThrownItemRenderer::new);
        EntityRendererRegistry.register(PelagiaMobs.LURE_LANTERN, ThrownItemRenderer::new);
        EntityRendererRegistry.register(PelagiaMobs.INK, ThrownItemRenderer::new);
        // The tide wave gets EmptyWave instead of a thrown-item renderer.
        EntityRendererRegistry.register(PelagiaMobs.TIDE_WAVE, EmptyWave::new);
    }

    /** Tide wave renderer that adds no body of its own. */
    public static final class EmptyWave extends EntityRenderer<PelagiaShot, EntityRenderState> {
        /**
         * Only createRenderState is overridden; drawing itself is left to EntityRenderer.
         */
        public EmptyWave(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }
    }
}
