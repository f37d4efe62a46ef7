/*
 * Turns some naturally placed red mushrooms into shrinkshrooms during world generation. After the
 * simple-block feature reports a placement, the hook checks three things: the block is a red
 * mushroom, it sits in a forest or dark forest, and it stands on dirt, grass, podzol or mycelium.
 * If all hold, it swaps the block with a one-in-three chance.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.SimpleBlockFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SimpleBlockFeature.class)
public abstract class RedMushroomFeatureMixin
{
    private static final Identifier FOREST = Identifier.fromNamespaceAndPath("minecraft", "forest");
    private static final Identifier DARK_FOREST = Identifier.fromNamespaceAndPath("minecraft", "dark_forest");

    @Inject(method = "place", at = @At("RETURN"))
    private void mineversity$shrinkshroom(WorldGenLevel level, ChunkGenerator generator, RandomSource random,
                                          BlockPos pos, CallbackInfoReturnable<Boolean> cir)
    {
        // Only successful placements are considered; a false or null result returns.
        if (!Boolean.TRUE.equals(cir.getReturnValue())) return;
        // This feature places many block types, so the state at pos is read back to confirm it is
        // a red mushroom.
        if (!level.getBlockState(pos).is(Blocks.RED_MUSHROOM)) return;
        if (!forestPatch(level, pos) || !mushroomGround(level.getBlockState(pos.below()))) return;
        // nextInt(3) gives 0, 1 or 2, so one in three qualifying mushrooms is replaced.
        if (random.nextInt(3) != 0) return;
        // Only the client update flag is used, so no neighbor updates are triggered during
        // generation.
        level.setBlock(pos, ModBlocks.SHRINKSHROOM.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    private static boolean forestPatch(WorldGenLevel level, BlockPos pos)
    {
        // A biome without a key maps to false through orElse, so it is never treated as forest.
        return level.getBiome(pos).unwrapKey()
            .map(key -> {
                Identifier id = key.identifier();
                return FOREST.equals(id) || DARK_FOREST.equals(id);
            })
            .orElse(false);
    }

    private static boolean mushroomGround(BlockState state)
    {
        return state.is(Blocks.DIRT)
            || state.is(Blocks.GRASS_BLOCK)
            || state.is(Blocks.PODZOL)
            || state.is(Blocks.MYCELIUM);
    }
}
