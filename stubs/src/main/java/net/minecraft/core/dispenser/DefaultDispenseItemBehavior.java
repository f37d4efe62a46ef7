// Stand-in for Minecraft's DefaultDispenseItemBehavior: by default a dispenser drops one item in front of it.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;

public class DefaultDispenseItemBehavior {
    public final ItemStack dispense(BlockSource source, ItemStack stack) {
        return execute(source, stack);
    }

    protected ItemStack execute(BlockSource source, ItemStack stack) {
        spawnItem(source, stack.split(1));
        return stack;
    }

    /** Uses one item; the remainder goes back when the stack is used up, else it is dropped. */
    protected ItemStack consumeWithRemainder(BlockSource source, ItemStack stack, ItemStack remainder) {
        stack.shrink(1);
        if (stack.isEmpty()) return remainder;
        spawnItem(source, remainder);
        return stack;
    }

    private static void spawnItem(BlockSource source, ItemStack stack) {
        Direction facing = source.state().getValue(DispenserBlock.FACING);
        BlockPos front = source.pos().relative(facing);
        source.level().addFreshEntity(new ItemEntity(source.level(), front.getX() + 0.5, front.getY() + 0.5, front.getZ() + 0.5, stack));
    }
}
