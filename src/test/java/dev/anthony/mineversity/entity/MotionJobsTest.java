package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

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
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MotionJobsTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    private static void floor(int x, int z) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x - 3, 63, z - 3), new BlockPos(x + 3, 63, z + 10))) {
            LEVEL.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
    }

    @Test
    void aWandBoltFliesAndHurtsAZombie() {
        floor(31000, 0);
        ServerPlayer caster = TestServer.player("BoltCaster");
        caster.snapTo(31000.5, 64, 0.5, 0.0F, 0.0F);
        Zombie zombie = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        zombie.setPos(31000.5, 64, 7.5);
        LEVEL.addFreshEntity(zombie);
        // As the wand fires it.
        WandBolt bolt = new WandBolt(ModEntities.WAND_BOLT, caster, LEVEL, new ItemStack(ModItems.BY_ID.get("fire_essence")));
        bolt.shootFromRotation(caster, caster.getXRot(), caster.getYRot(), 0.0F, 1.5F, 0.0F);
        LEVEL.addFreshEntity(bolt);
        TestServer.tick(10);
        assertTrue(bolt.isRemoved());
        assertEquals(zombie.getMaxHealth() - 6.0F, zombie.getHealth(), 1e-4);
    }

    @Test
    void aRiddenMagicCarpetFliesWhereItsRiderLooks() {
        MagicCarpet carpet = ModEntities.MAGIC_CARPET.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        carpet.setPos(31100.5, 80, 0.5);
        LEVEL.addFreshEntity(carpet);
        ServerPlayer rider = TestServer.player("CarpetRider");
        rider.snapTo(31100.5, 80, 0.5, 0.0F, 0.0F);
        assertEquals(InteractionResult.SUCCESS, carpet.interact(rider, InteractionHand.MAIN_HAND, carpet.position()));
        TestServer.tick(10);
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
        heart.setPickUpDelay(10);
        LEVEL.addFreshEntity(heart);
        TestServer.tick(5);
        assertEquals(0, TestServer.count(player, ModItems.NIGHTMARE_HEART));
        TestServer.tick(10);
        assertEquals(1, TestServer.count(player, ModItems.NIGHTMARE_HEART));
        assertTrue(heart.isRemoved());
    }
}
