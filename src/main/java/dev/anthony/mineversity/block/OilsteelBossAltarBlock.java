/*
 * A DungeonBossAltarBlock fixed to the id oilsteel, whose properties come from the parent's
 * factory with a metal map color.
 */
package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** The oilsteel facility's boss altar. */
public final class OilsteelBossAltarBlock extends DungeonBossAltarBlock {
    public OilsteelBossAltarBlock(BlockBehaviour.Properties properties) {
        super("oilsteel", properties);
    }

    public static BlockBehaviour.Properties blockProperties() {
        return DungeonBossAltarBlock.blockProperties(MapColor.METAL);
    }
}
