package dev.anthony.mineversity.world;

import dev.anthony.mineversity.block.AncientDripstoneBlock;
import dev.anthony.mineversity.block.AncientRock;
import dev.anthony.mineversity.block.DenseBedrock;
import dev.anthony.mineversity.block.PearlClamBlock;
import dev.anthony.mineversity.block.DeeperCavesBlocks;
import dev.anthony.mineversity.block.WaterPlants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SpeleothemThickness;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Each column is dressed by the fabled biome picked for it:
 * Craig columns get a central cavern, mossy terraces, dripstone, boulders and
 * spikes; ocean columns become sandy basins with water, sea plants and palms;
 * prism columns share the basin fill and palms; jungle-cave columns get a carved
 * chamber with mud and vines. The facility piece is placed afterwards.
 *
 * Placement is driven by coordinate hashes, so each chunk reaches the same result
 * on its own.
 */
public final class FabledBiomeDressing {

	private FabledBiomeDressing() {
	}

	public static void dress(ChunkAccess chunk, WorldGenRegion region, StructureManager structures, ChunkGenerator generator) {
		ChunkPos pos = chunk.getPos();
		int minX = pos.getMinBlockX();
		int minZ = pos.getMinBlockZ();
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		List<BlockPos> beaches = new ArrayList<>();
		for (int x = minX; x < minX + 16; x++) {
			for (int z = minZ; z < minZ + 16; z++) {
				// The biome is picked per column, so one chunk may mix kinds. A null biome only
				// gets the cave test.
				Holder<Biome> biome = FabledLayout.pick(x, z);
				if (biome != null && biome.is(FabledLayout.CRAIG)) {
					craig(chunk, cursor, x, z);
				} else if (biome != null && biome.is(FabledLayout.OCEAN)) {
					ocean(chunk, beaches, cursor, x, z);
				} else if (biome != null && biome.is(FabledLayout.PRISM)) {
					prism(chunk, beaches, cursor, x, z);
				} else if (FabledLayout.kind(x, z) == FabledLayout.Kind.CAVES) {
					jungle(chunk, cursor, x, z);
				}
			}
		}
		// Palms go on the beach floors once every basin column of the chunk is open, so no later
		// fill blocks or cuts their crowns.
		for (BlockPos beach : beaches) {
			plantPalm(region, beach.getX(), beach.getY(), beach.getZ(),
					Math.floorDiv(beach.getX(), FabledLayout.CELL), Math.floorDiv(beach.getZ(), FabledLayout.CELL));
		}
		// Structures go in after the column pass.
		facility(chunk, region, structures, generator);
		temple(chunk, region, structures, generator);
	}

	// ─── Craig: towering caverns and mossy terraces ──────────────────────────

	private static void craig(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z) {
		int cellX = Math.floorDiv(x, FabledLayout.CELL);
		int cellZ = Math.floorDiv(z, FabledLayout.CELL);
		double dx = x - (cellX * FabledLayout.CELL + FabledLayout.CELL / 2.0);
		double dz = z - (cellZ * FabledLayout.CELL + FabledLayout.CELL / 2.0);
		// Only columns near the centre of the cell are dressed.
		if (dx * dx + dz * dz > 22 * 22) return;
		int minY = chunk.getMinY();

		// In the heart of each cell a tall ellipsoid cavern is carved out.
		for (int y = 34; y <= 82; y++) {
			double vy = (y - 56) / 20.0;
			// The ellipsoid has a horizontal radius of 16 and a vertical radius of 20 about y 56,
			// so at the centre column it spans y 36 to 76.
			if (dx * dx / 256.0 + dz * dz / 256.0 + vy * vy > 1.0) continue;
			// The lowest four layers of the world are kept.
			if (y > minY + 3) chunk.setBlockState(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), 0);
		}

