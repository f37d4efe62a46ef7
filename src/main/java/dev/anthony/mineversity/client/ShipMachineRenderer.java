package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.station.ShipBlocks;
import dev.anthony.mineversity.station.ShipPlay;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * The Hyper Space Teleporter: a base with four corner pillars, a floating spinning core and two
 * scrolling beams, drawn once plain and once as an emissive pass. When the block's RING property
 * is set, the octave ring is drawn above it.
 */
final class ShipMachineRenderer
        implements BlockEntityRenderer<ShipBlocks.TeleporterBlock.Machine, ShipMachineRenderer.State> {

    private static final Identifier ATLAS =
            Mineversity.id("textures/entity/hyper_space_teleporter/hyper_space_teleporter.png");
    private static final Identifier ATLAS_E =
            Mineversity.id("textures/entity/hyper_space_teleporter/hyper_space_teleporter_e.png");

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final ShipBlocks.TeleporterBlock.Machine machine, final State state,
                                   final float partialTick, final Vec3 cameraPosition,
                                   final ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(machine, state, partialTick, cameraPosition, crumblingOverlay);
        // With no level the clock stays at 0. Otherwise game time, wrapped at a multiple of the
        // 900-tick ring turn (which the core spin and beam scroll periods divide), plus the partial
        // tick drives every animation, so the float clock keeps its sub-tick resolution.
        state.spin = machine.getLevel() == null ? 0.0F
                : (float) (machine.getLevel().getGameTime() % 36000L) + partialTick;
        state.ring = machine.getBlockState().getValue(ShipBlocks.TeleporterBlock.RING);
    }

    @Override
    public void submit(final State state, final PoseStack pose, final SubmitNodeCollector collector,
                       final CameraRenderState camera) {
        // The same geometry is drawn twice: first with the plain cutout atlas, then with the
        // emissive atlas through the eyes type, so the glowing parts stay bright in the dark.
        drawMachine(pose, collector, state.spin, false);
        drawMachine(pose, collector, state.spin, true);
        if (state.ring) {
            drawRing(pose, collector, state.spin);
        }
    }

    /** The ring reaches well past the block, so it is drawn even when the block itself is off screen. */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    /** Draws the machine with the plain atlas, or with the emissive atlas when {@code glow} is set. */
    private static void drawMachine(final PoseStack pose, final SubmitNodeCollector collector,
                                    final float spin, final boolean glow) {
        final Identifier texture = glow ? ATLAS_E : ATLAS;
        final RenderType type = glow ? RenderTypes.eyes(texture) : RenderTypes.entityCutout(texture);
        // 15728880 is 0xF000F0, full block and sky light, so the machine ignores the world's
        // lighting.
        final int light = 15728880;

        collector.submitCustomGeometry(pose, type, (last, consumer) -> {
            // Base slab.
            ShipQuads.box(consumer, last, -1, 0, -1, 2, 0.5f, 2,
                    0, 0, 48, 48, 48,
                    0, 48, 48, 0, 48, 48, 8, light);
            // Four corner pillars.
            final float[][] at = {{-1, -1}, {1.5f, -1}, {-1, 1.5f}, {1.5f, 1.5f}};
            // Each pair is the low corner of a 0.5-wide pillar. The values -1 and 1.5 put the
            // pillars at the very corners of the base, which spans -1 to 2.
            for (final float[] pos : at) {
                ShipQuads.box(consumer, last, pos[0], 0.5f, pos[1], pos[0] + 0.5f, 2.5f, pos[1] + 0.5f,
                        96, 0, 8, 32, 104,
                        0, 8, 8, 96, 0, 8, 32, light);
            }
        });

        // Core: a 0.5 cube that bobs and spins above the base.
        pose.pushPose();
        // The core's centre bobs between y 1.47 and 1.63, with a period of about 79 ticks. It
        // turns 4 degrees a tick, a full turn every 90 ticks.
        pose.translate(0.5, 1.55 + Math.sin(spin * 0.08) * 0.08, 0.5);
        pose.rotateDegrees(Axis.YP, spin * 4.0f);
        collector.submitCustomGeometry(pose, type, (last, consumer) ->
                ShipQuads.box(consumer, last, -0.25f, -0.25f, -0.25f, 0.25f, 0.25f, 0.25f,
                        112, 0, 8, 8, 112,
                        0, 8, 8, 112, 0, 8, 8, light));
        // The pose is popped before the beams, so the core's bob and spin do not move them.
        pose.popPose();

        // Beams: two crossed uprights whose texture scrolls with time.
        final float scroll = (spin * 0.02f) % 1.0f;
        collector.submitCustomGeometry(pose, type, (last, consumer) -> {
            // This beam lies in the plane x = 0.5. The next lies in z = 0.5, so the two cross at
            // the block's centre.
            ShipQuads.upright(consumer, last, 0.5f, 1.8f, 0.35f, 0.5f, 4.2f, 0.65f,
                    112, 16, 16, 48, scroll, light);
            ShipQuads.upright(consumer, last, 0.35f, 1.8f, 0.5f, 0.65f, 4.2f, 0.5f,
                    112, 16, 16, 48, scroll, light);
        });
    }

    /** The octave ring: a slowly turning 7×7 rim of segments with a center piece. Each of the eight
     *  sockets shows its race's texture once its planet is unlocked. */
    private static void drawRing(final PoseStack pose, final SubmitNodeCollector collector, final float spin) {
        pose.pushPose();
        // Moving to the block centre 2 up, turning, then shifting back by half a block makes the
        // ring spin about the centre. At 0.4 degrees a tick, a full turn takes 900 ticks.
        pose.translate(0.5, 2.0, 0.5);
        pose.rotateDegrees(Axis.YP, spin * 0.4f);
        pose.translate(-0.5, 0.0, -0.5);
        final String[] planet = ShipPlay.RACES;
        // {column, row, socket index}
        final int[][] at = {{3, 0, 0}, {6, 0, 1}, {6, 3, 2}, {6, 6, 3},
                {3, 6, 4}, {0, 6, 5}, {0, 3, 6}, {0, 0, 7}};
        // Cells run 0..6 and are drawn at x - 3, so the grid spans -3 to 4. The centre cell covers
        // 0 to 1 and sits on the pivot at 0.5.
        for (int z = 0; z < 7; z++) {
            for (int x = 0; x < 7; x++) {
                final boolean rim = z == 0 || z == 6 || x == 0 || x == 6;
                final boolean center = x == 3 && z == 3;
                int branch = -1;
                // Socket positions are unique, so at most one slot matches and the missing break
                // changes nothing.
                for (final int[] slot : at) {
                    if (slot[0] == x && slot[1] == z) {
                        branch = slot[2];
                    }
                }
                // Only the 24 rim cells and the one centre cell are drawn.
                if (!rim && !center) {
                    continue; // the interior between rim and center is left empty
                }
                String texture = center ? "octave_ring_center" : "octave_ring_segment";
                // The branch index is used for both PLANETS and RACES, so both arrays must keep
                // the same order and hold at least eight entries.
                if (branch >= 0 && StageNav.has(ShipPlay.PLANETS[branch])) {
                    texture = "octave_ring_socket_" + planet[branch];
                }
                // Every ring texture needs an _e emissive twin of the same name.
                final Identifier atlas = Mineversity.id("textures/entity/octave_ring/" + texture + ".png");
                final Identifier eyes = Mineversity.id("textures/entity/octave_ring/" + texture + "_e.png");
                final float x0 = x - 3;
                final float z0 = z - 3;
                collector.submitCustomGeometry(pose, RenderTypes.entityCutout(atlas), (last, consumer) ->
                        ShipQuads.sheet(consumer, last,
                                x0, 0, z0, x0 + 1, 0.75f, z0 + 1, 15728880));
                collector.submitCustomGeometry(pose, RenderTypes.eyes(eyes), (last, consumer) ->
                        ShipQuads.sheet(consumer, last,
                                x0, 0, z0, x0 + 1, 0.75f, z0 + 1, 15728880));
            }
        }
        pose.popPose();
    }

    final static class State extends BlockEntityRenderState {
        /** Every animation's clock. */
        float spin;
        /** Whether the octave ring is drawn. */
        boolean ring;
    }
}
