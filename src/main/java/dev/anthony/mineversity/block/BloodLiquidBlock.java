/*
 * The liquid block for the blood fluid is registered under the id blood_water by the static
 * register(), which stores the result in BLOCK.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.fluid.ModFluids;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The liquid block of {@link ModFluids#BLOOD}, blood water. */
public final class BloodLiquidBlock extends LiquidBlock {
    /** Null until register() runs. */
    public static LiquidBlock BLOCK;

    public BloodLiquidBlock(BlockBehaviour.Properties properties) {
        super(ModFluids.BLOOD, properties);
    }

    public static void register() {
        // The cast relies on ModBlocks.register returning the block built by
        // BloodLiquidBlock::new. replaceable and noCollision let blocks be placed into the liquid
        // and entities move through it.
        BLOCK = (LiquidBlock) ModBlocks.register("blood_water", BloodLiquidBlock::new, BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_RED)
                .replaceable()
                .noCollision()
                .strength(100.0F)
                .pushReaction(PushReaction.POPPED)
                .noLootTable()
                .liquid()
                .sound(SoundType.EMPTY));
    }
}
