// Stand-in for Minecraft's FluidModel: its unbaked form keeps the fluid's sprites and tint.
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.resources.model.sprite.Material;

public class FluidModel {
    public record Unbaked(Material still, Material flowing, Material overlay, BlockTintSource tint) {
    }
}
