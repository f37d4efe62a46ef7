/*
 * Runs a guard station: it keeps one guard posted, finds or places a chest next to it, moves coins
 * from nearby containers into that chest, and has a nearby citizen improve the guard's sword once
 * per day. maintain is the periodic entry point and calls guardAt, trim, ensureChest, sweep and
 * gift in that order. keep, stash and anchor let other code deposit coins into the same bank
 * chest. sendStation sends the nearest station's guard after a player, spawning a guard if there
 * is none. The only shared state is the GIFTED map of last gift days.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Owns the guard post: keeps one guard, builds the chest, sweeps coins into it, and upgrades the guard's sword. */
public final class EnforcerPost {
	// Tier order, weakest first; a sword's index is its rank.
	private static final Item[] SWORDS = {
			Items.WOODEN_SWORD, Items.STONE_SWORD, Items.IRON_SWORD,
			Items.DIAMOND_SWORD, Items.NETHERITE_SWORD
	};

	// station pos -> day of the last gift.
	private static final Map<Long, Long> GIFTED = new ConcurrentHashMap<>();

	private EnforcerPost() {
	}

	/**
	 * True only for the six coin denominations; sweep, stash and keep use it to decide what counts
	 * as money.
	 */
	public static boolean coin(ItemStack stack) {
		return stack.is(ModItems.COIN_1) || stack.is(ModItems.COIN_5)
				|| stack.is(ModItems.COIN_10) || stack.is(ModItems.COIN_20)
				|| stack.is(ModItems.COIN_50) || stack.is(ModItems.COIN_100);
	}

	/** Deposits a coin amount into the nearby bank chest, largest coins first. */
	public static void keep(ServerLevel level, BlockPos origin, int coins) {
		// Nothing is deposited for a null origin or a zero or negative amount.
		if (origin == null || coins <= 0) {
			return;
		}
		// value and item are parallel arrays, so value[i] is the worth of item[i], largest first.
		int[] value = {100, 50, 20, 10, 5, 1};
		Item[] item = {
				ModItems.COIN_100, ModItems.COIN_50, ModItems.COIN_20,
				ModItems.COIN_10, ModItems.COIN_5, ModItems.COIN_1
		};
		int left = coins;
		for (int i = 0; i < value.length && left > 0; i++) {
			if (item[i] == null) {
				continue;
			}
			// Greedy split, e.g. 187 gives 1×100, 1×50, 1×20, 1×10, 1×5, then 2×1, with left
			// reaching 0; 7000 gives 70 hundreds, stashed as stacks of 64 and then 6.
			int n = left / value[i];
			while (n > 0) {
				int take = Math.min(64, n);
				ItemStack stack = new ItemStack(item[i], take);
				stash(level, origin, stack);
				// A stack that did not fully fit ends the deposit, and whatever amount is still in
				// left is not stored.
				if (!stack.isEmpty()) {
					return;
				}
				left -= take * value[i];
				n -= take;
			}
		}
	}

	/**
	 * Returns true only if the whole stack fit; stack is changed in place and keeps whatever the
	 * bank could not take. Non-coins are refused, and so is a missing bank.
	 */
	public static boolean stash(ServerLevel level, BlockPos origin, ItemStack stack) {
		if (origin == null || stack.isEmpty() || !coin(stack)) {
			return false;
		}
		Container bank = bank(level, origin);
		if (bank == null) {
			return false;
		}
		insert(bank, stack);
		return stack.isEmpty();
	}

	/**
	 * Returns the chest found within 16 blocks, or the station itself when there is none.
	 */
	public static BlockPos anchor(ServerLevel level, BlockPos station) {
		BlockPos chest = findChest(level, station, 16);
		return chest == null ? station : chest;
	}

