/*
 * Runs effects over real server ticks: a purgatory beast's bite leaves sickness that hurts on a
 * fixed interval and then ends, and four shrinkshroom uses stack the tiny effect to its fourth
 * level, shrinking the player and lowering max health until the effect is removed. Both tests
 * share one overworld and use far-off coordinates to stay apart.
 */
package dev.anthony.mineversity.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.PurgatoryBeast;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class EffectTicksTest {
    /**
     * Fetched once when the class loads; every test here works in this same level.
     */
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void purgatorySicknessFromABeastsBiteHurtsEveryFourSecondsAndEnds() {
        PurgatoryBeast beast = ModEntities.PURGATORY_BEAST.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        beast.setPos(-32000.5, 64, 0.5);
        LEVEL.addFreshEntity(beast);
        Zombie victim = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        victim.setPos(-32001.5, 64, 0.5);
        LEVEL.addFreshEntity(victim);

        assertTrue(beast.doHurtTarget(LEVEL, victim));
        assertTrue(victim.hasEffect(ModEffects.PURGATORY_SICKNESS));
        // Discarding the beast leaves the sickness already applied as the only source of harm.
        beast.discard(); // no second bite
        float bitten = victim.getHealth();
        TestServer.tick(200);
        assertFalse(victim.hasEffect(ModEffects.PURGATORY_SICKNESS), "200 ticks of sickness ran out");
        // Across 200 ticks the effect hurts at tick 80 and tick 160 at least, so health drops by
        // two points or more.
        assertTrue(victim.getHealth() <= bitten - 2.0F, "one point every 80 ticks: " + victim.getHealth());
        float cured = victim.getHealth();
        // Another 80 ticks, one full hurt interval, must pass with no loss once the effect is
        // gone.
        TestServer.tick(80);
        assertEquals(cured, victim.getHealth());
    }

    @Test
    void fourShrinkshroomsMakeAPlayerTinyIVAndSmall() {
        ServerPlayer player = TestServer.player("MushroomEater");
        player.teleportTo(-32100.5, 64, 0.5);
        BlockPos pos = new BlockPos(-32100, 64, 2);
        for (int i = 0; i < 4; i++) {
            // The block is placed again before each use, so every one of the four uses finds a
            // shrinkshroom whatever the previous use did to it.
            LEVEL.setBlock(pos, ModBlocks.SHRINKSHROOM.defaultBlockState(), Block.UPDATE_ALL);
            BlockState state = LEVEL.getBlockState(pos);
            state.useWithoutItem(LEVEL, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        }
        TestServer.tick(1);
        // Amplifiers count from 0, so 3 is Tiny IV.
        assertEquals(3, player.getEffect(ModEffects.TINY).getAmplifier());
        assertTrue(player.getScale() < 0.1F, "scale " + player.getScale());
        assertTrue(player.getBbHeight() < 0.2F, "height " + player.getBbHeight());
        // Max health falls to 10, half of a player's usual 20.
        assertEquals(10.0F, player.getMaxHealth());

        player.removeEffect(ModEffects.TINY);
        // Removing the effect puts the scale back to 1 and the height back to the standard 1.8.
        assertEquals(1.0F, player.getScale());
        assertEquals(1.8F, player.getBbHeight(), 1e-6);
    }
}
