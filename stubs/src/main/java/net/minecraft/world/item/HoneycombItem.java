// Stand-in for Minecraft's HoneycombItem: used on a waxable block, turns it into its waxed form.
package net.minecraft.world.item;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class HoneycombItem extends Item {
    public HoneycombItem(Properties properties) {
        super(properties);
    }

    /** The vanilla copper blocks and their waxed forms. */
    private static Map<Block, Block> waxables() {
        Blocks.Copper plain = Blocks.COPPER_BLOCK, waxed = plain.waxed();
        // Only the four full copper blocks are mapped here. In Minecraft, the waxables also cover
        // copper stairs, slabs, doors, trapdoors, grates, bulbs and other copper blocks.
        return Map.of(plain.unaffected(), waxed.unaffected(), plain.exposed(), waxed.exposed(),
                plain.weathered(), waxed.weathered(), plain.oxidized(), waxed.oxidized());
    }

    public static Optional<BlockState> getWaxed(BlockState state) {
        return Optional.ofNullable(waxables().get(state.getBlock())).map(block -> block.withPropertiesOf(state));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Optional<BlockState> waxed = getWaxed(level.getBlockState(pos));
        if (waxed.isEmpty()) return InteractionResult.PASS;
        level.setBlock(pos, waxed.get(), Block.UPDATE_ALL_IMMEDIATE);
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
