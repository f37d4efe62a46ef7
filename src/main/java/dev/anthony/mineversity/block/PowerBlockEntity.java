package dev.anthony.mineversity.block;

import dev.anthony.mineversity.power.PowerGrid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A power machine's state — its fuel slot, stored energy, burn time and screen state — synced to clients. */
public final class PowerBlockEntity extends BlockEntity implements WorldlyContainer, ContainerData {
    /**
     * Indexed by the show field; -1 there means no show.
     */
    public static final String[] SHOWS = {"Lake Watch", "Outpost News", "Gearworks", "Wanted", "Night Market", "Static Storm"};
    /** The only slot: fuel items, or a lava bucket that is handed back as an empty bucket. */
    private static final int[] FUEL = {0};
    private static final int[] NONE = new int[0];

    private ItemStack fuel = ItemStack.EMPTY;
    private int energy;
    /** Current burn: ticks of fuel left, and the full length of this burn. */
    private int burnLeft;
    private int burnTotal;

    private int fieldAcc;       // accumulator kept for the grid, clamped to 0..80
    private boolean screenOn;   // whether the screen is on (synced to clients)
    private int show = -1;      // which show is playing (index in SHOWS), -1 for none
    private int battery = -1;   // battery value, -1 when unset

    public PowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.POWER_ENTITY, pos, state);
    }

    /** The server tick the block registers: runs the power grid at this position. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PowerBlockEntity machine) {
        if (level instanceof ServerLevel server) {
            PowerGrid.tick(server, pos);
        }
    }

    public PowerMachineBlock.Kind kind() {
        // Falls back to SOLAR when the block at this position is not a PowerMachineBlock.
        return getBlockState().getBlock() instanceof PowerMachineBlock machine ? machine.kind() : PowerMachineBlock.Kind.SOLAR;
    }

    /** Only kinds with a capacity store energy and take fuel. */
    public boolean stores() {
        return kind().capacity > 0;
    }

    /** Capacity in tenths, the unit energy is kept in. */
    public int capacity() {
        // A kind capacity of 50 gives 500 tenths.
        return kind().capacity * 10;
    }

    public int energy() {
        return energy;
    }

    public int fieldAcc() {
        return fieldAcc;
    }

    public void setFieldAcc(int acc) {
        // Values outside 0..80 are clamped: -5 becomes 0, 100 becomes 80.
        this.fieldAcc = Math.max(0, Math.min(80, acc));
    }

    public boolean screenOn() {
        return screenOn;
    }

    public int show() {
        return show;
    }

    public int battery() {
        return battery;
    }

    public void addEnergy(int tenths) {
        // Negative amounts drain; the result is clamped to 0..capacity, so overflowing charge is
        // lost.
        energy = Math.max(0, Math.min(capacity(), energy + tenths));
    }

    /** Burns the loaded fuel for one tick, storing up to 10 tenths; returns 10 while burning, 0 when there is nothing to burn. */
    public int burn(ServerLevel level) {
        if (!stores()) return 0;
        // A new burn starts only after the previous one is used up, consuming one item.
        if (burnLeft <= 0) {
            int ticks = FurnaceFuel.burnTicks(level, this, fuel);
            if (ticks <= 0) return 0;
            if (fuel.is(Items.LAVA_BUCKET)) {
                fuel = new ItemStack(Items.BUCKET); // hand the empty bucket back, furnace-style
            } else {
                fuel.shrink(1);
                // A stack emptied by shrink is swapped for ItemStack.EMPTY, so later checks
                // compare against one empty value.
                if (fuel.isEmpty()) fuel = ItemStack.EMPTY;
            }
            burnLeft = ticks;
            burnTotal = ticks;
            setChanged();
        }
        burnLeft--;
        // Stores up to 10 tenths, less near capacity, but still returns 10 while burning even when
        // nothing fits.
        int charged = Math.min(10, Math.max(0, capacity() - energy));
        energy += charged;
        // Saved only when a burn starts or ends, not on every tick of it.
        if (burnLeft == 0) {
            setChanged();
        }
        return 10;
    }

    /** Updates the screen state and syncs it to clients when it changed. */
    public void present(boolean on, int showIndex, int batteryPct) {
        // Unchanged values return early, so repeated calls send no update packets.
        if (this.screenOn == on && this.show == showIndex && this.battery == batteryPct) { return; }
        this.screenOn = on;
        this.show = showIndex;
        this.battery = batteryPct;
        sync();
    }

    /** Marks the entity for saving without syncing it to clients. */
    public void remember() {
        setChanged();
    }

    private void sync() {
        setChanged();
        if (level instanceof ServerLevel server) {
            BlockState state = getBlockState();
            // Old and new state are the same; this only pushes the block entity data to clients.
            server.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops the slot contents on removal and clears it so they cannot drop twice.
        if (level != null && !fuel.isEmpty()) {
            Block.popResource(level, pos, fuel);
            fuel = ItemStack.EMPTY;
        }
    }

    // --- ContainerData: synced to the client screen ---
    @Override
    public int get(int id) {
        return switch (id) {
            case 0 -> energy / 10;
            case 1 -> kind().capacity;
            // Capped because container data travels to the client as a short (max 32767).
            case 2 -> Math.min(burnLeft, 32000);
            case 3 -> Math.min(burnTotal, 32000);
            default -> 0;
        };
    }

    @Override
    public void set(int id, int value) {
    }

    @Override
    public int getCount() {
        // Must match the ids handled in get, 0 through 3.
        return 4;
    }

    // --- automation: fuel goes in through every face but the top; kinds without capacity take none ---
    @Override
    public int[] getSlotsForFace(Direction side) {
        return stores() && side != Direction.UP ? FUEL : NONE;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction dir) {
        return canPlaceItem(slot, stack) && dir != Direction.UP;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) {
        // Only items without a fuel component can be pulled out, such as the empty bucket left by
        // lava.
        return stores() && !stack.has(DataComponents.COOKING_FUEL);
    }

    // --- container ---
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only slot 0, only kinds that store energy, only items carrying a fuel component.
        return slot == 0 && stores() && stack.has(DataComponents.COOKING_FUEL);
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return fuel.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? fuel : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot == 0 && !fuel.isEmpty() && amount > 0) {
            ItemStack out = fuel.split(amount);
            if (fuel.isEmpty()) fuel = ItemStack.EMPTY;
            setChanged();
            return out;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) return ItemStack.EMPTY;
        // Unlike removeItem, this does not mark the entity changed.
        ItemStack out = fuel;
        fuel = ItemStack.EMPTY;
        return out;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            // The stack is stored as given, with no fuel check.
            fuel = stack;
            setChanged();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The block entity must still be at its position and the player within eight blocks (64
        // squared) of its centre.
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        fuel = ItemStack.EMPTY;
        setChanged();
    }

    // --- networking & persistence ---
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends every saved field to the client, including the fuel stack and screen state.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store("Fuel", ItemStack.OPTIONAL_CODEC, fuel);
        out.putInt("Energy", energy);
        out.putInt("Burn", burnLeft);
        out.putInt("BurnTotal", burnTotal);
        out.putInt("Field", fieldAcc);
        out.putBoolean("Screen", screenOn);
        out.putInt("Show", show);
        out.putInt("Battery", battery);
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        fuel = in.read("Fuel", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        energy = in.getIntOr("Energy", 0);
        burnLeft = in.getIntOr("Burn", 0);
        burnTotal = in.getIntOr("BurnTotal", 0);
        fieldAcc = in.getIntOr("Field", 0);
        screenOn = in.getBooleanOr("Screen", false);
        // Defaults match the field initializers: -1 for no show and unset battery.
        show = in.getIntOr("Show", -1);
        battery = in.getIntOr("Battery", -1);
    }
}
