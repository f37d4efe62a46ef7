// Stand-in for Minecraft's WalkAnimationState: the walk speed eases toward how far the entity moves, the position adds it up.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed, position;

    public void update(float target, float lerp, float scale) {
        this.speed += (target - this.speed) * lerp;
        this.position += this.speed * scale;
    }

    public float speed(float partialTick) {
        return this.speed;
    }

    public float position() {
        return this.position;
    }
}
