/*
 * Runs mod entities and items in the live overworld of the test server, with each scenario at its
 * own x, spaced 100 blocks apart from 31000 on. TestServer.tick moves the world on. The floor and
 * cell helpers lay stone before any entities are added. The tests then check positions, health,
 * targets or removal after a set number of ticks. Because the level is shared, the UFO test puts
 * the day time back and discards its mobs.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.entity.boss.Bilgemaw;
import dev.anthony.mineversity.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MotionJobsTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    private static void floor(int x, int z) {
        floor(x, z, 3);
    }

    /** Stone under x +-size and z from -size to +size+7 (the shots and walks in the tests go south). */
    private static void floor(int x, int z, int size) {
        // Worked from the bounds: size 3 gives z from z-3 to z+10, and size 40 gives z-40 to z+47.
        // Each block is set with UPDATE_ALL, so neighbours and clients are told.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x - size, 63, z - size), new BlockPos(x + size, 63, z + 10 + size - 3))) {
            LEVEL.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Test
    void aWandBoltFliesAndHurtsAZombie() {
        floor(31000, 0);
        ServerPlayer caster = TestServer.player("BoltCaster");
        caster.snapTo(31000.5, 64, 0.5, 0.0F, 0.0F);
        Zombie zombie = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        // The zombie stands 7 blocks south of the caster, who faces south with yaw 0 and pitch 0.
        zombie.setPos(31000.5, 64, 7.5);
        LEVEL.addFreshEntity(zombie);
        // As the wand fires it.
        WandBolt bolt = new WandBolt(ModEntities.WAND_BOLT, caster, LEVEL, new ItemStack(ModItems.BY_ID.get("fire_essence")));
        // Speed 1.5 and zero inaccuracy send the bolt straight along the caster's look, so about
        // five ticks cover the 7 blocks and ten leave room to spare.
        bolt.shootFromRotation(caster, caster.getXRot(), caster.getYRot(), 0.0F, 1.5F, 0.0F);
        LEVEL.addFreshEntity(bolt);
        TestServer.tick(10);
        assertTrue(bolt.isRemoved());
        // 6 from the bolt, then 1 as its fire essence sets the zombie alight.
        assertEquals(zombie.getMaxHealth() - 7.0F, zombie.getHealth(), 1e-4);
    }

    @Test
    void aRiddenMagicCarpetFliesWhereItsRiderLooks() {
        MagicCarpet carpet = ModEntities.MAGIC_CARPET.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        carpet.setPos(31100.5, 80, 0.5);
        LEVEL.addFreshEntity(carpet);
        ServerPlayer rider = TestServer.player("CarpetRider");
        rider.snapTo(31100.5, 80, 0.5, 0.0F, 0.0F);
        // Interacting with the carpet seats the rider, and it must return SUCCESS.
        assertEquals(InteractionResult.SUCCESS, carpet.interact(rider, InteractionHand.MAIN_HAND, carpet.position()));
        TestServer.tick(10);
        // At 0.55 blocks a tick toward the rider's yaw 0, which is south, ten ticks give 0.5 + 5.5
        // = 6.0. With pitch 0 the height stays at 80.
        assertEquals(0.5 + 10 * 0.55, carpet.getZ(), 1e-6);
        assertEquals(80.0, carpet.getY(), 1e-6);
        assertEquals(carpet.getZ(), rider.getZ(), 1e-6, "the rider is carried along");
    }

    @Test
    void aDroppedNightmareHeartIsPickedUpOnceItsDelayIsOver() {
        floor(31200, 0);
        ServerPlayer player = TestServer.player("HeartTaker");
        player.teleportTo(31200.5, 64, 0.5);
        ItemEntity heart = new ItemEntity(LEVEL, 31200.5, 65.5, 1.0, new ItemStack(ModItems.NIGHTMARE_HEART));
        // The heart drops from 1.5 blocks above the floor, half a block south of the player, and
        // cannot be taken for 10 ticks.
        heart.setPickUpDelay(10);
        LEVEL.addFreshEntity(heart);
        // At 5 ticks the delay is still running. Ten more ticks, 15 in all, pass it, and the
        // player must then hold exactly one heart.
        TestServer.tick(5);
        assertEquals(0, TestServer.count(player, ModItems.NIGHTMARE_HEART));
        TestServer.tick(10);
        assertEquals(1, TestServer.count(player, ModItems.NIGHTMARE_HEART));
        assertTrue(heart.isRemoved());
    }

    @Test
    void aHurtBilgemawTurnsOnItsAttackerAndEntersItsSecondPhase() {
        floor(31300, 0);
        ServerPlayer player = TestServer.player("BilgeHunter");
        player.teleportTo(31300.5, 64, 8.5);
        Bilgemaw boss = ModEntities.BILGEMAW.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        // The boss stands 8 blocks north of the player, and 5 ticks pass first so that the phase
        // check runs on a boss that has been ticked.
        boss.setPos(31300.5, 64, 0.5);
        LEVEL.addFreshEntity(boss);
        TestServer.tick(5);
        assertFalse(boss.isPhase2());
        // One 55-point player attack must, within 3 ticks, switch the boss to its second phase and
        // make the player its target.
        boss.hurtServer(LEVEL, player.damageSources().playerAttack(player), 55.0F);
        TestServer.tick(3);
        assertTrue(boss.isPhase2());
        assertSame(player, boss.getTarget());
    }

    @Test
    void windEssenceBurstsAndBlowsMobsAway() {
        floor(31400, 0);
        ServerPlayer player = TestServer.player("WindCaller");
        player.teleportTo(31400.5, 64, 0.5);
        Zombie zombie = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        zombie.setPos(31400.5, 64, 2.5);
        LEVEL.addFreshEntity(zombie);
        ItemStack essence = new ItemStack(ModItems.BY_ID.get("wind_essence"));
        player.setItemInHand(InteractionHand.MAIN_HAND, essence);
        // Using the essence goes through the server game mode. The zombie 2 blocks south must at
        // once have a southward speed over 0.3 and full health, and the user must have slow
        // falling.
        player.gameMode.useItem(player, LEVEL, essence, InteractionHand.MAIN_HAND);
        assertTrue(zombie.getDeltaMovement().z > 0.3, zombie.getDeltaMovement().toString());
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
        TestServer.tick(5);
        // Five ticks later the zombie must be past z 3.5, more than a block beyond where it stood
        // at 2.5.
        assertTrue(zombie.getZ() > 3.5, "the burst carries it off: " + zombie.getZ());
    }

    @Test
    void catsKeepAwayFromTheModsDogs() {
        floor(31500, 0);
        Cat cat = EntityTypes.CAT.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        cat.setPos(31500.5, 64, 3.5);
        LEVEL.addFreshEntity(cat);
        Dog dog = ModEntities.DOG.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        dog.setPos(31500.5, 64, 0.5);
        LEVEL.addFreshEntity(dog);
        TestServer.tick(20);
        // The cat starts 3 blocks south of the dog, and after 20 ticks it must be past z 5.5, at
        // least 2 blocks further off.
        assertTrue(cat.getZ() > 5.5, "the cat runs off: " + cat.getZ());
    }

    @Test
    void aStruckGolfBallRollsOnTheTurfAndSinksInTheHole() {
        // A strip of turf at y 63 runs from z -2 to 12 along x 31600. The next line puts the hole
        // in it at z 9, 8.5 blocks from where the ball starts.
        for (int z = -2; z <= 12; z++) LEVEL.setBlockAndUpdate(new BlockPos(31600, 63, z), ModBlocks.TURF.defaultBlockState());
        LEVEL.setBlockAndUpdate(new BlockPos(31600, 63, 9), ModBlocks.GOLF_HOLE.defaultBlockState());
        ServerPlayer player = TestServer.player("Putter");
        player.teleportTo(31600.5, 64, -1.0);
        player.setYRot(0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("golf_club")));
        GolfBall ball = new GolfBall(ModEntities.GOLF_BALL, LEVEL);
        ball.setPos(31600.5, 64.5, 0.5);
        LEVEL.addFreshEntity(ball);
        TestServer.tick(5);
        // The ball starts half a block up and must come to rest at exactly 64.0 on the turf within
        // 5 ticks.
        assertEquals(64.0, ball.getY(), 1e-9, "it drops onto the turf");
        player.gameMode.attack(ball);
        TestServer.tick(3);
        // Three ticks after the strike the ball must be south of z 1.5 and still at exactly 64.0,
        // so it rolls rather than flies. Forty more ticks must see it removed in the hole.
        assertTrue(ball.getZ() > 1.5 && ball.getY() == 64.0, ball.position().toString());
        TestServer.tick(40);
        assertTrue(ball.isRemoved(), "holed: " + ball.position());
    }

    @Test
    void aTamedUnicornCanBeRidden() {
        floor(31700, 0, 40);
        SparkleHorse unicorn = ModEntities.UNICORN.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        unicorn.setPos(31700.5, 64, 0.5);
        LEVEL.addFreshEntity(unicorn);
        ServerPlayer rider = TestServer.player("UnicornRider");
        rider.teleportTo(31701.5, 64, 0.5);
        // Each tick the rider mounts again if it has been thrown off, until the unicorn is tamed
        // or 3000 ticks, that is 150 seconds, have passed.
        for (int i = 0; i < 3000 && !unicorn.isTamed(); i++) {
            if (rider.getVehicle() == null) rider.gameMode.interact(unicorn, InteractionHand.MAIN_HAND, unicorn.position());
            TestServer.tick(1);
        }
        assertTrue(unicorn.isTamed());
        assertSame(rider, unicorn.getOwner());
        rider.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SADDLE));
        // The rider is off the unicorn when the saddle interact runs, and that interact must leave
        // the unicorn saddled.
        rider.stopRiding();
        rider.gameMode.interact(unicorn, InteractionHand.MAIN_HAND, unicorn.position());
        assertTrue(unicorn.isSaddled());
        // Back in the middle of the floor, wherever the taming took it. A life spirit that came to the rider beside an
        // animal while it tamed would lock the rider's gaze (True Love), and so the steering: it goes.
        unicorn.snapTo(31700.5, 64, 0.5, 0.0F, 0.0F);
        LEVEL.getEntitiesOfClass(ElementSpirit.class, unicorn.getBoundingBox().inflate(64)).forEach(ElementSpirit::discard);
        rider.removeAllEffects();
        // With the spirits and effects gone, one more interact must seat the rider.
        rider.gameMode.interact(unicorn, InteractionHand.MAIN_HAND, unicorn.position());
        assertSame(unicorn, rider.getVehicle());
        rider.setYRot(0.0F);
        // The Input flags hold only forward down, which is the first flag. With yaw 0 that drives
        // south, so over 20 ticks the unicorn must gain more than 3 blocks of z and carry the
        // rider with it.
        rider.setLastClientInput(new Input(true, false, false, false, false, false, false));
        double z = unicorn.getZ();
        TestServer.tick(20);
        assertTrue(unicorn.getZ() > z + 3.0, "it carries its rider forward: " + unicorn.getZ());
        assertEquals(unicorn.getZ(), rider.getZ(), 1e-6);
    }

    @Test
    void aCompanionFollowsItsOwnerAndIsSteeredWhenRidden() {
        // Floor size 30 covers x ±30 and z from -30 to 37, which is room for the owner's move 16
        // blocks south.
        floor(31800, 0, 30);
        ServerPlayer owner = TestServer.player("GoatOwner");
        owner.teleportTo(31801.5, 64, 0.5);
        CloudGoat goat = ModEntities.CLOUD_GOAT.create(LEVEL, EntitySpawnReason.SPAWN_ITEM_USE);
        goat.setPos(31800.5, 64, 0.5);
        LEVEL.addFreshEntity(goat);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE, 64));
        // Golden apples are fed one interact at a time, at most 64, until Companion.isTamed
        // reports the goat tamed.
        for (int i = 0; i < 64 && !Companion.isTamed(goat); i++) owner.gameMode.interact(goat, InteractionHand.MAIN_HAND, goat.position());

        owner.teleportTo(31800.5, 64, 16.5);
        // The owner is moved 16 blocks south, and 100 ticks, five seconds, must bring the goat
        // within 6 blocks.
        TestServer.tick(100);
        assertTrue(goat.distanceTo(owner) < 6.0F, "it follows: " + goat.distanceTo(owner));

        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SADDLE));
        owner.gameMode.interact(goat, InteractionHand.MAIN_HAND, goat.position());
        owner.gameMode.interact(goat, InteractionHand.MAIN_HAND, goat.position());
        assertSame(goat, owner.getVehicle());
        // Yaw 180 faces north, so forward input must move the goat more than 2 blocks toward
        // negative z in 20 ticks. The goat must also take the rider's yaw of 180.
        owner.setYRot(180.0F);
        owner.setLastClientInput(new Input(true, false, false, false, false, false, false));
        double z = goat.getZ();
        TestServer.tick(20);
        assertTrue(goat.getZ() < z - 2.0, "its rider steers it back north: " + goat.getZ());
        assertEquals(180.0F, goat.getYRot());
    }

    /** A block cell with stone on its four sides, and above and below it when closed. */
    private static void cell(BlockPos at, boolean closed) {
        for (Direction side : Direction.values()) {
            // Open cells leave the top and bottom free, so the cow's cell and the one above it
            // form a shaft that is open upward.
            if (closed || side.getAxis() != Direction.Axis.Y) LEVEL.setBlock(at.relative(side), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Test
    void atNightAUfoLiftsACowBeneathIt() {
        // UFOs held in cells above penned cows: each UFO looks for a cow one tick in 5000.
        List<Cow> cows = new ArrayList<>();
        List<Ufo> ufos = new ArrayList<>();
        // Builds thirty pens 5 blocks apart on x, from 31900 to 32045. Each has a stone floor at y
        // 63, open cells round the cow at y 64 and 65, and a closed cell at y 70 holding a UFO.
        for (int i = 0; i < 30; i++) {
            BlockPos pen = new BlockPos(31900 + 5 * i, 64, 0);
            LEVEL.setBlock(pen.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            cell(pen, false);
            cell(pen.above(), false);
            cell(pen.above(6), true);
            Cow cow = EntityTypes.COW.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
            cow.setPos(pen.getX() + 0.5, 64, 0.5);
            LEVEL.addFreshEntity(cow);
            cows.add(cow);
            Ufo ufo = ModEntities.UFO.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
            ufo.setPos(pen.getX() + 0.5, 70, 0.5);
            LEVEL.addFreshEntity(ufo);
            ufos.add(ufo);
        }
        LEVEL.setDayTime(18000L);
        Cow lifted = null;
        // With 30 UFOs each trying one tick in 5000, 1500 ticks give about 9 expected tries, so
        // the chance that no cow rises is near e to the minus 9.
        for (int i = 0; i < 1500 && lifted == null; i++) {
            TestServer.tick(1);
            lifted = cows.stream().filter(cow -> cow.getY() > 64.5).findFirst().orElse(null);
        }
        // Day time was 18000, midnight, during the loop. It is set back before the assertions so
        // that a failing one does not leave the shared level at night.
        LEVEL.setDayTime(1000L);
        assertTrue(lifted != null, "a cow rises in a beam");
        assertTrue(lifted.isNoGravity());
        TestServer.tick(100);
        assertTrue(lifted.isRemoved(), "and is taken aboard");
        // The mobs are discarded so that later tests on the shared level do not meet them.
        cows.forEach(Cow::discard);
        ufos.forEach(Ufo::discard);
    }
}
