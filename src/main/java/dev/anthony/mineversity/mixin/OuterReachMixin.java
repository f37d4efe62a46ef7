/*
 * Stops the Outer Reach structure from generating in the Space level near the world origin. Before
 * the chunk generator tries a structure in a chunk, this hook checks the level and the structure.
 * Any other level or structure returns without touching the callback, so vanilla placement goes
 * ahead.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.station.StationWorld;
import dev.anthony.mineversity.world.Space;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Outer Reach in space stays past 96 blocks from the world origin. */
@Mixin(ChunkGenerator.class)
public abstract class OuterReachMixin
{
    /**
     * Runs at the head of the generator's structure attempt and can cancel it. Setting the return
     * value to false reports that nothing was placed.
     */
    @Inject(method = "tryGenerateStructure", at = @At("HEAD"), cancellable = true)
    private void mineversity$innerReach(StructureSet.StructureSelectionEntry entry, StructureManager manager,
                                        RegistryAccess access, RandomState random,
                                        StructureTemplateManager templates, long seed, ChunkAccess chunk,
                                        ChunkPos pos, ResourceKey<Level> level, Climate.Sampler sampler,
                                        CallbackInfoReturnable<Boolean> cir)
    {
        // Only the Outer Reach entry in the Space level is filtered. Everything else falls through
        // to normal generation.
        if (level != Space.LEVEL || !entry.structure().is(StationWorld.OUTER_REACH)) return;
        // This is the horizontal distance from the chunk's middle block to x=0, z=0. For example,
        // chunk (4, 4) is centered at (72, 72), about 101.8 blocks out, so it may generate. Chunk
        // (3, 3) is centered at (56, 56), about 79.2 blocks out, so it is refused.
        double distance = Math.hypot(pos.getMiddleBlockX() - 0, pos.getMiddleBlockZ() - 0);
        if (distance < 96) cir.setReturnValue(false);
    }
}
