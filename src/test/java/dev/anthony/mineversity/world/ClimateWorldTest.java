/*
 * Tests the two climate biomes: a blizzard effect applied to players and mobs each tick, a
 * one-time repaint of a chunk's blocks when it loads as new, and a boss den under a harsh desert.
 * Every test first paints a whole chunk with a biome through the shared helper, then places
 * blocks, players or mobs inside that chunk. The chunk-load event is fired by hand with its
 * new-chunk flag set, so the repaint runs on the test's chosen chunks. Each test uses its own
 * chunk column, so they don't share state even though they share one overworld.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.RedRock;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.EquipSlots;
import dev.anthony.mineversity.item.ModItems;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;

/** The two climate biomes: their blizzard on the player tick, the repaint of a fresh chunk and the boss den under a harsh desert. */
class ClimateWorldTest {
    /**
     * One overworld shared by every test here; each test works in a separate chunk so earlier
     * blocks and biomes don't leak into later tests.
     */
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /** Makes the whole chunk at these chunk coordinates the given biome. */
    private static LevelChunk biome(int chunkX, int chunkZ, Holder<Biome> biome) {
        // Fails early if the biome holder is not registered, rather than painting null biomes.
        assertNotNull(biome);
        LevelChunk chunk = LEVEL.getChunk(chunkX, chunkZ);
        // The lambda ignores its quart coordinates, so every biome cell at every height gets the
        // same holder.
        chunk.fillBiomesFromNoise((qx, qy, qz) -> biome);
        // Returned so callers can set blocks directly in the chunk without going through the
        // level.
        return chunk;
    }

    @Test
    void aPlayerInTheWinterForestIsCaughtInTheBlizzardUnlessWearingAFlamePeltOrLeaving() {
        // Chunk -450 covers block x -7200 to -7185, so the player at x -7192.5 stands inside it.
        biome(-450, 0, ClimateWorld.winterHolder());
        ServerPlayer player = TestServer.player("SnowWalker");
        player.snapTo(-7192.5, 80, 8.5, 0f, 0f);
        TestServer.server().tickServer();
        assertTrue(player.hasEffect(ModEffects.BLIZZARD));
        // Amplifier 0 is the weakest level of the effect.
        assertEquals(0, player.getEffect(ModEffects.BLIZZARD).getAmplifier());

        // A list filled with empty stacks, one per equip slot; only slot 0 then gets the pelt.
        NonNullList<ItemStack> equips = NonNullList.withSize(EquipSlots.COUNT, ItemStack.EMPTY);
        equips.set(0, new ItemStack(ModItems.FLAME_PELT));
        EquipSlots.save(player, equips);
        TestServer.server().tickServer();
        assertFalse(player.hasEffect(ModEffects.BLIZZARD));

        // Clearing every slot removes the pelt, so the next tick should bring the blizzard back.
        EquipSlots.save(player, NonNullList.withSize(EquipSlots.COUNT, ItemStack.EMPTY));
        TestServer.server().tickServer();
        assertTrue(player.hasEffect(ModEffects.BLIZZARD));
        // x -7300.5 falls in chunk -457, outside the painted winter chunk, so the effect should
        // end on the next tick.
        player.snapTo(-7300.5, 80, 8.5, 0f, 0f);
        TestServer.server().tickServer();
        assertFalse(player.hasEffect(ModEffects.BLIZZARD));
    }

    @Test
    void theBlizzardFreezesAMobInTheWinterForestWhateverItsTickCount() {
        // Chunk -480 covers x -7680 to -7665, holding both the player at -7672.5 and the pig at
        // -7668.5.
        biome(-480, 0, ClimateWorld.winterHolder());
        ServerPlayer player = TestServer.player("FrostWatcher");
        player.snapTo(-7672.5, 80, 8.5, 0f, 0f);
        // Stone under the pig gives it ground to stand on.
        LEVEL.setBlockAndUpdate(new BlockPos(-7669, 79, 8), Blocks.STONE.defaultBlockState());
        Mob pig = EntityTypes.PIG.create(LEVEL, EntitySpawnReason.COMMAND);
        pig.snapTo(-7668.5, 80, 8.5, 0f, 0f);
        // Offsetting the pig's tick count by one from the player's checks that freezing does not
        // depend on the mob's tick parity.
        pig.tickCount = player.tickCount + 1;
        LEVEL.addFreshEntity(pig);
        TestServer.tick(40);
        assertTrue(pig.getTicksFrozen() > 0);
    }