		// Terraces: the first floor block is turned into soil or mossy stone.
		int floorY = -1;
		for (int y = 36; y <= 70; y++) {
			cursor.set(x, y, z);
			if (!chunk.getBlockState(cursor).isAir()) continue;
			if (!chunk.getBlockState(cursor.set(x, y - 1, z)).isAir()) {
				// floorY is the first open cell above solid ground. The surface block is written
				// into that open cell, not into the solid block below it.
				floorY = y;
				// Mostly mossy rock, with soil and mossy cobble for variety.
				int roll = Math.floorMod(FabledLayout.mix(x, z, 4), 5);
				BlockState surface = roll == 0
					? DeeperCavesBlocks.DEEPER_CAVE_SOIL.defaultBlockState()
					: roll == 1
						? DeeperCavesBlocks.MOSSY_COBBLED_ANCIENT_ROCK.defaultBlockState()
						: DeeperCavesBlocks.MOSSY_ANCIENT_ROCK.defaultBlockState();
				chunk.setBlockState(cursor.set(x, y, z), surface, 0);
				break;
			}
		}
		// A few mossed walls where the rock faces open air.
		for (int y = 40; y <= 80; y++) {
			cursor.set(x, y, z);
			BlockState state = chunk.getBlockState(cursor);
			if ((state.is(AncientRock.ANCIENT_ROCK) || state.is(DeeperCavesBlocks.DEEPER_CAVE_STONE))
				&& openBeside(chunk, cursor, x, y, z)) {
				// One roll in eight makes bricks and one makes deeper cave stone. The rest stay as
				// they are.
				int roll = Math.floorMod(FabledLayout.mix(x, y + z, 6), 8);
				if (roll == 0) {
					chunk.setBlockState(cursor, DeeperCavesBlocks.MOSSY_ANCIENT_ROCK_BRICKS.defaultBlockState(), 0);
				} else if (roll == 1) {
					chunk.setBlockState(cursor, DeeperCavesBlocks.DEEPER_CAVE_STONE.defaultBlockState(), 0);
				}
			}
		}

		// Stalactites of the rock's own dripstone, hung from the vault.
		hangDripstone(chunk, cursor, x, z);

