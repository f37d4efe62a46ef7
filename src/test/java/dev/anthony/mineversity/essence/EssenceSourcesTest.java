/*
 * Checks two sources of essence by running the server: a player standing beside a sunflower gets
 * sun essence at a set time of day, and a wither's death drops radiation essence. Items the player
 * gets are counted through TestServer.count, and dropped items are found by scanning the level's
 * entities near the wither.
 */
package dev.anthony.mineversity.essence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class EssenceSourcesTest {
    @Test
    void standingByASunflowerAtNoonGivesOneSunEssenceADay() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Sunbather");
        player.teleportTo(3000.5, 64, 0.5);
        level.setBlock(new BlockPos(3001, 64, 0), Blocks.SUNFLOWER.defaultBlockState(), Block.UPDATE_ALL);
        Item sun = ModItems.BY_ID.get("sun_essence");

        // Jumps to tick 5000 of the next whole day: for example, a day time of 30000 gives 30000 /
        // 24000 = 1, then (1 + 1) × 24000 + 5000 = 53000; 40 ticks there earn one essence.
        level.setDayTime((level.getDayTime() / 24000L + 1) * 24000L + 5000L);
        TestServer.tick(40);
        assertEquals(1, TestServer.count(player, sun));

        // The same rounding lands on tick 4000 of the following day, which gives nothing within 40
        // ticks; 1000 more ticks carry it past tick 5000, and the second essence arrives.
        level.setDayTime((level.getDayTime() / 24000L + 1) * 24000L + 4000L);
        TestServer.tick(40);
        assertEquals(1, TestServer.count(player, sun), "before noon");
        TestServer.tick(1000);
        assertEquals(2, TestServer.count(player, sun));
    }

    @Test
    void aWitherDropsFiveRadiationEssenceWhenItDies() {
        ServerLevel level = TestServer.server().overworld();
        Mob wither = EntityTypes.WITHER.create(level, EntitySpawnReason.MOB_SUMMONED);
        wither.snapTo(3100.5, 64, 0.5, 0f, 0f);
        level.addFreshEntity(wither);
        // 10000 magic damage kills the wither at once; drops are counted only between x 3099 and
        // 3102, around its x of 3100.5.
        wither.hurtServer(level, level.damageSources().magic(), 10000f);

        int dropped = 0;
        for (Entity entity : level.getAllEntities())
            if (entity instanceof ItemEntity item && item.getX() > 3099 && item.getX() < 3102
                    && item.getItem().is(ModItems.BY_ID.get("radiation_essence")))
                dropped += item.getItem().getCount();
        assertEquals(5, dropped);
    }
}
