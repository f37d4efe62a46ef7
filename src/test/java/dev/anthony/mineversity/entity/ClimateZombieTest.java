/*
 * Tests the jungle and ice zombie variants: the effect each applies when it hits a player, doubled
 * fire damage for the jungle kind only, vines or glow berries dropped only by jungle zombies, and
 * an ice zombie hitting at most once every 20 ticks. The first test calls doHurtTarget and
 * hurtServer on zombies that are never added to the level. The others spawn them at separate x
 * positions and read drops and hit times from the world.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ClimateZombieTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void jungleZombiesRootIceZombiesChillAndOnlyJungleZombiesBurnDouble() {
        ClimateZombie jungle = ModEntities.JUNGLE_ZOMBIE.create(LEVEL, EntitySpawnReason.COMMAND);
        ClimateZombie ice = ModEntities.ICE_ZOMBIE.create(LEVEL, EntitySpawnReason.COMMAND);
        jungle.setPos(22650.5, 64.0, 0.5);
        ice.setPos(22660.5, 64.0, 0.5);
        ServerPlayer rooted = TestServer.player("JungleZombieVictim");
        ServerPlayer chilled = TestServer.player("IceZombieVictim");
        // Both hits must land; the jungle victim gets rooted but not icy, and the ice victim gets
        // icy.
        assertTrue(jungle.doHurtTarget(LEVEL, rooted));
        assertTrue(ice.doHurtTarget(LEVEL, chilled));
        assertTrue(rooted.hasEffect(ModEffects.ROOTED));
        assertFalse(rooted.hasEffect(ModEffects.ICY));
        assertTrue(chilled.hasEffect(ModEffects.ICY));

        float jungleHealth = jungle.getHealth();
        float iceHealth = ice.getHealth();
        // One point of fire damage costs the jungle zombie two health and the ice zombie one.
        jungle.hurtServer(LEVEL, LEVEL.damageSources().onFire(), 1.0F);
        ice.hurtServer(LEVEL, LEVEL.damageSources().onFire(), 1.0F);
        assertEquals(jungleHealth - 2.0F, jungle.getHealth());
        assertEquals(iceHealth - 1.0F, ice.getHealth());
        // One point of generic damage costs the jungle zombie one more point (three in all), so
        // only fire damage is doubled.
        jungle.hurtServer(LEVEL, LEVEL.damageSources().generic(), 1.0F);
        assertEquals(jungleHealth - 3.0F, jungle.getHealth());
    }

    @Test
    void onlyJungleZombiesDropVinesOrBerries() {
        // Drops are random, so twelve of each kind are killed with 1000 damage to make at least
        // one jungle drop likely.
        for (int i = 0; i < 12; i++) {
            ClimateZombie jungle = ModEntities.JUNGLE_ZOMBIE.create(LEVEL, EntitySpawnReason.COMMAND);
            jungle.setPos(22670.5, 64.0, 0.5);
            LEVEL.addFreshEntity(jungle);
            jungle.hurtServer(LEVEL, LEVEL.damageSources().generic(), 1000.0F);
            ClimateZombie ice = ModEntities.ICE_ZOMBIE.create(LEVEL, EntitySpawnReason.COMMAND);
            ice.setPos(22680.5, 64.0, 0.5);
            LEVEL.addFreshEntity(ice);
            ice.hurtServer(LEVEL, LEVEL.damageSources().generic(), 1000.0F);
        }
        // Each box surrounds the x where that kind died (22670.5 lies within 22668 to 22673), so
        // the drops of the two kinds don't mix.
        int jungleDrops = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(22668, 62, -2, 22673, 67, 3),
                e -> e.getItem().is(Items.VINE) || e.getItem().is(Items.GLOW_BERRIES)).size();
        assertTrue(jungleDrops > 0);
        assertTrue(LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(22678, 62, -2, 22683, 67, 3),
                e -> e.getItem().is(Items.VINE) || e.getItem().is(Items.GLOW_BERRIES)).isEmpty());
    }

    @Test
    void anIceZombieBesideAPlayerHitsItOnceASecondAtMost() {
        // A 9 by 9 stone floor at y 63 gives both of them ground to stand on.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) LEVEL.setBlockAndUpdate(new BlockPos(22690 + x, 63, z), Blocks.STONE.defaultBlockState());
        ServerPlayer player = TestServer.player("IceZombieNeighbour");
        player.teleportTo(22690.5, 64.0, 0.5);
        ClimateZombie ice = ModEntities.ICE_ZOMBIE.create(LEVEL, EntitySpawnReason.COMMAND);
        ice.snapTo(22691.5, 64.0, 0.5, 0f, 0f);
        LEVEL.addFreshEntity(ice);
        // It has noticed him already: how soon a zombie picks a player out is chance, and not what is tested here.
        ice.setTarget(player);
        // The player's last-hurt-by-mob timestamp changes only when he is hit, so every change
        // counts as one hit. After the first hit each gap must be at least 20 ticks: hits at ticks
        // 5 and 25 pass, but 5 and 24 fail. At least two hits must fall within the 80 ticks.
        int hits = 0, last = player.getLastHurtByMobTimestamp();
        for (int t = 0; t < 80; t++) {
            TestServer.tick(1);
            int at = player.getLastHurtByMobTimestamp();
            if (at == last) continue;
            assertTrue(hits++ == 0 || at - last >= 20, "hit again after " + (at - last) + " ticks");
            last = at;
        }
        assertTrue(hits >= 2, hits + " hits");
    }
}
