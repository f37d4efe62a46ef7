/*
 * Checks the Headless Horseman and its Nightmare mount: the mount is tamed only with the heart the
 * rider drops, the rider is immune to fire, and its axe swing has a cooldown. Most tests create
 * the rider through a helper that first lays a stone floor at a chosen z and adds the rider to the
 * shared overworld. Some tests tick the rider by hand, while others tick the whole server. The
 * test of the axe cooldown uses a rider that is never added to the level.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HeadlessHorsemanTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void theHorsemanRidesANightmareThatOnlyItsDroppedHeartTames() {
        HeadlessHorseman rider = ModEntities.HEADLESS_HORSEMAN.create(LEVEL, EntitySpawnReason.COMMAND);
        rider.setPos(22950.5, 64.0, 0.5);
        LEVEL.addFreshEntity(rider);
        // Three direct ticks are enough for the rider to be on a Nightmare. assertInstanceOf also
        // returns that mount for later use.
        for (int i = 0; i < 3; i++) rider.tick();
        Nightmare horse = assertInstanceOf(Nightmare.class, rider.getVehicle());

        ServerPlayer player = TestServer.player("HorsemanSlayer");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NIGHTMARE_HEART));
        // The heart is refused with FAIL while the rider is alive.
        assertEquals(InteractionResult.FAIL, horse.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO), "not while its rider lives");

        // Fire damage returns false and leaves the rider unhurt.
        assertFalse(rider.hurtServer(LEVEL, LEVEL.damageSources().onFire(), 100.0F), "fire does not touch it");
        rider.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 1000.0F);
        List<ItemEntity> hearts = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(rider.blockPosition()).inflate(2),
                e -> e.getItem().is(ModItems.NIGHTMARE_HEART));
        assertEquals(1, hearts.size());

        // Once the rider is dead, the heart in the player's hand tames the horse with CONSUME, and
        // the single heart is used up.
        assertEquals(InteractionResult.CONSUME, horse.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertTrue(horse.isTamed());
        assertTrue(player.getMainHandItem().isEmpty());
    }

    private static HeadlessHorseman horseman(double z) {
        // Lays a 21 by 21 stone floor at y 63 around x 22950 and the given z. The cast drops the
        // fraction, so z 300.5 covers z 290 to 310.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(22940, 63, (int) z - 10), new BlockPos(22960, 63, (int) z + 10))) {
            LEVEL.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        HeadlessHorseman rider = ModEntities.HEADLESS_HORSEMAN.create(LEVEL, EntitySpawnReason.COMMAND);
        rider.setPos(22950.5, 64.0, z);
        LEVEL.addFreshEntity(rider);
        return rider;
    }

    @Test
    void theHorsemanRidesHisNightmareTwoHundredTicksUnhurt() {
        // Two hundred ticks of the server must leave the rider on its Nightmare and at full
        // health.
        HeadlessHorseman rider = horseman(300.5);
        TestServer.tick(200);
        assertInstanceOf(Nightmare.class, rider.getVehicle());
        assertEquals(rider.getMaxHealth(), rider.getHealth());
    }

    @Test
    void aZombieSetAlightBurnsWhileTheFireImmuneHorsemanDoesNot() {
        HeadlessHorseman rider = horseman(340.5);
        Zombie zombie = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.COMMAND);
        zombie.setPos(22945.5, 64.0, 345.5);
        LEVEL.addFreshEntity(zombie);
        // Both mobs are set burning for 100 ticks. Over 40 ticks the zombie must lose exactly 2
        // health, with a small tolerance, while the rider loses none.
        zombie.setRemainingFireTicks(100);
        rider.setRemainingFireTicks(100);
        TestServer.tick(40);
        assertEquals(zombie.getMaxHealth() - 2.0F, zombie.getHealth(), 1e-4);
        assertEquals(rider.getMaxHealth(), rider.getHealth());
    }

    @Test
    void theHorsemansAxeSwingsOnlyEverySixteenTicks() {
        HeadlessHorseman rider = ModEntities.HEADLESS_HORSEMAN.create(LEVEL, EntitySpawnReason.COMMAND);
        rider.setPos(22970.5, 64.0, 0.5);
        ServerPlayer victim = TestServer.player("HorsemanVictim");
        // The first blow lands, and an immediate second one returns false. After 16 ticks of the
        // rider, a blow lands again.
        assertTrue(rider.doHurtTarget(LEVEL, victim));
        assertFalse(rider.doHurtTarget(LEVEL, victim));
        for (int i = 0; i < 16; i++) rider.tick();
        assertTrue(rider.doHurtTarget(LEVEL, victim));
    }
}
