package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.LakeBlocks;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Mineversity Lake. The biome swap decides where lake water belongs; the carve digs it.
 *
 * <p>The world is split into square cells, each holding at most one lake site. A site is kept
 * when the vanilla biomes around its center show a river near woods, or a dappled forest, and
 * the center is not ocean. The basin is carved straight into each chunk with a mud or gravel
 * bed, filled to the water line, planted with cattail, duckweed, algae and lily pads, and may
 * hold a few dry islands. The shore is one continuous waterline with a gap at a per-site angle.
 * Each chunk decides for itself from the cached sites.
 */
public final class Lake {

	public static final ResourceKey<Biome> KEY =
			ResourceKey.create(Registries.BIOME, Mineversity.id("lake"));

	/** Size of a lake cell in blocks; at most one lake per cell. */
	private static final int CELL = 384;

	/** The world's water line. */
	private static final int WATER_Y = 63;

	private static Holder<Biome> holder;
	/**
	 * Shared by swap and carve. Swap fills it through computeIfAbsent, which decides each cell at
	 * most once even under concurrent calls. Carve only reads it, so a cell swap never asked about
	 * counts as having no lake.
	 */
	private static final ConcurrentHashMap<Long, Site> SITES = new ConcurrentHashMap<>();

	private record Site(boolean present, int x, int z) {
	}

	private Lake() {
	}

	public static void bind(RegistryAccess access) {
		// If the lake biome is not registered, holder stays null and swap and carve do nothing.
		// Sites cached for a previous world are dropped so the new world decides its own.
		SITES.clear();
		access.lookupOrThrow(Registries.BIOME).get(KEY).ifPresent(value -> holder = value);
	}

	public static Holder<Biome> holder() {
		return holder;
	}

	/** Whether the biome counts as woods when deciding a lake site. */
	public static boolean forest(Holder<Biome> biome) {
		return biome.is(Biomes.FOREST)
			|| biome.is(Biomes.FLOWER_FOREST)
			|| biome.is(Biomes.BIRCH_FOREST)
			|| biome.is(Biomes.OLD_GROWTH_BIRCH_FOREST)
			|| biome.is(Biomes.DARK_FOREST)
			|| biome.is(Biomes.WINDSWEPT_FOREST)
			|| biome.is(Biomes.DAPPLED_FOREST);
	}

