/*
 * Checks disciples, which act on a player's faith. The helpers store a faith in a player's lore
 * through LoreService and place summoned mobs. The tests cover Aurel's cleave lunge with its
 * damage and cooldown, a disciple taking the side of a divine player against that player's
 * attacker, and a disciple finding and using its move on an evil player while the server ticks.
 */
package dev.anthony.mineversity.entity.disciple;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class DiscipleTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * The faith is written through LoreService.save on a copy made with withFaith, and then the
     * player is moved to the given spot at height 64.
     */
    private static ServerPlayer believer(String name, String faith, double x, double z) {
        ServerPlayer player = TestServer.player(name);
        LoreService.save(player, LoreService.get(player).withFaith(faith));
        player.teleportTo(x, 64, z);
        return player;
    }

    /**
     * Summons the mob type at height 64 and adds it to the level.
     */
    private static Mob at(net.minecraft.world.entity.EntityType<? extends Mob> type, double x, double z) {
        Mob mob = type.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        mob.setPos(x, 64, z);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    @Test
    void aurelsCleaveLungesAtHisTargetStrikesAnEvilOneHarderAndSparesBystanders() {
        Disciple aurel = (Disciple) at(ModEntities.DISCIPLE_AUREL, 31000.5, 0.5);
        ServerPlayer sinner = believer("Sinner", "evil", 31000.5, 6.5);
        // The ladybug stands at z 2.5, between Aurel at z 0.5 and the sinner at z 6.5, right in
        // the lunge's path.
        Mob bystander = at(ModEntities.LADYBUG, 31000.5, 2.5);
        aurel.setTarget(sinner);
        // With the cooldown at 1, the move fires on this next step.
        aurel.moveCooldown = 1;

        aurel.customServerAiStep(LEVEL);
        // The lunge stops at z 4.5, four blocks from the start. The evil sinner takes 8 times 1.5,
        // which is 12, and the ladybug is not hurt.
        assertEquals(4.5, aurel.getZ(), 1e-9, "the lunge stops after 4 blocks");
        assertEquals(20.0F - 8.0F * 1.5F, sinner.getHealth(), 1e-4);
        assertEquals(bystander.getMaxHealth(), bystander.getHealth());
        // After the cleave, the cooldown is reset to a value from 140 up to but not including 200.
        assertTrue(aurel.moveCooldown >= 140 && aurel.moveCooldown < 200);
    }

    @Test
    void aDiscipleDefendsADivinePlayerFromHisAttackerAndTurnsOnHimOnlyWhenStruckByHim() {
        ServerPlayer saint = believer("Saint", "divine", 31100.5, 0.5);
        Disciple disciple = (Disciple) at(ModEntities.DISCIPLE_SERAPHINE, 31102.5, 0.5);
        Mob attacker = at(ModEntities.LADYBUG, 31100.5, 3.5);
        assertFalse(disciple.canAttack(saint));

        // The ladybug's attack on the saint is what DefendDivineGoal should notice. canUse, start
        // and canContinueToUse are called in that order, and start sets the ladybug as the target.
        saint.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(attacker), 1.0F);
        DefendDivineGoal goal = new DefendDivineGoal(disciple);
        assertTrue(goal.canUse());
        goal.start();
        assertTrue(goal.canContinueToUse());
        assertSame(attacker, disciple.getTarget());

        // Only after the saint strikes the disciple can the disciple attack him.
        disciple.hurtServer(LEVEL, saint.damageSources().playerAttack(saint), 1.0F);
        assertTrue(disciple.canAttack(saint));
    }

    @Test
    void aDiscipleHuntsAnEvilPlayerAndUsesItsMoveOnHim() {
        // A 41 by 41 stone floor lets Aurel walk to the sinner during server ticks.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(31180, 63, -20), new BlockPos(31220, 63, 20))) {
            LEVEL.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        ServerPlayer sinner = believer("Hunted", "evil", 31200.5, 8.5);
        // A maximum of 1000 health keeps the sinner alive through repeated cleaves, so any loss
        // can be checked.
        sinner.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        sinner.setHealth(1000.0F);
        Disciple aurel = (Disciple) at(ModEntities.DISCIPLE_AUREL, 31200.5, 0.5);
        // The loop stops once moveCooldown is above 100, which the test takes as a fresh cast, or
        // after 200 ticks.
        for (int i = 0; i < 200 && aurel.moveCooldown <= 100; i++) TestServer.tick(1);
        assertSame(sinner, aurel.getTarget());
        assertTrue(aurel.moveCooldown > 100, "the cleave was cast and its cooldown set again");
        assertTrue(sinner.getHealth() < 1000.0F);
    }
}
