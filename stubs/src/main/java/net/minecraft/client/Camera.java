// Stand-in for Minecraft's Camera: keeps the entity it follows, its position, rotation and the fluid it is in; gives them to the frame's render state.
package net.minecraft.client;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private FogType fluidInCamera;

    public void setup(Entity entity, Vec3 position, float xRot, float yRot, FogType fluidInCamera) {
        this.entity = entity;
        this.position = position;
        this.xRot = xRot;
        this.yRot = yRot;
        this.fluidInCamera = fluidInCamera;
    }

    public Entity entity() {
        return entity;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }

    public FogType getFluidInCamera() {
        return fluidInCamera;
    }

    /** The frame's copy of the camera: its rotation as angles, as an orientation and as the view's rotation matrix. */
    public void extractRenderState(CameraRenderState state, DeltaTracker deltaTracker) {
        state.xRot = xRot;
        state.yRot = yRot;
        state.orientation = new Quaternionf().rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
        state.viewRotationMatrix = new Matrix4f().rotation(new Quaternionf(state.orientation).conjugate());
    }
}
