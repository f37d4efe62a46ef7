/*
 * Adjusts the FogData that vanilla's setupFog returns, changing it in place after vanilla has
 * filled it in. A camera inside blood gets a fixed 24-block red fog. Otherwise a camera underwater
 * in a lake biome gets fog whose distance and colour depend on how much water lies above. All
 * other cases keep vanilla fog.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.fluid.ModFluids;
import dev.anthony.mineversity.world.Lake;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Close red fog inside blood, and murky lake water fog that thickens with depth. */
@Mixin(FogRenderer.class)
public class LakeFogMixin {
    @Inject(method = "setupFog", at = @At("RETURN"))
    private void mineversity$lakeMurk(Camera camera,
                                      int targetChunksDist,
                                      DeltaTracker deltaTracker,
                                      float partialTick,
                                      ClientLevel level,
                                      CallbackInfoReturnable<FogData> callback) {
        if (level == null || camera == null) return;
        // Blood is tested at the camera's own position and before the water branch, so it takes
        // precedence.
        if (ModFluids.isBlood(level.getFluidState(BlockPos.containing(camera.position())))) {
            FogData fog = callback.getReturnValue();
            if (fog == null) return;
            fog.environmentalStart = 0.0f;
            fog.environmentalEnd = 24.0f;
            fog.renderDistanceStart = 0.0f;
            fog.renderDistanceEnd = 24.0f;
            fog.skyEnd = 24.0f;
            fog.cloudEnd = 24.0f;
            // Only red, green and blue change; the existing alpha is kept.
            if (fog.color != null) fog.color.set(0.41568628f, 0.039215688f, 0.078431375f, fog.color.w());
            return;
        }
        if (camera.getFluidInCamera() != FogType.WATER) return;
        BlockPos pos = camera.blockPosition();
        if (!level.getBiome(pos).is(Lake.KEY)) return;
        FogData fog = callback.getReturnValue();
        if (fog == null) return;

        // Count water blocks above the camera, up to 16.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Starts at 16 so a column that is water all 16 blocks up keeps the maximum depth.
        float depth = 16.0f;
        for (int i = 1; i <= 16; i++) {
            if (!level.getFluidState(cursor.set(pos.getX(), pos.getY() + i, pos.getZ()))
                    .is(FluidTags.WATER)) {
                // The first non-water block at height i means i - 1 water blocks above; air
                // directly overhead gives depth 0.
                depth = i - 1.0f;
                break;
            }
        }
        // Depth saturates at 8 blocks; depth 4 gives t 0.5, far = lerp(0.5, 18, 3) = 10.5 and a
        // fog start of 2.1.
        float t = Mth.clamp(depth / 8.0f, 0.0f, 1.0f);
        float far = Mth.lerp(t, 18.0f, 3.0f);
        fog.environmentalStart = far * 0.2f;
        fog.environmentalEnd = far;
        fog.renderDistanceStart = far * 0.2f;
        fog.renderDistanceEnd = far;
        fog.skyEnd = far;
        fog.cloudEnd = far;
        if (fog.color != null) {
            // Colour moves from a teal tint toward near black as t goes to 1; at t 0.5 the red
            // component is 0.135.
            fog.color.set(Mth.lerp(t, 0.24f, 0.03f),
                    Mth.lerp(t, 0.62f, 0.09f),
                    Mth.lerp(t, 0.54f, 0.08f),
                    fog.color.w());
        }
    }
}
