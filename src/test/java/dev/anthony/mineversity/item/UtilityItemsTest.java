/*
 * Calls the use and entity-interaction methods of utility items directly and checks the results,
 * the stacks left, the messages and the stored lore. holder gives each test a player at its own x
 * with a chosen main hand stack; money, debt, race and faith are set and read through LoreService,
 * and TestServer.last returns the latest message to a player. The items covered are ducktape, cash
 * and the credit card, the companion cage, the orb of change, lava cauldron alloys and the phone's
 * battery.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.Companion;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.lore.LoreService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class UtilityItemsTest {
    private static ServerPlayer holder(String name, double x, ItemStack held) {
        ServerPlayer player = TestServer.player(name);
        // Players sit at y 64, z 0, so only x keeps each test's player apart from the others.
        player.setPos(x, 64.0, 0.0);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player;
    }

    @Test
    void ducktapeMendsAQuarterOfTheDamagedOffhandItemAndIsUsedUp() {
        Item tape = ModItems.BY_ID.get("ducktape");
        ServerPlayer player = holder("TapeMender", 20100.5, new ItemStack(tape, 2));
        ServerLevel level = player.level();
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.setDamageValue(100);
        player.setItemInHand(InteractionHand.OFF_HAND, sword);
        // A quarter of the sword's maximum damage, rounded: for an iron sword's 250 this is
        // Math.round(62.5) = 63.
        int quarter = Math.round(sword.getMaxDamage() * 0.25F);

        assertEquals(InteractionResult.SUCCESS, tape.use(level, player, InteractionHand.MAIN_HAND));
        // The first use takes the damage from 100 down by one quarter and uses up one tape.
        assertEquals(100 - quarter, player.getOffhandItem().getDamageValue());
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(InteractionResult.SUCCESS, tape.use(level, player, InteractionHand.MAIN_HAND));
        // The second use would go to 37 - 63 = -26 but stops at zero, and the last tape empties
        // the hand.
        assertEquals(0, player.getOffhandItem().getDamageValue());
        assertTrue(player.getMainHandItem().isEmpty());

        // an undamaged offhand item is left to other handling and keeps the tape
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tape));
        assertEquals(InteractionResult.PASS, tape.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void cashDepositsTheWholeStackAndTheCreditCardRepaysDebtFromTheWallet() {
        // Three 20 coins are 60; with 10 already held the balance becomes 70.
        ServerPlayer player = holder("CashDepositor", 20110.5, new ItemStack(ModItems.COIN_20, 3));
        ServerLevel level = player.level();
        LoreService.save(player, LoreService.get(player).withMoney(10).withDebt(100));

        assertEquals(InteractionResult.SUCCESS, ModItems.COIN_20.use(level, player, InteractionHand.MAIN_HAND));
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(70, LoreService.get(player).money());
        assertEquals("+$60 deposited. Balance $70", TestServer.last(player));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CREDIT_CARD));
        // Without sneaking the card passes and the debt stays at 100.
        assertEquals(InteractionResult.PASS, ModItems.CREDIT_CARD.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(100, LoreService.get(player).debt());
        player.setShiftKeyDown(true);
        // Sneaking pays the whole wallet of 70 toward the 100 debt, leaving 0 money and 30 debt.
        assertEquals(InteractionResult.SUCCESS, ModItems.CREDIT_CARD.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(0, LoreService.get(player).money());
        assertEquals(30, LoreService.get(player).debt());
        assertEquals("Paid $70 toward debt.", TestServer.last(player));
    }

    @Test
    void aCageTakesOnlyItsOwnersCompanionAndReleasesItInFrontOfThem() {
        Item cage = ModItems.BY_ID.get("cage");
        ServerPlayer owner = holder("CageOwner", 20120.5, new ItemStack(cage));
        ServerPlayer stranger = holder("CageStranger", 20121.5, new ItemStack(cage));
        ServerLevel level = owner.level();
        Mob wild = ModEntities.OGRE.create(level, EntitySpawnReason.COMMAND);
        // An untamed ogre placed five blocks along z from the owner.
        wild.setPos(20120.5, 64.0, 5.5);
        level.addFreshEntity(wild);

        // an untamed monster refuses the cage
        assertEquals(InteractionResult.FAIL, cage.interactLivingEntity(owner.getMainHandItem(), owner, wild, InteractionHand.MAIN_HAND));
        assertEquals("That mob will not go in the cage.", TestServer.last(owner));
        assertFalse(wild.isRemoved());

        // Taming it to the owner and setting 30 health lets the test check that health survives
        // the trip through the cage.
        Companion.tame(wild, owner);
        wild.setHealth(30.0F);
        // The stranger's cage fails on someone else's companion; the owner's succeeds, removes the
        // mob and renames the cage.
        assertEquals(InteractionResult.FAIL, cage.interactLivingEntity(stranger.getMainHandItem(), stranger, wild, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.SUCCESS, cage.interactLivingEntity(owner.getMainHandItem(), owner, wild, InteractionHand.MAIN_HAND));
        assertTrue(wild.isRemoved());
        assertTrue(owner.getMainHandItem().get(DataComponents.CUSTOM_NAME).getString().startsWith("Cage: "));

        assertEquals(InteractionResult.SUCCESS, cage.use(level, owner, InteractionHand.MAIN_HAND));
        // The release spot is the block next to the owner's, in the direction they face.
        BlockPos front = owner.blockPosition().relative(owner.getDirection());
        List<Mob> out = level.getEntitiesOfClass(Mob.class, new AABB(front), m -> m.getType() == ModEntities.OGRE);
        assertEquals(1, out.size());
        assertEquals(30.0F, out.getFirst().getHealth());
        // Releasing clears the cage's custom name.
        assertNull(owner.getMainHandItem().get(DataComponents.CUSTOM_NAME));
        // released: the empty cage has nothing left to let out
        assertEquals(InteractionResult.PASS, cage.use(level, owner, InteractionHand.MAIN_HAND));
    }

    @Test
    void theOrbOfChangeRerollsRaceAndFaithAndIsSpent() {
        ServerPlayer player = holder("OrbRoller", 20130.5, new ItemStack(ModItems.ORB_OF_CHANGE, 2));
        ServerLevel level = player.level();
        // Faith points of 7 and a locked faith are set so the reroll's reset to 0 and unlocked can
        // be seen.
        LoreService.save(player, LoreService.get(player).withRace("human").withFaithPoints(7).withFaithLocked(true));

        assertEquals(InteractionResult.SUCCESS, ModItems.ORB_OF_CHANGE.use(level, player, InteractionHand.MAIN_HAND));
        // The reroll must give a race other than human and a non-empty faith, and it spends one of
        // the two orbs.
        assertNotEquals("human", LoreService.get(player).race());
        assertFalse(LoreService.get(player).faith().isEmpty());
        assertEquals(0, LoreService.get(player).faithPoints());
        assertFalse(LoreService.get(player).faithLocked());
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void aLavaCauldronAlloysTwoIronIntoSteelAndIronWithCopperIntoRawBronze() {
        ServerPlayer player = holder("CauldronSmith", 20140.5, new ItemStack(Items.IRON_INGOT, 3));
        ServerLevel level = player.level();
        // The lava cauldron sits two blocks along z from the player.
        BlockPos pos = new BlockPos(20140, 64, 2);
        level.setBlockAndUpdate(pos, Blocks.LAVA_CAULDRON.defaultBlockState());
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);

        // Of three iron, two become one steel ingot and one stays in hand.
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(1, TestServer.count(player, ModItems.BY_ID.get("steel_ingot")));

        // one iron left: it needs a copper ingot elsewhere in the inventory
        assertEquals(InteractionResult.PASS, player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
        // A copper ingot anywhere in the inventory lets the last iron make raw bronze, which uses
        // up both.
        player.getInventory().add(new ItemStack(Items.COPPER_INGOT));
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
        assertEquals(1, TestServer.count(player, ModItems.BY_ID.get("raw_bronze")));
        assertEquals(0, TestServer.count(player, Items.COPPER_INGOT));
        assertEquals(0, TestServer.count(player, Items.IRON_INGOT));
    }

    @Test
    void aCarriedPhoneStartsFullAndLosesOnePercentPerMinuteWithoutPower() {
        ServerPlayer player = holder("PhoneCarrier", 20150.5, ItemStack.EMPTY);
        ItemStack phone = new ItemStack(ModItems.BY_ID.get("phone"));
        // The phone is bound to the player's UUID before it goes into the inventory, and find then
        // locates it there.
        PhoneItem.bind(phone, player.getUUID());
        player.getInventory().add(phone);
        ItemStack carried = PhoneItem.find(player);
        assertEquals(100, PhoneItem.battery(carried));
        // After 1199 ticks the battery still reads 100; two more ticks make 1201, past 1200 ticks
        // (one minute at 20 ticks a second), and it reads 99.
        for (int i = 0; i < 1199; i++) {
            TestServer.server().tickServer();
        }
        assertEquals(100, PhoneItem.battery(PhoneItem.find(player)));
        for (int i = 0; i < 2; i++) {
            TestServer.server().tickServer();
        }
        assertEquals(99, PhoneItem.battery(PhoneItem.find(player)));
    }
}
