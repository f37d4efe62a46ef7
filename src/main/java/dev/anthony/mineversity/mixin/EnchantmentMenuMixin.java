package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.block.PureEnchantTableBlock;
import dev.anthony.mineversity.enchant.ElementHit;
import dev.anthony.mineversity.enchant.PureTableView;
import dev.anthony.mineversity.enchant.TableOffers;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Element Hit's enchanting table rules, on pure tables only: offers come from
 * the table's pool, costs and clues are recomputed from those offers, only
 * gear can be enchanted, and buttons need Mana Dust in the lapis slot.
 */
@Mixin(EnchantmentMenu.class)
public abstract class EnchantmentMenuMixin implements PureTableView {

    @Shadow @Final private ContainerLevelAccess access;
    @Shadow private RandomSource random;
    @Shadow private DataSlot enchantmentSeed;
    @Shadow @Final public int[] costs;
    @Shadow @Final public int[] enchantClue;
    @Shadow @Final public int[] levelClue;

    @Override
    public boolean mineversity$pureTable() {
        // Returns false when the menu has no level access, so on the client this is always false.
        return access.evaluate((level, pos) -> level.getBlockState(pos)
                .is(PureEnchantTableBlock.TABLE), false);
    }

    // A pure table stays valid while it is still the table and the player is
    // within 8 blocks of its centre.
    @Inject(method = "stillValid", at = @At("HEAD"), cancellable = true)
    private void mineversity$pureTable(Player player, CallbackInfoReturnable<Boolean> cir) {
        // 64 is 8 squared, measured to the block's centre.
        boolean open = access.evaluate((level, pos) -> level.getBlockState(pos)
                .is(PureEnchantTableBlock.TABLE)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5) <= 64, false);
        // Only forces true; otherwise vanilla's own check decides.
        if (open) cir.setReturnValue(true);
    }

    @Inject(method = "getEnchantmentList", at = @At("HEAD"), cancellable = true)
    private void mineversity$pureOffers(RegistryAccess registries, ItemStack item, int slot, int cost,
                                        CallbackInfoReturnable<List<EnchantmentInstance>> cir) {
        boolean pure = access.evaluate((level, pos) -> level.getBlockState(pos)
                .is(PureEnchantTableBlock.TABLE), false);
        if (!pure) return;
        // Seeded per slot exactly as in slotsChanged, so the offer applied matches the clue shown.
        random.setSeed((long) enchantmentSeed.get() + slot);
        Registry<Enchantment> enchantments = registries.lookupOrThrow(Registries.ENCHANTMENT);
        List<Holder<Enchantment>> pool =
                TableOffers.pool(enchantments,
                        ElementHit.TABLE);
        cir.setReturnValue(TableOffers.offers(
                random, item, pool, 1 + slot));
    }

    /**
     * On pure tables with gear in the item slot, fills in missing costs and
     * sets each slot's clue to the first offer rolled for it. Non-pure tables
     * keep vanilla untouched.
     */
    @Inject(method = "slotsChanged", at = @At("RETURN"))
    private void mineversity$pureCosts(Container inventory, CallbackInfo ci) {
        // The result of evaluate is unused; it only runs the block when a level is present.
        access.evaluate((level, pos) -> {
            if (!level.getBlockState(pos).is(PureEnchantTableBlock.TABLE)) return false;
            EnchantmentMenu self = (EnchantmentMenu) (Object) this;
            ItemStack item = self.getSlot(0).getItem();
            if (!TableOffers.isGear(item)) return false;
            Registry<Enchantment> registry =
                    level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            List<Holder<Enchantment>> pool =
                    TableOffers.pool(registry,
                            ElementHit.TABLE);
            IdMap<Holder<Enchantment>> ids = registry.asHolderIdMap();
            for (int slot = 0; slot < costs.length; slot++) {
                // Slots without a cost get 8 per slot number.
                if (costs[slot] <= 0) costs[slot] = (slot + 1) * 8;
                // Must match the seed in getEnchantmentList, or the clue would name a different
                // enchantment.
                random.setSeed((long) enchantmentSeed.get() + slot);
                List<EnchantmentInstance> offers =
                        TableOffers.offers(
                                random, item, pool, 1 + slot);
                // With no offers, the clue vanilla set for this slot stays.
                if (!offers.isEmpty()) {
                    EnchantmentInstance offer = offers.get(0);
                    // Clues are sent as holder ids from the registry's id map.
                    enchantClue[slot] = ids.getId(offer.enchantment());
                    levelClue[slot] = offer.level();
                }
            }
            return true;
        }, false);
    }

    /**
     * On pure tables a button press is refused unless the item slot holds
     * gear and, outside creative, the lapis slot holds Mana Dust.
     */
    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void mineversity$dustOnly(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        // On the client the access has no level, so this is false and vanilla handles the press.
        boolean pure = access.evaluate((level, pos) -> level.getBlockState(pos)
                .is(PureEnchantTableBlock.TABLE), false);
        if (!pure) return;
        EnchantmentMenu self = (EnchantmentMenu) (Object) this;
        // Only gear can be enchanted here.
        if (!TableOffers
                .isGear(self.getSlot(0).getItem())) {
            // Returning false refuses the press before vanilla spends anything.
            cir.setReturnValue(false);
            return;
        }
        // Creative players need no dust; vanilla handles the rest.
        if (player.getAbilities().instabuild) return;
        // Everyone else needs Mana Dust in the lapis slot.
        if (!self.getSlot(1).getItem().is(ModItems.MANA_DUST)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Shift-clicking Mana Dust from the player's slots merges it into the
     * lapis slot by hand; anything else keeps vanilla's behaviour.
     */
    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void mineversity$shiftManaDust(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        // Slots 0 and 1 are the item and lapis slots; only slots after them are handled here.
        if (index < 2) return;
        EnchantmentMenu self = (EnchantmentMenu) (Object) this;
        Slot fromSlot = self.getSlot(index);
        ItemStack fromStack = fromSlot.getItem();
        if (!fromStack.is(ModItems.MANA_DUST)) return;
        // Copied before moving. A non-empty return makes vanilla try the move again while dust is
        // left, and an EMPTY return ends it.
        ItemStack unchanged = fromStack.copy();
        Slot lapisSlot = self.getSlot(1);
        // Nothing moves if the lapis slot won't take the dust.
        if (!lapisSlot.mayPlace(fromStack)) {
            cir.setReturnValue(ItemStack.EMPTY);
            return;
        }
        ItemStack lapis = lapisSlot.getItem();
        // Limit for this stack in the lapis slot.
        int limit = lapisSlot.getMaxStackSize(fromStack);
        if (lapis.isEmpty()) {
            // split takes the dust out of fromStack. With 70 dust and a limit of 64, 64 move and 6
            // stay.
            lapisSlot.set(fromStack.split(Math.min(fromStack.getCount(), limit)));
        } else if (ItemStack.isSameItemSameComponents(lapis, fromStack)
                && lapis.getCount() < limit) {
            // With 50 in the lapis slot, a limit of 64 and 30 dust, 14 move and 16 stay.
            int move = Math.min(fromStack.getCount(), limit - lapis.getCount());
            lapis.grow(move);
            fromStack.shrink(move);
            lapisSlot.setChanged();
        } else {
            // The lapis slot holds a different stack or is full, so nothing moves.
            cir.setReturnValue(ItemStack.EMPTY);
            return;
        }
        if (fromStack.isEmpty()) {
            // An emptied source slot is set to EMPTY rather than left with a zero-count stack.
            fromSlot.set(ItemStack.EMPTY);
        } else {
            fromSlot.setChanged();
        }
        cir.setReturnValue(unchanged);
    }
}
