/*
 * Settles a cart of TradeLines for the shop screen: buying checks and takes payment in coins
 * through Payments and in mana crystals from the inventory, then hands over the goods; selling
 * checks that every line is held, removes the items and adds the coins to the player's lore money.
 * Each line stands for count items per unit, traded qty times. stack turns a line into its
 * ItemStack, brewing a potion when the line names an effect, and the count, take and give helpers
 * work across the whole inventory.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.money.Payments;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

/** Settles the cart: buying charges coins and mana crystals, selling takes the items and pays coins. */
public final class TradeCheckout {
    /**
     * Button ids shared with ShopMenu for checking out and cancelling the cart.
     */
    public static final int CHECKOUT = 400;
    public static final int CANCEL = 401;

    private TradeCheckout() {
    }

    public static boolean buy(final ServerPlayer player, final List<TradeLine> cart) {
        // A cart priced at zero in both currencies counts as empty, whatever its quantities.
        if (TradeLine.coins(cart) == 0 && TradeLine.crystals(cart) == 0) {
            player.sendSystemMessage(Component.literal("Cart is empty."), true);
            return false;
        }
        int crystals = TradeLine.crystals(cart);
        // Crystals are counted before coins are charged, so a crystal shortfall costs nothing.
        if (crystals > 0 && count(player, ModItems.MANA_CRYSTAL) < crystals) {
            player.sendSystemMessage(Component.literal("Not enough mana crystals."), true);
            return false;
        }
        int coins = TradeLine.coins(cart);
        if (coins > 0 && !Payments.charge(player, coins)) return false;
        // Crystals are taken only after the coin charge succeeds, so a failed charge leaves them
        // in place.
        if (crystals > 0) take(player, stack -> stack.is(ModItems.MANA_CRYSTAL), crystals);
        for (TradeLine line : cart) {
            if (line.qty() <= 0) continue;
            // Each unit of qty gives one stack of the line's count, e.g. count 4 and qty 3 give
            // three stacks of 4, twelve items.
            for (int n = 0; n < line.qty(); n++) give(player, stack(line));
        }
        player.sendSystemMessage(Component.literal("Checked out."), true);
        return true;
    }

    /** Takes the cart's items from the player and pays out their price. */
    public static boolean sell(final ServerPlayer player, final List<TradeLine> cart) {
        int coins = TradeLine.coins(cart);
        // A zero total counts as an empty cart, so lines priced at nothing cannot be sold alone.
        if (coins <= 0) {
            player.sendSystemMessage(Component.literal("Cart is empty."), true);
            return false;
        }
        // Every line is checked before anything is removed, so a shortfall on a later line takes
        // nothing from earlier ones. A line needs count times qty, e.g. count 16 and qty 2 needs
        // 32.
        for (TradeLine line : cart) {
            if (line.qty() <= 0) continue;
            Item item = TradeLine.resolve(line.item());
            if (count(player, item) < line.count() * line.qty()) {
                player.sendSystemMessage(Component.literal(
                        "You do not have everything in the cart."), true);
                return false;
            }
        }
        for (TradeLine line : cart) {
            if (line.qty() <= 0) continue;
            Item item = TradeLine.resolve(line.item());
            take(player, stack -> stack.is(item), line.count() * line.qty());
        }
        LoreData data = LoreService.get(player);
        // Payment is added straight to lore money rather than going through Payments.
        LoreService.save(player, data.withMoney(data.money() + coins));
        player.sendSystemMessage(Component.literal("Sold for $" + coins + "."), true);
        return true;
    }

    public static ItemStack stack(final TradeLine line) {
        // A non-empty effect name makes the line a potion, splash or drinkable, and its item id is
        // not used.
        if (!line.effect().isEmpty()) {
            Holder<MobEffect> effect = effect(line.effect());
            Item bottle = line.splash()
                    ? Items.SPLASH_POTION : Items.POTION;
            ItemStack stack = new ItemStack(bottle, Math.max(1, line.count()));
            // An unknown effect name leaves a plain bottle with no contents.
            if (effect != null) {
                // One effect at amplifier 0 lasting at least 1 tick, not ambient, with its icon
                // shown; particles are hidden only for the tiny effect.
                stack.set(DataComponents.POTION_CONTENTS,
                        new PotionContents(Optional.empty(), Optional.empty(),
                        List.of(new MobEffectInstance(effect, Math.max(1, line.duration()),
                        0, false, !ModEffects.TINY.equals(effect), true)), Optional.empty()));
            }
            return stack;
        }
        // An item that resolves to air gives an empty stack, which give skips.
        Item item = TradeLine.resolve(line.item());
        if (item == Items.AIR) return ItemStack.EMPTY;
        return new ItemStack(item, Math.max(1, line.count()));
    }

    private static Holder<MobEffect> effect(final String id) {
        // Short names map to vanilla effects and the mod's tiny effect; anything else is parsed as
        // a registry id, where a bare name falls in the minecraft namespace, and an unregistered
        // one gives null.
        return switch (id) {
            case "speed" -> MobEffects.SPEED;
            case "strength" -> MobEffects.STRENGTH;
            case "jump" -> MobEffects.JUMP_BOOST;
            case "regeneration" -> MobEffects.REGENERATION;
            case "fire_resistance" -> MobEffects.FIRE_RESISTANCE;
            case "night_vision" -> MobEffects.NIGHT_VISION;
            case "water_breathing" -> MobEffects.WATER_BREATHING;
            case "invisibility" -> MobEffects.INVISIBILITY;
            case "slow_falling" -> MobEffects.SLOW_FALLING;
            case "poison" -> MobEffects.POISON;
            case "weakness" -> MobEffects.WEAKNESS;
            case "slowness" -> MobEffects.SLOWNESS;
            case "mining_fatigue" -> MobEffects.MINING_FATIGUE;
            case "hunger" -> MobEffects.HUNGER;
            case "nausea" -> MobEffects.NAUSEA;
            case "wither" -> MobEffects.WITHER;
            case "blindness" -> MobEffects.BLINDNESS;
            case "instant_damage" -> MobEffects.INSTANT_DAMAGE;
            case "tiny" -> ModEffects.TINY;
            default -> BuiltInRegistries.MOB_EFFECT
                    .get(Identifier.parse(id)).orElse(null);
        };
    }

    private static void give(final ServerPlayer player, final ItemStack stack) {
        if (stack.isEmpty()) return;
        // Whatever does not fit in the inventory is dropped at the player.
        if (!player.getInventory().add(stack)) player.drop(stack, false, Prediction.SERVER_ONLY);
    }

    private static int count(final ServerPlayer player, final Item item) {
        // Sums stack sizes over every slot of the player's inventory; a null or air item counts as
        // none held.
        if (item == null || item == Items.AIR) return 0;
        int total = 0;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    private static void take(final ServerPlayer player, final Predicate<ItemStack> is, final int count) {
        Inventory inv = player.getInventory();
        int left = count;
        // Removes from the first matching slots onward until count is reached; if less is held it
        // takes what there is, which is why buy and sell count first.
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && is.test(stack)) {
                int n = Math.min(left, stack.getCount());
                stack.shrink(n);
                if (stack.isEmpty()) inv.setItem(i, ItemStack.EMPTY);
                left -= n;
            }
        }
    }
}
