// Stand-in for Minecraft's AnimationState: keeps when it was started.
package net.minecraft.world.entity;

public class AnimationState {
    private int startTick = Integer.MIN_VALUE;

    public void start(int tick) {
        this.startTick = tick;
    }

    public void startIfStopped(int tick) {
        if (!this.isStarted()) this.start(tick);
    }

    public void copyFrom(AnimationState other) {
        this.startTick = other.startTick;
    }

    public void stop() {
        this.startTick = Integer.MIN_VALUE;
    }

    public boolean isStarted() {
        return this.startTick != Integer.MIN_VALUE;
    }
}
