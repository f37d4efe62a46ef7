/*
 * Places players in planet dimensions, advances server ticks and reads the effects, the attached
 * meter or the motion that the hazards leave on them. Each test uses one planet: pressure at depth
 * on Pelagia Nox, brood eggs on Chitterdeep, the spore fog meter on Loamreach and gravity wells on
 * Last Light.
 */
package dev.anthony.mineversity.planet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.block.PlanetForms;
import dev.anthony.mineversity.entity.PlanetMobs;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The planet hazards the profiles name, run on the player tick in their dimension. */
class PlanetHazardsTest {
    private static ServerLevel planet(String path) {
        // MinecraftServer.getLevel returns null for an unknown dimension key, so a wrong path
        // shows up as a null level.
        return TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id(path)));
    }

    @Test
    void pelagiasDeepPressureSlowsAndDarkensAPlayerButNotOneInTheFullAbyssalSuit() {
        ServerLevel pelagia = planet("pelagia_nox");
        ServerPlayer bare = TestServer.player("DeepBare");
        // Both players are at y -10, ten blocks apart in x, and only the second wears the suit.
        bare.teleportTo(pelagia, 3000.5, -10, 0.5, Set.of(), 0, 0, false);
        ServerPlayer suited = TestServer.player("DeepSuited");
        // Slots and piece names are paired by index to equip the full abyssal suit, helmet through
        // boots.
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
        for (int i = 0; i < slots.length; i++) {
            suited.setItemSlot(slots[i], new ItemStack(BuiltInRegistries.ITEM.getValue(Mineversity.id("abyssal_suit_" + pieces[i]))));
        }
        suited.teleportTo(pelagia, 3010.5, -10, 0.5, Set.of(), 0, 0, false);
        TestServer.tick(20);

        // Amplifier 1 is Slowness II.
        assertEquals(1, bare.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertTrue(bare.hasEffect(MobEffects.DARKNESS));
        assertFalse(suited.hasEffect(MobEffects.SLOWNESS));
        assertFalse(suited.hasEffect(MobEffects.DARKNESS));
        // The full suit replaces the pressure penalties with water breathing and night vision.
        assertTrue(suited.hasEffect(MobEffects.WATER_BREATHING));
        assertTrue(suited.hasEffect(MobEffects.NIGHT_VISION));
    }

    @Test
    void inChitterdeepABroodEggNearAPlayerStartsHatchingAndReleasesSkitterlingsTenSecondsLater() {
        ServerLevel chitterdeep = planet("chitterdeep");
        // The near egg is 2.5 blocks from the player in x, while the far one is 20 blocks away in
        // z and is expected not to start hatching.
        BlockPos egg = new BlockPos(3003, 30, 0);
        BlockPos far = new BlockPos(3003, 30, 20);
        chitterdeep.setBlock(egg, PlanetBlocks.BROOD_EGG.defaultBlockState(), Block.UPDATE_ALL);
        chitterdeep.setBlock(far, PlanetBlocks.BROOD_EGG.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TestServer.player("EggWatcher");
        player.teleportTo(chitterdeep, 3000.5, 30, 0.5, Set.of(), 0, 0, false);

        TestServer.tick(20);
        assertTrue(chitterdeep.getBlockState(egg).getValue(PlanetForms.HATCHING));
        assertFalse(chitterdeep.getBlockState(far).getValue(PlanetForms.HATCHING));

        // The 201 ticks cover the ten seconds (200 ticks) of hatching after it started, plus one
        // tick.
        TestServer.tick(201);
        assertTrue(chitterdeep.getBlockState(egg).isAir());
        // Skitterlings are counted in the egg's block box grown by two blocks on every side, and
        // the hatch must give two or three.
        int hatched = chitterdeep.getEntitiesOfClass(Entity.class, new AABB(egg).inflate(2),
                e -> e.getType() == PlanetMobs.type("skitterling")).size();
        assertTrue(hatched >= 2 && hatched <= 3, "hatched " + hatched);
    }

    @Test
    void loamreachsSporeFogFillsTheInfestationMeterACampfireClearsItAndASporeFilterHidesIt() {
        ServerLevel loamreach = planet("loamreach");
        Holder<Biome> fog = loamreach.registryAccess().lookupOrThrow(Registries.BIOME)
                .get(ResourceKey.create(Registries.BIOME, Mineversity.id("loamreach_spore_forest"))).orElseThrow();
        // Chunk 187 covers x 2992 to 3007 (3000 / 16 = 187.5) and chunk z 0 covers z 0 to 15, so
        // the player's spot at x 3000.5, z 4.5 lies in it; every biome cell there is set to the
        // spore forest.
        loamreach.getChunk(187, 0).fillBiomesFromNoise((qx, qy, qz) -> fog);
        ServerPlayer player = TestServer.player("SporeBreather");
        player.teleportTo(loamreach, 3000.5, 70, 4.5, Set.of(), 0, 0, false);
        TestServer.tick(20);
        PlanetMeter meter = player.getAttached(ModAttachments.PLANET_METER);
        // Twenty ticks in the fog bring the meter to 1, and the meter is shown.
        assertEquals(1.0F, meter.value());
        assertTrue(meter.show());

        // A negative drain raises the meter by 38, from 1 to 39, and another 20 ticks of fog add
        // the 1 that makes 40.
        PlanetHazards.drainInfestation(player, -38.0F);
        TestServer.tick(20);
        assertEquals(40.0F, player.getAttached(ModAttachments.PLANET_METER).value());
        // At 40 the fog gives Slowness at amplifier 0, that is, level I.
        assertEquals(0, player.getEffect(MobEffects.SLOWNESS).getAmplifier());

        loamreach.setBlock(new BlockPos(3002, 70, 4), Blocks.CAMPFIRE.defaultBlockState(), Block.UPDATE_ALL);
        TestServer.tick(20);
        // With the campfire beside the player, the meter drops from 40 to 36 over the next 20
        // ticks.
        assertEquals(36.0F, player.getAttached(ModAttachments.PLANET_METER).value());

        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(BuiltInRegistries.ITEM.getValue(Mineversity.id("spore_filter"))));
        TestServer.tick(20);
        assertFalse(player.getAttached(ModAttachments.PLANET_METER).show());
    }

    @Test
    void lastLightsGravityWellPullsAPlayerNearItsCentreTowardItAndLeavesOneBeyondItAlone() {
        ServerLevel lastLight = planet("last_light");
        // every 96-block cell has a well at its middle, 10 to 30 blocks round, pulling twice as hard in its inner quarter
        ServerPlayer near = TestServer.player("WellNear");
        // The cell middle is at x 48, z 48, so this player is 1 block east of the centre and the
        // other is 35 blocks east, beyond the largest 30-block radius.
        near.teleportTo(lastLight, 49.0, 80, 48.0, Set.of(), 0, 0, false);
        ServerPlayer far = TestServer.player("WellFar");
        far.teleportTo(lastLight, 83.0, 80, 48.0, Set.of(), 0, 0, false);
        near.setDeltaMovement(Vec3.ZERO);
        far.setDeltaMovement(Vec3.ZERO);
        // A prior fall distance is set to show that the well clears it.
        near.fallDistance = 12.0;

        TestServer.tick(1);
        // The pull points toward the centre along x only. At 1 block the player is inside the
        // inner quarter for any radius from 10 to 30, so 0.08 is the doubled pull.
        assertEquals(new Vec3(-0.08, 0, 0), near.getDeltaMovement());
        assertEquals(0.0, near.fallDistance);
        assertEquals(Vec3.ZERO, far.getDeltaMovement());
    }
}
