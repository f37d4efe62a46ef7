/*
 * Generates the pocket world: a fixed room of air centred on x = 0, z = 0, walled by oak planks
 * and surrounded on all sides by the fill block, or by bedrock when that block is missing. stateAt
 * is the single rule for every position. buildTerrain uses it to fill each chunk's full height,
 * and getBaseColumn uses it too, so terrain queries match the blocks that were placed. No mobs are
 * spawned during generation.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.block.ModBlocks;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public final class LivingBackpackGenerator extends ChunkGenerator {
	// half the width of the room's air space
	public static final int HALF = 25;
	/**
	 * FLOOR and CEILING are the lowest and highest air layers, both inclusive, so the air space is
	 * 20 blocks tall and 51 wide.
	 */
	public static final int FLOOR = 64;
	public static final int CEILING = 83;
	// thickness of the plank walls around the air space
	public static final int SHELL = 3;

	public static final MapCodec<LivingBackpackGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource)
	).apply(instance, LivingBackpackGenerator::new));

	public LivingBackpackGenerator(BiomeSource biomeSource) {
		super(biomeSource);
	}

	/**
	 * For example, (0, 70, 0) is air; (27, 70, 0) lies within reach 28 and gives planks; (0, 90,
	 * 0) is above 86 and gives fill.
	 */
	public static BlockState stateAt(int x, int y, int z) {
		if (inside(x, y, z, HALF)) return Blocks.AIR.defaultBlockState();
		if (inside(x, y, z, HALF + SHELL)) return Blocks.OAK_PLANKS.defaultBlockState();
		return ModBlocks.FILL == null ? Blocks.BEDROCK.defaultBlockState() : ModBlocks.FILL.defaultBlockState();
	}

	/**
	 * The box grows by reach - HALF on every side, vertically as well. With reach 28 it spans x
	 * and z from -28 to 28 and y from 61 to 86.
	 */
	private static boolean inside(int x, int y, int z, int reach) {
		return Math.abs(x) <= reach
				&& Math.abs(z) <= reach
				&& y >= FLOOR - (reach - HALF)
				&& y <= CEILING + (reach - HALF);
	}

	@Override
	protected MapCodec<? extends ChunkGenerator> codec() {
		return CODEC;
	}

	public CompletableFuture<ChunkAccess> buildTerrain(
			ChunkAccess chunk,
			Blender blender,
			RandomState randomState,
			StructureManager structureManager,
			BiomeManager biomeManager,
			WorldGenRegion region,
			Set<Holder<Biome>> biomes
	) {
		ChunkPos pos = chunk.getPos();
		int minY = chunk.getMinY();
		int maxY = minY + chunk.getHeight();
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				int worldX = pos.getMinBlockX() + x;
				int worldZ = pos.getMinBlockZ() + z;
				// Every layer of the chunk is set, not only the room, so chunks far from the
				// origin become solid fill.
				for (int y = minY; y < maxY; y++) {
					chunk.setBlockState(cursor.set(worldX, y, worldZ), stateAt(worldX, y, worldZ), 0);
				}
			}
		}
		return CompletableFuture.completedFuture(chunk);
	}

	@Override
	public void spawnOriginalMobs(WorldGenRegion region) {
	}

	@Override
	public int getGenDepth() {
		return 256;
	}

	@Override
	public int getSeaLevel() {
		return 0;
	}

	/**
	 * Generation starts at y 0 with a depth of 256, so the walled room at y 61 to 86 lies inside
	 * these bounds.
	 */
	@Override
	public int getMinY() {
		return 0;
	}

	@Override
	public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState) {
		// Over the air space this reports the first air layer, the floor at 64; everywhere else it
		// reports 255.
		return Math.abs(x) <= HALF && Math.abs(z) <= HALF ? FLOOR : 255;
	}

	@Override
	public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
		BlockState[] states = new BlockState[height.getHeight()];
		int minY = height.getMinY();
		for (int i = 0; i < states.length; i++) states[i] = stateAt(x, minY + i, z);
		return new NoiseColumn(minY, states);
	}

	public void addDebugScreenInfo(List<String> lines, RandomState randomState, BlockPos pos, SamplerContext context) {
		lines.add("mineversity:living_backpack");
	}
}
