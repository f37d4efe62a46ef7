/*
 * Covers the tiny bugs by driving each mob by hand: hurtServer, tick, interact, doHurtTarget and
 * customServerAiStep are called directly, and state is read back through accessors such as rolled,
 * isTame and isPhase2. Mobs are created with COMMAND and placed with setPos, and they are added to
 * the level only when the test needs them found by others or ridden. The last test asks
 * SpawnPlacements about the same spot in the overworld and in the tiny world, showing that the
 * spawn rules depend on the level. Each test uses its own x range.
 */
package dev.anthony.mineversity.entity.tiny;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.world.TinyWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TinyBugsTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void aHurtPillbugRollsUpArmouredAndUnrollsAfterFiveQuietSeconds() {
        ServerPlayer player = TestServer.player("PillbugPoker");
        // The player starts 10 blocks from the pillbug, outside the 4-block threat range checked
        // at the end, so only the hurt can make it roll up.
        player.teleportTo(22190.5, 64.0, 0.5);
        // Ground under the pillbug.
        for (BlockPos floor : BlockPos.betweenClosed(new BlockPos(22198, 63, -2), new BlockPos(22203, 63, 2))) LEVEL.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        Pillbug pillbug = TinyBugs.PILLBUG.create(LEVEL, EntitySpawnReason.COMMAND);
        pillbug.setPos(22200.5, 64.0, 0.5);
        double armor = pillbug.getAttributeValue(Attributes.ARMOR);
        // One point of player damage followed by one tick is enough to roll it and add 12 armour.
        assertTrue(pillbug.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 1.0F));
        pillbug.tick();
        assertTrue(pillbug.rolled());
        assertEquals(armor + 12.0, pillbug.getAttributeValue(Attributes.ARMOR));
        // It rolls on the first tick, and 99 more ticks leave it still rolled at tick 100; the
        // 101st tick unrolls it and restores the armour read before the hit. At 20 ticks a second,
        // 100 ticks are the five quiet seconds.
        for (int i = 0; i < 99; i++) pillbug.tick();
        assertTrue(pillbug.rolled());
        pillbug.tick();
        assertFalse(pillbug.rolled());
        assertEquals(armor, pillbug.getAttributeValue(Attributes.ARMOR));

        // Moving the player to 2 blocks away rolls it again on the next tick, with no new damage.
        player.teleportTo(22202.5, 64.0, 0.5);
        pillbug.tick();
        assertTrue(pillbug.rolled(), "a player within 4 blocks is a threat");
    }

    @Test
    void honeyTamesABumbleDrifterWhichItsOwnerSaddlesAndRidesAndItNeverStingsTheOwner() {
        ServerPlayer player = TestServer.player("DrifterTamer");
        player.teleportTo(22210.5, 64.0, 0.5);
        BumbleDrifter drifter = TinyBugs.BUMBLE_DRIFTER.create(LEVEL, EntitySpawnReason.COMMAND);
        drifter.setPos(22211.5, 64.0, 0.5);
        LEVEL.addFreshEntity(drifter);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.HONEY_BOTTLE, 64));
        // Taming is random, so the loop offers honey until the drifter is tame, at most 60 times;
        // every try must return SUCCESS whether it tames or not, and tries also counts the bottles
        // used.
        int tries = 0;
        while (!drifter.isTame() && tries < 60) {
            assertEquals(InteractionResult.SUCCESS, drifter.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
            tries++;
        }
        assertTrue(drifter.isTame());
        assertTrue(drifter.isOwnedBy(player));
        // Each try spends one bottle from the stack of 64.
        assertEquals(64 - tries, player.getMainHandItem().getCount());
        int bottles = 0;
        // Glass bottles are summed over every inventory slot, not only the hand, so the total
        // matches tries wherever the empties were put.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(Items.GLASS_BOTTLE)) bottles += stack.getCount();
        }
        assertEquals(tries, bottles, "every bottle comes back empty");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SADDLE));
        // The first interaction with a saddle saddles the drifter and uses up the saddle; a second
        // interaction with the now empty hand mounts the player, who then controls it.
        drifter.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertTrue(drifter.isSaddled());
        assertTrue(player.getMainHandItem().isEmpty());
        drifter.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertSame(drifter, player.getVehicle());
        assertSame(player, drifter.getControllingPassenger());

        // Against its own owner doHurtTarget returns false and the owner keeps full health; a
        // stranger is hit and poisoned.
        assertFalse(drifter.doHurtTarget(LEVEL, player));
        assertEquals(20.0F, player.getHealth());
        ServerPlayer stranger = TestServer.player("DrifterStranger");
        assertTrue(drifter.doHurtTarget(LEVEL, stranger));
        assertTrue(stranger.hasEffect(MobEffects.POISON));
    }

    @Test
    void aHurtAphidSetsItsHerdWithinTenBlocksOnTheAttacker() {
        ServerPlayer player = TestServer.player("AphidBully");
        AphidGrazer[] herd = new AphidGrazer[3];
        // Measured from the first aphid, the others stand 8 and 15 blocks away: one inside the
        // ten-block call and one outside it.
        double[] xs = {22220.5, 22228.5, 22235.5};
        for (int i = 0; i < 3; i++) {
            herd[i] = TinyBugs.APHID_GRAZER.create(LEVEL, EntitySpawnReason.COMMAND);
            herd[i].setPos(xs[i], 64.0, 0.5);
            LEVEL.addFreshEntity(herd[i]);
        }
        // Hurting only the first aphid makes the attacker the last hurt-by mob for the herd member
        // 8 blocks away, but not for the one 15 blocks away.
        herd[0].hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 1.0F);
        assertSame(player, herd[1].getLastHurtByMob());
        assertNull(herd[2].getLastHurtByMob());
        // Sugar counts as aphid food and wheat does not.
        assertTrue(herd[0].isFood(new ItemStack(Items.SUGAR)));
        assertFalse(herd[0].isFood(new ItemStack(Items.WHEAT)));
    }

    @Test
    void theMantisMatriarchFlaresAtHalfHealthOnce() {
        ServerPlayer player = TestServer.player("MatriarchFoe");
        // The player stands 3 blocks east of the matriarch, so the flare's push shows as positive
        // x velocity.
        player.teleportTo(22253.5, 64.0, 0.5);
        MantisMatriarch matriarch = TinyBugs.MANTIS_MATRIARCH.create(LEVEL, EntitySpawnReason.COMMAND);
        matriarch.setPos(22250.5, 64.0, 0.5);
        LEVEL.addFreshEntity(matriarch);
        // 81 health does not trigger the flare and 80 does, so the boundary lies between them.
        matriarch.setHealth(81.0F);
        matriarch.customServerAiStep(LEVEL);
        assertFalse(matriarch.isPhase2());

        matriarch.setHealth(80.0F);
        matriarch.customServerAiStep(LEVEL);
        assertTrue(matriarch.isPhase2());
        // The expected speed is 0.27 × 1.25 = 0.3375.
        assertEquals(0.27 * 1.25, matriarch.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertTrue(player.hasEffect(MobEffects.BLINDNESS));
        assertTrue(player.getDeltaMovement().x > 0.0, "blown away from the matriarch");
        AABB around = new AABB(matriarch.blockPosition()).inflate(4);
        // Two dust mite swarms appear within 4 blocks, and one more AI step at the same health
        // adds none.
        assertEquals(2, LEVEL.getEntitiesOfClass(DustMiteSwarm.class, around).size());
        matriarch.customServerAiStep(LEVEL);
        assertEquals(2, LEVEL.getEntitiesOfClass(DustMiteSwarm.class, around).size(), "the flare comes once");
    }

    @Test
    void theMantisMatriarchSnaresANearTargetAndSlashesItWhileHeld() {
        ServerPlayer player = TestServer.player("MatriarchSnared");
        player.teleportTo(22264.5, 64.0, 0.5);
        MantisMatriarch matriarch = TinyBugs.MANTIS_MATRIARCH.create(LEVEL, EntitySpawnReason.COMMAND);
        matriarch.setPos(22260.5, 64.0, 0.5);
        // This matriarch is never added to the level; the test sets its target directly and steps
        // its server AI by hand.
        matriarch.setTarget(player);
        // For 59 steps it stays still; the 60th step, three seconds at 20 ticks a second, makes it
        // lunge with x velocity 0.9 toward the player 4 blocks east.
        for (int i = 0; i < 59; i++) matriarch.customServerAiStep(LEVEL);
        assertEquals(Vec3.ZERO, matriarch.getDeltaMovement());
        matriarch.customServerAiStep(LEVEL);
        assertEquals(0.9, matriarch.getDeltaMovement().x, 1e-9, "lunges at its target after three seconds");
        // Over the next 30 steps the held player takes three slashes of 4, one every 10 steps,
        // going from 20 health to 8, and ends at the matriarch's position plus 2.2 blocks along
        // its look direction and 1.4 up.
        for (int i = 0; i < 30; i++) matriarch.customServerAiStep(LEVEL);
        assertEquals(20.0F - 3 * 4.0F, player.getHealth(), "a slash every half second of the hold");
        assertEquals(matriarch.position().add(matriarch.getLookAngle().scale(2.2)).add(0.0, 1.4, 0.0), player.position(),
                "held in its claws");
    }

    @Test
    void tinyBugsSpawnOnlyInTheTinyWorld() {
        // The same position is used in both levels, each with stone placed below it, so only the
        // level differs between each pair of checks.
        ServerLevel tiny = TestServer.server().getLevel(TinyWorld.LEVEL);
        BlockPos pos = new BlockPos(22270, 64, 0);
        LEVEL.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        tiny.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        RandomSource random = RandomSource.create();
        assertFalse(SpawnPlacements.checkSpawnRules(TinyBugs.APHID_GRAZER, LEVEL, EntitySpawnReason.NATURAL, pos, random));
        assertTrue(SpawnPlacements.checkSpawnRules(TinyBugs.APHID_GRAZER, tiny, EntitySpawnReason.NATURAL, pos, random));
        assertFalse(SpawnPlacements.checkSpawnRules(TinyBugs.JUMPING_SPIDER, LEVEL, EntitySpawnReason.NATURAL, pos, random));
        assertTrue(SpawnPlacements.checkSpawnRules(TinyBugs.JUMPING_SPIDER, tiny, EntitySpawnReason.NATURAL, pos, random));
        // A spot 3 blocks above the tiny world's surface height: the jumping spider is refused
        // there even though the tiny world allows it on the ground.
        BlockPos air = new BlockPos(pos.getX(), tiny.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) + 3, pos.getZ());
        assertFalse(SpawnPlacements.checkSpawnRules(TinyBugs.JUMPING_SPIDER, tiny, EntitySpawnReason.NATURAL, air, random),
                "monsters still need ground");
    }
}
