/*
 * Exercises Chitterdeep gameplay on the running test server. It covers the full chitin set
 * striking back at a melee attacker, a queen egg's stage following how far a player is from it
 * under a hatchery marker, a barb shot stopped by a wall, and a tune keeping a fractional seeded
 * height. The zombie and chitin helpers place mobs on the shared overworld LEVEL and equip
 * registry items. Each test then hurts, moves or ticks and reads the result back.
 */
package dev.anthony.mineversity.chitterdeep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;

import org.junit.jupiter.api.Test;

class ChitterdeepPlayTest {
    /**
     * Read once when the class loads and shared by every test here that works in the overworld;
     * the queen egg test uses the chitterdeep dimension instead.
     */
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Places a zombie at height 64 and adds it to LEVEL, so it is a live entity that a damage
     * source can name as the attacker and that a barb can hit.
     */
    private static Zombie zombie(double x, double z) {
        Zombie zombie = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(x, 64, z, 0f, 0f);
        LEVEL.addFreshEntity(zombie);
        return zombie;
    }

    /**
     * Looks up the item with id Mineversity.id("chitin_shell_" + piece) and puts a new stack of it
     * in the slot; for example, piece "boots" gives chitin_shell_boots.
     */
    private static void chitin(ServerPlayer player, EquipmentSlot slot, String piece) {
        player.setItemSlot(slot, new ItemStack(BuiltInRegistries.ITEM.getValue(Mineversity.id("chitin_shell_" + piece))));
    }

    @Test
    void fullChitinStingsAMeleeAttackerHarderWithEachHitButNotOneStandingOff() {
        ServerPlayer player = TestServer.player("ChitinKnight");
        player.teleportTo(-6000.5, 64, 0.5);
        chitin(player, EquipmentSlot.HEAD, "helmet");
        chitin(player, EquipmentSlot.CHEST, "chestplate");
        chitin(player, EquipmentSlot.LEGS, "leggings");
        // The near zombie is 1 block from the player along x (-6001.5 against -6000.5) and the far
        // one is 6 blocks away, both on the same z.
        Zombie near = zombie(-6001.5, 0.5);
        Zombie far = zombie(-6006.5, 0.5);

        // With only head, chest and legs worn, a hit credited to near must leave near at full
        // health.
        player.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(near), 1.0F);
        assertEquals(near.getMaxHealth(), near.getHealth(), "three pieces are not a set");

        // Boots complete the set: the first hit stings near for 2, the second for 3 more, so its
        // lost health grows from 2 to 5.
        chitin(player, EquipmentSlot.FEET, "boots");
        player.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(near), 1.0F);
        assertEquals(near.getMaxHealth() - 2.0F, near.getHealth());
        player.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(near), 1.0F);
        assertEquals(near.getMaxHealth() - 5.0F, near.getHealth());

        // Same full set, but an attacker 6 blocks away takes no sting at all.
        player.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(far), 1.0F);
        assertEquals(far.getMaxHealth(), far.getHealth());
    }

    @Test
    void aQueenEggUnderAHatcheryStirsAsAPlayerComesNearAndSettlesWhenHeLeaves() {
        ServerLevel chitterdeep = TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("chitterdeep")));
        BlockPos egg = new BlockPos(-6000, 30, 100);
        chitterdeep.setBlock(egg, ChitterdeepBlocks.QUEEN_EGG.defaultBlockState(), Block.UPDATE_ALL);
        // A marker tagged mv_hatchery, centred one block above the egg, is what puts the egg under
        // a hatchery.
        Entity marker = EntityTypes.MARKER.create(chitterdeep, EntitySpawnReason.COMMAND);
        marker.snapTo(egg.getX() + 0.5, egg.getY() + 1, egg.getZ() + 0.5, 0f, 0f);
        marker.addTag("mv_hatchery");
        chitterdeep.addFreshEntity(marker);
        ServerPlayer player = TestServer.player("QueenSeeker");

        // The two arrays pair by index and run in this order: at 20 blocks the STAGE is 1, at 5 it
        // is 2, and at 30 it falls back to 0.
        int[] expected = {1, 2, 0};
        double[] distance = {20, 5, 30};
        for (int i = 0; i < expected.length; i++) {
            // The player moves only along x, at the egg's own height, so distance[i] is the
            // straight distance from the egg's block centre.
            player.teleportTo(chitterdeep, egg.getX() + 0.5 + distance[i], egg.getY(), egg.getZ() + 0.5, Set.of(), 0, 0, false);
            // Twenty server ticks give the egg time to react before its stage is read.
            for (int t = 0; t < 20; t++) TestServer.server().tickServer();
            assertEquals(expected[i], chitterdeep.getBlockState(egg).getValue(ChitterdeepBlocks.STAGE), "at " + distance[i]);
        }
    }

    @Test
    void aBarbStopsAtAOneBlockWallAndSparesTheZombieBehindIt() {
        ServerPlayer player = TestServer.player("WallShooter");
        player.teleportTo(-6100.5, 64, 40.5);
        // Yaw 0 and pitch 0 aim the player level toward +z, where the wall and the zombie stand.
        player.setYRot(0f);
        player.setXRot(0f);
        // Places a stone column three blocks tall at z 46, in the same x block as the player. It
        // stands between the player at z 40.5 and the zombie at z 49.5, so the barb meets it
        // first.
        for (int y = 64; y <= 66; y++) LEVEL.setBlock(new BlockPos(-6101, y, 46), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        Zombie behind = zombie(-6100.5, 49.5);

        ChitterdeepShot.barb(LEVEL, player);
        // Six ticks let the barb fly and hit whatever it reaches first.
        TestServer.tick(6);
        assertTrue(behind.isAlive());
        assertEquals(behind.getMaxHealth(), behind.getHealth(), "the wall takes the barb");
    }

    @Test
    void aSeededHeightKeepsItsFraction() {
        CompoundTag tag = new CompoundTag();
        // y_below is stored as the double 2.5; after seeding, the field must still read 2.5, not a
        // rounded whole number.
        tag.putDouble("y_below", 2.5);
        ChitterdeepTune tune = new ChitterdeepTune();
        // The tag is read through a value input that discards any problems it reports.
        tune.seed("chitterdeep/lair_1", TagValueInput.create(ProblemReporter.DISCARDING, null, tag));
        assertEquals(2.5, tune.yBelow);
    }
}
