// Stand-in for Minecraft's EnchantmentMenu: item and lapis slots, three offers (cost, clue) from the player's seed; a button enchants.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantmentMenu extends AbstractContainerMenu {
    // javac's EnchantmentMenu$1 (the slots' container), $2 (the item slot) and $3 (the lapis slot), as in the game.
    private final Container enchantSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() { slotsChanged(this); }
    };
    private final ContainerLevelAccess access;
    private RandomSource random = RandomSource.create();
    private DataSlot enchantmentSeed = DataSlot.standalone();
    public final int[] costs = new int[3];
    public final int[] enchantClue = {-1, -1, -1};
    public final int[] levelClue = {-1, -1, -1};

    public EnchantmentMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(null, containerId);
        this.access = access;
        addSlot(new Slot(enchantSlots, 0, 15, 47) {
            @Override
            public int getMaxStackSize() { return 1; }
        });
        addSlot(new Slot(enchantSlots, 1, 35, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) { return stack.is(Items.LAPIS_LAZULI); }
        });
        addStandardInventorySlots(inventory, 8, 84);
        for (int[] values : new int[][] {costs, enchantClue, levelClue}) {
            for (int i = 0; i < 3; i++) addDataSlot(DataSlot.shared(values, i));
        }
        addDataSlot(enchantmentSeed).set(inventory.player.getEnchantmentSeed());
    }

    public EnchantmentMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    /** An enchantable item gets three offers: costs from the seed (no bookshelves), each with its first enchantment as clue. */
    @Override
    public void slotsChanged(Container container) {
        ItemStack item = enchantSlots.getItem(0);
        if (item.isEmpty() || !item.isEnchantable()) {
            for (int i = 0; i < 3; i++) {
                costs[i] = 0;
                enchantClue[i] = -1;
                levelClue[i] = -1;
            }
            return;
        }
        access.execute((level, pos) -> {
            Registry<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            random.setSeed(enchantmentSeed.get());
            // Costs here come from a random base of 1 to 8 drawn from the seed, not from nearby
            // bookshelves as in the game, where the top offer can reach 30; base 8 gives costs 2,
            // 6 and 8, and base 1 gives 1, 1 and 1.
            int base = random.nextInt(8) + 1;
            costs[0] = Math.max(base / 3, 1);
            costs[1] = base * 2 / 3 + 1;
            costs[2] = base;
            for (int i = 0; i < 3; i++) {
                enchantClue[i] = -1;
                levelClue[i] = -1;
                List<EnchantmentInstance> list = getEnchantmentList(level.registryAccess(), item, i, costs[i]);
                if (!list.isEmpty()) {
                    EnchantmentInstance offer = list.get(random.nextInt(list.size()));
                    enchantClue[i] = registry.asHolderIdMap().getId(offer.enchantment());
                    levelClue[i] = offer.level();
                }
            }
            broadcastChanges();
        });
    }

    /** Button id: with the cost in levels and id + 1 lapis (creative needs neither), the offer is put on the item. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= costs.length) return false;
        ItemStack item = enchantSlots.getItem(0);
        ItemStack lapis = enchantSlots.getItem(1);
        int need = id + 1;
        boolean creative = player.getAbilities().instabuild;
        if (!creative && (lapis.getCount() < need || player.experienceLevel < need || player.experienceLevel < costs[id])) return false;
        if (costs[id] <= 0 || item.isEmpty()) return false;
        access.execute((level, pos) -> {
            List<EnchantmentInstance> list = getEnchantmentList(level.registryAccess(), item, id, costs[id]);
            if (list.isEmpty()) return;
            player.onEnchantmentPerformed(item, need);
            ItemStack result = item.is(Items.BOOK) ? new ItemStack(Items.ENCHANTED_BOOK) : item;
            for (EnchantmentInstance offer : list) result.enchant(offer.enchantment(), offer.level());
            if (!creative) lapis.shrink(need);
            enchantSlots.setItem(0, result);
            enchantmentSeed.set(player.getEnchantmentSeed());
            slotsChanged(enchantSlots);
        });
        return true;
    }

    /** The offer of a slot: one enchantment that can go on the item, seeded by the slot, its level from the cost. */
    private List<EnchantmentInstance> getEnchantmentList(RegistryAccess registries, ItemStack item, int slot, int cost) {
        random.setSeed((long) enchantmentSeed.get() + slot);
        List<Holder<Enchantment>> fitting = new ArrayList<>();
        registries.lookupOrThrow(Registries.ENCHANTMENT).listElements()
                .filter(holder -> holder.value().canEnchant(item)).forEach(fitting::add);
        if (fitting.isEmpty()) return List.of();
        Holder<Enchantment> enchantment = fitting.get(random.nextInt(fitting.size()));
        // Each offer holds exactly one enchantment at level cost / 10 + 1, kept between 1 and the
        // enchantment's maximum, so any cost up to 8 gives level 1; the game can put several
        // enchantments on one offer.
        int level = Math.max(1, Math.min(enchantment.value().getMaxLevel(), cost / 10 + 1));
        return List.of(new EnchantmentInstance(enchantment, level));
    }

    /**
     * Always true here, unlike the game, which closes the menu once the player is out of reach of
     * the enchanting table or the table is gone.
     */
    @Override
    public boolean stillValid(Player player) { return true; }

    /** The item slots go into the inventory; from the inventory lapis goes to the lapis slot, anything else to the item slot. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        boolean done = index < 2 ? moveItemStackTo(stack, 2, slots.size(), true)
                : stack.is(Items.LAPIS_LAZULI) ? moveItemStackTo(stack, 1, 2, false)
                : moveItemStackTo(stack, 0, 1, false);
        if (!done) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, enchantSlots));
    }
}
