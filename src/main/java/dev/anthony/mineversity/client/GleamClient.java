/*
 * Registers rendering for the still and flowing gleam fluids with one untinted fluid model built
 * from the still and flow textures, and marks the gleam block as transparent for fluid rendering.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.GleamLiquidBlock;
import dev.anthony.mineversity.fluid.ModFluids;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;

/** Client registration for the gleam fluid. */
public final class GleamClient {
    private GleamClient() {}

    public static void init() {
        Identifier still = Mineversity.id("block/gleam_still");
        Identifier flowing = Mineversity.id("block/gleam_flow");
        // -1 has all bits set, which is opaque white, so the textures are drawn without tinting.
        BlockTintSource tint = (state) -> -1;
        FluidModel.Unbaked model = new FluidModel.Unbaked(
                new Material(still), new Material(flowing), new Material(still), tint);
        FluidRenderingRegistry.register(ModFluids.GLEAM, ModFluids.FLOWING_GLEAM, model);
        FluidRenderingRegistry.setBlockTransparency(GleamLiquidBlock.BLOCK, true);
    }
}
