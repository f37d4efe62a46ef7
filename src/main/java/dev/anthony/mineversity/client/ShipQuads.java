package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Textured quads for the ship machines and small props, written straight into a vertex consumer.
 * Atlas coordinates are pixels of the 128x64 teleporter atlas.
 */
final class ShipQuads {
    private static final float ATLAS_W = 128.0F;
    private static final float ATLAS_H = 64.0F;

    private ShipQuads() {
    }

    /**
     * A box with three atlas regions (u, v, width, height in pixels): one for the top, one for the
     * bottom and one shared by the four sides.
     */
    static void box(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1,
                    float tu, float tv, float tw, float th, float bu, float bv, float bw, float bh,
                    float su, float sv, float sw, float sh, int light) {
        faces(vc, pose, x0, y0, z0, x1, y1, z1,
                new float[] {tu / ATLAS_W, tv / ATLAS_H, (tu + tw) / ATLAS_W, (tv + th) / ATLAS_H},
                new float[] {bu / ATLAS_W, bv / ATLAS_H, (bu + bw) / ATLAS_W, (bv + bh) / ATLAS_H},
                new float[] {su / ATLAS_W, sv / ATLAS_H, (su + sw) / ATLAS_W, (sv + sh) / ATLAS_H}, light);
    }

    /** A box with the whole texture on every face. */
    static void sheet(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1,
                      int light) {
        float[] whole = {0.0F, 0.0F, 1.0F, 1.0F};
        faces(vc, pose, x0, y0, z0, x1, y1, z1, whole, whole, whole, light);
    }

    /**
     * One quad standing from the edge (x0, y0, z0)-(x1, y0, z1) up to y1, showing an atlas region
     * whose v is shifted by scroll (a fraction of the region's height), drawn from both sides.
     */
    static void upright(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1,
                        float u, float v, float w, float h, float scroll, int light) {
        float u0 = u / ATLAS_W, u1 = (u + w) / ATLAS_W;
        float v0 = (v + scroll * h) / ATLAS_H, v1 = (v + h + scroll * h) / ATLAS_H;
        vertex(vc, pose, x0, y1, z0, u0, v0, light, 0, 0, 1);
        vertex(vc, pose, x0, y0, z0, u0, v1, light, 0, 0, 1);
        vertex(vc, pose, x1, y0, z1, u1, v1, light, 0, 0, 1);
        vertex(vc, pose, x1, y1, z1, u1, v0, light, 0, 0, 1);
        vertex(vc, pose, x1, y1, z1, u1, v0, light, 0, 0, -1);
        vertex(vc, pose, x1, y0, z1, u1, v1, light, 0, 0, -1);
        vertex(vc, pose, x0, y0, z0, u0, v1, light, 0, 0, -1);
        vertex(vc, pose, x0, y1, z0, u0, v0, light, 0, 0, -1);
    }

    /** Six faces; each uv array is u0, v0, u1, v1. */
    private static void faces(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0,
                              float x1, float y1, float z1, float[] top, float[] bottom, float[] side, int light) {
        quad(vc, pose, top, light, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        quad(vc, pose, bottom, light, 0, -1, 0, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1);
        quad(vc, pose, side, light, 0, 0, -1, x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0);
        quad(vc, pose, side, light, 0, 0, 1, x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1);
        quad(vc, pose, side, light, 1, 0, 0, x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0);
        quad(vc, pose, side, light, -1, 0, 0, x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1);
    }

    /** Corners in order top-left, bottom-left, bottom-right, top-right as seen from outside. */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, float[] uv, int light,
                             float nx, float ny, float nz, float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        vertex(vc, pose, ax, ay, az, uv[0], uv[1], light, nx, ny, nz);
        vertex(vc, pose, bx, by, bz, uv[0], uv[3], light, nx, ny, nz);
        vertex(vc, pose, cx, cy, cz, uv[2], uv[3], light, nx, ny, nz);
        vertex(vc, pose, dx, dy, dz, uv[2], uv[1], light, nx, ny, nz);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z, float u, float v,
                               int light, float nx, float ny, float nz) {
        vc.addVertex(pose, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
