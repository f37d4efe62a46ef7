// Stand-in for Minecraft's BaseContainerBlockEntity: a block entity with item slots.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    /**
     * Keeps no custom name or lock, unlike Minecraft's container block entity.
     */
    private final NonNullList<ItemStack> items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override public int getContainerSize() { return getItems().size(); }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : getItems()) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override public ItemStack getItem(int slot) { return getItems().get(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItems().get(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItems().get(slot);
        getItems().set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        getItems().set(slot, stack);
        setChanged();
    }

    /**
     * Always true here; Minecraft's check fails once the block entity is removed or the player is
     * too far away.
     */
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { getItems().clear(); }

    @Override
    protected void saveAdditional(ValueOutput output) {
        output.store("Items", ItemStack.OPTIONAL_CODEC.listOf(), new ArrayList<>(getItems()));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        input.read("Items", ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(list -> {
            for (int i = 0; i < getItems().size(); i++) getItems().set(i, i < list.size() ? list.get(i) : ItemStack.EMPTY);
        });
    }
}
