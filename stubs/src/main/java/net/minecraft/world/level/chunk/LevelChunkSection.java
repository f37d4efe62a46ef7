// Stand-in for Minecraft's LevelChunkSection: a 16x16x16 section of a chunk: block states and 4x4x4 biomes.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunkSection {
    private PalettedContainer<BlockState> states;
    private PalettedContainer<Holder<Biome>> biomes;

    public LevelChunkSection(Holder<Biome> biome) {
        this.biomes = new PalettedContainer<>(4, biome);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : states.get(x, y, z);
    }

    public FluidState getFluidState(int x, int y, int z) {
        return getBlockState(x, y, z).getFluidState();
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) {
            if (state.isAir()) return state;
            states = new PalettedContainer<>(16, Blocks.AIR.defaultBlockState());
        }
        return states.getAndSet(x, y, z, state);
    }

    /** True while no block was ever set in the section. */
    public boolean hasOnlyAir() {
        // Minecraft counts the section's non-air blocks, but this stays false once any non-air
        // block was set, even after every block is air again.
        return states == null;
    }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        return states == null ? predicate.test(Blocks.AIR.defaultBlockState()) : states.maybeHas(predicate);
    }

    public PalettedContainer<Holder<Biome>> getBiomes() {
        return biomes;
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return biomes.get(x, y, z);
    }
}
