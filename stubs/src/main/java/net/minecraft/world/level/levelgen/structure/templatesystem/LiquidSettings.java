// Stand-in for Minecraft's LiquidSettings: whether templates keep the water already in the world.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    IGNORE_WATERLOGGING, APPLY_WATERLOGGING
}
