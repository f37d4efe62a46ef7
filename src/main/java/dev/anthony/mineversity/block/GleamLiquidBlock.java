package dev.anthony.mineversity.block;

import dev.anthony.mineversity.fluid.ModFluids;
import dev.anthony.mineversity.item.SteelBucketItem;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;

/**
 * The liquid block of {@link ModFluids#GLEAM}. It gives off light and hardens into
 * sculk when it touches water.
 * <p>
 * Only a steel bucket can pick up a source; a plain bucket breaks and leaves iron nuggets.
 */
public final class GleamLiquidBlock extends LiquidBlock {
	public static LiquidBlock BLOCK;

	public GleamLiquidBlock(Properties settings) {
		super(ModFluids.GLEAM, settings);
	}

	public static void register() {
		// Every state, source or flowing, gives light level 12.
		BLOCK = (LiquidBlock) ModBlocks.register("gleam", GleamLiquidBlock::new,
				Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN).replaceable()
						.noCollision().strength(100.0F).pushReaction(PushReaction.POPPED)
						.noLootTable().liquid().sound(SoundType.EMPTY)
						.lightLevel(state -> 12));
	}

	/**
	 * A plain bucket breaks on gleam and turns into a few iron nuggets, leaving the
	 * liquid in place. A steel bucket takes a source block and comes back filled.
	 */
	@Override
	public ItemStack pickupBlock(LivingEntity living, LevelAccessor level, BlockPos pos, BlockState state) {
        return switch (emptyBucket(living)) {
            // A plain bucket matches before any level check, so even flowing gleam breaks it, and
            // the gleam stays. Example: (1, 2, 3) gives 31 + 34 + 39 = 104, and 104 mod 4 = 0, so
            // one nugget. floorMod keeps negatives in range: (-1, 0, 0) gives -31 mod 4 = 1, so
            // two nuggets.
            case ItemStack stack when stack.is(Items.BUCKET) -> {
                if (level instanceof ServerLevel served) {
					served.playSound(null, pos, SoundEvents.ITEM_BREAK.value(),
							SoundSource.BLOCKS, 0.8F, 1.0F);
				}
                // nugget count (1 to 4) depends only on the position
                yield new ItemStack(Items.IRON_NUGGET, 1 + Math.floorMod(
						pos.getX() * 31 + pos.getY() * 17 + pos.getZ() * 13, 4));
            }
			case ItemStack stack when stack.is(SteelBucketItem.EMPTY)
					// only a source block can be picked up
					&& state.getValue(LEVEL) == 0 -> {
				// Flag 11, as vanilla liquid pickup uses, updates neighbours and clients at once.
				level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL_IMMEDIATE);
				if (level instanceof ServerLevel served) {
					served.playSound(null, pos, SoundEvents.BUCKET_FILL,
							SoundSource.BLOCKS, 1.0F, 1.0F);
				}
				yield new ItemStack(SteelBucketItem.GLEAM);
			}
			// Non-players, a steel bucket on flowing gleam and any other item all end here, and
			// nothing is picked up.
			default -> ItemStack.EMPTY;
        };
	}

	/** The bucket a player holds, main hand first; {@link ItemStack#EMPTY} if there is none. */
	private static ItemStack emptyBucket(LivingEntity living) {
		if (!(living instanceof Player player)) return ItemStack.EMPTY;
		var main = player.getMainHandItem();
		// The main hand wins when both hands hold a bucket.
		if (main.is(Items.BUCKET) || main.is(SteelBucketItem.EMPTY)) return main;
		var off = player.getOffhandItem();
		return off.is(Items.BUCKET) || off.is(SteelBucketItem.EMPTY) ? off : ItemStack.EMPTY;
	}

	// the sounds are played in pickupBlock instead
	@Override
	public Optional<SoundEvent> getPickupSound() {
		return Optional.empty();
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
		// super is skipped when hardening, since the block is already sculk.
		if (touchingWater(level, pos)) harden(level, pos);
		else super.onPlace(state, level, pos, old, moved);
	}

	/** Hardens as soon as water reaches any side. */
	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor,
			Orientation orientation, boolean movedByPiston) {
		if (touchingWater(level, pos)) harden(level, pos);
		else super.neighborChanged(state, level, pos, neighbor, orientation, movedByPiston);
	}

	private static boolean touchingWater(Level level, BlockPos pos) {
		for (var direction : Direction.values()) {
			// All six sides count, above and below included, and any water-tagged fluid, source or
			// flowing.
			if (level.getFluidState(pos.relative(direction)).is(FluidTags.WATER)) return true;
		}
		return false;
	}

	/** Turns the gleam into sculk and plays the fizz event. */
	private static void harden(Level level, BlockPos pos) {
		// Flag 3 notifies neighbours and sends the change to clients.
		level.setBlock(pos, Blocks.SCULK.defaultBlockState(), Block.UPDATE_ALL);
		level.levelEvent(1501, pos, 0);
	}
}
