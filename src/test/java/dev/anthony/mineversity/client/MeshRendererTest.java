/*
 * Checks the yeti mesh as BbMeshDraw submits it, vertex by vertex, into a RecordingCollector.
 * Every cube contributes 24 vertices in order: body at 0–23, leg at 24–47 and wing at 48–71.
 * Comparing those ranges between two draws shows which part an animation setting moved. The flags
 * on BbMeshDraw.Anim are set after construction, and each case is drawn once through the draw
 * helper.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The yeti's mesh is the test fixture models/entity/yeti.bbmodel: a body, a leg in group leg_left, a wing in wing_left. */
class MeshRendererTest {
    @Test
    void yetiRendererDrawsEveryFaceOfItsMeshThroughBbMeshDraw() {
        TestServer.server();
        // 3 cubes, 6 faces each, 4 corners a face.
        assertEquals(3 * 6 * 4, ClientRenderersTest.drawFresh(ModEntities.YETI).vertices.size());
    }

    @Test
    void legsSwingOnlyWhileMovingAndHiddenPartsAreLeftOut() {
        // The two Anim values differ only in their last argument, which the test treats as moving.
        RecordingCollector standing = draw(new BbMeshDraw.Anim("yeti", 1.0F, 0.0F, false, false, false));
        RecordingCollector moving = draw(new BbMeshDraw.Anim("yeti", 1.0F, 0.0F, false, false, true));
        // 6 faces of 4 corners give 24 vertices per cube, so each sublist is exactly one cube.
        assertEquals(standing.vertices.subList(0, 24), moving.vertices.subList(0, 24), "the body stays put");
        assertNotEquals(standing.vertices.subList(24, 48), moving.vertices.subList(24, 48), "the leg swings");
        assertEquals(standing.vertices.subList(48, 72), moving.vertices.subList(48, 72), "the wing beats alike");

        BbMeshDraw.Anim still = new BbMeshDraw.Anim("yeti", 1.0F, 0.0F, false, false, true);
        // The still case is built as moving, so a wing differing from the standing draw comes from
        // still itself.
        still.still = true;
        RecordingCollector modelled = draw(still);
        assertNotEquals(standing.vertices.subList(48, 72), modelled.vertices.subList(48, 72), "a still wing keeps its pose");

        BbMeshDraw.Anim wingless = new BbMeshDraw.Anim("yeti", 1.0F, 0.0F, false, false, false);
        // The pattern is comma separated and "wing*" matches by prefix, so both the body and
        // wing_left are dropped. That leaves only the leg's 24 vertices.
        wingless.hide = "body, wing*";
        assertEquals(24, draw(wingless).vertices.size());
    }

    @Test
    void aBurrowedMeshShowsOnlyItsPlatesAndAShakingOneMoves() {
        BbMeshDraw.Anim burrowed = new BbMeshDraw.Anim("yeti", 1.0F, 0.0F, false, false, false);
        burrowed.platesOnly = true;
        // The yeti has no plate parts, so plates-only drawing yields zero vertices.
        assertEquals(0, draw(burrowed).vertices.size(), "the yeti has no plates");

        BbMeshDraw.Anim shaking = new BbMeshDraw.Anim("yeti", 1.0F, 0.0F, false, false, false);
        shaking.shake = true;
        RecordingCollector calm = draw(new BbMeshDraw.Anim("yeti", 1.0F, 0.0F, false, false, false));
        // Only the body range is compared; with shake set, even the body moves.
        assertNotEquals(calm.vertices.subList(0, 24), draw(shaking).vertices.subList(0, 24));
    }

    private static RecordingCollector draw(BbMeshDraw.Anim anim) {
        TestServer.server();
        RecordingCollector drawn = new RecordingCollector();
        // The mesh is submitted under an entity cutout render type with an identity PoseStack. The
        // last two arguments are the yeti mesh and the given animation.
        BbMeshDraw.submit(new PoseStack(), drawn, RenderTypes.entityCutout(Identifier.fromNamespaceAndPath("mineversity", "x")),
                0, BbMesh.get("yeti"), anim);
        return drawn;
    }
}
