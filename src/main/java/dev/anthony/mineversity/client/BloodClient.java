/*
 * Registers how the blood fluid is drawn on the client, using the mod's still and flowing textures
 * with a fixed tint for both the source and flowing fluid. It also marks the blood liquid block as
 * transparent for fluid rendering. init must run before the fluid is drawn.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.BloodLiquidBlock;
import dev.anthony.mineversity.fluid.ModFluids;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;

public final class BloodClient {
    private BloodClient() {
    }

    public static void init() {
        Identifier still = Mineversity.id("block/blood_water_still");
        Identifier flow = Mineversity.id("block/blood_water_flow");
        // The tint ignores the block state, so every blood block gets the same color.
        BlockTintSource tint = state -> 0xBFC8202E;
        // The still texture is passed twice, in the first and third positions, and flow only once.
        FluidModel.Unbaked model = new FluidModel.Unbaked(
                new Material(still),
                new Material(flow),
                new Material(still),
                tint);
        FluidRenderingRegistry.register(ModFluids.BLOOD, ModFluids.FLOWING_BLOOD, model);
        FluidRenderingRegistry.setBlockTransparency(BloodLiquidBlock.BLOCK, true);
    }
}
