// Stand-in for Minecraft's PathType: what kind of ground a path node is.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED, OPEN, WALKABLE, WALKABLE_DOOR, TRAPDOOR, FENCE, LAVA, WATER, WATER_BORDER, RAIL, FIRE, FIRE_IN_NEIGHBOR, DAMAGING,
    DAMAGING_IN_NEIGHBOR, DOOR_OPEN, DOOR_WOOD_CLOSED, DOOR_IRON_CLOSED, BREACH, LEAVES, STICKY_HONEY, COCOA, POWDER_SNOW
}
