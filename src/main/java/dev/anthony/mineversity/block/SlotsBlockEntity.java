/*
 * Gives block entities a fixed-size inventory behind the Container interface. Every slot access
 * goes through the items list, whose size is set at construction. Out-of-range slots read as
 * empty, and writes to them are ignored. Changes call setChanged so they are saved; the list is
 * stored and loaded under "Items", and preRemoveSideEffects drops all stacks into the world before
 * the block goes.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A block entity that holds a fixed row of item slots, saved with it and dropped when it is removed. */
abstract class SlotsBlockEntity extends BlockEntity implements Container {
    /**
     * NonNullList never holds null, so an empty slot holds ItemStack.EMPTY.
     */
    protected final NonNullList<ItemStack> items;

    protected SlotsBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // This returns the stored stack itself rather than a copy, so a caller that mutates it
        // changes the slot.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        // split is capped at the stack size: removing 10 from a stack of 4 returns all 4 and
        // leaves the slot empty.
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack out = stack.split(amount);
        // split shrinks the stored stack in place, and once that stack reaches zero the slot is
        // reset to EMPTY.
        if (stack.isEmpty()) items.set(slot, ItemStack.EMPTY);
        setChanged();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack out = getItem(slot);
        // Unlike removeItem, this does not call setChanged.
        if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.EMPTY);
        return out;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) return;
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the player must be within 8 blocks of the block's centre;
        // the entity must also still be the one at this position.
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        setChanged();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Without a level there is nowhere to drop the items, so the stacks are left in place.
        if (level == null) return;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) Block.popResource(level, pos, items.get(i));
            // Each slot is cleared after it is dropped, so the same items cannot be dropped twice.
            items.set(i, ItemStack.EMPTY);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // OPTIONAL_CODEC accepts empty stacks, so every slot keeps its position in the saved list.
        out.store("Items", ItemStack.OPTIONAL_CODEC.listOf(), items);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        in.read("Items", ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(list -> {
            // If the saved list is shorter than the container, the remaining slots become EMPTY,
            // and extra saved entries are ignored. If "Items" is absent, the current contents stay
            // as they are.
            for (int i = 0; i < items.size(); i++) items.set(i, i < list.size() ? list.get(i) : ItemStack.EMPTY);
        });
    }
}