		// Terrain features seated on the floor here.
		if (floorY > 0) feature(chunk, cursor, x, z, floorY, cellX, cellZ);
	}

	/** Ancient dripstone hung from the vault in a few sparse columns. */
	private static void hangDripstone(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z) {
		// About one column in eleven gets a stalactite.
		if (Math.floorMod(FabledLayout.mix(x, z, 8), 11) != 0) return;
		for (int y = 78; y >= 48; y--) {
			cursor.set(x, y, z);
			if (!chunk.getBlockState(cursor).isAir()) continue;
			// Only air directly under a solid block starts a stalactite. The method returns after
			// the first one, so a column hangs at most one.
			if (chunk.getBlockState(cursor.set(x, y + 1, z)).isAir()) continue;
			int length = 2 + Math.floorMod(FabledLayout.mix(x, z, 9), 3);
			for (int step = 0; step < length; step++) {
				int hy = y - step;
				cursor.set(x, hy, z);
				// The stalactite stops early where it meets a solid block.
				if (!chunk.getBlockState(cursor).isAir()) break;
				// Lengths run 2 to 4. A length of 4 reads BASE, MIDDLE, FRUSTUM, TIP from the top
				// down, and a length of 2 reads BASE, TIP.
				SpeleothemThickness thickness = step == 0
					? SpeleothemThickness.BASE
					: step == length - 1
						? SpeleothemThickness.TIP
						: step == length - 2
							? SpeleothemThickness.FRUSTUM
							: SpeleothemThickness.MIDDLE;
				chunk.setBlockState(cursor, dripstone(thickness), 0);
			}
			return;
		}
	}

	private static BlockState dripstone(SpeleothemThickness thickness) {
		return DeeperCavesBlocks.ANCIENT_ROCK_DRIPSTONE.defaultBlockState()
			.setValue(AncientDripstoneBlock.TIP_DIRECTION, Direction.DOWN)
			.setValue(AncientDripstoneBlock.THICKNESS, thickness)
			.setValue(AncientDripstoneBlock.WATERLOGGED, false);
	}

	private static void feature(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z, int floorY, int cellX, int cellZ) {
		for (int i = 0; i < 3; i++) {
			// Boulder anchors land 24 to 215 blocks into the cell. A boulder is built only while
			// dressing its anchor column, so that column must also lie within 22 blocks of the
			// centre.
			int bx = cellX * FabledLayout.CELL + 24 + Math.floorMod(FabledLayout.mix(cellX, cellZ, 30 + i), 192);
			int bz = cellZ * FabledLayout.CELL + 24 + Math.floorMod(FabledLayout.mix(cellX, cellZ, 50 + i), 192);
			if (x == bx && z == bz) {
				for (int a = 0; a < 2; a++) {
					for (int b = 0; b < 2; b++) {
						// The boulder is 2 by 2 by 2, growing toward +x and +z from its anchor.
						// setInside drops any part that falls in another chunk.
						for (int y = 0; y < 2; y++) setInside(chunk, cursor, x + a, floorY + y, z + b, DeeperCavesBlocks.BOULDER_ANCIENT.defaultBlockState());
					}
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			int sx = cellX * FabledLayout.CELL + 28 + Math.floorMod(FabledLayout.mix(cellX, cellZ, 70 + i), 184);
			int sz = cellZ * FabledLayout.CELL + 28 + Math.floorMod(FabledLayout.mix(cellX, cellZ, 90 + i), 184);
			if (x == sx && z == sz) {
				// Spikes are 3 to 5 blocks tall.
				int height = 3 + Math.floorMod(FabledLayout.mix(x, z, 12), 3);
				for (int y = 0; y < height; y++) setInside(chunk, cursor, x, floorY + y, z, DeeperCavesBlocks.GIANT_SPIKE.defaultBlockState());
			}
		}
	}

	// ─── Ocean basins: water, sand and coral ─────────────────────────────────

	private static void ocean(ChunkAccess chunk, List<BlockPos> beaches, BlockPos.MutableBlockPos cursor, int x, int z) {
		int floorY = fillBasin(chunk, cursor, x, z);
		if (floorY < 0) return;

		// Floors at or above sea level are beach and may carry a palm, planted after the column
		// pass. Beach columns get no sea plants, and submerged columns never grow a palm.
		if (floorY >= FabledLayout.SEA) {
			beaches.add(new BlockPos(x, floorY, z));
			return;
		}

		// Submerged floors get sea plants.
		seaPlants(chunk, cursor, x, z, floorY);
	}

	/**
	 * Floors, walls and water for one basin column, returning the floor level —
	 * or -1 where the floor is too close to the bottom of the world or the
	 * opening reaches past its top. Shared by the ocean and prism columns.
	 */
	private static int fillBasin(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z) {
		int shore = FabledLayout.basinFloor(x, z);
		int floorY = hangarPool(x, z, shore);
		int ceiling = FabledLayout.basinCeiling(x, z, floorY);
		int minY = chunk.getMinY();
		// A result of -1 tells callers to leave the column. Ocean returns on it, and prism's test
		// of floor at least 58 fails on it.
		if (floorY <= minY + 3 || ceiling >= minY + chunk.getHeight()) return -1;
		boolean deep = floorY < FabledLayout.SEA - 6;
		BlockState sand = DeeperCavesBlocks.PRISMATIC_SAND.defaultBlockState();
		BlockState water = Blocks.WATER.defaultBlockState();
		BlockState air = Blocks.AIR.defaultBlockState();

		// Sand floor, water up to sea level (or the ceiling) when the floor is below
		// the sea, and air above.
		int surfaceY = Math.min(FabledLayout.SEA, ceiling);
		for (int y = floorY; y <= ceiling; y++) {
			if (y < minY + 4) continue;
			// Water goes in only when the floor lies below sea level. A floor at 58 or above gets
			// air over the sand.
			BlockState fill = (y == floorY) ? sand : (y <= surfaceY && floorY < FabledLayout.SEA ? water : air);
			chunk.setBlockState(cursor.set(x, y, z), fill, 0);
		}
		for (int y = floorY - 1; y >= floorY - 2 && y >= minY; y--) {
			chunk.setBlockState(cursor.set(x, y, z), sand, 0);
		}
		// Below the sand a band of prismatic sandstone, then ancient rock down to
		// bedrock or the facility rooms.
		int crust = deep ? 4 : 5 + Math.floorMod(FabledLayout.mix(x, z, 41), 2);
		BlockState sandstone = DeeperCavesBlocks.PRISMATIC_SANDSTONE.defaultBlockState();
		BlockState rock = AncientRock.ANCIENT_ROCK.defaultBlockState();
		for (int i = 0; i < crust; i++) {
			int by = floorY - 3 - i;
			if (by < minY || columnBlocked(chunk, cursor, x, by, z)) break;
			chunk.setBlockState(cursor.set(x, by, z), sandstone, 0);
		}
		// Rock fills down to the world bottom, bedrock, dense bedrock or a facility room,
		// whichever comes first, so rooms are never filled.
		for (int by = floorY - 3 - crust; by >= minY && !columnBlocked(chunk, cursor, x, by, z); by--) {
			chunk.setBlockState(cursor.set(x, by, z), rock, 0);
		}
		// Turn ancient rock directly above the opening into sandstone.
		if (ceiling + 1 < minY + chunk.getHeight() && chunk.getBlockState(cursor.set(x, ceiling + 1, z)).is(AncientRock.ANCIENT_ROCK)) {
			chunk.setBlockState(cursor, DeeperCavesBlocks.PRISMATIC_SANDSTONE.defaultBlockState(), 0);
		}
		return floorY;
	}

	/**
	 * In facility cells whose centre is a deep ocean basin, the floor dips toward
	 * level 12 near the cell centre and eases back to the shore depth by 72 blocks
	 * out. Shallow shores and other cells keep their floor.
	 */
	private static int hangarPool(int x, int z, int shore) {
		if (shore >= 52) return shore;
		int cellX = Math.floorDiv(x, FabledLayout.CELL);
		int cellZ = Math.floorDiv(z, FabledLayout.CELL);
		if (Math.floorMod(FabledLayout.mix(cellX, cellZ, 21), 3) != 0) return shore;
		int cx = cellX * FabledLayout.CELL + FabledLayout.CELL / 2;
		int cz = cellZ * FabledLayout.CELL + FabledLayout.CELL / 2;
		Holder<Biome> biome = FabledLayout.pick(cx, cz);
		// The test uses the cell centre, so every basin column of a chosen cell is shaped from the
		// same point.
		if (biome == null || !biome.is(FabledLayout.OCEAN) || FabledLayout.basinFloor(cx, cz) >= 50) return shore;
		double dist = Math.hypot(x - cx, z - cz);
		// Smoothstep from 12 at the centre to the shore depth at 72 blocks.
		double t = Math.min(1.0, dist / 72.0);
		double fade = t * t * (3.0 - 2.0 * t);
		// For example, a shore of 40 at 36 blocks gives t = 0.5 and fade = 0.5, so the floor is 12
		// + 28 * 0.5 = 26. The min never lets the floor rise above the shore.
		return (int) Math.min(shore, Math.round(12 + (shore - 12) * fade));
	}

	// ─── The prism expanse: basins and palms ─────────────────────────────────

	private static void prism(ChunkAccess chunk, List<BlockPos> beaches, BlockPos.MutableBlockPos cursor, int x, int z) {
		// The palm is planted after the column pass.
		int floorY = fillBasin(chunk, cursor, x, z);
		if (floorY >= FabledLayout.SEA) beaches.add(new BlockPos(x, floorY, z));
	}

	// ─── The sea floor: glow anemones and the odd clam bed among coral ──────

	private static void seaPlants(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z, int floorY) {
		// One hashed roll out of forty picks what grows in this column.
		int roll = Math.floorMod(FabledLayout.mix(x, z, 15), 40);
		// Rolls 24 to 39 (40%) leave the floor bare.
		BlockState soft = null;
		if (roll == 0) {
			// A pearl clam (~2.5% of this floor).
			soft = DeeperCavesBlocks.PEARL_CLAM.defaultBlockState().setValue(PearlClamBlock.WATERLOGGED, true);
		} else if (roll < 4) soft = DeeperCavesBlocks.GLOW_ANEMONE.defaultBlockState().setValue(WaterPlants.CrossPlant.WATERLOGGED, true);
		// Prism coral in three colours, 5% each.
		else if (roll < 6) soft = DeeperCavesBlocks.PRISM_CORAL_PINK.defaultBlockState().setValue(WaterPlants.CrossPlant.WATERLOGGED, true);
		else if (roll < 8) soft = DeeperCavesBlocks.PRISM_CORAL_LILAC.defaultBlockState().setValue(WaterPlants.CrossPlant.WATERLOGGED, true);
		else if (roll < 10) soft = DeeperCavesBlocks.PRISM_CORAL_CYAN.defaultBlockState().setValue(WaterPlants.CrossPlant.WATERLOGGED, true);
		// Seagrass (~20%); twinkle kelp takes the next 15% below.
		else if (roll < 18) soft = DeeperCavesBlocks.PRISM_SEAGRASS.defaultBlockState().setValue(WaterPlants.CrossPlant.WATERLOGGED, true);

		if (soft != null) {
			// Every single-block plant seats directly on the basin floor.
			int by = floorY + 1;
			chunk.setBlockState(cursor.set(x, by, z), soft, 0);
			// Only proto chunks get the clam's block entity. Other chunk types get the block
			// without it.
			if (roll == 0 && chunk instanceof ProtoChunk proto) {
				proto.setBlockEntity(new PearlClamBlock.PearlClamBlockEntity(new BlockPos(x, by, z), soft));
			}
		} else if (roll < 24) {
			int height = 2 + Math.floorMod(FabledLayout.mix(x, z, 16), 4);
			for (int y = 1; y <= height && floorY + y <= FabledLayout.SEA; y++) {
				// The top piece goes on the last block or on the block at sea level, whichever
				// comes first. For example, floor 55 and height 5 give kelp at 56 to 58, topped at
				// 58.
				boolean top = (y == height) || (floorY + y == FabledLayout.SEA);
				BlockState kelp = (top ? DeeperCavesBlocks.TWINKLE_KELP : DeeperCavesBlocks.TWINKLE_KELP_PLANT)
					.defaultBlockState()
					.setValue(WaterPlants.TwinkleKelp.WATERLOGGED, true);
				chunk.setBlockState(cursor.set(x, floorY + y, z), kelp, 0);
			}
		}
	}

	/**
	 * One palm on a thirteen-block grid, offset per cell, seated on the basin floor.
	 * The tree is grown by {@link PrismaticPalms} with a coordinate-seeded random.
	 */
	private static void plantPalm(WorldGenRegion level, int x, int floorY, int z, int cellX, int cellZ) {
		final int grid = 13;
		int ox = Math.floorMod(FabledLayout.mix(cellX, cellZ, 44), 3);
		int oz = Math.floorMod(FabledLayout.mix(cellX, cellZ, 45), 3);
		// Only columns on the cell-shifted 13-block grid grow a palm.
		if (Math.floorMod(x + ox, grid) != 0 || Math.floorMod(z + oz, grid) != 0) return;
		BlockPos trunk = new BlockPos(x, floorY + 1, z);
		BlockState here = level.getBlockState(trunk);
		// Only grow where the trunk spot is open or replaceable.
		if (!here.isAir() && !here.canBeReplaced()) return;
		// The palm is grown through the region, not the chunk. The seed keeps the low 32 bits of
		// the hash, so it is never negative.
		PrismaticPalms.grow(level, trunk, RandomSource.create(FabledLayout.mix(x, z, 46) & 0xffffffffL));
	}

	// ─── The jungle cluster: a carved chamber with a brick shell ─────────────

	/**
	 * One cell in four of jungle caves gets a single ellipsoid chamber, shelled
	 * with mossy bricks, floored with living mud and hung with vines.
	 */
	private static void jungle(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z) {
		int cellX = Math.floorDiv(x, FabledLayout.CELL);
		int cellZ = Math.floorDiv(z, FabledLayout.CELL);
		// One cell in four gets a chamber.
		if (Math.floorMod(FabledLayout.mix(cellX, cellZ, 18), 4) != 0) return;
		int jx = cellX * FabledLayout.CELL + 36 + Math.floorMod(FabledLayout.mix(cellX, cellZ, 19), 88);
		int jz = cellZ * FabledLayout.CELL + 36 + Math.floorMod(FabledLayout.mix(cellX, cellZ, 20), 88);
		// Distances are measured to block centres.
		double dx = x + 0.5 - jx;
		double dz = z + 0.5 - jz;
		if (dx * dx + dz * dz > 22 * 22) return;
		int minY = chunk.getMinY();
		// Nothing is carved at or below the hall roof.
		int roofY = DeeperCavesGenerator.hallRoof(x, z);

		for (int y = 42; y <= 74; y++) {
			if (y <= minY + 3 || y <= roofY) continue;
			double vy = (y - 58) / 14.0;
			// The chamber has a horizontal radius of 16 and a vertical radius of 14 about y 58, so
			// at the centre it spans y 44 to 72.
			double r2 = dx * dx / 256.0 + dz * dz / 256.0 + vy * vy;
			cursor.set(x, y, z);
			if (r2 <= 1.0) {
				chunk.setBlockState(cursor, Blocks.AIR.defaultBlockState(), 0);
				continue;
			}
			// In the band 1 < r2 ≤ 1.35 only ancient rock becomes bricks. Other blocks are left.
			if (r2 <= 1.35 && chunk.getBlockState(cursor).is(AncientRock.ANCIENT_ROCK)) {
				chunk.setBlockState(cursor, DeeperCavesBlocks.MOSSY_ANCIENT_ROCK_BRICKS.defaultBlockState(), 0);
			}
		}
		// Living-mud floor (sometimes mossy). Never at or below the hall roof, and
		// not within six blocks of the chamber centre.
		for (int y = 44; y <= 72; y++) {
			cursor.set(x, y, z);
			if (!chunk.getBlockState(cursor).isAir()) continue;
			// Mud replaces the solid block under the first open cell, unless that block is at or
			// below the hall roof.
			if (chunk.getBlockState(cursor.set(x, y - 1, z)).isAir() || y - 1 <= roofY) continue;
			// No mud floor is laid in the 13-by-13 square around the centre column.
			if (Math.abs(x - jx) <= 6 && Math.abs(z - jz) <= 6) continue;
			BlockState mud = Math.floorMod(FabledLayout.mix(x, z, 23), 4) == 0
				? DeeperCavesBlocks.MOSSY_LIVING_MUD.defaultBlockState()
				: DeeperCavesBlocks.LIVING_MUD.defaultBlockState();
			chunk.setBlockState(cursor.set(x, y - 1, z), mud, 0);
			break;
		}
		// Vines hanging under the brick shell.
		for (int y = 44; y <= 72; y++) {
			cursor.set(x, y, z);
			if (!chunk.getBlockState(cursor).isAir()) continue;
			if (!chunk.getBlockState(cursor.set(x, y + 1, z)).is(DeeperCavesBlocks.MOSSY_ANCIENT_ROCK_BRICKS)) continue;
			if (Math.floorMod(FabledLayout.mix(x, y + z, 22), 2) == 0) {
				// UP attaches the vine to the brick above it, and half the eligible cells get one.
				chunk.setBlockState(cursor.set(x, y, z), Blocks.VINE.defaultBlockState().setValue(VineBlock.UP, true), 0);
			}
		}
	}

	// ─── The hangar: one cell in three claims a terminal room ─────────────────

	/** Places nothing in this pass. */
	private static void temple(ChunkAccess chunk, WorldGenRegion level, StructureManager structures, ChunkGenerator generator) {
	}

	private static void facility(ChunkAccess chunk, WorldGenRegion level, StructureManager structures, ChunkGenerator generator) {
		ChunkPos pos = chunk.getPos();
		int minX = pos.getMinBlockX();
		int minZ = pos.getMinBlockZ();
		// The cell is taken from the chunk's centre column.
		int cellX = Math.floorDiv(minX + 8, FabledLayout.CELL);
		int cellZ = Math.floorDiv(minZ + 8, FabledLayout.CELL);
		// This is the same salt-21 one-in-three roll and deep-ocean test that hangarPool uses, so
		// the pool is dug in exactly the cells that hold a facility.
		if (Math.floorMod(FabledLayout.mix(cellX, cellZ, 21), 3) != 0) return;
		int originX = cellX * FabledLayout.CELL + FabledLayout.CELL / 2;
		int originZ = cellZ * FabledLayout.CELL + FabledLayout.CELL / 2;
		Holder<Biome> biome = FabledLayout.pick(originX, originZ);
		if (biome == null || !biome.is(FabledLayout.OCEAN) || FabledLayout.basinFloor(originX, originZ) >= 50) return;
		// Only chunks that overlap the facility's bounds place anything.
		int[] bounds = FacilityRooms.bounds(originX, originZ);
		// bounds[0] and bounds[3] give the x extent and bounds[2] and bounds[5] the z extent, as
		// offsets from the origin. A chunk wholly outside them returns here.
		if (minX > originX + bounds[3] || minX + 15 < originX + bounds[0]
			|| minZ > originZ + bounds[5] || minZ + 15 < originZ + bounds[2]) {
			return;
		}
		int originY = FacilityRooms.BASE_Y;
		// Placement is clipped to this chunk over the world's full height.
		BoundingBox box = new BoundingBox(
			minX, chunk.getMinY(), minZ, minX + 15, chunk.getMinY() + chunk.getHeight() - 1, minZ + 15
		);
		// The random is seeded from the origin alone, so every chunk overlapping the facility
		// builds the piece from the same sequence.
		new OilsteelFacilityPiece(originX, originY, originZ)
			.postProcess(
				level,
				structures,
				generator,
				RandomSource.create(FabledLayout.mix(originX, originZ, 21) & 0xffffffffL),
				box,
				pos,
				BlockPos.ZERO
			);
	}

	// ─── helpers ─────────────────────────────────────────────────────────────

	private static boolean columnBlocked(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int y, int z) {
		// Facility rooms count as blocked before the block itself is read.
		if (FacilityRooms.occupies(x, y, z)) return true;
		BlockState state = chunk.getBlockState(cursor.set(x, y, z));
		return state.is(DenseBedrock.BLOCK) || state.is(Blocks.BEDROCK);
	}

	private static boolean openBeside(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int y, int z) {
		ChunkPos pos = chunk.getPos();
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			int nx = x + direction.getStepX();
			int nz = z + direction.getStepZ();
			// Neighbours outside this chunk are skipped, not read, so a face that opens only
			// across the chunk edge never counts as open.
			if (nx < pos.getMinBlockX() || nx >= pos.getMinBlockX() + 16 || nz < pos.getMinBlockZ() || nz >= pos.getMinBlockZ() + 16) continue;
			if (chunk.getBlockState(cursor.set(nx, y, nz)).isAir()) {
				// The cursor is put back on (x, y, z) before returning, because craig writes
				// through this same cursor right after the call.
				cursor.set(x, y, z);
				return true;
			}
		}
		cursor.set(x, y, z);
		return false;
	}

	private static void setInside(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int y, int z, BlockState state) {
		ChunkPos pos = chunk.getPos();
		if (x < pos.getMinBlockX() || x >= pos.getMinBlockX() + 16 || z < pos.getMinBlockZ() || z >= pos.getMinBlockZ() + 16) return;
		// Writes stay off the lowest four layers and the top two.
		if (y <= chunk.getMinY() + 3 || y >= chunk.getMinY() + chunk.getHeight() - 2) return;
		chunk.setBlockState(cursor.set(x, y, z), state, 0);
	}
}
