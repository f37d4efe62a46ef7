// Stand-in for Minecraft's AbstractVillager: its offers and the player trading with it.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    /**
     * Starts empty and nothing fills it here; the game generates trades on first access.
     */
    private final MerchantOffers offers = new MerchantOffers();
    private Player tradingPlayer;

    public AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() { return offers; }

    public Player getTradingPlayer() { return tradingPlayer; }

    public boolean isTrading() { return tradingPlayer != null; }

    public void setTradingPlayer(Player player) { this.tradingPlayer = player; }
}
