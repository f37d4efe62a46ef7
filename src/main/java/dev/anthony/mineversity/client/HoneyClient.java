package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.HoneyLiquidBlock;
import dev.anthony.mineversity.fluid.ModFluids;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;

/**
 * Client rendering for the honey liquid: registers its still and flowing textures, untinted, with the
 * {@link FluidRenderingRegistry}, and marks the honey block as transparent.
 */
public final class HoneyClient {
    private HoneyClient() {
    }

    public static void init() {
        final Identifier still = Mineversity.id("block/honey_still");
        final Identifier flow = Mineversity.id("block/honey_flow");
        // Untinted: -1 is opaque white (ARGB).
        final BlockTintSource tint = state -> -1;
        // The still texture fills the third material slot as well as the first.
        final FluidModel.Unbaked model = new FluidModel.Unbaked(
            new Material(still), new Material(flow), new Material(still), tint);
        // Still and flowing honey share the same model.
        FluidRenderingRegistry.register(ModFluids.HONEY, ModFluids.FLOWING_HONEY, model);
        // Transparency is set on the honey block itself, apart from the fluid model.
        FluidRenderingRegistry.setBlockTransparency(HoneyLiquidBlock.BLOCK, true);
    }
}