	/**
	 * @return the lake biome for this column, or null to leave it alone.
	 */
	public static Holder<Biome> swap(BiomeResolver vanilla, Holder<Biome> current, int quartX, int quartY, int quartZ) {
		if (holder == null || current == null || vanilla == null) return null;
		// Quart y 10 to 22 covers block y 40 to 91. A column already holding the lake is left as
		// is.
		if (quartY < 10 || quartY > 22 || current.is(KEY)) return null;

		// This is the middle block of the quart; for example, quartX = -1 gives x = -2, which
		// floorDiv places in cell -1.
		int x = (quartX << 2) + 2;
		int z = (quartZ << 2) + 2;
		int cellX = Math.floorDiv(x, CELL);
		int cellZ = Math.floorDiv(z, CELL);

		if (!floodable(current)) {
			// Still warm every site it might be asked about.
			for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
				for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) site(vanilla, gx, gz);
			}
			return null;
		}

		for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
			for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
				Site site = site(vanilla, gx, gz);
				if (site.present() && waterHere(x, z, site)) return holder;
			}
		}

		return null;
	}

	/**
	 * Carve the basin into a fresh chunk.
	 */
	public static void carve(ServerLevel level, ChunkAccess chunk) {
		if (holder == null || level.dimension() != Level.OVERWORLD) return;

		int minX = chunk.getPos().getMinBlockX();
		int minZ = chunk.getPos().getMinBlockZ();
		int cellX = Math.floorDiv(minX, CELL);
		int cellZ = Math.floorDiv(minZ, CELL);

		Site[] near = new Site[9];
		int count = 0;
		for (int gx = cellX - 1; gx <= cellX + 1; gx++) {
			for (int gz = cellZ - 1; gz <= cellZ + 1; gz++) {
				// Read-only. Carve never decides a cell itself, so it depends on swap having
				// cached the cell first; the warming loop in swap exists for this.
				Site site = SITES.get(pack(gx, gz));
				if (site != null && site.present()) near[count++] = site;
			}
		}
		if (count == 0) return;

		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int lx = 0; lx < 16; lx++) {
			for (int lz = 0; lz < 16; lz++) {
				int x = minX + lx;
				int z = minZ + lz;
				// The column belongs only to the closest site; water and bank are judged against
				// that one.
				Site site = nearest(near, count, x, z);
				if (site == null) continue;

				if (waterHere(x, z, site)) {
					// Recheck at quart y 15 (blocks 60 to 63, just under the water line).
					// Floodable accepts the lake biome itself, so columns swap already turned
					// still pass.
					Holder<Biome> still = chunk.getNoiseBiome(x >> 2, 15, z >> 2);
					if (!floodable(still)) continue;
					// The biome is painted only where the column actually got water.
					if (pool(chunk, cursor, x, z, lx, lz, site)) stamp(chunk, x, z);
				} else if (bank(x, z, site)) {
					plantBank(chunk, cursor, x, z, lx, lz);
				}
			}
		}
	}

	/** Where this basin is allowed to sit. */
	private static boolean floodable(Holder<Biome> biome) {
		// Null is never floodable, and the lake biome always is. Rivers, oceans, beaches and high
		// or dry ground are refused before the forest and taiga tags are tested, so a biome in
		// both counts as dry.
		if (biome == null) return false;
		if (biome.is(KEY)) return true;
		// Rivers.
		if (biome.is(BiomeTags.IS_RIVER)
				|| biome.is(Biomes.RIVER)
				|| biome.is(Biomes.FROZEN_RIVER)) return false;
		// Oceans and beaches.
		if (biome.is(BiomeTags.IS_OCEAN)
				|| biome.is(BiomeTags.IS_DEEP_OCEAN)
				|| biome.is(BiomeTags.IS_BEACH)) return false;
		// High ground.
		if (biome.is(BiomeTags.IS_MOUNTAIN)
				|| biome.is(BiomeTags.IS_HILL)
				|| biome.is(BiomeTags.IS_BADLANDS)) return false;
		// Dry or thin ground.
		if (biome.is(Biomes.DESERT)
				|| biome.is(Biomes.MUSHROOM_FIELDS)
				|| biome.is(Biomes.ICE_SPIKES)) return false;
		// This mod's own biomes (other than the lake) are kept dry.
		if (biome.unwrapKey().map(key -> "mineversity".equals(key.identifier().getNamespace())).orElse(false))
			return false;
		// Vanilla wet or wild ground.
		return biome.is(BiomeTags.IS_FOREST)
				|| biome.is(BiomeTags.IS_TAIGA)
				|| biome.is(Biomes.PLAINS)
				|| biome.is(Biomes.SUNFLOWER_PLAINS)
				|| biome.is(Biomes.SNOWY_PLAINS)
				|| biome.is(Biomes.SWAMP)
				|| biome.is(Biomes.MANGROVE_SWAMP)
				|| biome.is(Biomes.DAPPLED_FOREST);
	}

	/** Whether this column is under water, by distance from the site and the shore's angle. */
	private static boolean waterHere(int x, int z, Site site) {
		double dx = x + 0.5 - site.x();
		double dz = z + 0.5 - site.z();
		double dist2 = dx * dx + dz * dz;
		// Beyond 56 blocks the column is always dry; this matches the upper clamp in shoreRadius.
		if (dist2 > 56.0 * 56.0) return false;
		// The core within 12 blocks is always water, with no gap, island or shore check.
		if (dist2 <= 12.0 * 12.0) return true;

		double angle = Math.atan2(dz, dx);
		double open = opening(site.x(), site.z());
		// Leave a gap in the ring around the opening angle.
		if (angleDistance(angle, open) < 1.15) return false;

		double shore = shoreRadius(x, z, angle, open);
		if (dist2 > shore * shore) return false;
		return !island(x, z, site, Math.sqrt(dist2));
	}

	/** A dry column within three blocks of the water: the rim that gets planted. */
	private static boolean bank(int x, int z, Site site) {
		// Only the four axis neighbours exactly three blocks out are tested. Callers reach this
		// only for dry columns.
		return waterHere(x + 3, z, site)
				|| waterHere(x - 3, z, site)
				|| waterHere(x, z + 3, site)
				|| waterHere(x, z - 3, site);
	}

	/** Angle of the gap in the shore: a stable per-site angle, so a lake never turns. */
	private static double opening(int siteX, int siteZ) {
		// A whole degree from 0 to 359, taken from the site position alone, so every chunk of the
		// lake computes the same gap.
		int turn = Math.floorMod(FabledLayout.mix(siteX, siteZ, 88), 360);
		return turn * Math.PI / 180.0;
	}

	/** Angular distance on a circle, folded into [0, pi]. */
	private static double angleDistance(double a, double b) {
		double tau = Math.PI * 2.0;
		double delta = a - b;
		// This shifts delta into [-pi, pi). For example, a = 3 and b = -3 give delta 6, and
		// floor((6 + pi) / 2pi) = 1. Delta then becomes 6 - 2pi, about -0.28, and the result is
		// 0.28.
		delta -= tau * Math.floor((delta + Math.PI) / tau);
		return delta < 0.0 ? -delta : delta;
	}

	/** How far out the shore sits here, varied around the bank so it reads organic rather than circular. */
	private static double shoreRadius(int x, int z, double angle, double open) {
		double wobble = 10.0 * Math.sin(angle * 2.0 + open) + 5.0 * Math.sin(angle * 5.0 - open);
		// Grain runs from -3 to 3 and stays constant over 2x2 block groups.
		int grain = Math.floorMod(FabledLayout.mix(x >> 1, z >> 1, 91), 7) - 3;
		// The raw radius ranges from 24 to 60 before the clamp to 26..56.
		double radius = 42.0 + wobble + grain;
		if (radius < 26.0) return 26.0;
		if (radius > 56.0) return 56.0;
		return radius;
	}

	/** Columns left dry inside the lake: up to three round islands, plus scattered patches. */
	private static boolean island(int x, int z, Site site, double dist) {
		// Nothing is dry within 14 blocks, so the open core reaches past the 12-block always-water
		// circle.
		if (dist < 14.0) return false;
		int siteX = site.x();
		int siteZ = site.z();
		for (int i = 0; i < 3; i++) {
			// Island centers sit within 24 blocks of the site on each axis, with radius 6 to 11.
			// They depend only on the site, so every chunk agrees.
			int ix = siteX + Math.floorMod(FabledLayout.mix(siteX, siteZ, 100 + i), 49) - 24;
			int iz = siteZ + Math.floorMod(FabledLayout.mix(siteX, siteZ, 110 + i), 49) - 24;
			int radius = 6 + Math.floorMod(FabledLayout.mix(siteX, siteZ, 120 + i), 6);
			double idx = x - ix;
			double idz = z - iz;
			if (idx * idx + idz * idz <= (double) radius * radius) return true;
		}
		// Otherwise a scattered dry patch further out.
		return dist > 22.0 && Math.floorMod(FabledLayout.mix(x >> 3, z >> 3, 77), 11) == 0;
	}

	private static Site site(BiomeResolver vanilla, int cellX, int cellZ) {
		return SITES.computeIfAbsent(pack(cellX, cellZ), key -> decide(cellX, cellZ, vanilla));
	}

	private static Site decide(int cellX, int cellZ, BiomeResolver vanilla) {
		int centerX = center(cellX, cellZ, 51);
		int centerZ = center(cellX, cellZ, 52);

		// Cells far toward positive x get lakes more often, far toward negative x less often.
		int gate = centerX > 700 ? 2 : centerX < -700 ? 5 : 3;
		// Gate is 2, 3 or 5, and the cell passes only on residue 0. A failed cell is still cached
		// as absent, so it is never sampled again.
		if (Math.floorMod(FabledLayout.mix(cellX, cellZ, 53), gate) != 0) {
			return new Site(false, centerX, centerZ);
		}

		boolean river = false;
		boolean forest = false;
		boolean dappled = false;
		boolean ocean = false;
		int[][] rings = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

		// Samples sit at quart offsets 0, 10 and 20 (0, 40 and 80 blocks) in eight directions, at
		// quart y 16 (block 64). The center is sampled once.
		for (int radius : new int[]{0, 10, 20}) {
			int samples = radius == 0 ? 1 : 8;
			for (int i = 0; i < samples; i++) {
				int ox = radius == 0 ? 0 : rings[i][0] * radius;
				int oz = radius == 0 ? 0 : rings[i][1] * radius;
				Holder<Biome> probe = vanilla.getNoiseBiome((centerX >> 2) + ox, 16, (centerZ >> 2) + oz);
				if (probe == null) continue;
				if (probe.is(Biomes.RIVER) || probe.is(Biomes.FROZEN_RIVER) || probe.is(BiomeTags.IS_RIVER)) river = true;
				if (forest(probe)) forest = true;
				if (probe.is(Biomes.DAPPLED_FOREST)) dappled = true;
				// Only the center sample can veto a site as ocean; ocean farther out does not.
				if (radius == 0 && (probe.is(BiomeTags.IS_OCEAN) || probe.is(BiomeTags.IS_DEEP_OCEAN))) ocean = true;
			}
		}

		// A river near woods, or any dappled forest, unless the center itself is ocean.
		boolean present = !ocean && ((river && forest) || dappled);
		return new Site(present, centerX, centerZ);
	}

	private static int center(int cellX, int cellZ, int salt) {
		int along = salt == 51 ? cellX : cellZ;
		// The offset is floorMod(mix, 96) - 48, so the center lies 144 to 239 blocks into the
		// cell. With a radius of at most 56 plus the three-block bank, the lake stays inside its
		// own cell.
		return along * CELL + CELL / 2 + Math.floorMod(FabledLayout.mix(cellX, cellZ, salt), CELL / 4) - CELL / 8;
	}

	private static Site nearest(Site[] near, int count, int x, int z) {
		Site best = null;
		double bestDist = Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			Site site = near[i];
			double dist = square(x + 0.5 - site.x()) + square(z + 0.5 - site.z());
			// With strict less-than, a tie keeps the site found earlier in scan order.
			if (dist < bestDist) {
				bestDist = dist;
				best = site;
			}
		}
		return best;
	}

	/** The first solid dry block down, skipping whatever grows on it. */
	private static int ground(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z, int lx, int lz) {
		int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, lx, lz);
		// The scan goes no lower than y 30 or the world floor.
		int min = Math.max(chunk.getMinY(), 30);
		while (y > min && decoration(chunk.getBlockState(cursor.set(x, y, z)))) y--;
		return y;
	}

	/** What sits on the ground: air, growth, and anything else that is neither water, soil,
	 *  stone, ore nor a full block. */
	private static boolean decoration(BlockState state) {
		// Leaves, logs, flowers and saplings count even when solid. Otherwise, anything that does
		// not render solid and is not water, soil, overworld stone or ore counts.
		return state.isAir()
				|| state.is(BlockTags.LEAVES)
				|| state.is(BlockTags.LOGS)
				|| state.is(BlockTags.FLOWERS)
				|| state.is(BlockTags.SAPLINGS)
				|| (!state.getFluidState().is(FluidTags.WATER)
						&& !soil(state)
						&& !state.is(BlockTags.BASE_STONE_OVERWORLD)
						&& !state.is(BlockTags.ORES)
						&& !state.isSolidRender());
	}

	private static boolean soil(BlockState state) {
		return state.is(BlockTags.DIRT)
				|| state.is(Blocks.GRASS_BLOCK)
				|| state.is(Blocks.MUD)
				|| state.is(Blocks.CLAY)
				|| state.is(Blocks.GRAVEL)
				|| state.is(BlockTags.SAND)
				|| state.is(Blocks.MOSS_BLOCK)
				|| state.is(Blocks.MUDDY_MANGROVE_ROOTS);
	}

	/** What may be cleared out of the way above the water. */
	private static boolean canClear(BlockState state) {
		return state.isAir()
				|| decoration(state)
				|| state.getFluidState().is(FluidTags.WATER)
				// Snow layers and snow blocks on top of the ground.
				|| state.is(BlockTags.SNOW)
				|| state.is(Blocks.SNOW);
	}

	/** The ground a water column would meet, from the ground's own top surface. */
	private static int bedSurface(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z, int lx, int lz) {
		int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, lx, lz);
		int min = Math.max(chunk.getMinY(), 40);
		while (y >= min) {
			BlockState state = chunk.getBlockState(cursor.set(x, y, z));
			if (state.getFluidState().is(FluidTags.WATER) || decoration(state)) {
				y--;
			} else if (soil(state)) {
				// Soil with water one or two blocks under it is only a crust; keep looking down for the real bed.
				BlockState below = chunk.getBlockState(cursor.set(x, y - 1, z));
				if (below.getFluidState().is(FluidTags.WATER)) {
					// Stepping down one block keeps scanning, so a crust over water is passed
					// through block by block.
					y -= 1;
				} else if (soil(below) && chunk.getBlockState(cursor.set(x, y - 2, z)).getFluidState().is(FluidTags.WATER)) {
					y -= 1;
				} else {
					return y;
				}
			} else {
				// Anything that is neither water, decoration, nor soil rules the column out.
				return Integer.MIN_VALUE;
			}
		}
		// Integer.MIN_VALUE means no bed; pool rejects it through its surface < 40 test.
		return Integer.MIN_VALUE;
	}

	/**
	 * Dig the basin and set the water. Returns whether the column was filled.
	 */
	private static boolean pool(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z,
								int lx, int lz, Site site) {
		int surface = bedSurface(chunk, cursor, x, z, lx, lz);
		if (surface < 40 || surface > WATER_Y) return false;

		int floor = surface;
		if (surface == WATER_Y) {
			// Ground right at the water line: drop the bed one block so the column still holds water.
			BlockState below = chunk.getBlockState(cursor.set(x, surface - 1, z));
			if (!soil(below)) return false;
			// The bed moves to y 62, and water then overwrites the soil at y 63.
			floor = surface - 1;
		}

		// Clear up to the first block that can't be cleared; if that lies at or under the
		// water line, leave the column alone.
		int clearTop = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, lx, lz);
		// This pass only inspects. A column rejected here has had nothing written, since every
		// write comes after it.
		for (int y = floor + 1; y <= clearTop; y++) {
			BlockState state = chunk.getBlockState(cursor.set(x, y, z));
			// Soil counts as clearable here, so dirt above the water gets dug out.
			if (canClear(state) || soil(state)) continue;
			if (y <= WATER_Y) return false;
			// A solid block above the water line only caps the clearing; everything from it upward
			// stays untouched.
			clearTop = y - 1;
			break;
		}

		double dx = x + 0.5 - site.x();
		double dz = z + 0.5 - site.z();
		double dist = Math.sqrt(dx * dx + dz * dz);
		double angle = Math.atan2(dz, dx);
		double shore = shoreRadius(x, z, angle, opening(site.x(), site.z()));

		// The bed is mostly mud with some gravel.
		BlockState bed = Math.floorMod(FabledLayout.mix(x, z, 62), 10) < 7
				? Blocks.MUD.defaultBlockState()
				: Blocks.GRAVEL.defaultBlockState();
		set(chunk, cursor, x, floor, z, bed);

		BlockState water = Blocks.WATER.defaultBlockState();
		// Water fills from just above the bed to y 63; for example, floor 58 gives water at 59 to
		// 63.
		for (int y = floor + 1; y <= WATER_Y; y++) set(chunk, cursor, x, y, z, water);
		for (int y = WATER_Y + 1; y <= clearTop; y++) {
			BlockState state = chunk.getBlockState(cursor.set(x, y, z));
			if (canClear(state) || soil(state)) set(chunk, cursor, x, y, z, Blocks.AIR.defaultBlockState());
		}

		plants(chunk, cursor, x, z, dist, shore, floor);
		return true;
	}

	/**
	 * Plant the water. Cattail and duckweed near the shore, lily pads, algae and duckweed in
	 * open water, an occasional clump of algae in the middle.
	 */
	private static void plants(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z,
							   double dist, double shore, int bedY) {
		// While cattail is null, nothing is planted in the water or on the bank.
		if (LakeBlocks.CATTAIL == null) return;

		// Roll is 0 to 9 and height is 2 or 3, both fixed per column.
		int roll = Math.floorMod(FabledLayout.mix(x, z, 70), 10);
		int height = 2 + Math.floorMod(FabledLayout.mix(x, z, 71), 2);

		// The shore band is the last 8 blocks inside the shore radius and takes priority. Since
		// shore is at least 26, the band starts no nearer than 18.
		if (dist > shore - 8.0) {
			// Near the shore: reeds standing out of the water.
			if (roll < 7) reed(chunk, cursor, x, z, bedY, -height, height, LakeBlocks.CATTAIL);
			else if (roll < 9) reed(chunk, cursor, x, z, bedY, -height, height, LakeBlocks.DUCKWEED);
		} else if (dist > 24.0) {
			// Open water: algae under, duckweed mat on top, lily pads between.
			if (roll < 2) {
				set(chunk, cursor, x, WATER_Y + 1, z, Blocks.LILY_PAD.defaultBlockState());
			} else if (roll < 7) {
				reed(chunk, cursor, x, z, bedY, -2, 0, LakeBlocks.ALGAE);
				reed(chunk, cursor, x, z, bedY, 1, height, LakeBlocks.DUCKWEED);
				// Rolls 2 and 3 also put duckweed from 63 - height to 62, overwriting the algae
				// just placed at 61 and 62. Keep this call after the algae.
				if (roll < 4) reed(chunk, cursor, x, z, bedY, -height, -1, LakeBlocks.DUCKWEED);
			} else if (roll < 9) {
				reed(chunk, cursor, x, z, bedY, -height, height, LakeBlocks.DUCKWEED);
			}
		} else if (roll < 3) {
			// Near the middle: an occasional clump of algae.
			reed(chunk, cursor, x, z, bedY, -2, 0, LakeBlocks.ALGAE);
		}
	}

	/** A column of plant from the water line plus {@code fromDy} to plus {@code toDy}, above the bed.
	 *  Waterlogged at and below the water line. */
	private static void reed(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z, int bedY,
							 int fromDy, int toDy, Block plant) {
		// Bounds may be given in either order.
		int lo = Math.min(fromDy, toDy);
		int hi = Math.max(fromDy, toDy);
		for (int dy = lo; dy <= hi; dy++) {
			int y = WATER_Y + dy;
			// Never writes at or below the bed, so the bed block survives in shallow columns.
			if (y <= bedY) continue;
			BlockState state = plant.defaultBlockState();
			// Only blocks that have the waterlogged property get it, and only at y 63 and below.
			if (dy <= 0 && state.hasProperty(BlockStateProperties.WATERLOGGED)) {
				state = state.setValue(BlockStateProperties.WATERLOGGED, true);
			}
			set(chunk, cursor, x, y, z, state);
		}
	}

	/**
	 * Dress a dry column beside the water: a firefly bush on some grass, a short stand of
	 * cattail on other grass or mud.
	 */
	private static void plantBank(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int z, int lx, int lz) {
		if (LakeBlocks.CATTAIL == null) return;
		int ground = ground(chunk, cursor, x, z, lx, lz);
		// Only ground between y 60 and 66 is dressed.
		if (ground < WATER_Y - 3 || ground > WATER_Y + 3) return;

		// Only grass and mud take this.
		BlockState floor = chunk.getBlockState(cursor.set(x, ground, z));
		if (!floor.is(Blocks.GRASS_BLOCK) && !floor.is(Blocks.MUD)) return;

		int roll = Math.floorMod(FabledLayout.mix(x, z, 80), 8);
		// Roll 0 on mud falls through to the cattail branch, so mud gets cattail on rolls 0 to 2
		// and grass only on 1 and 2.
		if (roll == 0 && floor.is(Blocks.GRASS_BLOCK)) {
			BlockState top = chunk.getBlockState(cursor.set(x, ground + 1, z));
			if (top.isAir() || top.is(Blocks.SHORT_GRASS) || top.is(Blocks.FERN)) {
				set(chunk, cursor, x, ground + 1, z, Blocks.FIREFLY_BUSH.defaultBlockState());
			}
		} else if (roll <= 2) {
			// Cattail up from the ground, replacing only air, short grass or fern.
			int tall = 2 + Math.floorMod(FabledLayout.mix(x, z, 81), 2);
			for (int dy = 1; dy <= tall; dy++) {
				int y = ground + dy;
				// Cattail never rises above y 66 and stops at the first block it may not replace.
				if (y > WATER_Y + 3) break;
				BlockState at = chunk.getBlockState(cursor.set(x, y, z));
				if (!at.isAir() && !at.is(Blocks.SHORT_GRASS) && !at.is(Blocks.FERN)) break;
				set(chunk, cursor, x, y, z, LakeBlocks.CATTAIL.defaultBlockState());
			}
		}
	}

	/** Paint the lake biome into this column from y 48 to 80. */
	private static void stamp(ChunkAccess chunk, int x, int z) {
		Holder<Biome> lake = holder;
		if (lake == null) return;
		// This covers quart 12 (y 48) to quart 20 (y 80 to 83), nine quarts in all.
		int minQuart = QuartPos.fromBlock(WATER_Y - 15);
		int maxQuart = QuartPos.fromBlock(WATER_Y + 17);
		for (int quartY = minQuart; quartY <= maxQuart; quartY++) {
			int blockY = QuartPos.toBlock(quartY);
			if (!chunk.isInsideBuildHeight(blockY)) continue;
			LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(blockY));
			if (section.getBiomes() instanceof PalettedContainer<?> raw) {
				@SuppressWarnings("unchecked")
				PalettedContainer<Holder<Biome>> container = (PalettedContainer<Holder<Biome>>) raw;
				// These are coordinates within the section's 4x4x4 biome grid.
				container.set(x >> 2 & 3, quartY & 3, z >> 2 & 3, lake);
			}
		}
	}

	private static void set(ChunkAccess chunk, BlockPos.MutableBlockPos cursor, int x, int y, int z, BlockState state) {
		if (y < chunk.getMinY() || y >= chunk.getMinY() + chunk.getHeight()) return;
		BlockState current = chunk.getBlockState(cursor.set(x, y, z));
		// Bedrock is never replaced, and an identical state is skipped without a write.
		if (current.is(Blocks.BEDROCK) || current == state) return;
		chunk.setBlockState(cursor, state, 512);
	}

	private static long pack(int cellX, int cellZ) {
		// cellZ is masked so a negative z does not sign-extend over x. For example, pack(0, -1) is
		// 0x00000000FFFFFFFF and pack(-1, 0) is 0xFFFFFFFF00000000.
		return ((long) cellX << 32) ^ (cellZ & 0xFFFFFFFFL);
	}

	private static double square(double value) {
		return value * value;
	}
}
