// Stand-in for Minecraft's WalkAnimationState: nothing walks here, so speed and position stay 0.
package net.minecraft.world.entity;

public class WalkAnimationState {
    public float speed(float partialTick) {
        return 0.0F;
    }

    public float position() {
        return 0.0F;
    }
}
