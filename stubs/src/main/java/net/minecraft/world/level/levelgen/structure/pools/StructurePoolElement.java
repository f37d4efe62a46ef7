// Stand-in for Minecraft's StructurePoolElement: an element of a template pool.
package net.minecraft.world.level.levelgen.structure.pools;

public abstract class StructurePoolElement {
}
