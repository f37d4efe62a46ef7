/*
 * Checks shearing a whale. The first interact with shears should succeed, drop one or two chitin
 * nearby and use one point of the shears' durability. A second try passes until 6000 server AI
 * steps have run, after which shearing succeeds again. The whale is never added to the level, and
 * its methods are called directly.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WhaleTest {
    @Test
    void shearingAWhaleYieldsChitinOnceUntilItsBarnaclesRegrow() {
        ServerLevel level = TestServer.server().overworld();
        Whale whale = ModEntities.WHALE.create(level, EntitySpawnReason.COMMAND);
        whale.setPos(22990.5, 64.0, 0.5);
        ServerPlayer player = TestServer.player("WhaleShearer");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        AABB around = new AABB(whale.blockPosition()).inflate(2);

        // The first shear succeeds. The drops are counted in a box grown by 2 around the whale's
        // block.
        assertEquals(InteractionResult.SUCCESS, whale.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        int chitin = chitin(level, around);
        assertTrue(chitin >= 1 && chitin <= 2, "one or two chitin");
        assertEquals(1, player.getMainHandItem().getDamageValue());
        // Right after shearing, the same interaction returns PASS.
        assertEquals(InteractionResult.PASS, whale.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));

        // At 20 ticks a second, 6000 steps are five minutes.
        for (int i = 0; i < 6000; i++) whale.customServerAiStep(level);
        assertEquals(InteractionResult.SUCCESS, whale.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO), "regrown after five minutes");
    }

    /**
     * Returns the total number of chitin items across all dropped stacks in the box, not the
     * number of item entities.
     */
    private static int chitin(ServerLevel level, AABB around) {
        return level.getEntitiesOfClass(ItemEntity.class, around, e -> e.getItem().is(ModItems.BY_ID.get("chitin")))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }
}
