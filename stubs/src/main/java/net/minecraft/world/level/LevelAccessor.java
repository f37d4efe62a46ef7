// Stand-in for Minecraft's LevelAccessor: a level that can be changed: blocks, entities, ticks. Defaults do nothing; Level keeps the real ones.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    default boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * movedByPiston is ignored in this stub, while Minecraft adds the moved-by-piston flag to the
     * update flags when it is true.
     */
    default boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    /**
     * dropBlock and breaker are ignored in this stub: the block becomes its fluid's block with no
     * drops, break effects or game event, all of which Minecraft's destroyBlock adds.
     */
    default boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    /**
     * This stub adds nothing and returns false, whereas a Minecraft level adds the entity to the
     * world.
     */
    default boolean addFreshEntity(Entity entity) {
        return false;
    }

    RandomSource getRandom();

    default long getGameTime() {
        return 0L;
    }

    default long getDayTime() {
        return 0L;
    }

    default MinecraftServer getServer() {
        return null;
    }

    default Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getDifficulty());
    }

    default void blockUpdated(BlockPos pos, Block block) {}

    default void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    default void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source) {}

    default void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    default void levelEvent(Entity except, int type, BlockPos pos, int data) {}

    default void levelEvent(int type, BlockPos pos, int data) {}

    default void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {}

    default void gameEvent(Entity entity, Holder<GameEvent> event, BlockPos pos) {}

    default void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 pos) {}
}
