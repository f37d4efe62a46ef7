/*
 * Hurts a love slime with a player's attack and checks what follows around it. The player gets
 * lust, and of the mobs placed 2, 8 and 20 blocks east only the dirty slime 8 blocks off takes the
 * player as its target. The cow and the dirty slime 20 blocks off keep no target.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class LoveSlimeTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Sets the mob at the given x, height 64 and z 0.5, adds it to the level and returns it for a
     * cast or a later check.
     */
    private static Mob add(Mob mob, double x) {
        mob.setPos(x, 64.0, 0.5);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    @Test
    void hurtingALoveSlimeSmitesTheAttackerAndTurnsNearbyMonstersOnThem() {
        LoveSlime slime = (LoveSlime) add(ModEntities.LOVE_SLIME.create(LEVEL, EntitySpawnReason.COMMAND), 22750.5);
        Mob near = add(ModEntities.DIRTY_SLIME.create(LEVEL, EntitySpawnReason.COMMAND), 22758.5);
        Mob far = add(ModEntities.DIRTY_SLIME.create(LEVEL, EntitySpawnReason.COMMAND), 22770.5);
        Mob passive = add(EntityTypes.COW.create(LEVEL, EntitySpawnReason.COMMAND), 22752.5);
        ServerPlayer player = TestServer.player("LoveSlimeHitter");
        // Even 0.5 damage must make hurtServer report true.
        assertTrue(slime.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 0.5F));
        assertTrue(player.hasEffect(ModEffects.LUST));
        assertSame(player, near.getTarget());
        assertNull(far.getTarget());
        assertNull(passive.getTarget());
    }
}
