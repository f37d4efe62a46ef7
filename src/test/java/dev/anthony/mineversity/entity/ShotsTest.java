/*
 * Tests ranged items and the shots they fire. The helpers place a player, find entities of a type
 * around them, sum their darts and build hit results. The tests fire through the items' use
 * methods, then call onHitEntity directly with a hit result so that no flight is needed, and check
 * damage, effects, owners and removal. Only the bee rocket test ticks an entity, once and by hand.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.TropicalItems;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ShotsTest {
    private static ServerPlayer shooter(String name, double x) {
        ServerPlayer player = TestServer.player(name);
        // setPos places the player at the given x, height 64 and z 0, and each test uses its own
        // x.
        player.setPos(x, 64.0, 0.0);
        return player;
    }

    private static <T extends Entity> List<T> shots(ServerPlayer player, Class<T> type) {
        // The player's block box grown by 3 each way, a 7-block cube, picks up shots spawned at
        // the player.
        return player.level().getEntitiesOfClass(type, new AABB(player.blockPosition()).inflate(3.0));
    }

    private static int darts(ServerPlayer player) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // Only stacks of the dart item count, summed over every inventory slot.
            n += stack.is(ModItems.DART) ? stack.getCount() : 0;
        }
        return n;
    }

    private static EntityHitResult hit(Entity target) {
        return new EntityHitResult(target, target.position());
    }

    @Test
    void theBlowDartSpendsADartAndFiresAPoisonDartThatSparesItsShooter() {
        ServerPlayer player = shooter("DartShooter", 2200.0);
        ServerLevel level = player.level();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLOW_DART));
        // The player holds two darts, and one firing must leave one.
        player.getInventory().add(new ItemStack(ModItems.DART, 2));

        assertEquals(InteractionResult.SUCCESS, ModItems.BLOW_DART.use(level, player, InteractionHand.MAIN_HAND));
        List<DartShot> darts = shots(player, DartShot.class);
        assertEquals(1, darts.size());
        DartShot dart = darts.getFirst();
        assertSame(player, dart.getOwner());
        // The dart must start faster than 2 blocks a tick and be owned by the shooter.
        assertTrue(dart.getDeltaMovement().length() > 2.0);
        assertEquals(1, darts(player));

        // A dart that hits its own shooter must do no damage and add no poison.
        dart.onHitEntity(hit(player));
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertFalse(player.hasEffect(MobEffects.POISON));

        Mob target = ModEntities.OGRE.create(level, EntitySpawnReason.COMMAND);
        DartShot second = new DartShot(ModEntities.DART_SHOT, player, level, new ItemStack(ModItems.DART));
        // A dart built directly with the player as owner hits an ogre of 60 health. It must deal 3
        // damage, down to 57, add poison and be removed.
        second.onHitEntity(hit(target));
        assertEquals(57.0F, target.getHealth());
        assertTrue(target.hasEffect(MobEffects.POISON));
        assertTrue(second.isRemoved());
    }

    @Test
    void theBlowDartWithoutDartsOrOnCooldownDoesNotFire() {
        ServerPlayer player = shooter("DartlessShooter", 2220.0);
        ServerLevel level = player.level();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLOW_DART));
        // With no darts the use fails, and the player's last message is the out-of-ammo text.
        assertEquals(InteractionResult.FAIL, ModItems.BLOW_DART.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals("Out of ammo.", player.getMessages().getLast().getString());

        player.getInventory().add(new ItemStack(ModItems.DART, 5));
        ModItems.BLOW_DART.use(level, player, InteractionHand.MAIN_HAND);
        // With 5 darts the first use fires and an immediate second use fails, so one shot exists
        // and 4 darts remain.
        assertEquals(InteractionResult.FAIL, ModItems.BLOW_DART.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(1, shots(player, DartShot.class).size());
        assertEquals(4, darts(player));
    }

    @Test
    void theOceanStaffFiresAWaterShotThatSoaksAndDoublyHurtsAFireOgre() {
        ServerPlayer player = shooter("StaffWielder", 2240.0);
        ServerLevel level = player.level();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TropicalItems.OCEAN_STAFF));

        assertEquals(InteractionResult.SUCCESS, TropicalItems.OCEAN_STAFF.use(level, player, InteractionHand.MAIN_HAND));
        // The staff fires without any ammo, and a second use right after must fail.
        assertEquals(InteractionResult.FAIL, TropicalItems.OCEAN_STAFF.use(level, player, InteractionHand.MAIN_HAND));
        List<WaterShot> shots = shots(player, WaterShot.class);
        assertEquals(1, shots.size());
        WaterShot shot = shots.getFirst();
        assertSame(player, shot.getOwner());

        FireOgre ogre = ModEntities.FIRE_OGRE.create(level, EntitySpawnReason.COMMAND);
        // The fire ogre is set burning for 100 ticks so that the hit can be seen to put it out.
        // The hit must also take 10 of its 60 health and add wet.
        ogre.setRemainingFireTicks(100);
        shot.onHitEntity(hit(ogre));
        assertEquals(60.0F - 10.0F, ogre.getHealth());
        assertTrue(ogre.hasEffect(ModEffects.WET));
        assertFalse(ogre.isOnFire());
        assertTrue(shot.isRemoved());

        // A shot made without a shooter and then given the player as owner must spare that player,
        // with no damage and no wet.
        WaterShot another = new WaterShot(ModEntities.WATER_SHOT, level);
        another.setOwner(player);
        another.onHitEntity(hit(player));
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertFalse(player.hasEffect(ModEffects.WET));
    }

    @Test
    void aBeeRocketFliesItsSpeedOnceATick() {
        ServerLevel level = TestServer.server().overworld();
        BeeRocket rocket = new BeeRocket(ModEntities.BEE_ROCKET, level);
        rocket.setPos(2260.5, 120.0, 0.5);
        rocket.setDeltaMovement(new Vec3(0.65, 0.0, 0.0));
        level.addFreshEntity(rocket);
        rocket.tick();
        // One manual tick must move x by exactly its 0.65 velocity, from 2260.5 to 2261.15. The
        // rocket is discarded afterwards.
        assertEquals(2261.15, rocket.getX(), 1e-6);
        rocket.discard();
    }
}
