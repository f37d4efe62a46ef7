/*
 * Tests the glaive's rhythm, which is counted by swings fired through Fabric's
 * AttackEntityCallback and shown as an attack-damage modifier under the RHYTHM id. One swing adds
 * no modifier; five give 1.4 times the plain value; the next hit that lands releases a shockwave
 * that deals 16 to a nearby mob, weakens it and clears the modifier. A gap of more than 20 ticks
 * between swings restarts the count, and putting the glaive away lets the bonus end when its
 * window runs out.
 */
package dev.anthony.mineversity.cantara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

class CantaraPlayTest {
    /**
     * The modifier id the rhythm bonus is added under and checked by.
     */
    private static final Identifier RHYTHM = Mineversity.id("glaive_rhythm");

    @Test
    void glaiveSwingsBuildRhythmAndTheFifthReleasesAShockwaveOnTheNextHit() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Glaiver");
        player.teleportTo(24700.5, 64, 0.5);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(CantaraItems.GLAIVE));
        // The target stands 2 blocks east of the player and the bystander 4, so the bystander is
        // hit only by the shockwave.
        LivingEntity target = zombie(level, 24702.5);
        LivingEntity bystander = zombie(level, 24704.5);
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);

        swing(player, target);
        assertFalse(attack.hasModifier(RHYTHM), "one swing is no rhythm yet");
        // Read after the first swing, while no modifier is present, so this is the unboosted
        // value.
        double plain = attack.getValue();
        for (int i = 0; i < 4; i++) swing(player, target);
        // Five stacks multiply the plain value by 1.4.
        assertEquals(plain * 1.4, attack.getValue(), 1e-6, "five stacks give +40%");

        float health = bystander.getHealth();
        // This hit goes through hurtServer, not the callback, and it is what releases the stored
        // rhythm.
        target.hurtServer(level, level.damageSources().playerAttack(player), 1f);
        // The bystander 2 blocks past the target loses exactly 16 health.
        assertEquals(health - 16f, bystander.getHealth(), 1e-4, "the burst's shockwave");
        assertTrue(bystander.hasEffect(MobEffects.WEAKNESS));
        assertFalse(attack.hasModifier(RHYTHM), "the burst spends the rhythm");

        swing(player, target);
        swing(player, target);
        // Two swings in a row are enough to build the rhythm again.
        assertTrue(attack.hasModifier(RHYTHM));
        // Twenty-one ticks make a gap over the 20-tick limit.
        for (int i = 0; i < 21; i++) TestServer.server().tickServer();
        swing(player, target);
        assertFalse(attack.hasModifier(RHYTHM), "a gap over 20 ticks restarts the rhythm");
    }

    @Test
    void theRhythmBonusEndsWithItsWindowWhenTheGlaiveIsPutAway() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Lapser");
        player.teleportTo(24720.5, 64, 0.5);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(CantaraItems.GLAIVE));
        LivingEntity target = zombie(level, 24722.5);
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);

        for (int i = 0; i < 3; i++) swing(player, target);
        assertTrue(attack.hasModifier(RHYTHM));
        // The glaive is swapped for an iron sword while the bonus is active.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // Twenty-one ticks with no swing let the window lapse, and the modifier is removed without
        // any further attack.
        TestServer.tick(21);
        assertFalse(attack.hasModifier(RHYTHM), "the sword keeps no rhythm bonus");
    }

    private static void swing(ServerPlayer player, LivingEntity target) {
        // Calls the registered attack listeners directly, as the game does when a player attacks,
        // with the hit at the target's position.
        AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target, target.position()));
    }

    private static LivingEntity zombie(ServerLevel level, double x) {
        // Spawned with the MOB_SUMMONED reason, placed at y 64 and z 0.5, the same row as the
        // player.
        LivingEntity zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(x, 64, 0.5, 0f, 0f);
        level.addFreshEntity(zombie);
        return zombie;
    }
}
