package dev.anthony.mineversity.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;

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
        player.teleportTo(-32300.5, 64, 0.5);
        player.addEffect(new MobEffectInstance(ModEffects.DRUNK, 200, 0));
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.setPos(-32301.5, 64, 0.5);

        assertFalse(player.hurtServer(level, level.damageSources().mobAttack(zombie), 5.0F));
        assertEquals(player.getMaxHealth(), player.getHealth());
    }

    @Test
    void aDwarfGetsHalfTheExperienceAndBanksTheOddPoint() {
        ServerPlayer player = TestServer.player("DwarfMiner");
        LoreService.save(player, LoreService.get(player).withRace("dwarf"));
        player.giveExperiencePoints(5);
        assertEquals(2, player.totalExperience);
        player.giveExperiencePoints(5);
        assertEquals(5, player.totalExperience);
    }
}