	/** Keeps one guard, a nearby chest, unclaims duplicates, and does passive upkeep. */
	public static void maintain(ServerLevel level, BlockPos station) {
		// Does nothing unless the block at station is still a station post.
		if (CitizenPosts.kindAt(level, station) != CitizenPosts.STATION) {
			return;
		}
		AdvancedCitizen guard = guardAt(level, station);
		if (guard == null) {
			// Claiming may create or assign a guard, so the lookup runs again instead of assuming
			// a result.
			CitizenPosts.claim(level, station);
			guard = guardAt(level, station);
		} else {
			// Demotion only runs when a guard already exists, so the chosen guard is never
			// demoted.
			trim(level, station, guard);
		}
		// Runs on every call, so a removed chest is replaced while a free adjacent spot exists.
		BlockPos chest = ensureChest(level, station);
		// Coins are swept only on ticks divisible by 200, which limits the cost of the large
		// container scan.
		if (level.getGameTime() % 200L == 0L && chest != null) {
			sweep(level, station, chest);
		}
		if (guard != null) {
			gift(level, station, guard);
		}
	}

	/**
	 * Returns true whenever a station lies within 64 blocks of from, or of the player when from is
	 * null, even if no guard could be spawned.
	 */
	public static boolean sendStation(ServerLevel level, ServerPlayer player, BlockPos from) {
		BlockPos station = stationNear(level, from == null ? player.blockPosition() : from);
		if (station == null) {
			return false;
		}
		AdvancedCitizen guard = guardAt(level, station);
		if (guard == null) {
			guard = summonOne(level, player, station);
		}
		if (guard != null) {
			guard.setTarget(player);
		}
		player.sendSystemMessage(Component.literal("Enforcers are on the way."), true);
		return true;
	}

