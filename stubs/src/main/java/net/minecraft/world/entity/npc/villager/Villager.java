// Stand-in for Minecraft's Villager: a right click trades when it has offers, at prices that its reputation with the
// player moves; the only gossip it keeps is the minor negative one of being hurt by a player.
package net.minecraft.world.entity.npc.villager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    /** Each player's gossip value: being hurt adds 25 minor negative, of weight -1, down to -200. */
    private final Map<UUID, Integer> gossips = new HashMap<>();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!isAlive() || isTrading() || isBaby()) return super.mobInteract(player, hand);
        if (!getOffers().isEmpty() && !level().isClientSide()) startTrading(player);
        return InteractionResult.SUCCESS;
    }

    private void startTrading(Player player) {
        updateSpecialPrices(player);
        setTradingPlayer(player);
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new MerchantMenu(id, this), getDisplayName()));
    }

    private void updateSpecialPrices(Player player) {
        int reputation = getPlayerReputation(player);
        if (reputation != 0) {
            for (MerchantOffer offer : getOffers()) {
                offer.addToSpecialPriceDiff(-Mth.floor(reputation * offer.getPriceMultiplier()));
            }
        }
    }

    public int getPlayerReputation(Player player) {
        return gossips.getOrDefault(player.getUUID(), 0);
    }

    @Override
    public void setTradingPlayer(Player player) {
        if (player == null) getOffers().forEach(MerchantOffer::resetSpecialPriceDiff);
        super.setTradingPlayer(player);
    }

    @Override
    public void setLastHurtByMob(LivingEntity mob) {
        super.setLastHurtByMob(mob);
        if (mob instanceof Player player) gossips.merge(player.getUUID(), -25, (a, b) -> Math.max(-200, a + b));
    }
}
