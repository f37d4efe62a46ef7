/*
 * Uses the living backpack twice from the main hand. The first use moves the player into the
 * backpack's own dimension and spawns its heart mob there; the second brings them back to where
 * they stood and removes the heart. The pocket dimension's key comes from the backpack's id
 * through LivingBackpackDims, and the open state is read from the stack itself.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.LivingBackpackMob;
import dev.anthony.mineversity.world.LivingBackpackDims;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class LivingBackpackItemTest {
    @Test
    void usingTheBackpackOpensItsPocketWithItsHeartAndUsingItAgainClosesIt() {
        ServerPlayer player = TestServer.player("Backpacker");
        ServerLevel home = player.level();
        player.setPos(5600.5, 64.0, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LIVING_BACKPACK));
        // The stack in hand is kept so its id and open state can be read after both uses.
        ItemStack backpack = player.getMainHandItem();

        ModItems.LIVING_BACKPACK.use(home, player, InteractionHand.MAIN_HAND);
        // The id is read only after the first use, and the pocket's dimension key is derived from
        // it.
        UUID id = LivingBackpackItem.id(backpack);
        ServerLevel pocket = player.level();
        // If the dimension differs, the player's messages are shown to explain why the backpack
        // did not open.
        assertEquals(LivingBackpackDims.levelKey(id), pocket.dimension(), player.getMessages().toString());
        assertTrue(LivingBackpackItem.isOpen(backpack));
        // Exactly one heart mob must be inside the box 30 blocks around the pocket's origin,
        // between y 50 and 100.
        assertEquals(1, pocket.getEntitiesOfClass(LivingBackpackMob.class, new AABB(-30, 50, -30, 30, 100, 30)).size());

        // The second use is called on the pocket level, where the player now is.
        ModItems.LIVING_BACKPACK.use(pocket, player, InteractionHand.MAIN_HAND);
        assertSame(home, player.level());
        // The return puts the player back at x 5600.5, where they used the backpack.
        assertEquals(5600.5, player.getX());
        assertFalse(LivingBackpackItem.isOpen(backpack));
        assertEquals("The backpack closes.", player.getMessages().getLast().getString());
        assertTrue(pocket.getEntitiesOfClass(LivingBackpackMob.class, new AABB(-30, 50, -30, 30, 100, 30)).isEmpty());
    }
}
