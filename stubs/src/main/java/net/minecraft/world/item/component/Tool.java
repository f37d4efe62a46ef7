// Stand-in for Minecraft's Tool component: mining rules, speed and durability per block.
package net.minecraft.world.item.component;

import java.util.List;

public record Tool(List<Object> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {
}
