/*
 * Runs Ashkettle arenas and the Brannoch boss on the shared TestServer. Each test places its
 * controller with TestServer.arena at its own x (4000, 4100, 4200) so the tests' blocks and mobs
 * stay apart. The tests assert on the fight-state strings the arena reports: dormant, active,
 * cooling and defeated. They tick the server between steps, because the arena only reacts on its
 * periodic step. The last test seeds an AshkettleTune straight from a tag without any world.
 */
package dev.anthony.mineversity.ashkettle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.loam.LoamArena;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AshkettleArenaTest {
    @Test
    void aProvingGroundStartsOnTheBellAndARangedHitFoulsItIntoCooling() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos controller = new BlockPos(4000, 64, 0);
        LoamArena arena = TestServer.arena(level, controller, "ashkettle/proving_ground");
        ServerPlayer player = TestServer.player("Challenger");
        // The player stands inside the arena, three blocks east of the controller, yet the proving
        // ground stays dormant until the bell is rung.
        player.teleportTo(4003.5, 64, 0.5);
        TestServer.tick(10);
        assertEquals("dormant", arena.fightState(), "no challenger yet");

        BlockPos bell = controller.offset(2, 0, 2);
        level.setBlock(bell, Blocks.BELL.defaultBlockState(), Block.UPDATE_ALL);
        // Simulates an empty-handed right-click on the top face of the bell.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(bell), Direction.UP, bell, false));
        assertTrue(TestServer.texts(player).contains("The proving begins."));
        // Ten ticks are enough for the next arena step to see the start and spawn the guard that
        // trackedBoss points to.
        TestServer.tick(10);
        assertEquals("active", arena.fightState());
        Entity guard = level.getEntity(arena.trackedBoss());
        assertNotNull(guard);

        // Holding a bow while the hit lands is how this test makes it count as ranged. The damage
        // source itself is a plain player attack.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        guard.hurtServer(level, level.damageSources().playerAttack(player), 4f);
        // Checked without any tick: the foul, the guard's removal and the message all happen
        // inside the hurt call.
        assertEquals("cooling", arena.fightState());
        assertTrue(guard.isRemoved());
        assertTrue(TestServer.texts(player).contains("Foul! The proving is broken."));

        TestServer.tick(1210); // 1200 ticks of cooling, seen by the next 10-tick arena step
        assertEquals("dormant", arena.fightState());
    }

    @Test
    void killingBrannochWinsLairThreeAndGivesItsSigil() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        // Unlike the proving ground, lair 3 goes active within ten ticks of the player arriving,
        // with no bell.
        LoamArena arena = TestServer.arena(level, new BlockPos(4100, 64, 0), "ashkettle/lair_3");
        ServerPlayer player = TestServer.player("Smith");
        player.teleportTo(4103.5, 64, 0.5);
        TestServer.tick(10);
        assertEquals("active", arena.fightState());

        Entity boss = level.getEntity(arena.trackedBoss());
        while (boss.isAlive()) boss.hurtServer(level, level.damageSources().playerAttack(player), 15f);
        // Thirty ticks give the arena steps time to notice the boss's death and hand out the
        // reward.
        TestServer.tick(30);
        assertEquals("defeated", arena.fightState());
        Item sigil = BuiltInRegistries.ITEM.getValue(Mineversity.id("sigil_hammer_saint_brannoch"));
        // Counts inventory slots that hold the sigil rather than summing stack sizes, so 1 means
        // it sits in exactly one slot.
        int held = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            held += player.getInventory().getItem(i).is(sigil) ? 1 : 0;
        assertEquals(1, held);
    }

    @Test
    void brannochSavedWhileEnragedTakesHitsAgainAfterReload() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("Reloader");
        player.teleportTo(4203.5, 64, 0.5);
        AshkettleMob brannoch = AshkettleMobs.spawn(AshkettleMobs.Kind.BRANNOCH, level, 4200.5, 64, 0.5);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        // A bow-held hit of 4 is what enrages Brannoch here.
        brannoch.hurtServer(level, level.damageSources().playerAttack(player), 4f);
        assertTrue(brannoch.enraged());

        // Saves the enraged boss and removes it, then recreates it from the saved tag at the same
        // spot, just as a reload would.
        TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        brannoch.saveWithoutId(saved);
        brannoch.discard();
        Entity loaded = EntityType.create(brannoch.getType(), TagValueInput.create(ProblemReporter.DISCARDING,
                level.registryAccess(), saved.buildResult()), level, EntitySpawnReason.TRIGGERED).orElseThrow();
        loaded.snapTo(4200.5, 64, 0.5, 0f, 0f);
        level.addFreshEntity(loaded);
        // With an empty hand, the assertion expects the reloaded Brannoch to accept the hit rather
        // than refuse it.
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        assertTrue(loaded.hurtServer(level, level.damageSources().playerAttack(player), 4f), "no rage is left to refuse the hit");
    }

    @Test
    void aSeededStackBonusKeepsItsFraction() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("stack_damage_bonus", 0.4);
        AshkettleTune tune = new AshkettleTune();
        // A null registry access is passed because only a plain double is read. The check is that
        // 0.4 comes back unchanged.
        tune.seed("ashkettle/lair_1", TagValueInput.create(ProblemReporter.DISCARDING, null, tag));
        assertEquals(0.4, tune.stackBonus);
    }
}
