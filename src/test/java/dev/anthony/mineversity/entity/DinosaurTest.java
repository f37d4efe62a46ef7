/*
 * Tests dinosaur diets and spawning. Carnivores go into love on meat such as raw shark, and
 * herbivores on wheat; the wrong food passes and keeps the stack. Natural spawns are accepted only
 * in the overgrown cave biome, no higher than y 52, and on a solid floor, while a non-natural
 * spawn reason skips the biome check.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.world.OvergrownCave;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DinosaurTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void herbivoresTakeWheatAndCarnivoresTakeMeatIntoLove() {
        Dinosaur stego = ModEntities.STEGOSAURUS.create(LEVEL, EntitySpawnReason.COMMAND);
        Dinosaur rex = ModEntities.TYRANNOSAURUS.create(LEVEL, EntitySpawnReason.COMMAND);
        ServerPlayer keeper = TestServer.player("DinoKeeper");
        // Two raw sharks: the stegosaurus refuses one, the tyrannosaurus takes one and goes into
        // love, which leaves one.
        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("raw_shark"), 2));
        assertEquals(InteractionResult.PASS, stego.interact(keeper, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertEquals(InteractionResult.SUCCESS, rex.interact(keeper, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertTrue(rex.isInLove());
        assertEquals(1, keeper.getMainHandItem().getCount());

        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT, 2));
        Dinosaur raptor = ModEntities.RAPTOR.create(LEVEL, EntitySpawnReason.COMMAND);
        // The raptor refuses wheat like the other meat-eater would, while the stegosaurus, which
        // refused meat, accepts it.
        assertEquals(InteractionResult.PASS, raptor.interact(keeper, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertEquals(InteractionResult.SUCCESS, stego.interact(keeper, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertTrue(stego.isInLove());
        assertFalse(stego.isFood(new ItemStack(Items.POISONOUS_POTATO)));
    }

    @Test
    void dinosaursSpawnNaturallyOnlyInOvergrownCavesAtCaveDepth() {
        RandomSource random = RandomSource.create();
        BlockPos pos = new BlockPos(23830, 30, 0);
        BlockPos high = new BlockPos(23830, 60, 0);
        LEVEL.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(high.below(), Blocks.STONE.defaultBlockState());
        EntitySpawnReason natural = EntitySpawnReason.NATURAL;
        assertFalse(Dinosaur.checkSpawn(ModEntities.RAPTOR, LEVEL, natural, pos, random));
        // A spawn egg spawn is allowed where a natural spawn was just refused, outside the cave
        // biome.
        assertTrue(Dinosaur.checkSpawn(ModEntities.RAPTOR, LEVEL, EntitySpawnReason.SPAWN_ITEM_USE, pos, random));
        var cave = LEVEL.registryAccess().lookupOrThrow(Registries.BIOME).get(OvergrownCave.KEY).orElseThrow();
        // Fills the biomes of the chunk that holds pos (23830 >> 4 = chunk 1489) with the
        // overgrown cave; high has the same x and z, so it is in the same biome.
        LEVEL.getChunk(pos.getX() >> 4, pos.getZ() >> 4).fillBiomesFromNoise((x, y, z) -> cave);
        assertTrue(Dinosaur.checkSpawn(ModEntities.RAPTOR, LEVEL, natural, pos, random));
        assertFalse(Dinosaur.checkSpawn(ModEntities.RAPTOR, LEVEL, natural, high, random), "above y 52");
        // With glass in place of stone as the floor, the same spot is refused.
        LEVEL.setBlockAndUpdate(pos.below(), Blocks.GLASS.defaultBlockState());
        assertFalse(Dinosaur.checkSpawn(ModEntities.RAPTOR, LEVEL, natural, pos, random));
    }
}