    @Test
    void aFreshHarshDesertChunkTurnsItsSandToRedRockAndAWinterForestChunkTradesSpruceForWinterWood() {
        // Chunk -460 spans x -7360 to -7345, so the sand column at x -7356 lies inside it.
        LevelChunk desert = biome(-460, 0, ClimateWorld.harshHolder());
        BlockPos sand = new BlockPos(-7356, 60, 3);
        // Flag 0 sets the blocks without updates, as a generator would leave them before the load
        // event.
        desert.setBlockState(sand, Blocks.SAND.defaultBlockState(), 0);
        desert.setBlockState(sand.above(), Blocks.SANDSTONE.defaultBlockState(), 0);
        desert.setBlockState(sand.below(), Blocks.STONE.defaultBlockState(), 0);

        // Chunk -470 spans x -7520 to -7505, holding the log at x -7516.
        LevelChunk forest = biome(-470, 0, ClimateWorld.winterHolder());
        BlockPos log = new BlockPos(-7516, 61, 3);
        forest.setBlockState(log.below(), Blocks.DIRT.defaultBlockState(), 0);
        // An X-axis log checks that the replacement keeps the pillar axis.
        forest.setBlockState(log, Blocks.SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 0);

        // The third argument marks the chunk as newly generated, which is what triggers the
        // repaint.
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(LEVEL, desert, true);
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(LEVEL, forest, true);

        assertTrue(desert.getBlockState(sand).is(RedRock.ROCK));
        assertTrue(desert.getBlockState(sand.above()).is(RedRock.ROCK));
        // Stone below the sand is expected to stay, so only sand and sandstone are turned into red
        // rock.
        assertTrue(desert.getBlockState(sand.below()).is(Blocks.STONE));
        BlockState winter = forest.getBlockState(log);
        assertTrue(winter.is(ClimateWorld.WINTER.log));
        assertEquals(Direction.Axis.X, winter.getValue(RotatedPillarBlock.AXIS));
        // A snow layer is expected on top of the converted log.
        assertTrue(forest.getBlockState(log.above()).is(Blocks.SNOW));
    }

    @Test
    void aBossDenUnderAHarshDesertIsBuiltInANeighbourChunkOfAnotherBiome() {
        // A den cell: the den centre sits on a chunk corner, so its footprint spans four chunks.
        int cell = -40;
        while (Math.floorMod(FabledLayout.mix(cell, -40, 47), 5) != 0) cell++;
        // A cell is 160 blocks and its centre sits 80 blocks in; both are multiples of 16, so x is
        // the west edge of a chunk and z = -6320 is the north edge of chunk -395.
        int x = cell * 160 + 80, z = -40 * 160 + 80;
        // x >> 4 is exact here, so the desert chunk starts at the den centre and its west
        // neighbour ends one block before it.
        biome(x >> 4, z >> 4, ClimateWorld.harshHolder());
        // Ground over the centre, deep enough for the den.
        LEVEL.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        LevelChunk west = biome((x >> 4) - 1, z >> 4, ClimateWorld.winterHolder());
        // Only the winter neighbour is loaded, checking that a den centred in a desert chunk still
        // builds its part inside a chunk of another biome.
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(LEVEL, west, true);
        // The den's sandstone roof over the passage, in the west chunk too.
        assertTrue(LEVEL.getBlockState(new BlockPos(x - 1, 47, z)).is(Blocks.SANDSTONE));
    }
}
