/*
 * Draws a ridden mount as a fixed set of textured boxes rather than a baked model. Each frame
 * extractRenderState copies the smoothed yaw and a hurt flag into State. submit then rotates the
 * pose by that yaw and queues one custom-geometry node, which runs every Cuboid through draw, quad
 * and vertex. Box corners are given in sixteenths of a block and UVs in pixels, and both are
 * scaled down only when vertices are written. SURFBOARD and CARPET are ready-made box sets for the
 * constructor.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.anthony.mineversity.entity.RideMount;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class MountMeshRenderer extends EntityRenderer<RideMount, MountMeshRenderer.State> {

    /**
     * Texture side length in pixels: every UV is divided by it, so a u of 32 lands at 0.5, which
     * assumes a 64x64 texture.
     */
    private static final float TEX = 64f;

    /**
     * The cube array is kept by reference and drawn as-is every frame, and shadow sets the
     * inherited shadow radius.
     */
    public MountMeshRenderer(EntityRendererProvider.Context ctx, Cuboid[] cubes, Identifier texture, float shadow) {
        super(ctx);
        this.cubes = cubes;
        this.texture = texture;
        this.shadowRadius = shadow;
    }

    private final Cuboid[] cubes;
    private final Identifier texture;

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RideMount entity, State state, float tick) {
        super.extractRenderState(entity, state, tick);
        // rotLerp takes the short way around the circle, so a turn from 350 to 10 degrees at tick
        // 0.5 yields 0 (360), not 180.
        state.yRot = Mth.rotLerp(tick, entity.yRotO, entity.getYRot());
        // Stays true for the whole death animation, not just the hurt flash, so the overlay
        // remains tinted while dying.
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        pose.pushPose();
        // The yaw is applied negated about +Y, and the push/pop pair keeps this rotation out of
        // anything submitted after this entity.
        pose.rotateDegrees(Axis.YP, -state.yRot);
        int overlay = BbMeshDraw.hurtOverlay(state.hurt);
        nodes.submitCustomGeometry(pose, RenderTypes.entityCutout(texture),
                (entry, vc) -> {
                    for (Cuboid c : cubes) {
                        draw(vc, entry, state.lightCoords, overlay, c);
                    }
                });
        pose.popPose();
    }

    private static void draw(VertexConsumer vc, PoseStack.Pose entry, int light, int overlay, Cuboid c) {
        // Divides by 16, so the surfboard deck from x -5 to 5 becomes -0.3125 to 0.3125 of a
        // block.
        float x0 = c.x0 / 16f, y0 = c.y0 / 16f, z0 = c.z0 / 16f, x1 = c.x1 / 16f, y1 = c.y1 / 16f, z1 = c.z1 / 16f;
        // Needs at least 24 values, four per face, in face order +Y, -Y, -Z, +Z, +X, -X; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        float[] u = c.uv;
        // Corners get (u0,v0), (u1,v0), (u1,v1), (u0,v1) in turn; the first surfboard top face
        // thus spans u 0 to 28 and v 0 to 10.
        quad(vc, entry, light, overlay, 0, 1, 0, x0, y1, z0, u[0], u[1], x1, y1, z0, u[2], u[1], x1, y1, z1, u[2], u[3], x0, y1, z1, u[0], u[3]);
        quad(vc, entry, light, overlay, 0, -1, 0, x0, y0, z1, u[4], u[5], x1, y0, z1, u[6], u[5], x1, y0, z0, u[6], u[7], x0, y0, z0, u[4], u[7]);
        quad(vc, entry, light, overlay, 0, 0, -1, x1, y1, z0, u[8], u[9], x0, y1, z0, u[10], u[9], x0, y0, z0, u[10], u[11], x1, y0, z0, u[8], u[11]);
        quad(vc, entry, light, overlay, 0, 0, 1, x0, y1, z1, u[12], u[13], x1, y1, z1, u[14], u[13], x1, y0, z1, u[14], u[15], x0, y0, z1, u[12], u[15]);
        quad(vc, entry, light, overlay, 1, 0, 0, x1, y1, z1, u[16], u[17], x1, y1, z0, u[18], u[17], x1, y0, z0, u[18], u[19], x1, y0, z1, u[16], u[19]);
        quad(vc, entry, light, overlay, -1, 0, 0, x0, y1, z0, u[20], u[21], x0, y1, z1, u[22], u[21], x0, y0, z1, u[22], u[23], x0, y0, z0, u[20], u[23]);
    }

    /**
     * Writes eight vertices per face: once in the given winding with the given normal, then again
     * reversed with the normal flipped, so the face shows from both sides.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose entry, int light, int overlay,
                             float nx, float ny, float nz,
                             float ax, float ay, float az, float au, float av,
                             float bx, float by, float bz, float bu, float bv,
                             float cx, float cy, float cz, float cu, float cv,
                             float dx, float dy, float dz, float du, float dv) {
        vertex(vc, entry, light, overlay, ax, ay, az, au, av, nx, ny, nz);
        vertex(vc, entry, light, overlay, bx, by, bz, bu, bv, nx, ny, nz);
        vertex(vc, entry, light, overlay, cx, cy, cz, cu, cv, nx, ny, nz);
        vertex(vc, entry, light, overlay, dx, dy, dz, du, dv, nx, ny, nz);
        // Order a, d, c, b reverses the winding of the first four vertices.
        vertex(vc, entry, light, overlay, ax, ay, az, au, av, -nx, -ny, -nz);
        vertex(vc, entry, light, overlay, dx, dy, dz, du, dv, -nx, -ny, -nz);
        vertex(vc, entry, light, overlay, cx, cy, cz, cu, cv, -nx, -ny, -nz);
        vertex(vc, entry, light, overlay, bx, by, bz, bu, bv, -nx, -ny, -nz);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose entry, int light, int overlay,
                               float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        // Full white colour leaves the texture untinted, and the normal is transformed by the same
        // pose entry as the position.
        vc.addVertex(entry, x, y, z).setColor(255, 255, 255, 255).setUv(u / TEX, v / TEX)
                .setOverlay(overlay).setLight(light).setNormal(entry, nx, ny, nz);
    }

    private static Cuboid cube(float x0, float y0, float z0, float x1, float y1, float z1, float... uv) {
        return new Cuboid(x0, y0, z0, x1, y1, z1, uv);
    }

    /**
     * Holds one box: corners in sixteenths of a block, plus its uv array, which is stored without
     * copying.
     */
    public static final class Cuboid {
        final float x0, y0, z0, x1, y1, z1;
        /** per face +Y -Y -Z +Z +X -X: u0,v0,u1,v1 */
        final float[] uv;

        Cuboid(float x0, float y0, float z0, float x1, float y1, float z1, float[] uv) {
            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;
            this.x1 = x1;
            this.y1 = y1;
            this.z1 = z1;
            this.uv = uv;
        }
    }

    /**
     * Filled by extractRenderState and read by submit within the same frame.
     */
    public static final class State extends EntityRenderState {
        public float yRot;
        public boolean hurt;
    }

    /**
     * Four boxes: a 10x2x28 deck, a narrower strip past its +Z end, a 2x3x6 piece from y 0 to 3
     * below the deck, and a 0.2-thick strip straddling y 4 so it sits over the deck top.
     */
    public static final Cuboid[] SURFBOARD = {
            cube(-5, 2, -14, 5, 4, 14, 0, 0, 28, 10, 0, 10, 28, 20, 0, 23, 10, 26, 10, 23, 20, 26, 0, 20, 28, 23, 0, 20, 28, 23),
            cube(-4, 2, 13, 4, 4, 15, 0, 0, 8, 2, 0, 10, 8, 12, 0, 23, 8, 25, 0, 23, 8, 25, 0, 20, 2, 22, 0, 20, 2, 22),
            cube(-1, 0, -2, 1, 3, 4, 28, 8, 30, 14, 28, 8, 30, 14, 28, 0, 30, 3, 28, 0, 30, 3, 34, 0, 40, 3, 34, 0, 40, 3),
            cube(-1, 3.9f, -12, 1, 4.1f, 12, 40, 0, 48, 4, 40, 0, 48, 4, 40, 0, 42, 1, 40, 0, 42, 1, 40, 0, 41, 4, 40, 0, 41, 4),
    };

    /**
     * A 24x24x1 slab plus four 4x2x1 boxes at x ±6..10, sitting just past each z edge and reaching
     * y -1 below the slab.
     */
    public static final Cuboid[] CARPET = {
            cube(-12, 0, -12, 12, 1, 12, 0, 0, 32, 32, 32, 0, 64, 32, 0, 32, 32, 34, 0, 32, 32, 34, 32, 32, 64, 34, 32, 32, 64, 34),
            cube(-10, -1, -13, -6, 1, -12, 0, 36, 4, 37, 0, 36, 4, 37, 0, 36, 4, 38, 0, 36, 4, 38, 4, 36, 5, 38, 4, 36, 5, 38),
            cube(6, -1, -13, 10, 1, -12, 0, 36, 4, 37, 0, 36, 4, 37, 0, 36, 4, 38, 0, 36, 4, 38, 4, 36, 5, 38, 4, 36, 5, 38),
            cube(-10, -1, 12, -6, 1, 13, 8, 36, 12, 37, 8, 36, 12, 37, 8, 36, 12, 38, 8, 36, 12, 38, 12, 36, 13, 38, 12, 36, 13, 38),
            cube(6, -1, 12, 10, 1, 13, 8, 36, 12, 37, 8, 36, 12, 37, 8, 36, 12, 38, 8, 36, 12, 38, 12, 36, 13, 38, 12, 36, 13, 38),
    };
}
