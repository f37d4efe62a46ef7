/*
 * Liquid block for the honey fluid from ModFluids. register creates the block and stores it in
 * BLOCK. source and flowing build states from BLOCK, but return a honeycomb block while BLOCK is
 * still null, so register must run first.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class HoneyLiquidBlock extends LiquidBlock {
	public static LiquidBlock BLOCK;

	public HoneyLiquidBlock(BlockBehaviour.Properties properties) {
		super(ModFluids.HONEY, properties);
	}

	public static void register() {
		BLOCK = (LiquidBlock) ModBlocks.register("honey", HoneyLiquidBlock::new, BlockBehaviour.Properties.of()
				.mapColor(MapColor.COLOR_ORANGE)
				.replaceable()
				.noCollision()
				.strength(100F)
				.pushReaction(PushReaction.POPPED)
				.noLootTable()
				.liquid()
				.sound(SoundType.HONEY_BLOCK));
	}

	public static BlockState source() {
		if (BLOCK == null) return Blocks.HONEYCOMB_BLOCK.defaultBlockState();
		// LEVEL 0 is the source state; flowing uses 1, the first flowing step.
		return BLOCK.defaultBlockState().setValue(LEVEL, 0);
	}

	public static BlockState flowing() {
		if (BLOCK == null) return Blocks.HONEYCOMB_BLOCK.defaultBlockState();
		return BLOCK.defaultBlockState().setValue(LEVEL, 1);
	}

	/**
	 * Returning an empty stack means a bucket pick-up yields nothing from this liquid.
	 */
	@Override public net.minecraft.world.item.ItemStack pickupBlock(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state) {
		return net.minecraft.world.item.ItemStack.EMPTY;
	}
}
