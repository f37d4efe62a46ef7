// Stand-in for Fabric's FluidRenderingRegistry: keeps fluid models and which blocks are transparent.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class FluidRenderingRegistry {
    private static final Map<Fluid, FluidModel.Unbaked> MODELS = new HashMap<>();
    private static final Map<Block, Boolean> TRANSPARENT = new HashMap<>();

    private FluidRenderingRegistry() {
    }

    public static void register(Fluid still, Fluid flowing, FluidModel.Unbaked model) {
        MODELS.put(still, model);
        MODELS.put(flowing, model);
    }

    public static FluidModel.Unbaked get(Fluid fluid) {
        return MODELS.get(fluid);
    }

    public static void setBlockTransparency(Block block, boolean transparent) {
        TRANSPARENT.put(block, transparent);
    }

    public static boolean isBlockTransparent(Block block) {
        return TRANSPARENT.getOrDefault(block, false);
    }
}
