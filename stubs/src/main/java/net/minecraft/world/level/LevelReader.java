// Stand-in for Minecraft's LevelReader: reads a level: blocks, chunks, biomes, entities, heights. Defaults give neutral answers; Level keeps the real ones.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockGetter {
    default boolean isClientSide() {
        return false;
    }

    RegistryAccess registryAccess();

    default ChunkAccess getChunk(int x, int z) {
        return null;
    }

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /**
     * Status and load are ignored in this stub, which gives whatever getChunk(x, z) gives, whereas
     * Minecraft returns the chunk at that status and loads it when load is true.
     */
    default ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return getChunk(x, z);
    }

    default boolean hasChunk(int x, int z) {
        return getChunk(x, z) != null;
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    default Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        ChunkAccess chunk = getChunk(quartX >> 2, quartZ >> 2);
        return chunk == null ? null : chunk.getNoiseBiome(quartX, quartY, quartZ);
    }

    default Holder<Biome> getBiome(BlockPos pos) {
        return getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean isWaterAt(BlockPos pos) {
        return getFluidState(pos).is(Fluids.WATER);
    }

    default boolean containsAnyLiquid(AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (!getFluidState(new BlockPos(x, y, z)).isEmpty()) return true;
        return false;
    }

    /**
     * This stub always gives 63, while Minecraft takes the sea level from the level's chunk
     * generator.
     */
    default int getSeaLevel() {
        return 63;
    }

    default DimensionType dimensionType() {
        return null;
    }

    /** Light is not simulated: a block lets the sky through when its dimension has sky light and only air is above it. */
    default boolean canSeeSky(BlockPos pos) {
        if (dimensionType() != null && !dimensionType().hasSkyLight()) return false;
        for (int y = pos.getY() + 1; y <= getMaxY(); y++)
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        return true;
    }

    /** Like canSeeSky, but water above does not block the view. */
    default boolean canSeeSkyFromBelowWater(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
            BlockState state = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (!state.isAir() && state.getFluidState().isEmpty()) return false;
        }
        return true;
    }

    /**
     * Light does not spread in this stub: block light is only what the block at pos emits, while
     * Minecraft's light engine also carries light from nearby sources.
     */
    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(canSeeSky(pos) ? 15 - skyDarken : 0, getLightEmission(pos));
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, 0);
    }

    /** The height of the column: one above the top block that counts for the heightmap type. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--)
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return getMinY();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /**
     * This stub finds no entities, so every getEntities and getEntitiesOfClass overload below
     * returns an empty list unless this is overridden.
     */
    default List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return List.of();
    }

    default List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    default <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities((Entity) null, box, e -> true)) {
            T t = test.tryCast(e);
            if (t != null && predicate.test(t)) out.add(t);
        }
        return out;
    }

    default <T extends Entity> void getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate, List<? super T> output) {
        output.addAll(getEntities(test, box, predicate));
    }

    /** Entities of exactly this type. */
    @SuppressWarnings("unchecked")
    default <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities((Entity) null, box, e -> e.getType() == type))
            if (predicate.test((T) e)) out.add((T) e);
        return out;
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return getEntities(EntityTypeTest.forClass(type), box, predicate);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    default List<? extends Player> players() {
        return List.of();
    }

    default Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> predicate) {
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player p : players()) {
            if (predicate != null && !predicate.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * creativeTargetable is ignored and no filter is passed, so spectators and creative players
     * count, unlike Minecraft, which always leaves out spectators and leaves out creative players
     * when the flag is set.
     */
    default Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeTargetable) {
        return getNearestPlayer(x, y, z, maxDistance, (Predicate<Entity>) null);
    }

    default Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    default Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    default boolean isUnobstructed(Entity entity) {
        return true;
    }

    /** Entity collision is physics, which does nothing here. */
    default List<VoxelShape> getEntityCollisions(Entity entity, AABB box) {
        return List.of();
    }

    /**
     * Each cell counts as a full cube when its block blocksMotion, while Minecraft tests the
     * blocks' collision shapes, the world border and entity collisions.
     */
    default boolean noCollision(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return false;
        return true;
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }
}
