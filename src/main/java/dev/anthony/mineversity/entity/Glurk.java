/*
 * A Warden subtype with its own spawn rule for the deeper level: it requires a y between 20 and
 * 170, a CAVES-kind column and a 1-in-5 roll. Underwater spawns need only a sturdy floor. Dry
 * spawns need vanilla monster rules, two sturdy blocks beneath and a 5×4×5 air pocket. Its
 * vibration listener wraps the Warden's own and rejects vibrations whose position holds a sculk
 * sensor, calibrated sculk sensor or sculk shrieker.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.DeeperCaves;
import dev.anthony.mineversity.world.FabledLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;

public final class Glurk extends Warden {
    /**
     * Built on first request and then reused, so every caller sees the same wrapper.
     */
    private VibrationSystem.User filtered;

    public Glurk(EntityType<? extends net.minecraft.world.entity.monster.Monster> type, Level level) {
        super(type, level);
    }

    public static boolean checkSpawn(EntityType<Glurk> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Location limits come first, before the random roll and any block reads.
        if (pos.getY() < 20 || pos.getY() > 170 || level.getLevel().dimension() != DeeperCaves.LEVEL) return false;
        if (FabledLayout.kind(pos.getX(), pos.getZ()) != FabledLayout.Kind.CAVES) return false;
        // About one in five positions that pass the location checks goes on.
        if (random.nextInt(5) != 0) return false;
        // In water, monster spawn rules and the air-pocket check are skipped; only an in-world,
        // sturdy floor block is required.
        if (level.getFluidState(pos).is(FluidTags.WATER)) {
            BlockPos floor = pos.below();
            return floor.getY() >= level.getMinY()
                    && level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP);
        }
        if (!Monster.checkMonsterSpawnRules(type, level, reason, pos, random)) return false;
        BlockPos floor = pos.below();
        BlockPos under = floor.below();
        if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) return false;
        if (!level.getBlockState(under).isFaceSturdy(level, under, Direction.UP)) return false;
        // Checks x and z from -2 to 2 and y from 0 to 3, so 100 blocks including the spawn block
        // itself must all be air.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                for (int y = 0; y <= 3; y++) {
                    if (!level.getBlockState(pos.offset(x, y, z)).isAir()) return false;
                }
            }
        }
        return true;
    }

    @Override
    public VibrationSystem.User getVibrationUser() {
        if (filtered == null) filtered = new IgnoredSculk(super.getVibrationUser());
        return filtered;
    }

    /// Vibrations from sculk blocks are ignored.
    private static final class IgnoredSculk implements VibrationSystem.User {
        /**
         * The Warden's original listener, which handles everything this wrapper does not filter.
         */
        private final VibrationSystem.User inner;

        private IgnoredSculk(VibrationSystem.User inner) {
            this.inner = inner;
        }

        @Override
        public int getListenerRadius() {
            return inner.getListenerRadius();
        }

        @Override
        public PositionSource getPositionSource() {
            return inner.getPositionSource();
        }

        @Override
        public boolean canReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, GameEvent.Context context) {
            // The test looks at the block at the vibration's position, so vibrations arriving from
            // those three sculk blocks are dropped before the Warden sees them.
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.SCULK_SENSOR) || state.is(Blocks.CALIBRATED_SCULK_SENSOR) || state.is(Blocks.SCULK_SHRIEKER)) {
                return false;
            }
            // Vibrations from any other block fall back to the Warden's usual acceptance rules.
            return inner.canReceiveVibration(level, pos, event, context);
        }

        @Override
        public void onReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity projectile, float distance) {
            inner.onReceiveVibration(level, pos, event, source, projectile, distance);
        }
    }
}
