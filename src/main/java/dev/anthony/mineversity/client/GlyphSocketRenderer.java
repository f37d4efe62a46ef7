/*
 * Draws a self-lit heart on a race glyph socket block. extractRenderState copies the block's race,
 * its planet (looked up through ShipPlay) and its FACING into a State, and sets show from
 * StageNav.has for that planet. submit then draws nothing unless show is set. Otherwise it turns a
 * sheet about the block centre to the facing and draws it with a race-specific texture under the
 * eyes render type.
 */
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
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** The race-glyph socket's self-lit filled heart.
 *  <p>
 *  It is drawn only when the socket's planet is known to {@link StageNav#has}, on the face the
 *  block points out at ({@code FACING}). */
final class GlyphSocketRenderer implements BlockEntityRenderer<ShipBlocks.GlyphBlock.Mark, GlyphSocketRenderer.State> {

    /**
     * Defaults: hidden, empty race and planet, facing north.
     */
    static final class State extends BlockEntityRenderState {
        boolean show;
        String race = "", planet = "";
        Direction facing = Direction.NORTH;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ShipBlocks.GlyphBlock.Mark blockEntity, State state, float partialTick,
                                   Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
        // show is cleared before the type check, so a block whose block is not a GlyphBlock is
        // never drawn, whatever the state held before.
        state.show = false;
        if (blockEntity.getBlockState().getBlock() instanceof ShipBlocks.GlyphBlock glyph) {
            state.planet = ShipPlay.planet(glyph.race);
            state.race = glyph.race;
            state.facing = blockEntity.getBlockState().getValue(ShipBlocks.GlyphBlock.FACING);
            // The heart appears only once StageNav has this socket's planet.
            state.show = StageNav.has(state.planet);
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector submit, CameraRenderState cameraState) {
        if (!state.show) {
            return;
        }
        // turn the north-facing sheet about the block center into the block's FACING
        int yDeg = switch (state.facing) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            default -> 0; // NORTH
        };
        pose.pushPose();
        // Moving to the centre, rotating, then moving back turns the sheet about the block centre,
        // not its corner, so it stays inside the block's cell.
        pose.translate(0.5, 0.5, 0.5);
        pose.rotateDegrees(Axis.YP, yDeg);
        pose.translate(-0.5, -0.5, -0.5);

        // The texture path is built from the race string on every submit.
        Identifier heart = Mineversity.id("textures/block/race_glyph_socket_" + state.race + "_filled_e.png");
        // The light value is a fixed constant rather than the block's own light, which keeps the
        // heart at the same brightness in the dark.
        submit.submitCustomGeometry(pose, RenderTypes.eyes(heart),
                (e, v) -> ShipQuads.sheet(v, e, 0f, 0f, -0.020f, 1f, 1f, 0f, 15728880));

        pose.popPose();
    }
}
