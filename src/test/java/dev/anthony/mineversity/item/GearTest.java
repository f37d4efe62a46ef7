/*
 * Exercises gear features against a live test server: the chronobauble's on-hit effects through
 * the Fabric attack callback, cloud boot air jumps, damage scaling in GearCombat.outgoing, the
 * removal of timed summons, space gear fall handling, ring bonuses stored through EquipSlots, and
 * the orb of planets and divine lantern acting while ticking. Each test puts its player and mobs
 * at its own x between 20200 and 20250 so their entities and blocks stay apart. Ogres serve as
 * plain targets, created with the COMMAND spawn reason and added to the level by the ogre helper.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.ModEntities;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

class GearTest {
    /**
     * The ogre is spawned at y 64, z 2, two blocks along z from where the tests put their players,
     * and is already in the level when returned.
     */
    private static Mob ogre(ServerLevel level, double x) {
        Mob ogre = ModEntities.OGRE.create(level, EntitySpawnReason.COMMAND);
        ogre.setPos(x, 64.0, 2.0);
        level.addFreshEntity(ogre);
        return ogre;
    }

    /**
     * Fires the Fabric attack callback directly instead of a real swing, so only the registered
     * listeners' answer is seen; the hit result points at the target's own position.
     */
    private static InteractionResult attack(ServerPlayer player, Mob target) {
        return AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target,
                new EntityHitResult(target, target.position()));
    }

    @Test
    void aChronobaubleInTheOffhandStacksSpeedOnTheAttackerAndSlownessOnTheTarget() {
        ServerPlayer player = TestServer.player("ChronoFighter");
        player.setPos(20200.5, 64.0, 0.0);
        ServerLevel level = player.level();
        Mob target = ogre(level, 20200.5);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHRONOBAUBLE));
        // Held in the main hand, the bauble does nothing: the callback passes and no speed is
        // given.
        assertEquals(InteractionResult.PASS, attack(player, target));
        assertNull(player.getEffect(MobEffects.SPEED));

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.CHRONOBAUBLE));
        attack(player, target);
        // First offhand hit: 500 ticks of speed on the player and slowness at amplifier 0 on the
        // ogre.
        assertEquals(500, player.getEffect(MobEffects.SPEED).getDuration());
        assertEquals(0, target.getEffect(MobEffects.SLOWNESS).getAmplifier());
        // A second hit stacks: speed rises to amplifier 1 with 600 ticks, 100 more than before,
        // and the target's slowness rises to amplifier 1.
        attack(player, target);
        assertEquals(600, player.getEffect(MobEffects.SPEED).getDuration());
        assertEquals(1, player.getEffect(MobEffects.SPEED).getAmplifier());
        assertEquals(1, target.getEffect(MobEffects.SLOWNESS).getAmplifier());
    }

    @Test
    void cloudBootsGiveTwoFreshAirJumpsPerLanding() {
        ServerPlayer player = TestServer.player("CloudJumper");
        player.setPos(20210.5, 64.0, 0.0);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.CLOUD_BOOTS));
        // The fifth flag, the only one set, is jump; the rest are off.
        Input jump = new Input(false, false, false, false, true, false, false);

        // A grounded tick first gives fresh air jumps; after it the player is kept airborne for
        // all three presses.
        player.setOnGround(true);
        TestServer.server().tickServer();
        player.setOnGround(false);
        for (int press = 0; press < 3; press++) {
            // Falling at -0.5 with 0.3 sideways before each press shows that a jump replaces only
            // the vertical speed.
            player.setDeltaMovement(0.3, -0.5, 0.0);
            player.setLastClientInput(jump);
            TestServer.server().tickServer();
            // an air jump lifts at 0.69 and keeps the sideways motion; the third press finds none left
            assertEquals(press < 2 ? 0.69 : -0.5, player.getDeltaMovement().y, 1.0E-9, "press " + press);
            assertEquals(0.3, player.getDeltaMovement().x, 1.0E-9);
            // holding the key is not a new press
            player.setDeltaMovement(0.3, -0.5, 0.0);
            // The input is unchanged from the last tick, so no jump fires and the fall speed
            // stays.
            TestServer.server().tickServer();
            assertEquals(-0.5, player.getDeltaMovement().y, 1.0E-9);
            // Letting go for one tick makes the next loop's input a new press.
            player.setLastClientInput(Input.EMPTY);
            TestServer.server().tickServer();
        }
    }

    @Test
    void outgoingDamageScalesWithOddsMightAndTheOverkillRamp() {
        ServerPlayer player = TestServer.player("GearHitter");
        player.setPos(20220.5, 64.0, 0.0);
        ServerLevel level = player.level();
        Mob victim = ogre(level, 20220.5);
        Mob other = ogre(level, 20221.5);
        var source = level.damageSources().playerAttack(player);

        // Without gear the damage passes through: 10 stays 10.
        assertEquals(10.0F, GearCombat.outgoing(player, victim, source, 10.0F), 1.0E-4);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SternGear.ODDS));
        // Odds in the main hand turns 10 into 12, a factor of 1.2.
        assertEquals(12.0F, GearCombat.outgoing(player, victim, source, 10.0F), 1.0E-4);

        // Might: one charged blow deals 1.5x, then the charge is spent
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SternGear.MIGHT));
        // chargeMight has to come before the blow; the first outgoing call spends the charge, so
        // the second gets the plain 10.
        GearCombat.chargeMight(player);
        assertEquals(15.0F, GearCombat.outgoing(player, victim, source, 10.0F), 1.0E-4);
        assertEquals(10.0F, GearCombat.outgoing(player, victim, source, 10.0F), 1.0E-4);

        // Overkill: +25% per straight hit on one victim, capped at 3x; another victim starts over
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SternGear.OVERKILL));
        for (int i = 0; i < 4; i++) {
            // Four straight bumps on one victim give 1 + 4 × 0.25 = 2.0, so 10 becomes 20.
            GearCombat.bumpRamp(player, victim);
        }
        assertEquals(20.0F, GearCombat.outgoing(player, victim, source, 10.0F), 1.0E-4);
        for (int i = 0; i < 10; i++) {
            // Fourteen bumps would give 4.5x, but the cap holds it at 3x: 30.
            GearCombat.bumpRamp(player, victim);
        }
        assertEquals(30.0F, GearCombat.outgoing(player, victim, source, 10.0F), 1.0E-4);
        // A bump on a different ogre starts its count at one: 1.25 × 10 = 12.5.
        GearCombat.bumpRamp(player, other);
        assertEquals(12.5F, GearCombat.outgoing(player, other, source, 10.0F), 1.0E-4);
    }

    @Test
    void aSummonWhoseChunkUnloadedIsStillDiscardedWhenItLoadsPastItsTime() {
        ServerLevel level = TestServer.server().overworld();
        Mob summon = ogre(level, 20250.5);
        // Registers the summon with GearCombat with a time of 16; the 40 ticks below run well past
        // it while the ogre is out of the level.
        GearCombat.track(level, summon, 16, null);
        level.removeEntity(summon); // its chunk unloads
        for (int i = 0; i < 40; i++) {
            TestServer.server().tickServer();
        }
        level.addFreshEntity(summon); // and loads again
        // Eight ticks after the ogre is back it must be removed, even though its time ran out
        // while it was absent.
        for (int i = 0; i < 8; i++) {
            TestServer.server().tickServer();
        }
        assertTrue(summon.isRemoved());
    }

    @Test
    void voidironCutsFallDamageAFifthPerPieceInItsSlotAndLuniteSlowsLongFalls() {
        ServerPlayer player = TestServer.player("SpaceFaller");
        ServerLevel level = player.level();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(SpaceItems.VOIDIRON_HELMET));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(SpaceItems.VOIDIRON_BOOTS));
        // The voidiron helmet is also put in the legs slot; only pieces in their own slot count,
        // so two pieces cut fall damage 2 × 20% = 40%: 10 becomes 6.
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(SpaceItems.VOIDIRON_HELMET));
        assertEquals(6.0F, SpaceGear.adjustDamage(player, level.damageSources().fall(), 10.0F), 1.0E-4);
        // Magic damage is not fall damage, so it passes unchanged.
        assertEquals(10.0F, SpaceGear.adjustDamage(player, level.damageSources().magic(), 10.0F), 1.0E-4);

        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(SpaceItems.LUNITE_BOOTS));
        // A 4.0 fall gives the lunite boots no effect while 4.5 gives 60 ticks of slow falling, so
        // the threshold lies above 4.0 and at most 4.5.
        SpaceGear.afterFall(player, 4.0);
        assertNull(player.getEffect(MobEffects.SLOW_FALLING));
        SpaceGear.afterFall(player, 4.5);
        assertEquals(60, player.getEffect(MobEffects.SLOW_FALLING).getDuration());
    }

    @Test
    void ringsInTheEquipSlotsGiveTheirBonusWhileWornAndLoseItOnceRemoved() {
        ServerPlayer player = TestServer.player("RingWearer");
        double base = player.getAttributeValue(Attributes.LUCK);
        // The list is sized to every equip slot and is empty except slots 0 and 3, which each hold
        // a luck ring.
        NonNullList<ItemStack> slots = NonNullList.withSize(EquipSlots.COUNT, ItemStack.EMPTY);
        slots.set(0, new ItemStack(ModItems.LUCK_RING));
        slots.set(3, new ItemStack(ModItems.LUCK_RING));
        EquipSlots.save(player, slots);
        // One tick applies the saved rings: two rings add 0.04 luck over the base, 0.02 each.
        TestServer.server().tickServer();
        assertEquals(base + 0.04, player.getAttributeValue(Attributes.LUCK), 1.0E-9);

        // Saving an all-empty list and ticking takes the bonus away again.
        EquipSlots.save(player, NonNullList.withSize(EquipSlots.COUNT, ItemStack.EMPTY));
        TestServer.server().tickServer();
        assertEquals(base, player.getAttributeValue(Attributes.LUCK), 1.0E-9);
    }

    @Test
    void theOrbOfPlanetsPullsLooseItemsInAndWearsAndTheDivineLanternLightsDarkFeetWithOwnTorches() {
        ServerPlayer player = TestServer.player("OrbCarrier");
        player.setPos(20230.5, 64.0, 0.5);
        ServerLevel level = player.level();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("orb_of_planets")));
        // The stick lies five blocks along z from the player, who holds the orb in the main hand.
        ItemEntity loose = new ItemEntity(level, 20230.5, 64.0, 5.5, new ItemStack(Items.STICK));
        level.addFreshEntity(loose);
        for (int i = 0; i < 20; i++) {
            TestServer.server().tickServer();
        }
        // After twenty ticks the stick moves along negative z, toward the player, faster than 0.1
        // a tick, and the orb has taken one point of damage.
        assertTrue(loose.getDeltaMovement().z < -0.1, loose.getDeltaMovement().toString());
        assertEquals(1, player.getMainHandItem().getDamageValue());

        ServerPlayer walker = TestServer.player("LanternWalker");
        walker.setPos(20240.5, 64.0, 0.5);
        // The lantern and three torches go into the inventory, not the hands.
        walker.getInventory().add(new ItemStack(ModItems.BY_ID.get("divine_lantern")));
        walker.getInventory().add(new ItemStack(Items.TORCH, 3));
        BlockPos feet = walker.blockPosition();
        for (int i = 0; i < 10; i++) {
            TestServer.server().tickServer();
        }
        // under open sky it is bright: no torch
        assertTrue(level.getBlockState(feet).isAir());
        // Stone three blocks above the feet shades the spot enough for the lantern to act.
        level.setBlockAndUpdate(feet.above(3), Blocks.STONE.defaultBlockState());
        for (int i = 0; i < 10; i++) {
            TestServer.server().tickServer();
        }
        assertTrue(level.getBlockState(feet).is(Blocks.TORCH));
        // Counting torches across every inventory slot shows the placed torch came from the
        // player's own three, leaving two.
        int torches = 0;
        for (int i = 0; i < walker.getInventory().getContainerSize(); i++) {
            torches += walker.getInventory().getItem(i).is(Items.TORCH) ? walker.getInventory().getItem(i).getCount() : 0;
        }
        assertEquals(2, torches);
    }
}
