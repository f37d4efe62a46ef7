// Stand-in for Minecraft's Abilities: the flags set on a player, and its flying speed.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild;
    private float flyingSpeed = 0.05F;

    public float getFlyingSpeed() {
        return this.flyingSpeed;
    }
}
