/*
 * Drives the faith, group and corpse-summon features through the entry points a player would use.
 * These are phone-action payloads sent as if from a connected client, chat commands, item use and
 * interaction, brewing-stand ticks and server ticks. Results are read back from the player's
 * received texts, LoreService records and inventories. Several tests set a player's faith, mana or
 * points with LoreService.save before acting, because the behaviour under test branches on those
 * values.
 */
package dev.anthony.mineversity.faith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.CorpseZombie;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.network.PhoneActionPayload;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class FaithPlayTest {
    @Test
    void aPhoneInviteIsAcceptedWithGroupJoin() {
        ServerPlayer leader = TestServer.player("Inviter");
        ServerPlayer guest = TestServer.player("Joiner");
        ServerPlayer stranger = TestServer.player("Stranger");
        // Makes the next send arrive on the server as coming from the leader. The payload names
        // its target as "p:" followed by the guest's UUID.
        ClientPlayNetworking.setConnectedPlayer(leader);
        ClientPlayNetworking.send(new PhoneActionPayload("ginvite", "p:" + guest.getUUID()));
        assertTrue(TestServer.texts(guest).contains("Inviter invited you to a group. [Accept]"), TestServer.texts(guest).toString());

        assertEquals(List.of("Joiner joined the group."), TestServer.run(guest, "/group join"));
        assertTrue(TestServer.texts(leader).contains("Joiner joined the group."));
        // A second join after a successful one is refused. A player with no pending invite is
        // refused with a different message.
        assertEquals(List.of("You are already in a group."), TestServer.run(guest, "/group join"));
        assertEquals(List.of("No group invite is waiting."), TestServer.run(stranger, "/group join"));
    }

    @Test
    void groupedPlayersWalkingSteadilyApartAreNotPulledBack() {
        ServerPlayer leader = TestServer.player("Camper");
        ServerPlayer walker = TestServer.player("Rambler");
        // The pair starts one block apart and joins the group before any movement.
        leader.teleportTo(6200.5, 64, 0.5);
        walker.teleportTo(6201.5, 64, 0.5);
        ClientPlayNetworking.setConnectedPlayer(leader);
        ClientPlayNetworking.send(new PhoneActionPayload("ginvite", "p:" + walker.getUUID()));
        assertEquals(List.of("Rambler joined the group."), TestServer.run(walker, "/group join"));
        // The leader steps 0.25 west and the walker 0.25 east each tick, so the gap grows by 0.5
        // per tick. It goes from 20 blocks at i = 0 to 169.5 at i = 299, with a tick after every
        // step.
        for (int i = 0; i < 300; i++) {
            leader.teleportTo(6190.5 - i * 0.25, 64, 0.5);
            walker.teleportTo(6210.5 + i * 0.25, 64, 0.5);
            TestServer.tick(1);
        }
        assertFalse(TestServer.texts(leader).contains("The group pulled you back."), TestServer.texts(leader).toString());
        assertFalse(TestServer.texts(walker).contains("The group pulled you back."), TestServer.texts(walker).toString());
    }

    @Test
    void aDivinePlayerUsingPaperBlessesItForTwentyMana() {
        ServerPlayer player = TestServer.player("Scribe");
        // Faith "divine" with 30 mana out of 100 capacity: one blessing at 20 mana fits, and a
        // second does not.
        LoreService.save(player, LoreService.get(player).withCapacity(100).withFaith("divine").withFaithPoints(60.0).withMana(30.0));
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.PAPER, 2));
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // One of the two papers is used up and one holy paper added, leaving 30 - 20 = 10 mana.
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(1, TestServer.count(player, ModItems.HOLY_PAPER));
        assertEquals(10.0, LoreService.get(player).mana());
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // With 10 mana left the second use is refused, so the hand still holds one paper and the
        // last message gives the cost.
        assertEquals(1, player.getMainHandItem().getCount(), "no mana left for the second");
        assertEquals("Holy paper takes 20 mana.", TestServer.last(player));
    }

    @Test
    void aDivinePlayerCarryingACursedItemFallsToEvilAtMinusFiftyPoints() {
        ServerPlayer player = TestServer.player("Fallen");
        // Starts half a point above -50, so one penalty from the cursed item should be enough to
        // cross.
        LoreService.save(player, LoreService.get(player).withFaith("divine").withSignedFaithPoints(-49.5));
        ItemStack cursed = new ItemStack(Items.STICK);
        ItemMarks.curse(cursed, "Rot");
        player.getInventory().add(cursed);
        // 40 server ticks give the inventory check time to run and apply the drop before the faith
        // is read.
        for (int i = 0; i < 40; i++) TestServer.server().tickServer();
        assertEquals("evil", LoreService.get(player).faith());
        // Crossing into evil resets the faith points to 0 and announces the fall.
        assertEquals(0.0, LoreService.get(player).faithPoints());
        assertTrue(TestServer.texts(player).contains("Your faith fell to Evil."));
    }

    @Test
    void anEvilPlayerInBlessedArmourBurnsAndLosesArmour() {
        ServerPlayer player = TestServer.player("Burner");
        LoreService.save(player, LoreService.get(player).withFaith("evil"));
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        ItemMarks.bless(chest, "Hot");
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        for (int i = 0; i < 20; i++) TestServer.server().tickServer();
        assertTrue(player.getRemainingFireTicks() > 0);
        // The penalty shows up both as fire ticks and as the blessed_armor_weak modifier on the
        // armour attribute.
        assertTrue(player.getAttribute(Attributes.ARMOR).hasModifier(dev.anthony.mineversity.Mineversity.id("blessed_armor_weak")));
    }

    @Test
    void aZombieKilledWithTheCorpseHandIsStoredThenSummonedForBlood() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Necromancer");
        player.teleportTo(6000.5, 64, 0.5);
        player.setGameMode(GameType.CREATIVE);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.CORPSE_HAND));
        player.getInventory().add(new ItemStack(ModItems.BLOOD));
        Zombie victim = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        victim.snapTo(6001.5, 64, 0.5, 0f, 0f);
        level.addFreshEntity(victim);
        // 1000 damage, credited to the player's attack, is enough to kill the zombie outright, so
        // the corpse hand's kill handler runs.
        victim.hurtServer(level, level.damageSources().playerAttack(player), 1000f);
        assertTrue(TestServer.texts(player).contains("Zombie is stored on your phone."));

        // The stored kill is taken to be the newest entry, the last index in the summons list.
        int row = FaithWorld.get(TestServer.server()).summons().size() - 1;
        ClientPlayNetworking.setConnectedPlayer(player);
        ClientPlayNetworking.send(new PhoneActionPayload("gsummon", Integer.toString(row)));
        // The summon row's stored text is split on its separator, and field 7 is parsed as the
        // UUID of the spawned entity.
        Entity summoned = level.getEntity(UUID.fromString(
                FaithWorld.get(TestServer.server()).summons().get(row).split("\u001E")[7]));
        assertTrue(summoned instanceof CorpseZombie);

        // After 200 ticks the single blood in the inventory has been used up. After another 200
        // ticks, with none left, the hand turns to the player's heart.
        TestServer.tick(200);
        assertEquals(0, blood(player), "one blood paid");
        TestServer.tick(200);
        assertTrue(TestServer.texts(player).contains("The corpse hand starts drinking your heart."));
        // Removing the summoned zombie ends the upkeep within 20 ticks, which the final message
        // confirms.
        summoned.discard();
        TestServer.tick(20);
        assertTrue(TestServer.texts(player).contains("The zombies are gone. The price stops."));
    }

    @Test
    void aCorpseZombieGivenOneTorchFromAStackHandsBackItsSwordAndTheRestStays() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("TorchGiver");
        player.teleportTo(6100.5, 64, 0.5);
        CorpseZombie zombie = ModEntities.CORPSE_ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.bind(player.getUUID(), -1, 0, false, false);
        zombie.snapTo(6101.5, 64, 0.5, 0f, 0f);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        level.addFreshEntity(zombie);
        // The player offers a stack of five torches. The interaction should take just one and
        // return the zombie's sword.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TORCH, 5));

        zombie.interact(player, InteractionHand.MAIN_HAND, zombie.position());
        assertTrue(zombie.getMainHandItem().is(Items.TORCH));
        assertEquals(4, TestServer.count(player, Items.TORCH));
        assertEquals(1, TestServer.count(player, Items.IRON_SWORD));
        zombie.discard();
    }

    /**
     * Adds up BLOOD counts over every slot of the player's inventory, so items split across stacks
     * are all counted.
     */
    private static int blood(ServerPlayer player) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            n += player.getInventory().getItem(i).is(ModItems.BLOOD) ? player.getInventory().getItem(i).getCount() : 0;
        return n;
    }

    @Test
    void aScienceBrewerSometimesGetsAnExtraPotionAndAMagicBrewerGetsFaithForTakingOne() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(43700, 100, 0);
        level.setBlock(pos, Blocks.BREWING_STAND.defaultBlockState(), Block.UPDATE_ALL);
        BrewingStandBlockEntity stand = (BrewingStandBlockEntity) level.getBlockEntity(pos);
        ServerPlayer scientist = TestServer.player("ScienceBrewer");
        ServerPlayer mage = TestServer.player("MagicBrewer");
        LoreService.save(scientist, LoreService.get(scientist).withFaith("science"));
        LoreService.save(mage, LoreService.get(mage).withFaith("magic").withFaithPoints(0.0));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        for (ServerPlayer player : List.of(scientist, mage)) {
            // Each player stands within reach and uses the stand with an empty hand. This leaves
            // both with the brewing menu open, which the mage's click relies on later.
            player.teleportTo(43700.5, 100, 2.5);
            player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
        }
        // Slot 0 holds the single bottle, slot 4 takes blaze powder as fuel and slot 3 takes the
        // ingredient. A new redstone is put in before each brew.
        stand.setItem(0, new ItemStack(Items.POTION));
        stand.setItem(4, new ItemStack(Items.BLAZE_POWDER, 64));
        // one brew in twenty gives an extra potion: 200 brews all miss about once in 30,000 runs
        for (int brew = 0; brew < 200; brew++) {
            stand.setItem(3, new ItemStack(Items.REDSTONE));
            // 401 calls of serverTick per brew cover the 400-tick vanilla brewing time.
            for (int tick = 0; tick <= 400; tick++) BrewingStandBlockEntity.serverTick(level, pos, stand.getBlockState(), stand);
        }
        // An extra potion shows up as a dropped item entity near the stand, not inside it.
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> e.getItem().is(Items.POTION)).isEmpty());

        // Picking up from menu slot 0, the first bottle slot, hands the potion to the mage's
        // cursor. That take is what raises the mage's faith points from 0 to 1.
        mage.containerMenu.clicked(0, 0, ContainerInput.PICKUP, mage);
        assertTrue(mage.containerMenu.getCarried().is(Items.POTION));
        assertEquals(1.0, LoreService.get(mage).faithPoints());
    }
}
