/*
 * Turns cave stone that touches air into ice and ores far to the north (negative z), and into
 * mossy stone far to the south. It then uses those blocks to spawn climate zombies and bogged near
 * players who are underground. paint rewrites one chunk and bases its choice only on the z of the
 * chunk's centre column. tickPlayer samples blocks around a player, and when it finds packed ice,
 * blue ice or mossy stone it calls spawn or spawnBogged, which both hand the created mob to place.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.entity.ClimateZombie;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.skeleton.Bogged;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class LatitudeCaves {
	private LatitudeCaves() {}

	public static void paint(ChunkAccess chunk) {
		int startX = chunk.getPos().getMinBlockX();
		int startZ = chunk.getPos().getMinBlockZ();
		// Strength grows linearly with distance from z = 0 at the chunk's centre column: it is
		// zero within 200 blocks and full from 2000 on. For startZ = -1008 the centre is -1000, so
		// north = (1000 - 200) / 1800 ≈ 0.44 and south clamps to 0.
		double north = clamp((-(startZ + 8) - 200.0) / 1800.0);
		double south = clamp(((startZ + 8) - 200.0) / 1800.0);
		// A chunk whose centre lies within 290 blocks of z = 0 is left unchanged, because both
		// strengths stay under 0.05 there.
		if (north < 0.05 && south < 0.05) return;
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		// Folds the chunk coordinates into the x input of each roll.
		int salt = chunk.getPos().x() * 31 + chunk.getPos().z();
		for (int localX = 0; localX < 16; localX++) {
			for (int localZ = 0; localZ < 16; localZ++) {
				for (int y = Math.max(chunk.getMinY(), -32); y < 42; y++) {
					cursor.set(startX + localX, y, startZ + localZ);
					BlockState state = chunk.getBlockState(cursor);
					// Only the six listed stone kinds that touch air inside this chunk are
					// replaced, so solid rock stays solid.
					if (!stone(state) || !opens(chunk, cursor)) continue;
					int roll = Math.floorMod(FabledLayout.mix(startX + localX + salt, y * 13 + startZ + localZ, 460), 100);
					// The stronger side wins, and the chance is the strength times 85 percent.
					// With north at 0.44, a block converts when roll < 37, which is 37 of the 100
					// values. Even at full strength no more than 85 of 100 convert.
					if (north > south && roll < (int) (north * 85)) {
						chunk.setBlockState(cursor, ice(y, startX + localX, startZ + localZ), 512);
					} else if (south >= north && roll < (int) (south * 85) && ModBlocks.MOSSY_STONE != null) {
						chunk.setBlockState(cursor, ModBlocks.MOSSY_STONE.defaultBlockState(), 512);
					}
				}
			}
		}
	}

	/**
	 * The check passes only when tickCount % 100 equals the player's id mod 100. A player with id
	 * 250 is handled at ticks 50, 150 and so on, which spreads players across different ticks.
	 * Players in other dimensions, above y 48 or in spectator mode are skipped.
	 */
	public static void tickPlayer(ServerPlayer player) {
		if (player.level().dimension() != Level.OVERWORLD
				|| player.getY() > 48
				|| player.isSpectator()
				|| (player.tickCount % 100) != Math.floorMod(player.getId(), 100)) return;
		ServerLevel level = player.level();
		boolean ice = false;
		boolean moss = false;
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		BlockPos origin = player.blockPosition();
		// Takes twelve random samples within 8 blocks horizontally and 3 vertically; a single hit
		// sets a flag.
		for (int i = 0; i < 12; i++) {
			cursor.set(origin.offset(player.getRandom().nextInt(17) - 8, player.getRandom().nextInt(7) - 3, player.getRandom().nextInt(17) - 8));
			BlockState state = level.getBlockState(cursor);
			if (state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE)) ice = true;
			if (ModBlocks.MOSSY_STONE != null && state.is(ModBlocks.MOSSY_STONE)) moss = true;
		}
		// Moss takes precedence over ice. Each gets a one-in-two chance, and a moss spawn also
		// adds a bogged one time in three.
		if (moss && player.getRandom().nextInt(2) == 0) {
			spawn(level, player, true);
			if (player.getRandom().nextInt(3) == 0) spawnBogged(level, player);
		} else if (ice && player.getRandom().nextInt(2) == 0) {
			spawn(level, player, false);
		}
	}

	/**
	 * Gives up when the needed type is not registered, or when two zombies with the same jungle
	 * flag are already within 24 blocks of the player's box.
	 */
	private static void spawn(ServerLevel level, ServerPlayer player, boolean jungle) {
		EntityType<ClimateZombie> type = jungle ? ModEntities.JUNGLE_ZOMBIE : ModEntities.ICE_ZOMBIE;
		if (type == null) return;
		int nearby = level.getEntitiesOfClass(ClimateZombie.class, player.getBoundingBox().inflate(24),
				zombie -> zombie.jungle() == jungle).size();
		if (nearby >= 2) return;
		ClimateZombie zombie = type.create(level, EntitySpawnReason.NATURAL);
		if (zombie == null) return;
		place(level, player, zombie);
	}

	/**
	 * Uses the same cap of two as spawn, but counts any bogged within 32 blocks.
	 */
	private static void spawnBogged(ServerLevel level, ServerPlayer player) {
		if (level.getEntities(EntityTypes.BOGGED, player.getBoundingBox().inflate(32), entity -> true).size() >= 2) return;
		Bogged bogged = EntityTypes.BOGGED.create(level, EntitySpawnReason.NATURAL);
		if (bogged == null) return;
		place(level, player, bogged);
	}

	/**
	 * Picks a random point on a circle of radius 6 around the player, at the player's own height.
	 * If the mob would collide there, it is dropped without a retry.
	 */
	private static void place(ServerLevel level, ServerPlayer player, Mob mob) {
		double angle = player.getRandom().nextDouble() * (Math.PI * 2.0);
		double x = player.getX() + Math.cos(angle) * 6.0;
		double z = player.getZ() + Math.sin(angle) * 6.0;
		mob.snapTo(x, player.getY(), z, player.getRandom().nextFloat() * 360.0f, 0.0f);
		if (level.noCollision(mob)) level.addFreshEntity(mob);
	}

	private static boolean stone(BlockState state) {
		return state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE) || state.is(Blocks.ANDESITE)
				|| state.is(Blocks.DIORITE) || state.is(Blocks.GRANITE) || state.is(Blocks.TUFF);
	}

	/**
	 * True when any of the six face neighbours is air. Neighbours outside the chunk count as not
	 * air, so stone on a chunk edge is judged only by its neighbours in the same chunk.
	 */
	private static boolean opens(ChunkAccess chunk, BlockPos pos) {
		return air(chunk, pos.above()) || air(chunk, pos.below())
				|| air(chunk, pos.north()) || air(chunk, pos.south())
				|| air(chunk, pos.east()) || air(chunk, pos.west());
	}

	private static boolean air(ChunkAccess chunk, BlockPos pos) {
		// The >> 4 shift floors toward negative infinity, so it gives the chunk coordinate even
		// for negative x (-1 >> 4 is -1).
		if ((pos.getX() >> 4) != chunk.getPos().x() || (pos.getZ() >> 4) != chunk.getPos().z()) return false;
		return chunk.getBlockState(pos).isAir();
	}

	private static BlockState ice(int y, int x, int z) {
		// Of the 12 roll values, 0 gives blue ice (1 in 12), 1 and 2 give an ore (2 in 12), and
		// the other 9 give packed ice.
		int roll = Math.floorMod(FabledLayout.mix(x, y + z, 477), 12);
		if (roll == 0) return Blocks.BLUE_ICE.defaultBlockState();
		if (roll <= 2) {
			boolean deep = y < 0;
			int ore = Math.floorMod(FabledLayout.mix(x, z, 488 + y), 10);
			// Ten values: coal and iron take two each; copper, gold, redstone, lapis and diamond
			// take one each; value 9 falls through to emerald. Below y 0 the deepslate form is
			// used.
			return switch (ore) {
				case 0, 1 -> (deep ? Blocks.DEEPSLATE_COAL_ORE : Blocks.COAL_ORE).defaultBlockState();
				case 2, 3 -> (deep ? Blocks.DEEPSLATE_IRON_ORE : Blocks.IRON_ORE).defaultBlockState();
				case 4 -> (deep ? Blocks.DEEPSLATE_COPPER_ORE : Blocks.COPPER_ORE).defaultBlockState();
				case 5 -> (deep ? Blocks.DEEPSLATE_GOLD_ORE : Blocks.GOLD_ORE).defaultBlockState();
				case 6 -> (deep ? Blocks.DEEPSLATE_REDSTONE_ORE : Blocks.REDSTONE_ORE).defaultBlockState();
				case 7 -> (deep ? Blocks.DEEPSLATE_LAPIS_ORE : Blocks.LAPIS_ORE).defaultBlockState();
				case 8 -> (deep ? Blocks.DEEPSLATE_DIAMOND_ORE : Blocks.DIAMOND_ORE).defaultBlockState();
				default -> (deep ? Blocks.DEEPSLATE_EMERALD_ORE : Blocks.EMERALD_ORE).defaultBlockState();
			};
		}
		return Blocks.PACKED_ICE.defaultBlockState();
	}

	private static double clamp(double value) {
		return Math.max(0.0, Math.min(1.0, value));
	}
}
