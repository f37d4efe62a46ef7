/*
 * Counts one egg block's age in server ticks and hatches it after a full day. Until then, every
 * tenth tick it looks for living monsters nearby. The first one found close to the egg centre
 * crushes it through DinoEggBlock.crush. Idle monsters are steered toward the egg. The age is
 * saved with the block, so a reload keeps the countdown.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.entity.Dinosaur;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * Ticks an egg's timeline; draws nearby monsters, which crush it when close, and hatches it.
 */
public final class DinoEggBlockEntity extends BlockEntity {

    /** One in-game day from laying to hatching. */
    private static final int HATCH_AGE = 24000;
    /** A watcher this close triggers the crush. */
    private static final double CRUSH_SQ = 5.76;
    /**
     * At 20 ticks a second, a scan every 10 ticks means two scans per second.
     */
    private static final int LOOK_EVERY = 10;
    /**
     * The scan box reaches 18 blocks past the egg on every side, a cube 37 blocks wide.
     */
    private static final double LOOK_RANGE = 18.0;

    /**
     * Counts server ticks since the egg was placed or loaded, and is saved as "Age".
     */
    private int age;

    public DinoEggBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.DINO_EGG_ENTITY, pos, state);
    }

    /**
     * The block's ticker calls this on every server tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, DinoEggBlockEntity eggEntity) {
        // Skips the client side and any tick where the block at this position is no longer a dino
        // egg.
        if (!(level instanceof ServerLevel serverLevel) || !state.is(ModBlocks.DINO_EGG)) return;
        eggEntity.age++;
        // Marks the entity dirty each tick so the new age is written when the chunk saves.
        eggEntity.setChanged();

        // Hatching wins over the monster scan, so an egg at full age hatches even with a monster
        // next to it.
        if (eggEntity.age >= HATCH_AGE) {
            eggEntity.hatch(serverLevel, pos, state);
            return;
        }

        // Scan for monsters every half second; close enough and the egg is crushed.
        if (eggEntity.age % LOOK_EVERY != 0) return;
        // AABB(pos) covers the egg's own block before it is inflated.
        AABB scan = new AABB(pos).inflate(LOOK_RANGE);
        // Distances are measured from the block centre, and monsters also walk to the centre.
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 0.5;
        double cz = pos.getZ() + 0.5;
        // Only living monsters count.
        for (Monster watcher : serverLevel.getEntitiesOfClass(Monster.class, scan, Monster::isAlive)) {
            // A CRUSH_SQ of 5.76 is 2.4 squared, so a monster within 2.4 blocks of the centre
            // crushes the egg.
            if (watcher.distanceToSqr(cx, cy, cz) < CRUSH_SQ) {
                DinoEggBlock.crush(serverLevel, pos, state, watcher);
                // Stops at the first crush, so monsters later in the list are not steered on that
                // scan.
                return;
            }
            // Otherwise an idle monster walks toward the egg.
            if (watcher.getTarget() == null) {
                // Monsters that already have a target keep chasing it and are not drawn to the
                // egg.
                watcher.getNavigation().moveTo(cx, cy, cz, 1.0);
            }
        }
    }

    /** Removes the egg and spawns hatchlings of its kind: one for large kinds, one per egg otherwise. */
    private void hatch(ServerLevel level, BlockPos pos, BlockState state) {
        // EGGS is read only for small kinds. A large kind always gives one hatchling, and three
        // small eggs give three.
        Dinosaur.Kind kind = state.getValue(DinoEggBlock.KIND);
        int hatchlings = kind.large ? 1 : state.getValue(DinoEggBlock.EGGS);
        level.playSound(null, pos, SoundEvents.SNIFFER_EGG_HATCH,
                SoundSource.BLOCKS, 0.8F, 1.0F);
        // The block goes before anything spawns, so the hatchlings do not appear inside the egg.
        level.removeBlock(pos, false);
        // Spawn the matching hatchlings.
        EntityType<Dinosaur> type = kind == Dinosaur.Kind.PTERANODON ? ModEntities.PTERANODON
                : kind == Dinosaur.Kind.STEGOSAURUS ? ModEntities.STEGOSAURUS
                : kind == Dinosaur.Kind.BRONTOSAURUS ? ModEntities.BRONTOSAURUS
                : kind == Dinosaur.Kind.TYRANNOSAURUS ? ModEntities.TYRANNOSAURUS
                : ModEntities.RAPTOR;
        // If the chosen entity type is not set yet, no hatchlings spawn, but the egg is still
        // gone.
        if (type == null) return;
        for (int i = 0; i < hatchlings; i++) {
            // If create returns null, that hatchling is skipped and the loop tries the next one.
            Dinosaur hatchling = type.create(level, EntitySpawnReason.TRIGGERED);
            if (hatchling == null) continue;
            hatchling.setBaby(true);
            // The value -48000 is twice HATCH_AGE.
            hatchling.setAge(-48000);
            // Each hatchling lands within half the scatter of the centre on x and z. With 0.35
            // that is ±0.175 blocks, and with 0.2 it is ±0.1.
            double scatter = kind.large ? 0.2 : 0.35;
            hatchling.snapTo(pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * scatter,
                    pos.getY(),
                    pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * scatter,
                    level.getRandom().nextFloat() * 360.0F, 0.0F);
            // Each hatchling also gets a random facing between 0 and 360 degrees.
            level.addFreshEntity(hatchling);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The age is saved under "Age", the key that loadAdditional reads back.
        output.putInt("Age", age);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing "Age" key starts the countdown again from zero.
        this.age = input.getIntOr("Age", 0);
    }
}
