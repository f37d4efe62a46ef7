/*
 * Runs per-player server ticks for two carried items. When either hand holds the gravity core orb,
 * items and living non-player entities within 10 blocks are steered toward a point slightly above
 * the player's feet. Every 20 ticks, outside creative mode, the orb in the main hand, or else the
 * one in the offhand, loses one durability. Every 10 ticks, a divine lantern anywhere in the hands
 * or inventory places one of the player's torches at their feet when that spot is dark and empty,
 * can hold a torch, and has no torch in the surrounding 9×5×9 box.
 */
package dev.anthony.mineversity.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Carry-side gear behavior: a held {@code gravity_core} orb pulls nearby items and living
 * entities toward the holder, wearing down the orb. The {@code divine_lantern} places the
 * player's own torches at their feet when the area is dark and no torch is nearby.
 */
public final class CarryGear {
	private CarryGear() {
	}

	public static void tick(ServerPlayer player) {
		// Skips removed players and any player not in a server level, so both steps run only on
		// the server.
		if (player == null || player.isRemoved() || !(player.level() instanceof ServerLevel level)) {
			return;
		}
		pull(level, player);
		torch(level, player);
	}

	private static void pull(ServerLevel level, ServerPlayer player) {
		ItemStack main = player.getMainHandItem();
		ItemStack off = player.getOffhandItem();
		boolean mainOrb = isOrb(main);
		boolean offOrb = isOrb(off);
		if (!mainOrb && !offOrb) {
			return;
		}
		// The search box is the player's hitbox grown by 10 blocks on each side, and the query
		// excludes the player.
		AABB area = player.getBoundingBox().inflate(10.0);
		List<Entity> list = level.getEntities(player, area, CarryGear::pullable);
		for (Entity entity : list) {
			double tx = player.getX() - entity.getX();
			double ty = player.getY() + 0.4 - entity.getY();
			double tz = player.getZ() - entity.getZ();
			double dist = Math.sqrt(tx * tx + ty * ty + tz * tz);
			// Entities nearer than 0.8 get no pull; box corners farther than 10 are skipped, which
			// makes the range a sphere.
			if (dist < 0.8 || dist > 10.0) {
				continue;
			}
			// The pull is the unit direction scaled to 0.045 horizontally and 0.03 vertically,
			// added to the current motion damped by 0.9; for example, an item at rest 5 blocks
			// east gets an x motion of -0.045 per tick.
			Vec3 pull = new Vec3(tx / dist * 0.045, ty / dist * 0.03, tz / dist * 0.045);
			Vec3 next = entity.getDeltaMovement().scale(0.9).add(pull);
			double horizontal = Math.sqrt(next.x * next.x + next.z * next.z);
			// Caps horizontal speed at 0.28 and keeps its direction; for example, (0.3, y, 0.4)
			// has length 0.5 and becomes (0.168, y, 0.224).
			if (horizontal > 0.28) {
				next = new Vec3(next.x * 0.28 / horizontal, next.y, next.z * 0.28 / horizontal);
			}
			// Grounded entities whose vertical speed would stay under 0.08 are given 0.14 upward.
			if (entity.onGround() && next.y < 0.08) {
				next = new Vec3(next.x, 0.14, next.z);
			}
			entity.setDeltaMovement(next);
			// syncVelocity marks the new motion to be sent to clients.
			entity.syncVelocity = true;
		}
		// Only one orb wears down per second, even when both hands hold one.
		if (player.tickCount % 20 == 0 && !player.getAbilities().instabuild) {
			if (mainOrb) {
				main.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
			} else {
				off.hurtAndBreak(1, player, EquipmentSlot.OFFHAND);
			}
		}
	}

	private static boolean pullable(Entity entity) {
		if (entity == null || !entity.isAlive() || entity.isSpectator() || entity instanceof Player) {
			return false;
		}
		return entity instanceof ItemEntity || entity instanceof LivingEntity;
	}

	private static boolean isOrb(ItemStack stack) {
		return stack.getItem() instanceof UniqueItem unique && unique.kind() == UniqueItem.Kind.GRAVITY_CORE;
	}

	// ---- divine lantern ----

	private static void torch(ServerLevel level, ServerPlayer player) {
		if (player.tickCount % 10 != 0 || !hasLantern(player)) {
			return;
		}
		BlockPos feet = player.blockPosition();
		// Brightness above 7 at the feet counts as lit, and no torch is placed.
		if (level.getMaxLocalRawBrightness(feet) > 7) {
			return;
		}
		if (nearTorch(level, feet)) {
			return;
		}
		BlockState torch = Blocks.TORCH.defaultBlockState();
		// The feet block must be air and a torch must be able to survive there.
		if (!level.getBlockState(feet).isAir() || !torch.canSurvive(level, feet)) {
			return;
		}
		ItemStack torches = findTorch(player);
		if (torches.isEmpty()) {
			return;
		}
		level.setBlock(feet, torch, Block.UPDATE_ALL);
		// Creative players place torches without using any up; shrink affects the player's torches
		// because findTorch returns the stack from the hands or inventory.
		if (!player.getAbilities().instabuild) {
			torches.shrink(1);
		}
	}

	private static boolean hasLantern(ServerPlayer player) {
		if (isLantern(player.getMainHandItem()) || isLantern(player.getOffhandItem())) {
			return true;
		}
		Inventory inventory = player.getInventory();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			if (isLantern(inventory.getItem(i))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isLantern(ItemStack stack) {
		return stack.getItem() instanceof UniqueItem unique && unique.kind() == UniqueItem.Kind.DIVINE_LANTERN;
	}

	/**
	 * Search order is main hand, then offhand, then inventory slots by index.
	 */
	private static ItemStack findTorch(ServerPlayer player) {
		if (player.getMainHandItem().is(Items.TORCH)) {
			return player.getMainHandItem();
		}
		if (player.getOffhandItem().is(Items.TORCH)) {
			return player.getOffhandItem();
		}
		Inventory inventory = player.getInventory();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.is(Items.TORCH)) {
				return stack;
			}
		}
		return ItemStack.EMPTY;
	}

	private static boolean nearTorch(ServerLevel level, BlockPos feet) {
		// Scans the 9×5×9 box around the feet for floor, wall and soul torches.
		for (BlockPos near : BlockPos.betweenClosed(feet.offset(-4, -2, -4), feet.offset(4, 2, 4))) {
			if (level.getBlockState(near).is(Blocks.TORCH)
				|| level.getBlockState(near).is(Blocks.WALL_TORCH)
				|| level.getBlockState(near).is(Blocks.SOUL_TORCH)
				|| level.getBlockState(near).is(Blocks.SOUL_WALL_TORCH)) {
				return true;
			}
		}
		return false;
	}
}
