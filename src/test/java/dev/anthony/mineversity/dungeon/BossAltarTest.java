/*
 * Checks a sky boss altar on the server. A player within range wakes one tagged boss and marks the
 * altar awakened; after that the altar neither wakes another nor accepts a summon while that boss
 * lives. A summon on a sleeping altar brings exactly one boss. Time passes in whole seconds of
 * server ticks, and bosses are counted by their tag within 8 blocks of the altar.
 */
package dev.anthony.mineversity.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.DungeonBossAltarBlock;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BossAltarTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    private static void aSecond() {
        // 20 ticks make one second of game time.
        for (int i = 0; i < 20; i++) TestServer.server().tickServer();
    }

    private static List<Mob> bosses(BlockPos altar) {
        return LEVEL.getEntitiesOfClass(Mob.class, new AABB(altar).inflate(8), m -> m.entityTags().contains(BossSpawn.TAG));
    }

    private static InteractionResult use(ServerPlayer player, BlockPos altar) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(altar), Direction.UP, altar, false);
        // Goes through the game mode's full use path, so the altar block takes part, not just the
        // item.
        return player.gameMode.useItemOn(player, LEVEL, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    @Test
    void anAltarWakesItsBossWhenAPlayerComesNearAndRefusesASummonWhileItLives() {
        BlockPos altar = new BlockPos(31400, 64, 0);
        LEVEL.setBlockAndUpdate(altar, ModBlocks.SKY_BOSS_ALTAR.defaultBlockState());
        ServerPlayer player = TestServer.player("AltarWalker");
        // The altar's centre is at z 0.5, so this spot is 13 blocks away and the later move to
        // 11.5 is 11, which brackets the wake range.
        player.teleportTo(31400.5, 64, 13.5);
        aSecond();
        assertTrue(bosses(altar).isEmpty(), "13 blocks away is too far");

        player.teleportTo(31400.5, 64, 11.5);
        aSecond();
        List<Mob> woken = bosses(altar);
        assertEquals(1, woken.size());
        assertEquals(Dungeons.get("sky").bossType(), woken.getFirst().getType());
        assertTrue(LEVEL.getBlockState(altar).getValue(DungeonBossAltarBlock.AWAKENED));
        aSecond();
        // A further second with the player still near adds no boss.
        assertEquals(1, bosses(altar).size(), "an awakened altar stays quiet");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("sky_boss_summon"), 2));
        assertEquals(InteractionResult.FAIL, use(player, altar));
        assertEquals("The altar does not answer.", TestServer.last(player));
        // A refused summon is not used up, so both items stay in hand.
        assertEquals(2, player.getMainHandItem().getCount());
        assertEquals(1, bosses(altar).size());
    }

    @Test
    void aSummonOnASleepingAltarBringsOneBoss() {
        BlockPos altar = new BlockPos(31500, 64, 0);
        LEVEL.setBlockAndUpdate(altar, ModBlocks.SKY_BOSS_ALTAR.defaultBlockState());
        ServerPlayer player = TestServer.player("AltarSummoner");
        player.teleportTo(31500.5, 64, 3.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("sky_boss_summon"), 2));
        assertEquals(InteractionResult.SUCCESS, use(player, altar));
        assertEquals(1, player.getMainHandItem().getCount());
        aSecond();
        // The player stands 3 blocks off, inside the range that woke a boss in the other test.
        assertEquals(1, bosses(altar).size(), "the altar's own tick adds no second boss");
    }
}
