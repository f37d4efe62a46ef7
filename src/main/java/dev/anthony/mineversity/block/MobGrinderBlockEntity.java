/*
 * Every 20 game ticks the server ticker deals 4 generic damage to each living monster in the space
 * above the block, then moves item entities lying in that same space into the four slots inherited
 * from SlotsBlockEntity. Items that fit leave the world; a remainder stays on its ground entity.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The grinder's four output slots. Once a second it hurts the monsters standing in the 3x2x3
 * space above it and gathers the items lying there into its slots.
 */
public final class MobGrinderBlockEntity extends SlotsBlockEntity {
    private static final float DAMAGE = 4.0F;

    public MobGrinderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.GRINDER_ENTITY, pos, state, 4);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MobGrinderBlockEntity grinder) {
        // Runs only when game time is a multiple of 20, e.g. at times 40 and 60 but not 41.
        if (!(level instanceof ServerLevel server) || server.getGameTime() % 20L != 0L) return;
        // Starts from the block above, widens by 1 in x and z to a 3-wide square, and stretches
        // one block upward, giving 3x2x3 blocks over the grinder.
        AABB above = new AABB(pos.above()).inflate(1.0, 0.0, 1.0).expandTowards(0.0, 1.0, 0.0);
        for (Monster monster : server.getEntitiesOfClass(Monster.class, above, Monster::isAlive)) {
            monster.hurtServer(server, server.damageSources().generic(), DAMAGE);
        }
        for (ItemEntity drop : server.getEntitiesOfClass(ItemEntity.class, above)) {
            // A copy is passed because insert may store the given stack object in a slot, which
            // must not be shared with the entity.
            ItemStack rest = grinder.insert(drop.getItem().copy());
            // An empty remainder means everything fit, so the entity goes; otherwise it keeps only
            // the rest, e.g. 20 arrows with room for 12 leave 8 on the ground.
            if (rest.isEmpty()) drop.discard();
            else drop.setItem(rest);
        }
    }

    /** Merges the stack into the slots and returns what did not fit. */
    private ItemStack insert(ItemStack stack) {
        // Fills the lowest slots first and stops as soon as the stack is used up.
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (held.isEmpty()) {
                // The stack object itself goes into the empty slot.
                items.set(slot, stack);
                stack = ItemStack.EMPTY;
            } else if (ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                // e.g. 60 held of a maximum of 64 and 10 incoming moves 4, leaving 6 to try in
                // later slots.
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        // Marked changed even when nothing was moved.
        setChanged();
        return stack;
    }
}
