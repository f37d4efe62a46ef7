/*
 * Checks two lore rules on live server players. A player set to the angel race through loreadmin
 * is kept out of the Nether when teleported there, while a default player gets through. A player
 * under the GREED effect gets null back when dropping an item.
 */
package dev.anthony.mineversity.lore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.anthony.mineversity.TestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import dev.anthony.mineversity.effect.ModEffects;
import org.junit.jupiter.api.Test;

class AngelNetherTest {
    @Test
    void anAngelCannotEnterTheNetherButAHumanCan() {
        ServerPlayer angel = TestServer.player("NetherAngel");
        // The angel is made an operator so that its own loreadmin command is accepted; without
        // operator rights the command leaves the race unchanged.
        TestServer.server().getPlayerList().op(angel.getGameProfile());
        TestServer.run(angel, "loreadmin set NetherAngel race angel");
        ServerPlayer human = TestServer.player("NetherHuman");
        var nether = TestServer.server().getLevel(Level.NETHER);
        // Both players are sent to the same Nether point. The angel's dimension staying the
        // overworld, with the refusal as its last message, shows the move was blocked for it
        // alone.
        angel.teleport(new TeleportTransition(nether, new Vec3(0, 70, 0), Vec3.ZERO, 0, 0));
        human.teleport(new TeleportTransition(nether, new Vec3(0, 70, 0), Vec3.ZERO, 0, 0));
        assertEquals(Level.OVERWORLD, angel.level().dimension());
        assertEquals(Level.NETHER, human.level().dimension());
        assertEquals("Angels cannot enter the Nether.", TestServer.last(angel));
    }

    @Test
    void nothingIsDroppedUnderGreed() {
        ServerPlayer player = TestServer.player("GreedyDropper");
        // The first drop, made before the effect, returns an entity. So the null after adding
        // GREED for 200 ticks comes from the effect and not from the drop call.
        assertNotNull(player.drop(new ItemStack(Items.DIAMOND), false));
        player.addEffect(new MobEffectInstance(ModEffects.GREED, 200));
        assertNull(player.drop(new ItemStack(Items.DIAMOND), false));
    }
}
