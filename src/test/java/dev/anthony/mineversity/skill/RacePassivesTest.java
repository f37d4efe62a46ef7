package dev.anthony.mineversity.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class RacePassivesTest {
    @Test
    void aGiantHasFifteenHeartsEatsDiamondBlocksForMoreAndLosesThemWithTheRace() {
        ServerPlayer player = TestServer.player("Titan");
        TestServer.server().getPlayerList().op(player.getGameProfile());
        TestServer.run(player, "/loreadmin set Titan race giant");
        TestServer.server().tickServer();
        assertEquals(30f, player.getMaxHealth());

        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_BLOCK, 2));
        UseItemCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND);
        assertEquals(32f, player.getMaxHealth());
        assertEquals(1, player.getMainHandItem().getCount());

        TestServer.run(player, "/loreadmin set Titan race human");
        TestServer.server().tickServer();
        assertEquals(20f, player.getMaxHealth());
    }
}
