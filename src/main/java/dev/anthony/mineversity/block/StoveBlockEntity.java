/*
 * Keeps up to four foods and a tick counter for each of them, advancing the counters only while
 * the block state's LIT is true. When a counter reaches COOK_TIME, the slot's food is replaced by
 * its smelting result. place and takeLast are called by StoveBlock. Every change to the slots goes
 * through sync, which marks the entity for saving and sends a block update; getUpdateTag and
 * getUpdatePacket carry the slot contents to clients. The counters are saved next to the items
 * under the keys Cook0 to Cook3.
 */
package dev.anthony.mineversity.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The stove's cook top: four foods, each cooking into its smelting result while the stove is
 * lit. The foods are synced to clients, which draw them on top.
 */
public final class StoveBlockEntity extends SlotsBlockEntity {
    /** Ticks a food takes to cook: 30 seconds. */
    private static final int COOK_TIME = 600;
    /**
     * A cached check for smelting recipes, so the repeated per-tick lookups on the same food can
     * reuse the last match.
     */
    private static final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> RECIPES =
            RecipeManager.createCheck(RecipeType.SMELTING);

    /**
     * Indexed like the item slots: progress[i] counts lit ticks for items[i] and goes back to 0
     * whenever that slot's contents change.
     */
    private final int[] progress = new int[4];

    public StoveBlockEntity(BlockPos pos, BlockState state) {
        // The slot count of 4 has to match the length of progress, because both are walked with
        // the same index.
        super(ModBlocks.STOVE_ENTITY, pos, state, 4);
    }

    /** Puts one of the stack on a free slot; false when the top is full. */
    public boolean place(ItemStack stack) {
        // Fills the lowest empty slot. stack.split(1) takes one item off the caller's stack, so
        // the player's held stack shrinks by one.
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.split(1));
                progress[slot] = 0;
                sync();
                return true;
            }
        }
        return false;
    }

    /** Hands back the last filled slot's food. */
    public ItemStack takeLast() {
        // Scans from the highest index down. With slots 0 and 2 filled, slot 2 is emptied and
        // returned. With all slots empty it returns EMPTY, and StoveBlock treats that as a burner
        // toggle.
        for (int slot = items.size() - 1; slot >= 0; slot--) {
            if (!items.get(slot).isEmpty()) {
                ItemStack out = items.get(slot);
                items.set(slot, ItemStack.EMPTY);
                progress[slot] = 0;
                sync();
                return out;
            }
        }
        return ItemStack.EMPTY;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, StoveBlockEntity stove) {
        // An unlit stove returns before any counting, so progress is kept, not reset, until it is
        // lit again.
        if (!(level instanceof ServerLevel server) || !state.getValue(PowerBlocks.LIT)) return;
        boolean changed = false;
        for (int slot = 0; slot < stove.items.size(); slot++) {
            ItemStack food = stove.items.get(slot);
            if (food.isEmpty()) continue;
            Optional<RecipeHolder<SmeltingRecipe>> recipe = RECIPES.getRecipeFor(new SingleRecipeInput(food), server);
            // Food with no smelting result stays as it is.
            if (recipe.isEmpty() || ++stove.progress[slot] < COOK_TIME) continue;
            // The pre-increment only runs when a recipe exists. A counter at 599 becomes 600,
            // which fails the < COOK_TIME test, so the food cooks on its 600th lit tick. The
            // result replaces the food and will cook again if it has its own smelting recipe.
            stove.items.set(slot, recipe.get().value().assemble(new SingleRecipeInput(food)).copy());
            stove.progress[slot] = 0;
            changed = true;
        }
        // At most one update per tick, however many slots finished; counter steps alone send
        // nothing to clients.
        if (changed) stove.sync();
    }

    /**
     * setChanged flags the entity for saving, and sendBlockUpdated makes the server send
     * getUpdatePacket to clients tracking this block.
     */
    private void sync() {
        setChanged();
        if (level instanceof ServerLevel server) {
            server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly runs saveAdditional, so the client tag holds the items and the Cook
        // counters.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create builds the packet from this entity's getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Writes one int per slot, under the keys Cook0 to Cook3.
        for (int slot = 0; slot < progress.length; slot++) out.putInt("Cook" + slot, progress[slot]);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing key reads as 0, so a slot without saved progress starts cooking from scratch.
        for (int slot = 0; slot < progress.length; slot++) progress[slot] = in.getIntOr("Cook" + slot, 0);
    }
}
