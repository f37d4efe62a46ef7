/*
 * Runs after a jigsaw pool element has placed its template and reads that element's data markers
 * for the same position and rotation. The whole marker list goes to FrontierMarkers.record, even
 * when it is null. The loop then handles markers inside the clip box or within 2 blocks of it.
 * Those whose metadata holds "mineversity:" are passed to FrontierTrain.fixVault, and only markers
 * inside the clip box are then overwritten with air.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.frontier.FrontierMarkers;
import dev.anthony.mineversity.frontier.FrontierTrain;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reads the data markers of a placed structure piece, records them, and turns
 * every {@code mineversity:} marker into its vault fix before removing the
 * marker block from the world.
 */
@Mixin(SinglePoolElement.class)
public abstract class FrontierMarkerMixin {
    /**
     * Injected at RETURN so the template's blocks, vaults included, are already in the level when
     * the markers are read; it runs whatever boolean place returns.
     */
    @Inject(method = "place", at = @At("RETURN"))
    private void mineversity$markers(StructureTemplateManager structureTemplateManager,
                                     WorldGenLevel level, StructureManager structureManager,
                                     ChunkGenerator chunkGenerator, BlockPos position,
                                     BlockPos relativePosition, Rotation rotation, BoundingBox clip,
                                     RandomSource random, LiquidSettings liquidSettings,
                                     boolean keepJigsaws, CallbackInfoReturnable<Boolean> cir) {
        List<StructureTemplate.StructureBlockInfo> markers =
            ((SinglePoolElement) (Object) this).getDataMarkers(structureTemplateManager,
                position, rotation, true);
        FrontierMarkers.record(markers, rotation);
        // record has already been given the list, so this null guard only protects the loop.
        if (markers == null) {
            return;
        }
        for (StructureTemplate.StructureBlockInfo marker : markers) {
            // fixVault reaches 2 blocks around the marker, so a marker that near the clip box may
            // fix a vault this call placed; only a marker inside it is this call's to remove.
            boolean inside = clip.isInside(marker.pos());
            // Example: with clip spanning x 0..15, a marker at x 17 lies in the box inflated by 2
            // (-2..17) and is fixed but not removed, while one at x 18 is skipped.
            if (!inside && !clip.inflatedBy(2).isInside(marker.pos())) {
                continue;
            }
            CompoundTag data = marker.nbt();
            if (data == null) {
                continue;
            }
            // The lowercase key is read first and the capitalized one is the fallback; if both are
            // missing, metadata stays empty and the contains check below skips the marker.
            String metadata = data.getStringOr("metadata", "");
            if (metadata.isEmpty()) {
                metadata = data.getStringOr("Metadata", "");
            }
            if (!metadata.contains("mineversity:")) {
                continue;
            }
            FrontierTrain.fixVault(level, marker.pos(), metadata);
            // Only markers inside clip are removed here, since blocks outside the clip box are not
            // this call's to change.
            if (inside) {
                level.setBlock(marker.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }
}
