/*
 * Exercises gameplay hooks through ordinary server calls: a drunk player's absorbed hit, a dwarf's
 * halved experience with a carried remainder, a blessed player's bonus experience, the critical
 * focus skill's one-shot damage boost and a giant's armed home run. Each combat test moves its
 * player to its own far-off x coordinate so entities from different tests do not meet. The skill
 * tests store lore on the player with LoreService first and then send a UseSkillPayload, so the
 * skill acts on that saved state.
 */
package dev.anthony.mineversity.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.network.UseSkillPayload;
import dev.anthony.mineversity.skill.ModSkills;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

class EffectMixinsTest {
    @Test
    void aDrunkPlayersBankAbsorbsAZombiesHit() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("DrunkBanker");
        // The zombie is only created and placed one block west, not added to the level; the damage
        // source alone names it as the attacker.
        player.teleportTo(-32300.5, 64, 0.5);
        player.addEffect(new MobEffectInstance(ModEffects.DRUNK, 200, 0));
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.setPos(-32301.5, 64, 0.5);

        // hurtServer returning false together with full health afterwards shows the 5 points were
        // absorbed entirely, not just reduced.
        assertFalse(player.hurtServer(level, level.damageSources().mobAttack(zombie), 5.0F));
        assertEquals(player.getMaxHealth(), player.getHealth());
    }

    @Test
    void aDwarfGetsHalfTheExperienceAndBanksTheOddPoint() {
        ServerPlayer player = TestServer.player("DwarfMiner");
        LoreService.save(player, LoreService.get(player).withRace("dwarf"));
        // Traced numbers: 5 halves to 2 with one point kept back; the next 5 gives 2 plus the kept
        // point, so the total is 2 + 3 = 5.
        player.giveExperiencePoints(5);
        assertEquals(2, player.totalExperience);
        player.giveExperiencePoints(5);
        assertEquals(5, player.totalExperience);
    }

    @Test
    void aBlessedPlayerGetsSeventyFivePercentMoreExperience() {
        ServerPlayer player = TestServer.player("BlessedLearner");
        player.addEffect(new MobEffectInstance(ModEffects.BLESSED, 200, 0));
        // 10 points raised by 75% is 17.5, and the test expects 18.
        player.giveExperiencePoints(10);
        assertEquals(18, player.totalExperience);
    }

    @Test
    void criticalFocusMakesTheNextPunchDealSeventyFivePercentMore() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Focused");
        player.teleportTo(-32320.5, 64, 0.5);
        // The player's lore gets 100 capacity, 100 mana and critical focus added to the skills
        // already known, all before the skill is used.
        LoreService.save(player, LoreService.get(player).withCapacity(100).withMana(100)
            .withSkills(LoreService.get(player).skills(), ModSkills.CRITICAL_FOCUS));
        ClientPlayNetworking.send(new UseSkillPayload());
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.setPos(-32321.5, 64, 0.5);
        level.addFreshEntity(zombie);

        player.attack(zombie);
        // A bare-hand punch deals 1.0; focused it deals 1.0 × 1.75 = 1.75 against the zombie's 20
        // health.
        assertEquals(20.0F - 1.75F, zombie.getHealth());
        player.attack(zombie);
        assertEquals(20.0F - 1.75F - 1.0F, zombie.getHealth(), "only the next hit is focused");
    }

    @Test
    void aGiantsArmedHomeRunKnocksTheNextVictimTenTimesAsFar() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Slugger");
        player.teleportTo(-32340.5, 64, 0.5);
        TestServer.server().getPlayerList().op(player.getGameProfile());
        // The race is set through the admin command, which is why the player is made operator just
        // before.
        TestServer.run(player, "/loreadmin set Slugger race giant");
        LoreService.save(player, LoreService.get(player).withSkills(LoreService.get(player).skills(), "home_run"));
        // Binds the client-side send to Slugger, so the payload below arms his skill.
        ClientPlayNetworking.setConnectedPlayer(player);
        ClientPlayNetworking.send(new UseSkillPayload());
        Zombie first = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        first.setPos(-32341.5, 64, 0.5);
        Zombie second = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        second.setPos(-32341.5, 64, 0.5);

        player.attack(first);
        player.attack(second);
        // Both zombies stand one block west; the first is knocked -4.0 in x and the second only
        // -0.4, so the armed boost is spent on one victim.
        assertEquals(-4.0, first.getDeltaMovement().x, 1.0E-6);
        assertEquals(-0.4, second.getDeltaMovement().x, 1.0E-6);
    }
}
