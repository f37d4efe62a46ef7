/*
 * Checks the time-stop effect on a player, the saber's echoed strike on a zombie in the overworld,
 * and one value read from saved tune data. Effects are added or removed directly and the server is
 * ticked, so the per-tick handling runs before each check.
 */
package dev.anthony.mineversity.tickfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;

import org.junit.jupiter.api.Test;

class TickfallPlayTest {
    @Test
    void aTimeStoppedPlayerIsHeldOnceToldAndDealsNoDamageUntilItEnds() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Stopped");
        player.teleportTo(7000.5, 64, 0.5);
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(7001.5, 64, 0.5, 0f, 0f);
        level.addFreshEntity(zombie);

        // 100 ticks at amplifier 0 outlasts the two ticks checked.
        player.addEffect(new MobEffectInstance(ModEffects.TIME_STOPPED, 100, 0));
        TestServer.server().tickServer();
        TestServer.server().tickServer();
        // Over two ticks the warning arrives exactly once, not once per tick.
        assertEquals(1, player.getMessages().stream().map(Component::getString)
                .filter("Time stops around you!"::equals).count());
        assertTrue(player.isNoGravity());
        player.attack(zombie);
        // While time is stopped the player's attack leaves the zombie at full health.
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());

        player.removeEffect(ModEffects.TIME_STOPPED);
        // One tick after removal, gravity is back and the next attack does damage.
        TestServer.server().tickServer();
        assertFalse(player.isNoGravity());
        player.attack(zombie);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
    }

    @Test
    void aSaberStrikeComesBackOnceASecondLaterAndNotAgain() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Saberist");
        player.teleportTo(7100.5, 64, 0.5);
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(7101.5, 64, 0.5, 0f, 0f);
        level.addFreshEntity(zombie);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TickfallItems.SABER));

        player.attack(zombie);
        float struck = zombie.getHealth();
        // Twenty-five ticks, just over a second, brings the echo, which takes more health.
        TestServer.tick(25);
        float echoed = zombie.getHealth();
        assertTrue(echoed < struck);
        // Forty more ticks pass with no further loss, so the strike echoes only once.
        TestServer.tick(40);
        assertEquals(echoed, zombie.getHealth());
    }

    @Test
    void aSeededArmLengthKeepsItsFraction() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("arm_length", 42.5);
        TickfallTune tune = new TickfallTune();
        // The tune is seeded with tickfall/lair_1 and a tag holding arm_length 42.5, and the .5
        // must survive the read.
        tune.seed("tickfall/lair_1", TagValueInput.create(ProblemReporter.DISCARDING, null, tag));
        assertEquals(42.5, tune.armLength);
    }
}
