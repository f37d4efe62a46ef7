/*
 * Calls PhoneService.act on the server with an action name and an argument. It then reads the
 * result from PhoneService.get, the messages or the world. The cases are adding the nearest player
 * as a contact, adding with nobody near, leaving a party, and storing a saddled horse. The helper
 * puts each player at y 80 and z 7000 with a chosen x, and each test keeps to its own x range.
 */
package dev.anthony.mineversity.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The phone actions the screen sends, as PhoneService does them. */
class PhoneServiceTest {
    private static ServerPlayer playerAt(String name, double x) {
        ServerPlayer player = TestServer.player(name);
        player.snapTo(x, 80, 7000);
        return player;
    }

    @Test
    void addingAPlayerTakesTheNearestOneWithinEightBlocksAndAddingTwiceKeepsOneContact() {
        ServerPlayer player = playerAt("PhoneAdder", 7000.5);
        ServerPlayer near = playerAt("PhoneNear", 7003.5);
        playerAt("PhoneFar", 7010.5);

        PhoneService.act(player, "add", "player");
        PhoneService.act(player, "add", "player");
        // Contacts are stored as "p:", the UUID, ":" and the name. PhoneNear, 3 blocks away, is
        // taken, while PhoneFar, 10 blocks away and beyond eight, is not. The second add leaves a
        // single entry.
        assertEquals(List.of("p:" + near.getUUID() + ":PhoneNear"), PhoneService.get(player).contacts());
    }

    @Test
    void addingWithNobodyNearSaysSoAndAddsNothing() {
        ServerPlayer player = playerAt("PhoneLoner", 7200.5);
        PhoneService.act(player, "add", "player");
        assertTrue(PhoneService.get(player).contacts().isEmpty());
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().equals("No player close enough to add.")));
    }

    @Test
    void leavingThePartyTakesThePlayerOutOfEveryoneElsesParty() {
        ServerPlayer friend = playerAt("PartyFriend", 7400.5);
        ServerPlayer player = playerAt("PartyLeaver", 7401.5);
        // Inviting puts both players in a party, as the payload test also checks over the network.
        PhoneService.act(player, "invite", friend.getUUID().toString());

        PhoneService.act(player, "leave", "");
        assertTrue(PhoneService.get(player).party().isEmpty());
        // After the leave, the friend's list holds only the friend's own id, so the leaver was
        // removed from it.
        assertEquals(List.of(friend.getUUID().toString()), PhoneService.get(friend).party());
    }

    @Test
    void storingASaddledHorseHandsItsSaddleBack() {
        ServerPlayer player = playerAt("HorseKeeper", 7600.5);
        Horse horse = EntityTypes.HORSE.create(player.level(), EntitySpawnReason.MOB_SUMMONED);
        // The horse stands two blocks east, tamed to the player and wearing a saddle.
        horse.snapTo(7602.5, 80, 7000, 0f, 0f);
        horse.tameWithName(player);
        horse.setItemSlot(EquipmentSlot.SADDLE, new ItemStack(Items.SADDLE));
        player.level().addFreshEntity(horse);

        PhoneService.act(player, "store", "");
        assertTrue(horse.isRemoved());
        // Storing removes the horse from the world and gives the player exactly one saddle.
        assertEquals(1, TestServer.count(player, Items.SADDLE));
    }
}
