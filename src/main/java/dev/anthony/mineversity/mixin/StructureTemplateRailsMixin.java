package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.StructureRails;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * after a template is placed, hands the placed area, clipped to the settings'
 * bounding box, to StructureRails.finish.
 */
@Mixin(StructureTemplate.class)
public abstract class StructureTemplateRailsMixin {
	@Shadow public abstract BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos);

	// runs only when the placement succeeded
	@Inject(method = "placeInWorld", at = @At("RETURN"))
	private void mineversity$rails(ServerLevelAccessor level, BlockPos at, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags, CallbackInfoReturnable<Boolean> stamped) {
		// Boolean.TRUE.equals also treats a null return value as a failed placement.
		if (!Boolean.TRUE.equals(stamped.getReturnValue())) return;

		// the placed area follows the settings' rotation, mirror and pivot from the placement position
		BoundingBox placed = this.getBoundingBox(settings, at);
		BoundingBox area = settings.getBoundingBox();

		// With no settings bounding box, the whole placed area is passed on unclipped.
		if (area != null) {
			int x0 = Math.max(placed.minX(), area.minX()), y0 = Math.max(placed.minY(), area.minY()), z0 = Math.max(placed.minZ(), area.minZ());
			int x1 = Math.min(placed.maxX(), area.maxX()), y1 = Math.min(placed.maxY(), area.maxY()), z1 = Math.min(placed.maxZ(), area.maxZ());

			// The two boxes do not overlap, so there is nothing to hand on.
			if (x0 > x1 || y0 > y1 || z0 > z1) return;
			placed = new BoundingBox(x0, y0, z0, x1, y1, z1);
		}

		StructureRails.finish(level, placed);
	}
}
