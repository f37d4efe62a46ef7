// Stand-in for Minecraft's HangingMossBlock: pale hanging moss.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class HangingMossBlock extends Block implements BonemealableBlock {
    public static final BooleanProperty TIP = BlockStateProperties.TIP;

    public HangingMossBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().trySetValue(TIP, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIP);
    }
}
