/*
 * Checks the phase changes of four bosses by calling customServerAiStep directly after setting
 * health. For the spider queen it covers the phase threshold, attack damage, a four-spider brood
 * and webs that are removed on discard. For the nether gremlin it covers a one-time 25 percent
 * damage boost and a frost hit. For the oilsteel boss it checks that the phase never goes down.
 * For Bilgemaw it counts sludge globs fired in each phase.
 */
package dev.anthony.mineversity.entity.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class BossPhasesTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Creates the boss for a MOB_SUMMONED spawn at height 64, z 0.5 and the given x, and adds it
     * to the level.
     */
    private static <T extends Mob> T boss(EntityType<T> type, double x) {
        T boss = type.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        boss.setPos(x, 64, 0.5);
        LEVEL.addFreshEntity(boss);
        return boss;
    }

    @Test
    void theSpiderQueenTurnsFuriousAtHalfHealthCallsHerBroodAndClearsHerWebsWhenGone() {
        SpiderQueen queen = boss(ModEntities.SPIDER_QUEEN, 30800.5);
        // At 161 health the queen is still in phase 1. At 160 she moves to phase 2.
        queen.setHealth(161.0F);
        queen.customServerAiStep(LEVEL);
        assertEquals(1, queen.phase());

        queen.setHealth(160.0F);
        queen.customServerAiStep(LEVEL);
        // Two steps are run at 160 health, so the check also shows that the brood is called only
        // once.
        queen.customServerAiStep(LEVEL);
        assertEquals(2, queen.phase());
        assertEquals(14.0, queen.getAttributeBaseValue(Attributes.ATTACK_DAMAGE));
        List<CaveSpider> brood = LEVEL.getEntitiesOfClass(CaveSpider.class, new AABB(queen.blockPosition()).inflate(4));
        assertEquals(4, brood.size(), "fury summons four spiderlings once");
        // Four cave spiders appear within 4 blocks, each with 6 health, and the queen's base
        // attack damage becomes 14.
        assertEquals(6.0F, brood.getFirst().getHealth());

        // The queen's block is saved before discard, so the web count can be taken again at the
        // same spot.
        BlockPos at = queen.blockPosition();
        assertTrue(webs(at) > 0, "a ring of webs goes up");
        queen.discard();
        assertEquals(0, webs(at));
    }

    @Test
    void aNetherBossEntersPhaseTwoOnceAndItsBlowsCarryItsElement() {
        NetherBoss gremlin = boss(ModEntities.SCARFHOOD_GREMLIN, 30820.5);
        gremlin.setHealth(160.0F);
        gremlin.customServerAiStep(LEVEL);
        gremlin.customServerAiStep(LEVEL);
        assertTrue(gremlin.isPhase2());
        // getAttributeValue includes modifiers, so 12.5 is a base of 10 raised by 25 percent once
        // even after two steps in phase 2.
        assertEquals(12.5, gremlin.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9, "+25% once, not stacked");

        ServerPlayer victim = TestServer.player("FrostVictim");
        victim.teleportTo(30821.5, 64, 0.5);
        assertTrue(gremlin.doHurtTarget(LEVEL, victim));
        // The victim loses 12.5 from the melee hit and 6 more from the element, leaving 1.5 of 20.
        // The victim also gets Slowness with amplifier 2 and 120 frozen ticks.
        assertEquals(20.0F - 12.5F - 6.0F, victim.getHealth(), 1e-4);
        assertEquals(2, victim.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertEquals(120, victim.getTicksFrozen());
    }

    @Test
    void theOilsteelBossPhaseOnlyRises() {
        OilsteelBoss boss = boss(ModEntities.OILSTEEL_BOSS, 30840.5);
        boss.setHealth(250.0F);
        boss.customServerAiStep(LEVEL);
        assertEquals(2, boss.phase());
        boss.setHealth(100.0F);
        boss.customServerAiStep(LEVEL);
        assertEquals(3, boss.phase());
        // Raising health back to 500 keeps phase 3.
        boss.setHealth(500.0F);
        boss.customServerAiStep(LEVEL);
        assertEquals(3, boss.phase());
    }

    @Test
    void theBilgemawSpewsThreeGlobsAndFiveOnceBelowHalfHealth() {
        Bilgemaw bilgemaw = boss(ModEntities.BILGEMAW, 30860.5);
        ServerPlayer target = TestServer.player("SludgeTarget");
        // The target is 8 blocks south and is set directly, so no goal has to find it.
        target.teleportTo(30860.5, 64, 8.5);
        bilgemaw.setTarget(target);
        // Sixty steps give three globs.
        for (int i = 0; i < 60; i++) bilgemaw.customServerAiStep(LEVEL);
        assertEquals(3, globs(bilgemaw));

        bilgemaw.setHealth(bilgemaw.getMaxHealth() / 2);
        // Half health brings phase 2. The next 120 steps add five more, for a total of 8.
        for (int i = 0; i < 120; i++) bilgemaw.customServerAiStep(LEVEL);
        assertTrue(bilgemaw.isPhase2());
        assertEquals(3 + 5, globs(bilgemaw));
    }

    private static int globs(Bilgemaw bilgemaw) {
        // Counts sludge globs within 4 blocks of the boss's bounding box.
        return LEVEL.getEntitiesOfClass(SludgeGlob.class, bilgemaw.getBoundingBox().inflate(4)).size();
    }

    /**
     * Counts cobwebs in the 7 by 7 square at the center's height only.
     */
    private static int webs(BlockPos center) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-3, 0, -3), center.offset(3, 0, 3))) {
            n += LEVEL.getBlockState(pos).is(Blocks.COBWEB) ? 1 : 0;
        }
        return n;
    }
}
