// Stand-in for Minecraft's BonemealSource: who applied bone meal.
package net.minecraft.world.level.block;

public enum BonemealSource {
    ITEM, DISPENSER, OTHER
}
