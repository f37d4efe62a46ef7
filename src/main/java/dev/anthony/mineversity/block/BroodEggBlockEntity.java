/*
 * counts server ticks for each egg block and acts on that count. at 24000 ticks the block is
 * replaced by hatchlings. on every tenth tick before that, it finds the closest player within six
 * blocks and passes them to BroodEggBlock.defend. the counter is saved and loaded, so hatching
 * progress survives unloading.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.entity.Broodmother;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public final class BroodEggBlockEntity extends BlockEntity {
    /**
     * ticks lived so far. it is stored under "Age" and read back with 0 as the default.
     */
    private int age;

    public BroodEggBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.BROOD_EGG_ENTITY, pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BroodEggBlockEntity egg) {
        // a stale entity whose block is no longer a brood egg neither ages nor hatches.
        if (!(level instanceof ServerLevel server) || !state.is(ModBlocks.BROOD_EGG)) {
            return;
        }
        egg.age++;
        // the entity is marked dirty every tick so the latest age is written when the chunk saves.
        egg.setChanged();
        if (egg.age >= 24000) {
            egg.hatch(server, pos, state);
            return;
        }
        // the player scan only runs when age is a multiple of 10, e.g. ages 10, 20 and 30.
        if (egg.age % 10 != 0) {
            return;
        }
        AABB box = new AABB(pos).inflate(6.0);
        Player threat = null;
        // 36 is 6 squared, so only a player strictly closer than 6 blocks to the block's centre
        // can win. a closer player replaces an earlier one.
        double best = 36.0;
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.5;
        double z = pos.getZ() + 0.5;
        for (Player player : server.getEntitiesOfClass(Player.class, box,
                entity -> entity.isAlive() && !entity.isSpectator())) {
            double distance = player.distanceToSqr(x, y, z);
            if (distance < best) {
                best = distance;
                threat = player;
            }
        }
        if (threat != null) {
            BroodEggBlock.defend(server, pos, threat);
        }
    }

    private void hatch(ServerLevel level, BlockPos pos, BlockState state) {
        int count = state.getValue(BroodEggBlock.EGGS);
        level.playSound(null, pos, SoundEvents.TURTLE_EGG_HATCH, SoundSource.BLOCKS, 0.8F, 0.7F);
        // the block is removed before anything spawns, so this entity cannot tick or hatch again.
        // if BROODMOTHER is null, the eggs simply disappear.
        level.removeBlock(pos, false);
        if (ModEntities.BROODMOTHER == null) {
            return;
        }
        // one hatchling per egg. each is offset up to 0.2 blocks from the centre on x and z and
        // given a random yaw.
        for (int i = 0; i < count; i++) {
            Broodmother baby = ModEntities.BROODMOTHER.create(level, EntitySpawnReason.TRIGGERED);
            if (baby != null) {
                baby.hatchling();
                baby.snapTo(pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.4, pos.getY(),
                        pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.4,
                        level.getRandom().nextFloat() * 360.0F, 0.0F);
                level.addFreshEntity(baby);
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Age", age);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        age = input.getIntOr("Age", 0);
    }
}
