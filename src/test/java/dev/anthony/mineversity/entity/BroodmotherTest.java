/*
 * Checks the broodmother's poisonous bite and its spawn rule: natural spawns are allowed deep in
 * the overworld and refused higher up, in the Nether or within 200 blocks of another broodmother,
 * while spawn item use skips the depth check.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BroodmotherTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void aBroodmothersBitePoisonsHard() {
        Broodmother mother = ModEntities.BROODMOTHER.create(LEVEL, EntitySpawnReason.COMMAND);
        mother.setPos(23100.5, 0.0, 0.5);
        ServerPlayer player = TestServer.player("BroodmotherPrey");
        assertTrue(mother.doHurtTarget(LEVEL, player));
        // Amplifier 4 is Poison V.
        assertEquals(4, player.getEffect(MobEffects.POISON).getAmplifier());
    }

    @Test
    void broodmothersSpawnNaturallyOnlyDeepInTheOverworldAndOneToARegion() {
        RandomSource random = RandomSource.create();
        // Both spots get stone beneath them, so only height and dimension differ: y 0 against y
        // 30.
        BlockPos deep = new BlockPos(23200, 0, 0);
        BlockPos high = new BlockPos(23200, 30, 0);
        LEVEL.setBlockAndUpdate(deep.below(), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(high.below(), Blocks.STONE.defaultBlockState());
        ServerLevel nether = TestServer.server().getLevel(Level.NETHER);
        nether.setBlockAndUpdate(deep.below(), Blocks.STONE.defaultBlockState());
        EntitySpawnReason natural = EntitySpawnReason.NATURAL;
        assertTrue(Broodmother.checkSpawn(ModEntities.BROODMOTHER, LEVEL, natural, deep, random));
        assertFalse(Broodmother.checkSpawn(ModEntities.BROODMOTHER, LEVEL, natural, high, random));
        assertFalse(Broodmother.checkSpawn(ModEntities.BROODMOTHER, nether, natural, deep, random));
        // Spawn item use passes even at y 30.
        assertTrue(Broodmother.checkSpawn(ModEntities.BROODMOTHER, LEVEL, EntitySpawnReason.SPAWN_ITEM_USE, high, random));

        Broodmother mother = ModEntities.BROODMOTHER.create(LEVEL, EntitySpawnReason.COMMAND);
        // 150 blocks east of the deep spot, inside the 200-block range.
        mother.setPos(23350.5, 0.0, 0.5);
        LEVEL.addFreshEntity(mother);
        try {
            assertFalse(Broodmother.checkSpawn(ModEntities.BROODMOTHER, LEVEL, natural, deep, random), "one within 200 blocks");
        } finally {
            // Discarded in finally, so the extra broodmother cannot block natural spawns in other
            // tests even when the assertion fails.
            mother.discard();
        }
    }
}
