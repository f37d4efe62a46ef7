package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/**
 * The shared draw of a {@link BbMesh}: every cube is turned through its chain of group pivots and
 * its own rotation, then submitted as its textured faces. A few plain rules pose groups by name
 * from the {@link Anim}: legs swing while moving, wings beat, jaws open with the attack, heads
 * pitch to the aim, eyes scale and close in a blink, the whole shakes; the hide list, the mount
 * flag and a burrow (plates only) leave parts out.
 */
public final class BbMeshDraw {
    /** Face corners as bits (1 = x1, 2 = y1, 4 = z1), top-left, bottom-left, bottom-right, top-right, in bb face order. */
    private static final int[][] CORNERS = {{3, 1, 0, 2}, {7, 5, 1, 3}, {6, 4, 5, 7}, {2, 0, 4, 6}, {2, 6, 7, 3}, {4, 0, 1, 5}};
    private static final float[][] NORMALS = {{0, 0, -1}, {1, 0, 0}, {0, 0, 1}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};

    private BbMeshDraw() {
    }

    /** How one draw is posed: the mesh id, its clock, and the flags the renderer copied from its state. */
    public static final class Anim {
        public final String id;
        public final float age;
        public final float attack;
        public final boolean angry;
        public final boolean hideMount;
        public final boolean moving;
        /** Family and mood flags some renderers pass along; the plain rules here read only platesOnly, blink and shake. */
        public boolean loam, cantara, ashkettle, chitter, pelagia, tickfall, lastLight, plates, prongs, charge,
                platesOnly, blink, stunned, summon, shake;
        /** A still mesh keeps its modelled pose. */
        public boolean still;
        /** Comma-separated part names to leave out; "*" matches any run of characters. */
        public String hide = "";
        public float aimX;
        public float eyeScale = 1.0F;

        public Anim(String id, float age, float attack, boolean angry, boolean hideMount, boolean moving) {
            this.id = id;
            this.age = age;
            this.attack = attack;
            this.angry = angry;
            this.hideMount = hideMount;
            this.moving = moving;
        }
    }

    /** The overlay coordinates for a hurt (red) or unhurt mob. */
    public static int hurtOverlay(boolean hurt) {
        // Row 3 of the overlay texture is the red hurt tint; NO_OVERLAY is row 10.
        return hurt ? 3 << 16 : OverlayTexture.NO_OVERLAY;
    }

    public static void submit(PoseStack pose, SubmitNodeCollector nodes, RenderType type, int light,
                              BbMesh mesh, Anim anim) {
        submit(pose, nodes, type, light, OverlayTexture.NO_OVERLAY, -1, mesh, anim);
    }

    public static void submit(PoseStack pose, SubmitNodeCollector nodes, RenderType type, int light, int overlay,
                              BbMesh mesh, Anim anim) {
        submit(pose, nodes, type, light, overlay, -1, mesh, anim);
    }

    /** color is ARGB; -1 leaves the texture untinted. A null mesh (no bbmodel) draws nothing. */
    public static void submit(PoseStack pose, SubmitNodeCollector nodes, RenderType type, int light, int overlay,
                              int color, BbMesh mesh, Anim anim) {
        if (mesh == null) return;
        pose.pushPose();
        // Mesh coordinates are pixels, 16 to the block.
        pose.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
        // A shaking mesh jitters a pixel from side to side.
        if (anim.shake) pose.translate(Mth.sin(anim.age * 5.0F), 0.0F, 0.0F);
        for (BbMesh.Cube cube : mesh.cubes) {
            if (hidden(cube, anim)) continue;
            pose.pushPose();
            // pivots[] is innermost first, so the outermost group is applied first.
            for (int i = cube.pivots.length - 1; i >= 0; i--) {
                BbMesh.Pivot p = cube.pivots[i];
                turn(pose, p.x, p.y, p.z, p.rx + swing(p.name, anim, true), p.ry, p.rz + swing(p.name, anim, false));
            }
            turn(pose, cube.ox, cube.oy, cube.oz, cube.rx, cube.ry, cube.rz);
            if (anim.eyeScale != 1.0F && named(cube, "eye")) {
                float cx = (cube.x0 + cube.x1) / 2.0F, cy = (cube.y0 + cube.y1) / 2.0F, cz = (cube.z0 + cube.z1) / 2.0F;
                pose.translate(cx, cy, cz);
                pose.scale(anim.eyeScale, anim.eyeScale, anim.eyeScale);
                pose.translate(-cx, -cy, -cz);
            }
            nodes.submitCustomGeometry(pose, type, (entry, consumer) ->
                    faces(consumer, entry, cube, mesh, light, overlay, color));
            pose.popPose();
        }
        pose.popPose();
    }

