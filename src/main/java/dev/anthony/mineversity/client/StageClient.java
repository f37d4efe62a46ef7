/*
 * Registers the client renderers for the stage content. Each stage mob type gets a
 * StageMeshRenderer built with a name string, the pylon hitbox gets EmptyRenderer, and the
 * teleporter, pylon and glyph block entities get their own renderers. register must run during
 * client setup, before any of these types are drawn. Each registration is a factory that the
 * registry calls with a context to build the renderer.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.PylonHitbox;
import dev.anthony.mineversity.entity.StageMobs;
import dev.anthony.mineversity.station.ShipBlocks;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Client-side stage renderers: mesh renderers for the stage mobs, an empty renderer for the
 * pylon hitbox, and the ship block entity renderers.
 */
public final class StageClient {
    /**
     * Only the static register method and the nested renderer are meant to be used, so no
     * instances are created.
     */
    private StageClient() {}

    public static void register() {
        // The name string is all that differs between these mesh registrations. Two types may pass
        // the same name to share a model, as the thawed specimen does below.
        EntityRendererRegistry.register(ModEntities.STATION_OVERSEER,
                ctx -> new StageMeshRenderer(ctx, "station_overseer"));
        EntityRendererRegistry.register(StageMobs.SENTRY_DRONE,
                ctx -> new StageMeshRenderer(ctx, "sentry_drone"));
        EntityRendererRegistry.register(StageMobs.SHIP_DRONE,
                ctx -> new StageMeshRenderer(ctx, "ship_drone"));
        EntityRendererRegistry.register(StageMobs.STATION_TURRET,
                ctx -> new StageMeshRenderer(ctx, "station_turret"));
        EntityRendererRegistry.register(StageMobs.MAINTENANCE_CRAWLER,
                ctx -> new StageMeshRenderer(ctx, "maintenance_crawler"));
        EntityRendererRegistry.register(StageMobs.HOLLOW_CREWMAN,
                ctx -> new StageMeshRenderer(ctx, "hollow_crewman"));
        EntityRendererRegistry.register(StageMobs.LAB_VINE,
                ctx -> new StageMeshRenderer(ctx, "lab_vine"));
        EntityRendererRegistry.register(StageMobs.SECURITY_MECH,
                ctx -> new StageMeshRenderer(ctx, "security_mech"));
        EntityRendererRegistry.register(StageMobs.STATION_OVERSEER_TURRET,
                ctx -> new StageMeshRenderer(ctx, "station_overseer_turret"));
        EntityRendererRegistry.register(StageMobs.SHIP_WARDEN,
                ctx -> new StageMeshRenderer(ctx, "ship_warden"));
        EntityRendererRegistry.register(StageMobs.HULL_TURRET,
                ctx -> new StageMeshRenderer(ctx, "hull_turret"));
        // the thawed specimen uses the sporeknight mesh
        EntityRendererRegistry.register(StageMobs.THAWED_SPECIMEN,
                ctx -> new StageMeshRenderer(ctx, "sporeknight"));

        // the pylon hitbox is never drawn
        EntityRendererRegistry.register(StageMobs.PYLON_HITBOX, EmptyRenderer::new);

        // These block entity factories ignore the context and build their renderers with no
        // arguments.
        BlockEntityRendererRegistry.register(ShipBlocks.TELEPORTER_BE,
                ctx -> new ShipMachineRenderer());
        BlockEntityRendererRegistry.register(ShipBlocks.PYLON_BE,
                ctx -> new PylonBeamRenderer());
        BlockEntityRendererRegistry.register(ShipBlocks.GLYPH_BE, ctx -> new GlyphSocketRenderer());
    }

    /**
     * Submits nothing and casts no shadow.
     */
    public static final class EmptyRenderer extends EntityRenderer<PylonHitbox, EntityRenderState> {
        /**
         * Keeps the hitbox entity selectable and collidable in the world while leaving nothing on
         * screen.
         */
        public EmptyRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            // With a zero radius no shadow shows under the invisible hitbox.
            this.shadowRadius = 0f;
        }

        @Override
        public EntityRenderState createRenderState() {
            // A plain EntityRenderState is enough because nothing entity-specific is extracted for
            // drawing.
            return new EntityRenderState();
        }

        @Override
        public void submit(EntityRenderState state, PoseStack pose, SubmitNodeCollector collector,
                CameraRenderState camera) {
            // nothing to draw
        }
    }
}
