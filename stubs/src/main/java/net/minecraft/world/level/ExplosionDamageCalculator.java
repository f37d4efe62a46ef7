// Stand-in for Minecraft's ExplosionDamageCalculator: decides what an explosion hurts; explosions do nothing here.
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
