/*
 * A dungeon boss altar bound to the key "sewer", whose block properties come from the shared altar
 * builder with a green map colour.
 */
package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** The sewer dungeon's boss altar. */
public final class SewerBossAltarBlock extends DungeonBossAltarBlock {
    public SewerBossAltarBlock(BlockBehaviour.Properties properties) {
        super("sewer", properties);
    }

    public static BlockBehaviour.Properties blockProperties() {
        return DungeonBossAltarBlock.blockProperties(MapColor.COLOR_GREEN);
    }
}
