/*
 * An enchanting-table menu with a gear slot and a mana dust slot. On the server the constructor
 * rolls a level from 1 to 3 for each of the four aspects, and data slots sync those levels to the
 * client. A button whose id indexes ASPECTS spends that many dust to put the aspect enchantment on
 * the gear, or on a book. After a purchase only the used aspect re-rolls. The menu stays open
 * while the table block remains and the player is within 8 blocks, and closing it drops both
 * inputs at the player.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PurgatoryBlocks;
import dev.anthony.mineversity.enchant.TableOffers;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.FaithPoints;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;

public final class PureMagicMenu extends AbstractContainerMenu {
    public static final int BOOK = 0;
    public static final int DUST = 1;

    // Mineversity-own aspect enchantments offered and their resource-id paths.
    public static final String[] ASPECTS = {
            "void_aspect", "earth_aspect", "life_aspect", "demon_aspect"
    };

    /**
     * A two-slot container made fresh for each menu and held by nothing else, so removed hands
     * back its contents by dropping them.
     */
    private final Container inputs;
    private final BlockPos pos;
    /**
     * One synced level per aspect, indexed like ASPECTS; addDataSlots sends the server's values to
     * the client.
     */
    private final SimpleContainerData levels = new SimpleContainerData(ASPECTS.length);

    public PureMagicMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(ModMenus.PURE_MAGIC, containerId);
        this.inputs = new SimpleContainer(2);
        this.pos = pos;

        // The left slot takes whatever TableOffers.isGear accepts; clickMenuButton handles a book
        // in it apart from other gear.
        addSlot(new Slot(inputs, BOOK, 26, 36) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return TableOffers.isGear(stack);
            }
        });
        addSlot(new Slot(inputs, DUST, 134, 36) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.MANA_DUST);
            }
        });
        // Player inventory slots come after the two input slots, so menu index 2 onward is the
        // player's, which quickMoveStack relies on.
        addStandardInventorySlots(inventory, 8, 106);

        addDataSlots(levels);
        // Only the server rolls. The client starts every level at 1 and receives the rolled values
        // through the data slots.
        if (!inventory.player.level().isClientSide()) {
            roll(inventory.player.getRandom());
        } else {
            for (int i = 0; i < ASPECTS.length; i++) {
                levels.set(i, 1);
            }
        }
    }

    /**
     * Clamps the synced value into 1..3, e.g. a stored 0 reads as 1 and a stored 5 as 3, so the
     * shown level and the dust cost stay in that range.
     */
    public int level(int aspect) {
        int stored = levels.get(aspect);
        return stored < 1 ? 1 : Math.min(3, stored);
    }

    // Every aspect rolls a fresh level between 1 and 3, which is also its mana dust cost.
    private void roll(RandomSource random) {
        for (int i = 0; i < ASPECTS.length; i++) {
            // nextInt(3) yields 0, 1 or 2, so levels land on 1, 2 or 3.
            levels.set(i, 1 + random.nextInt(3));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        Level level = player.level();
        // The menu closes once the table block is broken or replaced.
        if (!level.getBlockState(pos).is(PurgatoryBlocks.PURE_MAGIC_TABLE)) {
            return false;
        }
        // 64.0 is 8 squared, measured from the player to the centre of the block.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids outside the aspect range and clicks on the client do nothing.
        if (id < 0 || id >= ASPECTS.length || !(player instanceof ServerPlayer server)) {
            return false;
        }
        ItemStack target = slots.get(BOOK).getItem();
        ItemStack dust = slots.get(DUST).getItem();
        // The shown level is also the dust cost, e.g. level 2 needs at least 2 mana dust in the
        // dust slot.
        int offer = level(id);
        if (!TableOffers.isGear(target)) {
            return false;
        }
        // Creative players skip the dust check and keep their dust.
        boolean creative = server.getAbilities().instabuild;
        if (!creative && (!dust.is(ModItems.MANA_DUST) || dust.getCount() < offer)) {
            return false;
        }
        // The aspect id comes from the ASPECTS entry through Mineversity.id. If the registry lacks
        // it, the click fails before any dust is taken.
        ResourceKey<Enchantment> aspect = ResourceKey.create(
                Registries.ENCHANTMENT, Mineversity.id(ASPECTS[id]));
        Holder<Enchantment> holder = server.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).get(aspect).orElse(null);
        if (holder == null) {
            return false;
        }
        // The applied level is the offer, capped at the enchantment's maximum and raised to at
        // least 1. For example, offer 3 on an enchantment with maximum 2 applies level 2, while
        // the dust below is still charged at 3.
        int applied = Math.max(1, Math.min(offer, holder.value().getMaxLevel()));
        if (!creative) {
            dust.shrink(offer);
            if (dust.isEmpty()) {
                slots.get(DUST).set(ItemStack.EMPTY);
            }
        }
        // A book stack loses one book. If that was the last book, the enchanted book takes the
        // slot; otherwise it goes to the player's inventory, or is dropped at the player if the
        // inventory is full.
        if (target.is(Items.BOOK)) {
            ItemStack enchanted = EnchantmentHelper.createBook(
                    new EnchantmentInstance(holder, applied));
            target.shrink(1);
            if (target.isEmpty()) {
                slots.get(BOOK).set(enchanted);
            } else if (!server.getInventory().add(enchanted)) {
                server.drop(enchanted, false, Prediction.SERVER_ONLY);
            }
        } else {
            // Other gear is enchanted in place, and setting the same stack back notifies the slot
            // of the change.
            target.enchant(holder, applied);
            slots.get(BOOK).set(target);
        }
        // Each successful enchant is reported to FaithPoints for this player.
        FaithPoints.onEnchant(server);
        // Only the used aspect re-rolls; the others keep their level.
        levels.set(id, 1 + server.getRandom().nextInt(3));
        // Sends the changed slots and the re-rolled level to the client.
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Items in the two input slots move into the player slots, searched from the end because
        // the last argument is true.
        if (index <= DUST) {
            if (!moveItemStackTo(stack, 2, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(ModItems.MANA_DUST)) {
            if (!moveItemStackTo(stack, DUST, DUST + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (TableOffers.isGear(stack)) {
            if (!moveItemStackTo(stack, BOOK, BOOK + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        // An emptied source slot is set to EMPTY; a partly moved stack just marks the slot
        // changed.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returns a copy of the stack as it was before the move; EMPTY is returned whenever
        // nothing moved.
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Dropping runs only on the server, which owns the world, and the inputs land at the
        // player's block position.
        if (!player.level().isClientSide()) {
            Containers.dropContents(player.level(), player.blockPosition(), inputs);
        }
    }
}
