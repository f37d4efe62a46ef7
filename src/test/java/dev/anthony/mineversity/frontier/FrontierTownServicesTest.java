/*
 * Checks frontier town service mobs. A mob carrying a town record and a role opens a ShopMenu for
 * that role when used, and buying or selling moves money through LoreService. Killing townsfolk
 * lowers reputation and adds wanted stars. The townsman helper builds these mobs directly: it
 * spawns the named type, attaches a town record with the given role and stands the player one
 * block away.
 */
package dev.anthony.mineversity.frontier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.ShopMenu;
import dev.anthony.mineversity.menu.TradeLine;

import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class FrontierTownServicesTest {
    @Test
    void theStoreClerkSellsGoodsForMoney() {
        ServerPlayer buyer = TestServer.player("StoreBuyer");
        LoreService.save(buyer, LoreService.get(buyer).withMoney(100));
        Mob clerk = townsman(buyer, "minecraft:zombie", "store_clerk", 10500.5);
        try {
            assertEquals(InteractionResult.SUCCESS, use(buyer, clerk));
            List<TradeLine> lines = ((ShopMenu) buyer.containerMenu).view().lines();
            // Store prices with no reputation; button 0 then 400 buys the first line, 4 bread for
            // 5.
            assertEquals(List.of(5, 4, 6, 8), lines.stream().map(TradeLine::price).toList());
            buyer.containerMenu.clickMenuButton(buyer, 0);
            buyer.containerMenu.clickMenuButton(buyer, 400);
            assertEquals(95, LoreService.get(buyer).money());
            assertEquals(4, TestServer.count(buyer, Items.BREAD));

            // At 300 reputation the 15% partner discount applies with rounding: 5 becomes 4, 4
            // becomes 3, 6 becomes 5 and 8 becomes 7.
            FrontierQuests.repSet(buyer, 300);
            // Using the clerk again reopens the menu, so prices are recalculated from the new
            // reputation.
            use(buyer, clerk);
            assertEquals(List.of(4, 3, 5, 7), ((ShopMenu) buyer.containerMenu).view().lines().stream().map(TradeLine::price).toList(),
                    "a partner gets 15% off, rounded");
        } finally {
            clerk.discard();
        }
    }

    @Test
    void theUndertakerBuysGoldTeethAndTheHotelSellsANightsRespawn() {
        ServerPlayer guest = TestServer.player("HotelGuest");
        LoreService.save(guest, LoreService.get(guest).withMoney(50));
        Item tooth = ModItems.BY_ID.get("gold_tooth");
        guest.getInventory().add(new ItemStack(tooth));
        Mob undertaker = townsman(guest, "minecraft:zombie", "undertaker", 10520.5);
        Mob clerk = townsman(guest, "minecraft:zombie", "hotel_clerk", 10522.5);
        try {
            use(guest, undertaker);
            ShopMenu menu = (ShopMenu) guest.containerMenu;
            // The undertaker opens on tab 1, where the gold tooth is the first line.
            assertEquals(1, menu.view().tab());
            assertEquals("mineversity:gold_tooth", menu.view().lines().get(0).item());
            menu.clickMenuButton(guest, 0);
            guest.containerMenu.clickMenuButton(guest, 400);
            // Selling the one tooth raises money from 50 to 55 and empties it from the inventory.
            assertEquals(55, LoreService.get(guest).money());
            assertEquals(0, TestServer.count(guest, tooth));

            use(guest, clerk);
            guest.containerMenu.clickMenuButton(guest, 0);
            guest.containerMenu.clickMenuButton(guest, 400);
            // The hotel's first line costs 10, taking money from 55 to 45, and sets a respawn
            // point.
            assertEquals(45, LoreService.get(guest).money());
            assertNotNull(guest.getRespawnConfig());
        } finally {
            undertaker.discard();
            clerk.discard();
        }
    }

    @Test
    void killingTownsfolkCostsReputationAndEarnsStars() {
        ServerPlayer killer = TestServer.player("TownKiller");
        FrontierQuests.repSet(killer, 120);
        Mob folk = townsman(killer, "mineversity:townsfolk", "", 10540.5);
        // The death event is fired directly with a player-attack source instead of killing the mob
        // in combat.
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(folk, killer.level().damageSources().playerAttack(killer));
        folk.discard();
        // One townsfolk kill costs 50 reputation, from 120 to 70, and adds 2 wanted stars,
        // announced in chat.
        assertEquals(70, FrontierQuestState.get(killer).rep());
        assertEquals(2, FrontierWanted.stars(killer));
        assertTrue(killer.getMessages().stream().anyMatch(m -> m.getString().equals("Wanted: 2 stars")));
    }

    private static Mob townsman(ServerPlayer player, String type, String role, double x) {
        ServerLevel level = player.level();
        // FrontierMobs.type resolves the id to an entity type, and orElseThrow fails the test if
        // the id is unknown.
        Mob mob = (Mob) FrontierMobs.type(type).orElseThrow().create(level, EntitySpawnReason.MOB_SUMMONED);
        mob.setPos(x, 100, 0.5);
        level.addFreshEntity(mob);
        // Every townsman gets the same town id; only the role differs between calls.
        FrontierState.FrontierMob data = FrontierState.FrontierMob.create("frontier:test_town", "town");
        data.role(role);
        FrontierState.setMob(mob, data);
        player.setPos(x + 1, 100, 0.5);
        return mob;
    }

    private static InteractionResult use(ServerPlayer player, Mob mob) {
        return player.gameMode.interact(mob, InteractionHand.MAIN_HAND, mob.position());
    }
}
