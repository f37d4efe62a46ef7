/*
 * Glass-like transparent block with no behaviour beyond TransparentBlock; all its settings come
 * from the properties passed in.
 */
package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class IcyGlassBlock extends TransparentBlock {
	public IcyGlassBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
