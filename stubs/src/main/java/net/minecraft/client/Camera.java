// Stand-in for Minecraft's Camera: keeps the entity it follows, its position, rotation and the fluid it is in.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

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
}