	private static AdvancedCitizen summonOne(ServerLevel level, ServerPlayer player, BlockPos station) {
		AdvancedCitizen guard = ModEntities.ADVANCED_CITIZEN.create(
				level, EntitySpawnReason.MOB_SUMMONED);
		if (guard == null) {
			return null;
		}
		// The guard stands on the block above the station; if that block is not air, it spawns at
		// the player's position instead.
		BlockPos feet = station.above();
		if (!level.getBlockState(feet).isAir()) {
			feet = player.blockPosition();
		}
		guard.snapTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 0, 0);
		guard.assignRole(AdvancedCitizen.ROLE_GUARD);
		guard.setPost(station);
		guard.setWorkPos(station);
		guard.setSummoned(false);
		level.addFreshEntity(guard);
		return guard;
	}

	/**
	 * Any other living guard of this station within 48 blocks horizontally and 12 vertically is
	 * turned back into a resident with no post or work position.
	 */
	private static void trim(ServerLevel level, BlockPos station, AdvancedCitizen keep) {
		List<AdvancedCitizen> nearby = level.getEntitiesOfClass(AdvancedCitizen.class,
				new AABB(station).inflate(48, 12, 48), LivingEntity::isAlive);
		for (AdvancedCitizen citizen : nearby) {
			if (citizen == keep || !station.equals(citizen.post())
					|| citizen.role() != AdvancedCitizen.ROLE_GUARD) {
				continue;
			}
			citizen.setPost(null);
			citizen.setWorkPos(null);
			citizen.assignRole(AdvancedCitizen.ROLE_RESIDENT);
		}
	}

	private static AdvancedCitizen guardAt(ServerLevel level, BlockPos station) {
		List<AdvancedCitizen> nearby = level.getEntitiesOfClass(AdvancedCitizen.class,
				new AABB(station).inflate(48, 12, 48), LivingEntity::isAlive);
		AdvancedCitizen best = null;
		int bestRank = -1;
		for (AdvancedCitizen citizen : nearby) {
			if (!station.equals(citizen.post())
					|| citizen.role() != AdvancedCitizen.ROLE_GUARD) {
				continue;
			}
			int rank = rank(citizen.getMainHandItem());
			// The highest sword rank wins and a tie goes to the lower entity id, so repeated calls
			// pick the same guard and trim keeps that one.
			if (best == null || rank > bestRank
					|| (rank == bestRank && citizen.getId() < best.getId())) {
				best = citizen;
				bestRank = rank;
			}
		}
		return best;
	}

	private static BlockPos stationNear(ServerLevel level, BlockPos origin) {
		BlockPos best = null;
		// Starts at 80², above the largest reachable distance of 64² + 4² = 4112, so any station
		// in range replaces null.
		double bestDist = 80 * 80;
		// Only even x and z offsets inside a horizontal circle of radius 64 are checked, four
		// blocks up and down; the nearest station wins.
		for (int x = -64; x <= 64; x += 2) {
			for (int y = -4; y <= 4; y++) {
				for (int z = -64; z <= 64; z += 2) {
					if (x * x + z * z > 64 * 64) {
						continue;
					}
					BlockPos pos = origin.offset(x, y, z);
					if (!level.isLoaded(pos) || CitizenPosts.kindAt(level, pos) != CitizenPosts.STATION) {
						continue;
					}
					double dist = origin.distSqr(pos);
					if (dist < bestDist) {
						bestDist = dist;
						best = pos.immutable();
					}
				}
			}
		}
		return best;
	}

	private static BlockPos ensureChest(ServerLevel level, BlockPos station) {
		BlockPos have = findChest(level, station, 16);
		if (have != null) {
			return have;
		}
		Block steel = steel();
		if (steel == null) {
			return null;
		}
		// Places the steel chest on the first horizontal side that is loaded air over a sturdy top
		// face; returns null if the steel chest is not registered or no side fits.
		for (Direction side : Direction.Plane.HORIZONTAL) {
			BlockPos spot = station.relative(side);
			if (level.isLoaded(spot) && level.getBlockState(spot).isAir()
					&& level.getBlockState(spot.below()).isFaceSturdy(level, spot.below(), Direction.UP)) {
				level.setBlock(spot, steel.defaultBlockState(), Block.UPDATE_ALL);
				return spot;
			}
		}
		return null;
	}

	private static void sweep(ServerLevel level, BlockPos station, BlockPos bankPos) {
		Container bank = level.getBlockEntity(bankPos) instanceof Container box ? box : null;
		if (bank == null) {
			return;
		}
		BlockPos min = station.offset(-16, -3, -16);
		BlockPos max = station.offset(16, 3, 16);
		for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
			if (pos.equals(bankPos) || !level.isLoaded(pos)) {
				continue;
			}
			BlockEntity entity = level.getBlockEntity(pos);
			// Signs are skipped even when their block entity is a Container.
			if (!(entity instanceof Container box) || entity instanceof SignBlockEntity) {
				continue;
			}
			for (int slot = 0; slot < box.getContainerSize(); slot++) {
				ItemStack stack = box.getItem(slot);
				if (!coin(stack)) {
					continue;
				}
				// A copy is inserted so the amount moved can be measured: if the slot holds 40 and
				// the bank takes 25, moved keeps 15 and the source shrinks by 40 − 15 = 25.
				ItemStack moved = stack.copy();
				insert(bank, moved);
				stack.shrink(stack.getCount() - moved.getCount());
				box.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
			}
		}
	}

	private static void gift(ServerLevel level, BlockPos station, AdvancedCitizen guard) {
		// The day number is overworld clock time divided by 24000, and GIFTED stores one day per
		// station key.
		long day = level.getOverworldClockTime() / 24000L;
		Long last = GIFTED.get(station.asLong());
		if (last != null && last == day) {
			return;
		}
		AdvancedCitizen giver = null;
		double best = 32 * 32;
		BlockPos origin = settlementOf(level, station);
		List<AdvancedCitizen> nearby = level.getEntitiesOfClass(AdvancedCitizen.class,
				new AABB(station).inflate(32, 8, 32), LivingEntity::isAlive);
		for (AdvancedCitizen citizen : nearby) {
			if (citizen == guard || citizen.role() == AdvancedCitizen.ROLE_GUARD
					|| citizen.isBabyCitizen()) {
				continue;
			}
			// With no settlement nearby, every adult non-guard citizen qualifies; otherwise only
			// those from that settlement or posted at this station.
			boolean same = origin == null || origin.equals(citizen.settlement())
					|| station.equals(citizen.post());
			if (!same) {
				continue;
			}
			double dist = citizen.distanceToSqr(station.getX() + 0.5, station.getY(), station.getZ() + 0.5);
			if (dist < best) {
				best = dist;
				giver = citizen;
			}
		}
		if (giver == null) {
			return;
		}
		// A giver more than 3 blocks away is sent walking and no day is recorded, so later calls
		// retry until it arrives.
		if (best > 3 * 3) {
			giver.getNavigation().moveTo(station.getX() + 0.5, station.getY(), station.getZ() + 0.5, 0.85D);
			return;
		}
		// The day is recorded whether or not an upgrade happened, so there is at most one attempt
		// per station per day.
		if (upgrade(level, giver, guard, origin == null ? station : origin)) {
			GIFTED.put(station.asLong(), day);
		} else {
			GIFTED.put(station.asLong(), day);
		}
	}

	/**
	 * Takes a better sword from nearby containers and, if there is none, crafts the next tier. The
	 * guard's previous item goes to the giver, and a drop chance of 0 stops the new sword from
	 * dropping on death.
	 */
	private static boolean upgrade(ServerLevel level, AdvancedCitizen giver, AdvancedCitizen guard, BlockPos stock) {
		int have = rank(guard.getMainHandItem());
		ItemStack better = pullBetter(level, stock, have);
		if (better.isEmpty()) {
			better = craftNext(level, stock, have);
		}
		if (better.isEmpty()) {
			return false;
		}
		ItemStack old = guard.getMainHandItem().copy();
		guard.setItemSlot(EquipmentSlot.MAINHAND, better);
		guard.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
		if (!old.isEmpty()) {
			giver.keep(old);
		}
		CitizenSettlement.show(giver, old.getItem(), better.getItem());
		giver.swingForAttack(InteractionHand.MAIN_HAND);
		return true;
	}

	/**
	 * Finds the single highest-ranked sword above have in the 33×7×33 box, with the first one
	 * scanned winning ties. With a stone sword (rank 1), an iron and a diamond sword in storage,
	 * diamond is taken. One item is removed from the live slot.
	 */
	private static ItemStack pullBetter(ServerLevel level, BlockPos origin, int have) {
		ItemStack found = ItemStack.EMPTY;
		Container foundBox = null;
		int foundSlot = -1;
		int best = have;
		BlockPos min = origin.offset(-16, -3, -16);
		BlockPos max = origin.offset(16, 3, 16);
		for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
			if (!level.isLoaded(pos)) {
				continue;
			}
			BlockEntity entity = level.getBlockEntity(pos);
			if (!(entity instanceof Container box)) {
				continue;
			}
			for (int slot = 0; slot < box.getContainerSize(); slot++) {
				ItemStack stack = box.getItem(slot);
				int rank = rank(stack);
				if (rank > best) {
					best = rank;
					found = stack;
					foundBox = box;
					foundSlot = slot;
				}
			}
		}
		if (found.isEmpty()) {
			return ItemStack.EMPTY;
		}
		ItemStack gift = found.copyWithCount(1);
		found.shrink(1);
		foundBox.setItem(foundSlot, found.isEmpty() ? ItemStack.EMPTY : found);
		return gift;
	}

	/**
	 * No sword (rank −1) and netherite (rank 3 to 4) have no recipe here. Ranks 0, 1 and 2 cost
	 * two cobblestone, iron ingots or diamonds respectively, plus one stick.
	 */
	private static ItemStack craftNext(ServerLevel level, BlockPos origin, int have) {
		if (have >= SWORDS.length - 1) {
			return ItemStack.EMPTY;
		}
		Item next = SWORDS[have + 1];
		Item material = switch (have) {
			case 0 -> Items.COBBLESTONE;
			case 1 -> Items.IRON_INGOT;
			case 2 -> Items.DIAMOND;
			default -> null;
		};
		if (material == null) {
			return ItemStack.EMPTY;
		}
		// Both ingredients are counted before either is removed, so a partly stocked area loses
		// nothing.
		if (!paid(level, origin, material, 2) || !paid(level, origin, Items.STICK, 1)) {
			return ItemStack.EMPTY;
		}
		takeStock(level, origin, material, 2);
		takeStock(level, origin, Items.STICK, 1);
		return new ItemStack(next);
	}

	/**
	 * Adds up matching items in every container of the 33×7×33 box around origin.
	 */
	private static boolean paid(ServerLevel level, BlockPos origin, Item item, int count) {
		int have = 0;
		BlockPos min = origin.offset(-16, -3, -16);
		BlockPos max = origin.offset(16, 3, 16);
		for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
			if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof Container box)) {
				continue;
			}
			for (int slot = 0; slot < box.getContainerSize(); slot++) {
				ItemStack stack = box.getItem(slot);
				if (stack.is(item)) {
					have += stack.getCount();
				}
			}
		}
		return have >= count;
	}

	/**
	 * Removes items in scan order across containers until count is met; positions keep being
	 * visited after that, but nothing more is taken.
	 */
	private static void takeStock(ServerLevel level, BlockPos origin, Item item, int count) {
		int left = count;
		BlockPos min = origin.offset(-16, -3, -16);
		BlockPos max = origin.offset(16, 3, 16);
		for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
			if (left <= 0 || !level.isLoaded(pos)
					|| !(level.getBlockEntity(pos) instanceof Container box)) {
				continue;
			}
			for (int slot = 0; slot < box.getContainerSize() && left > 0; slot++) {
				ItemStack stack = box.getItem(slot);
				if (!stack.is(item)) {
					continue;
				}
				int take = Math.min(left, stack.getCount());
				stack.shrink(take);
				left -= take;
				box.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
			}
		}
	}

	/**
	 * Returns the first settlement post in scan order rather than the nearest, checking only even
	 * x and z offsets.
	 */
	private static BlockPos settlementOf(ServerLevel level, BlockPos station) {
		for (int x = -16; x <= 16; x += 2) {
			for (int y = -3; y <= 3; y++) {
				for (int z = -16; z <= 16; z += 2) {
					BlockPos pos = station.offset(x, y, z);
					if (level.isLoaded(pos) && CitizenPosts.kindAt(level, pos) == CitizenPosts.SETTLEMENT) {
						return pos.immutable();
					}
				}
			}
		}
		return null;
	}

	/**
	 * The index in SWORDS, or −1 for anything that is not one of the listed swords, including an
	 * empty hand.
	 */
	private static int rank(ItemStack stack) {
		for (int i = 0; i < SWORDS.length; i++) {
			if (stack.is(SWORDS[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A steel chest with a container entity is returned at once. Otherwise the first chest,
	 * trapped chest or barrel met in x, y, z order is returned, which need not be the nearest one.
	 */
	private static BlockPos findChest(ServerLevel level, BlockPos origin, int radius) {
		if (origin == null) {
			return null;
		}
		Block steel = steel();
		BlockPos best = null;
		for (int x = -radius; x <= radius; x++) {
			for (int y = -3; y <= 3; y++) {
				for (int z = -radius; z <= radius; z++) {
					BlockPos pos = origin.offset(x, y, z);
					if (!level.isLoaded(pos)) {
						continue;
					}
					BlockState state = level.getBlockState(pos);
					if (steel != null && state.is(steel)
							&& level.getBlockEntity(pos) instanceof Container) {
						return pos.immutable();
					}
					if (best == null && (state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST)
							|| state.is(Blocks.BARREL))) {
						best = pos.immutable();
					}
				}
			}
		}
		return best;
	}

	/**
	 * The bank is searched for again on each call, so it follows a chest that has been moved or
	 * replaced.
	 */
	private static Container bank(ServerLevel level, BlockPos origin) {
		BlockPos pos = findChest(level, origin, 16);
		return pos != null && level.getBlockEntity(pos) instanceof Container box ? box : null;
	}

	/**
	 * Null when the steel chest id is missing from the registry or resolves to air, and callers
	 * then fall back to plain chests or give up.
	 */
	private static Block steel() {
		Identifier id = Mineversity.id("steel_chest");
		if (!BuiltInRegistries.BLOCK.containsKey(id)) {
			return null;
		}
		Block block = BuiltInRegistries.BLOCK.getValue(id);
		return block == Blocks.AIR ? null : block;
	}

	/**
	 * Merges into matching slots in order and puts up to a full stack of the remainder into each
	 * empty slot. The stack is left holding whatever did not fit.
	 */
	private static void insert(Container box, ItemStack stack) {
		for (int slot = 0; slot < box.getContainerSize() && !stack.isEmpty(); slot++) {
			ItemStack have = box.getItem(slot);
			// An empty slot is filled as soon as it is reached, even when a matching stack sits in
			// a later slot.
			if (have.isEmpty()) {
				box.setItem(slot, stack.split(stack.getMaxStackSize()));
				continue;
			}
			if (ItemStack.isSameItemSameComponents(have, stack)) {
				int move = Math.min(stack.getCount(), have.getMaxStackSize() - have.getCount());
				if (move > 0) {
					have.grow(move);
					stack.shrink(move);
					box.setItem(slot, have);
				}
			}
		}
	}
}
