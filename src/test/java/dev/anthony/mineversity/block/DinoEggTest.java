/*
 * Checks the dinosaur egg clutch. The test drives its block entity's server tick by hand: a clutch
 * of three raptor eggs is expected to stay through 23,999 ticks, and on the 24,000th to become air
 * and three baby raptors. A zombie set beside a clutch on stone is expected to crush it within ten
 * server ticks. Each test discards the entities it spawned in a finally block, so they do not stay
 * in the shared world.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.Dinosaur;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class DinoEggTest {
    @Test
    void clutchHatchesOneBabyPerEggAfterADay() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(16300, 100, 0);
        // EGGS is set to 3, the number of babies the test then expects.
        BlockState clutch = ModBlocks.DINO_EGG.defaultBlockState().setValue(DinoEggBlock.KIND, Dinosaur.Kind.RAPTOR)
                .setValue(DinoEggBlock.EGGS, 3);
        level.setBlock(pos, clutch, Block.UPDATE_ALL);
        DinoEggBlockEntity egg = (DinoEggBlockEntity) level.getBlockEntity(pos);

        // serverTick is called directly with the original state each time. Passing 23,999 calls
        // without a hatch, then hatching on the next one, pins the hatch to the 24,000th tick.
        for (int i = 0; i < 23999; i++) DinoEggBlockEntity.serverTick(level, pos, clutch, egg);
        assertTrue(level.getBlockState(pos).is(ModBlocks.DINO_EGG));
        DinoEggBlockEntity.serverTick(level, pos, clutch, egg);

        assertTrue(level.getBlockState(pos).isAir());
        // Only baby dinosaurs within one block of the clutch are counted.
        List<Dinosaur> babies = level.getEntitiesOfClass(Dinosaur.class, new AABB(pos).inflate(1.0), Dinosaur::isBaby);
        try {
            assertEquals(3, babies.size());
            // Only the first baby's kind is checked.
            assertEquals(Dinosaur.Kind.RAPTOR, babies.get(0).kind());
        } finally {
            babies.forEach(baby -> baby.discard());
        }
    }

    @Test
    void aMonsterBesideTheClutchCrushesIt() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(16310, 100, 0);
        level.setBlock(pos, ModBlocks.DINO_EGG.defaultBlockState(), Block.UPDATE_ALL);
        // Ground under the clutch, for the zombie to stand on.
        for (BlockPos floor : BlockPos.betweenClosed(pos.offset(-2, -1, -2), pos.offset(3, -1, 2))) level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        // The zombie stands one block east, at the centre of the neighbouring block on the
        // clutch's own level.
        zombie.setPos(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(zombie);
        try {
            for (int i = 0; i < 10; i++) TestServer.server().tickServer();
            assertTrue(level.getBlockState(pos).isAir());
        } finally {
            zombie.discard();
        }
    }
}