    /** Rotates about (x, y, z) by Z, then Y, then X degrees, Blockbench's order. */
    private static void turn(PoseStack pose, float x, float y, float z, float rx, float ry, float rz) {
        if (rx == 0.0F && ry == 0.0F && rz == 0.0F) return;
        pose.translate(x, y, z);
        pose.rotateDegrees(Axis.ZP, rz);
        pose.rotateDegrees(Axis.YP, ry);
        pose.rotateDegrees(Axis.XP, rx);
        pose.translate(-x, -y, -z);
    }

    /** Extra degrees for a named group, about X (pitch) or Z (roll); right-side parts mirror the left. */
    private static float swing(String name, Anim anim, boolean pitch) {
        if (anim.still) return 0.0F;
        String n = name.toLowerCase(java.util.Locale.ROOT);
        float side = n.contains("right") || n.endsWith("_r") ? -1.0F : 1.0F;
        if (pitch && n.contains("head")) return anim.aimX;
        if (pitch && n.contains("leg") && anim.moving) return Mth.sin(anim.age * 0.6F) * 25.0F * side;
        if (pitch && n.contains("jaw")) return anim.attack * 30.0F;
        if (!pitch && n.contains("wing")) return Mth.sin(anim.age * 0.9F) * 20.0F * side;
        return 0.0F;
    }

    private static boolean hidden(BbMesh.Cube cube, Anim anim) {
        if (anim.platesOnly && !named(cube, "plate") || anim.blink && named(cube, "eye")) return true;
        if (matches(cube.name, anim)) return true;
        for (BbMesh.Pivot p : cube.pivots) {
            if (matches(p.name, anim)) return true;
        }
        return false;
    }

    /** Whether the cube or one of its groups has the word in its name. */
    private static boolean named(BbMesh.Cube cube, String word) {
        if (cube.name.toLowerCase(java.util.Locale.ROOT).contains(word)) return true;
        for (BbMesh.Pivot p : cube.pivots) {
            if (p.name.toLowerCase(java.util.Locale.ROOT).contains(word)) return true;
        }
        return false;
    }

    private static boolean matches(String name, Anim anim) {
        if (anim.hideMount && name.startsWith("mount")) return true;
        if (anim.hide == null || anim.hide.isEmpty()) return false;
        for (String pattern : anim.hide.split(",")) {
            if (name.matches(pattern.trim().replace("*", ".*"))) return true;
        }
        return false;
    }

    private static void faces(VertexConsumer vc, PoseStack.Pose entry, BbMesh.Cube c, BbMesh mesh,
                              int light, int overlay, int color) {
        float[] xs = {c.x0, c.x1}, ys = {c.y0, c.y1}, zs = {c.z0, c.z1};
        for (int f = 0; f < 6; f++) {
            if (!c.face[f]) continue;
            float u0 = c.uv[f * 4] / mesh.texW, v0 = c.uv[f * 4 + 1] / mesh.texH;
            float u1 = c.uv[f * 4 + 2] / mesh.texW, v1 = c.uv[f * 4 + 3] / mesh.texH;
            float[] us = {u0, u0, u1, u1}, vs = {v0, v1, v1, v0};
            for (int k = 0; k < 4; k++) {
                int bits = CORNERS[f][k];
                vc.addVertex(entry, xs[bits & 1], ys[bits >> 1 & 1], zs[bits >> 2 & 1])
                        .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                        .setUv(us[k], vs[k]).setOverlay(overlay).setLight(light)
                        .setNormal(entry, NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]);
            }
        }
    }
}
