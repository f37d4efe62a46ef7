// Stand-in for Minecraft's ChunkAccess: a chunk column: sections of block states and biomes, block entities, structure starts and references.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private final Map<Structure, LongSet> structuresRefences = new HashMap<>();

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.getSectionsCount()];
        // Every section starts with a null biome in each cell until fillBiomesFromNoise runs,
        // whereas Minecraft's chunks fill missing sections with the plains biome.
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(null);
    }

    public ChunkPos getPos() { return chunkPos; }
    @Override public int getMinY() { return levelHeightAccessor.getMinY(); }
    @Override public int getHeight() { return levelHeightAccessor.getHeight(); }
    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection getSection(int index) { return sections[index]; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(pos.getY())].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Sets the state and gives the previous one, or null when nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return null;
        BlockState old = sections[getSectionIndex(pos.getY())].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        return old == state ? null : old;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        blockEntities.put(be.getBlockPos().immutable(), be);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public StructureStart getStartForStructure(Structure structure) { return structureStarts.get(structure); }
    public void setStartForStructure(Structure structure, StructureStart start) { structureStarts.put(structure, start); }
    public Map<Structure, StructureStart> getAllStarts() { return structureStarts; }

    public void addReferenceForStructure(Structure structure, long reference) {
        structuresRefences.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(reference);
    }

    public Map<Structure, LongSet> getAllReferences() { return structuresRefences; }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int minQuart = getMinY() >> 2, maxQuart = minQuart + (getHeight() >> 2) - 1;
        int y = Math.max(minQuart, Math.min(maxQuart, quartY));
        return sections[getSectionIndex(y << 2)].getNoiseBiome(quartX & 3, y & 3, quartZ & 3);
    }

    /** Asks the resolver for every 4x4x4 cell of the chunk. */
    public void fillBiomesFromNoise(BiomeResolver resolver) {
        int qx = chunkPos.getMinBlockX() >> 2, qz = chunkPos.getMinBlockZ() >> 2;
        for (int i = 0; i < sections.length; i++) {
            int qy = getSectionYFromSectionIndex(i) << 2;
            PalettedContainer<Holder<Biome>> biomes = sections[i].getBiomes();
            for (int x = 0; x < 4; x++)
                for (int y = 0; y < 4; y++)
                    for (int z = 0; z < 4; z++) biomes.set(x, y, z, resolver.getNoiseBiome(qx + x, qy + y, qz + z));
        }
    }

    /** The top block of the column that counts for the heightmap type: one below what a level's getHeight gives. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // This stub scans the column downward from the top on every call, whereas Minecraft's
        // ChunkAccess reads the heightmap it keeps for the type.
        for (int y = getMaxY(); y >= getMinY(); y--)
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y;
        return getMinY() - 1;
    }
}
