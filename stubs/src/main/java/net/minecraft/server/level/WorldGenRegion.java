// Stand-in for Minecraft's WorldGenRegion: the part of a server level that world generation writes into; reads and writes go to the level.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    @Override public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return level.getServer(); }
    @Override public long getSeed() { return level.getSeed(); }
    @Override public RegistryAccess registryAccess() { return level.registryAccess(); }
    @Override public RandomSource getRandom() { return level.getRandom(); }
    @Override public int getHeight() { return level.getHeight(); }
    @Override public int getMinY() { return level.getMinY(); }
    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }
    @Override public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) { return level.getChunk(x, z, status, load); }

    /**
     * This stub writes straight into the live level, unlike Minecraft, whose WorldGenRegion writes
     * into the chunks being generated and refuses positions outside its write zone by returning
     * false.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return level.setBlock(pos, state, flags, recursionLeft);
    }

    /** The whole in-memory level may be written. */
    public boolean isWithinWriteZone(BlockPos pos) { return true; }
}
