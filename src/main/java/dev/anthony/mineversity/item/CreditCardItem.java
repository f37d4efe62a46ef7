package dev.anthony.mineversity.item;

import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * The credit card item: shows the holder's money and debt as hover text.
 * Shift+right-click pays as much of the debt as the money covers.
 * The server also stamps the balance onto the held card each tick and shows it
 * in the actionbar, so players don't have to hover to check their funds.
 */
public final class CreditCardItem extends Item {
    /** Until this player tick count, the generic balance readout on this holder is suppressed. */
    private static final Map<UUID, Integer> BALANCE_QUIET_UNTIL = new HashMap<>();

    public CreditCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Shift+right-click repays debt automatically, without any prompt:
        // deduct as much of the debt as the wallet covers. Plain right-click passes.
        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            LoreData data = LoreService.get(serverPlayer);
            // Pays the smaller of money and debt: money 30 and debt 100 pays 30, leaving 0 and 70.
            // With no debt it pays 0 and still reports "Paid $0".
            int pay = Math.min(data.money(), data.debt());
            LoreService.save(serverPlayer,
                    data.withMoney(data.money() - pay).withDebt(data.debt() - pay));
            // Uses the same pre-payment values minus pay as the save, so the card shows the new
            // balance right away instead of waiting for the next tick.
            stamp(player.getItemInHand(hand), data.money() - pay, data.debt() - pay);
            // Suppress the generic once-a-second readout briefly so it doesn't
            // overwrite the payment message.
            BALANCE_QUIET_UNTIL.put(serverPlayer.getUUID(), serverPlayer.tickCount + 60);
            // The true flag puts this in the actionbar, the same place as the balance readout. The
            // 60-tick quiet window, three seconds at 20 ticks per second, keeps it from being
            // overwritten.
            serverPlayer.sendSystemMessage(
                    net.minecraft.network.chat.Component.literal("Paid $" + pay + " toward debt."), true);
            return InteractionResult.SUCCESS;
        }
        // The client only reports success. Money moves only on the server.
        return InteractionResult.SUCCESS;
    }

    /**
     * While held, keeps the card's displayed balance current and shows the balance
     * and debt to its holder in the actionbar once a second or whenever it changes:
     * a balance line, and, only while there's money owed, a red "Debt" label with
     * the amount owed.
     */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        if (slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND) {
            return; // only the card in hand reflects the live balance
        }
        LoreData data = LoreService.get(player);
        ItemStack held = slot == EquipmentSlot.OFFHAND ? player.getOffhandItem() : player.getMainHandItem();
        // Re-stamp the held card so its displayed balance never lags a purchase.
        boolean changed = false;
        if (held.is(this)) {
            changed = stamp(held, data.money(), data.debt());
        }
        // Also refresh the copy passed in, in case the slot resolved to a different stack.
        if (stack != held && stack.is(this)) {
            // Stamp runs before the ||, so this stack is refreshed even when changed is already
            // true.
            changed = stamp(stack, data.money(), data.debt()) || changed;
        }

        // Quiet while the "paid toward debt" message is up so the two readouts don't collide.
        Integer quiet = BALANCE_QUIET_UNTIL.get(player.getUUID());
        // Checked after stamping, so the card still updates while the readout is quiet.
        if (quiet != null && player.tickCount < quiet && quiet - player.tickCount <= 60) {
            return;
        }
        if (quiet != null) {
            BALANCE_QUIET_UNTIL.remove(player.getUUID());
        }

        // At 20 ticks per second this sends once a second, or at once on the tick a stamp changed
        // something.
        if (!changed && player.tickCount % 20 != 0) {
            return;
        }

        net.minecraft.network.chat.MutableComponent line = net.minecraft.network.chat.Component.literal("Balance: $" + data.money());
        if (data.debt() > 0) {
            line.append(net.minecraft.network.chat.Component.literal("  Debt").withStyle(ChatFormatting.RED));
            line.append(net.minecraft.network.chat.Component.literal("  Money Owed: $" + data.debt())
                    .withStyle(ChatFormatting.RED));
        }
        player.sendSystemMessage(line, true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            java.util.function.Consumer<net.minecraft.network.chat.Component> lines, TooltipFlag flag) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // -1 marks a card never stamped, which shows only the generic tooltip. A balance of 0
        // still gets its line.
        int money = tag.getIntOr("balance", -1);
        if (money >= 0) {
            lines.accept(net.minecraft.network.chat.Component.literal("Balance: $" + money));
            int debt = tag.getIntOr("debt", 0);
            if (debt > 0) {
                lines.accept(net.minecraft.network.chat.Component.literal("Debt").withStyle(ChatFormatting.RED));
                lines.accept(net.minecraft.network.chat.Component.literal("Money Owed: $" + debt)
                        .withStyle(ChatFormatting.RED));
            }
        }
        lines.accept(net.minecraft.network.chat.Component.translatable("item.mineversity.credit_card.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Writes the current balance + debt onto the stack. Returns true if it changed. */
    private static boolean stamp(ItemStack stack, int money, int debt) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Skips the write when nothing changed. The -1 default makes an unstamped card differ from
        // any non-negative balance.
        if (tag.getIntOr("balance", -1) == money && tag.getIntOr("debt", -1) == debt) {
            return false;
        }
        // Other keys in the custom data are kept; only balance and debt are set.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, nbt -> {
            nbt.putInt("balance", money);
            nbt.putInt("debt", debt);
        });
        return true;
    }
}
