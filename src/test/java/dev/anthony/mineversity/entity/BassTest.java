/*
 * Tests bass hunting and bucketing: a bass bites a target no bigger than itself once per 20 AI
 * steps and keeps it, drops a whale or a creative player as its target, and a water bucket used on
 * it becomes a bass bucket while the bass is removed.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BassTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Creates a bass at x with a stone floor at y 63 from x - 2 to x + 3 and z -2 to 2; it joins
     * the level only where a test adds it.
     */
    private static Bass bass(double x) {
        Bass bass = ModEntities.BASS.create(LEVEL, EntitySpawnReason.COMMAND);
        bass.setPos(x, 64.0, 0.5);
        // Ground under it and its prey.
        for (BlockPos floor : BlockPos.betweenClosed(BlockPos.containing(x - 2, 63, -2), BlockPos.containing(x + 3, 63, 2))) LEVEL.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        return bass;
    }

    @Test
    void aBassBitesPreyNoBiggerThanItselfOnceASecond() {
        Bass bass = bass(23950.5);
        ServerPlayer swimmer = TestServer.player("BassSwimmer");
        swimmer.teleportTo(23951.5, 64.0, 0.5);
        bass.setTarget(swimmer);
        bass.aiStep();
        float bitten = swimmer.getHealth();
        assertTrue(bitten < 20.0F);
        // After the first bite, 19 more steps leave health unchanged and the 20th bites again, one
        // bite per 20 steps.
        for (int i = 0; i < 19; i++) bass.aiStep();
        assertEquals(bitten, swimmer.getHealth());
        bass.aiStep();
        assertTrue(swimmer.getHealth() < bitten);
        assertSame(swimmer, bass.getTarget());

        // Out of the swimmer's reach, so its own hunting goal can't pick him.
        Bass shy = bass(23990.5);
        Whale whale = ModEntities.WHALE.create(LEVEL, EntitySpawnReason.COMMAND);
        whale.setPos(23991.5, 64.0, 0.5);
        shy.setTarget(whale);
        shy.aiStep();
        assertNull(shy.getTarget(), "a whale is too big to hunt");
        ServerPlayer creative = TestServer.player("BassCreative");
        // A creative player is dropped as a target just as the whale was.
        creative.setGameMode(GameType.CREATIVE);
        shy.setTarget(creative);
        shy.aiStep();
        assertNull(shy.getTarget());
    }

    @Test
    void aWaterBucketTakesUpABassIntoABassBucket() {
        Bass bass = bass(24490.5);
        // This bass is added to the level, so the interaction and its removal act on a live
        // entity.
        LEVEL.addFreshEntity(bass);
        ServerPlayer angler = TestServer.player("BassAngler");
        angler.teleportTo(24491.5, 64.0, 0.5);
        angler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        // Using the water bucket on it succeeds, leaves a bass bucket in the hand and removes the
        // bass.
        assertEquals(InteractionResult.SUCCESS, angler.gameMode.interact(bass, InteractionHand.MAIN_HAND, bass.position()));
        assertTrue(angler.getMainHandItem().is(ModItems.BY_ID.get("bass_bucket")));
        assertTrue(bass.isRemoved());
    }
}
