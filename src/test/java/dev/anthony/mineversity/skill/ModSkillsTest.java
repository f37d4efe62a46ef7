/*
 * Checks skill use as driven by client payloads against the mana and cooldown rules kept in
 * LoreService. useSkill sets the connected player and then sends UseSkillPayload, so every use
 * goes through the network handler. The tests cover the mana cost and cooldown, refusal when mana
 * is short, race kits and skill selection, one-shot melee effects, regeneration out of combat,
 * skills learned through faith, and a toggle that pays mana each second. State carries between
 * steps within a test only, and each test uses a fresh named player.
 */
package dev.anthony.mineversity.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.network.LoreKeyPayload;
import dev.anthony.mineversity.network.UseSkillPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ModSkillsTest {
    @Test
    void dashCostsManaAndWaitsOutItsCooldown() {
        ServerPlayer player = TestServer.player("Dasher");
        // Mana starts full at 100, so the cost can be read straight from what remains.
        LoreService.save(player, LoreService.get(player).withCapacity(100).withMana(100));
        Vec3 start = player.position();
        useSkill(player);
        // Dash is the active skill by default here and costs 10, so 100 becomes 90.
        assertEquals(90.0, LoreService.get(player).mana());
        assertTrue(player.position().distanceTo(start) >= 4.0, "dash leaps 4 to 6 blocks");
        assertEquals("Dash ready in 20s", TestServer.last(player));

        // Used again during the cooldown: no mana is taken and the same countdown message is
        // shown.
        useSkill(player);
        assertEquals(90.0, LoreService.get(player).mana());
        assertEquals("Dash ready in 20s", TestServer.last(player));

        // 400 ticks is 20 seconds at 20 ticks per second, which is the full dash cooldown.
        for (int i = 0; i < 400; i++) TestServer.server().tickServer();
        assertTrue(TestServer.texts(player).contains("Dash is ready."));
        double before = LoreService.get(player).mana();
        useSkill(player);
        assertEquals(before - 10.0, LoreService.get(player).mana());
    }

    @Test
    void aSkillWithoutEnoughManaDoesNothingAndStartsNoCooldown() {
        ServerPlayer player = TestServer.player("Drained");
        // 5 mana is less than dash's cost of 10.
        LoreService.save(player, LoreService.get(player).withMana(5));
        useSkill(player);
        useSkill(player);
        List<String> told = TestServer.texts(player);
        // Both attempts are refused with the same message. The second would have shown a countdown
        // if the first had started a cooldown.
        assertEquals(List.of("Not enough mana.", "Not enough mana."), told.subList(told.size() - 2, told.size()));
        assertEquals(5.0, LoreService.get(player).mana());
    }

    @Test
    void anOrcGetsItsKitAndBashDizzinessHitsOnlyTheNextMeleeVictim() {
        ServerPlayer player = TestServer.player("Grok");
        // The player must be an operator for /loreadmin to run.
        TestServer.server().getPlayerList().op(player.getGameProfile());
        TestServer.run(player, "/loreadmin set Grok race orc");
        assertEquals(List.of("blitz", "bash", "roar"), LoreService.get(player).skills());
        assertEquals("blitz", LoreService.get(player).activeSkill());

        ClientPlayNetworking.setConnectedPlayer(player);
        // Key number 2 selects the second skill of the kit, which is bash.
        ClientPlayNetworking.send(new LoreKeyPayload(2));
        assertEquals("bash", LoreService.get(player).activeSkill());
        useSkill(player);
        // Using bash only arms it; the hit lands on the next melee attack, and the 25 second
        // cooldown starts at once.
        assertEquals("Bash ready in 25s", TestServer.last(player));

        Zombie first = zombie(player);
        Zombie second = zombie(player);
        player.attack(first);
        player.attack(second);
        assertTrue(first.hasEffect(ModEffects.DIZZY));
        // Only the first victim becomes dizzy, because the armed bash is used up on that hit.
        assertFalse(second.hasEffect(ModEffects.DIZZY));
    }

    @Test
    void manaRegeneratesOutOfCombatOnly() {
        ServerPlayer player = TestServer.player("Resting");
        LoreService.save(player, LoreService.get(player).withCapacity(100).withMana(50));
        // 240 ticks is 12 seconds out of combat, which adds one mana: 50 becomes 51.
        for (int i = 0; i < 240; i++) TestServer.server().tickServer();
        assertEquals(51.0, LoreService.get(player).mana());

        // Recording a mob as the last attacker puts the player in combat, so the next 160 ticks
        // add nothing.
        player.setLastHurtByMob(zombie(player));
        for (int i = 0; i < 160; i++) TestServer.server().tickServer();
        assertEquals(51.0, LoreService.get(player).mana());
    }

    @Test
    void aDivinePlayerWithFiftyFaithPointsLearnsCastAwayEvilAndItBlessesForTwentyMana() {
        ServerPlayer player = TestServer.player("Saint");
        LoreService.save(player, LoreService.get(player).withFaith("divine").withFaithPoints(50).withCapacity(100).withMana(100));
        // One tick is enough for the 50 faith points to unlock the skill.
        TestServer.server().tickServer();
        assertTrue(TestServer.texts(player).contains("You learned Cast Away Evil."));

        // The learned skill list is kept, with Cast Away Evil made active.
        LoreService.save(player, LoreService.get(player).withSkills(LoreService.get(player).skills(), ModSkills.CAST_AWAY_EVIL));
        useSkill(player);
        // The blessing costs 20 mana, so 100 becomes 80.
        assertEquals(80.0, LoreService.get(player).mana());
        assertTrue(player.hasEffect(ModEffects.BLESSED));
    }

    @Test
    void aGiantsHeavyMetalTogglePaysManaEachSecondAndSwitchesOffWhenItRunsDry() {
        ServerPlayer player = TestServer.player("Boulder");
        TestServer.server().getPlayerList().op(player.getGameProfile());
        TestServer.run(player, "/loreadmin set Boulder race giant");
        assertEquals("heavy_metal", LoreService.get(player).activeSkill());
        // 7 mana covers one payment of 5, but not a second one.
        LoreService.save(player, LoreService.get(player).withMana(7));
        useSkill(player);
        assertEquals("HeavyMetal on.", TestServer.last(player));

        for (int i = 0; i < 20; i++) TestServer.server().tickServer();
        // After one second the toggle has paid 5, so 7 becomes 2, and it keeps Resistance at
        // amplifier 2.
        assertEquals(2.0, LoreService.get(player).mana());
        assertEquals(2, player.getEffect(MobEffects.RESISTANCE).getAmplifier());
        // At the next payment 2 mana is too little, so the toggle switches itself off and the 2 is
        // left untouched.
        for (int i = 0; i < 20; i++) TestServer.server().tickServer();
        assertTrue(TestServer.texts(player).contains("HeavyMetal off."));
        assertEquals(2.0, LoreService.get(player).mana());
    }

    private static Zombie zombie(ServerPlayer near) {
        Zombie zombie = EntityTypes.ZOMBIE.create(near.level(), EntitySpawnReason.MOB_SUMMONED);
        // snapTo puts the zombie one block east of the player, well within melee reach.
        zombie.snapTo(near.getX() + 1, near.getY(), near.getZ(), 0f, 0f);
        near.level().addFreshEntity(zombie);
        return zombie;
    }

    private static void useSkill(ServerPlayer player) {
        // The connected player has to be set first so that the server handles the payload as
        // coming from this player.
        ClientPlayNetworking.setConnectedPlayer(player);
        ClientPlayNetworking.send(new UseSkillPayload());
    }
}
