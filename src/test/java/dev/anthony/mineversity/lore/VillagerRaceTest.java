/*
 * Checks how lore race changes villager prices. A human who has just hit a villager pays a little
 * more. A demon pays far more, as if its reputation were at most -500. Once the trading screen
 * closes, the price goes back to its base.
 */
package dev.anthony.mineversity.lore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;

class VillagerRaceTest {
    @Test
    void aDemonTradesAtReputationMinus500WhileAHumanWhoHitTheVillagerPaysLess() {
        ServerPlayer admin = TestServer.player("TradeAdmin");
        TestServer.server().getPlayerList().op(admin.getGameProfile());
        ServerPlayer demon = TestServer.player("TradeDemon");
        ServerPlayer human = TestServer.player("TradeHuman");
        TestServer.run(admin, "loreadmin set TradeDemon race demon");
        TestServer.run(admin, "loreadmin set TradeHuman race human");
        ServerLevel level = demon.level();
        Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        // No AI keeps the villager where it is placed, so both players interact with it at the
        // same spot.
        villager.setNoAi(true);
        villager.setPos(10450.5, 100, 0.5);
        level.addFreshEntity(villager);
        // The offer is ten emeralds for one bread with a price multiplier of 0.05. Opening a trade
        // changes the cost of this same offer object in place, so reading it after each interact
        // shows the adjusted price.
        villager.getOffers().add(new MerchantOffer(new ItemStack(Items.EMERALD, 10), new ItemStack(Items.BREAD), 0.05F));
        MerchantOffer offer = villager.getOffers().get(0);
        try {
            human.gameMode.attack(villager);
            human.gameMode.interact(villager, InteractionHand.MAIN_HAND, villager.position());
            // A hit sets reputation to -25; -25 × 0.05 = -1.25, floored to -2 and subtracted from
            // the price difference, so the cost goes from 10 to 12.
            assertEquals(12, offer.getCostA().getCount(), "a hit is reputation -25, two emeralds more");
            // Closing the human's trade first clears its adjustment, so the demon's price is
            // measured from the base 10.
            human.closeContainer();
            demon.gameMode.interact(villager, InteractionHand.MAIN_HAND, villager.position());
            // The same sum for -500 gives -25, so the cost is 10 + 25 = 35.
            assertEquals(35, offer.getCostA().getCount(), "a demon's reputation is at most -500");
            demon.closeContainer();
            // Closing the demon's trade resets the special price, leaving the base 10.
            assertEquals(10, offer.getCostA().getCount());
        } finally {
            // Discarding in the finally block removes the villager even when an assertion fails,
            // so it does not linger in the shared world.
            villager.discard();
        }
    }
}
