// Stand-in for Minecraft's MerchantMenu: open while a player trades with a villager; it has no trade slots, and
// closing it ends the trade. Like the enchanting menu it has no menu type, so no client screen opens.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MerchantMenu extends AbstractContainerMenu {
    private final AbstractVillager trader;

    public MerchantMenu(int containerId, AbstractVillager trader) {
        super(null, containerId);
        this.trader = trader;
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.isAlive() && trader.getTradingPlayer() == player && trader.distanceToSqr(player) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
    }
}
