package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.block.PureEnchantTableBlock;
import dev.anthony.mineversity.block.SteelBlocks;
import dev.anthony.mineversity.station.StationBlocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// lets the steel chests and statues, the pure enchanting table, and the station cache and
// spawner use their vanilla block entity types. the station blocks may not be set yet,
// hence the null checks.
@Mixin(BlockEntityType.class)
public class SteelBlockEntityMixin {
	/**
	 * Only ever answers true. Every other pairing falls through to the vanilla validity check.
	 */
	@Inject(method = "isValid", at = @At("HEAD"), cancellable = true)
	private void mineversity$steelEntities(BlockState state, CallbackInfoReturnable<Boolean> cancellable) {
		// Compared by identity against the vanilla type, so only that one type accepts the steel
		// chest.
		if (SteelBlocks.isChest(state.getBlock()) && ((Object) this == BlockEntityTypes.CHEST)) {
			cancellable.setReturnValue(true);
		} else if (SteelBlocks.isStatue(state.getBlock()) && ((Object) this == BlockEntityTypes.COPPER_GOLEM_STATUE)) {
			cancellable.setReturnValue(true);
		} else if (state.is(PureEnchantTableBlock.TABLE) && ((Object) this == BlockEntityTypes.ENCHANTING_TABLE)) {
			cancellable.setReturnValue(true);
		} else if (StationBlocks.TRANSPONDER_CACHE != null && state.is(StationBlocks.TRANSPONDER_CACHE) && ((Object) this == BlockEntityTypes.VAULT)) {
			cancellable.setReturnValue(true);
		} else if (StationBlocks.STATION_SPAWNER != null && state.is(StationBlocks.STATION_SPAWNER) && ((Object) this == BlockEntityTypes.TRIAL_SPAWNER)) {
			cancellable.setReturnValue(true);
		}
	}
}
