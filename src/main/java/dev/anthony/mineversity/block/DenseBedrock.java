/*
 * Registers one block that cannot be broken, cannot be pushed, lets no mob spawn on it and has no
 * loot table, and keeps the result for other code to read.
 */
package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * An unbreakable, immovable bedrock variant that drops nothing.
 */
public final class DenseBedrock {

    /**
     * Stays null until register() runs, so read it only after registration.
     */
    public static Block BLOCK;

    private DenseBedrock() {
    }

    public static void register() {
        // A strength of -1 makes the block impossible to mine. The blast resistance of 3,600,000
        // is bedrock's own value. Blocks.never turns down every spawn check, and noLootTable means
        // breaking it by any other route drops nothing.
        BLOCK = ModBlocks.register("dense_bedrock", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLUE).strength(-1.0F, 3_600_000.0F).sound(SoundType.STONE).pushReaction(PushReaction.IMMOVEABLE).isValidSpawn((state, level, pos, entityType) -> Blocks.never(state, level, pos, entityType)).noLootTable());
    }
}
