/*
 * Groups small block subclasses with the state properties and shapes they share. Lure, Beat and
 * Egg add the shared properties to their own state definitions before setting defaults. The two
 * tendril classes name each other through PlanetBlocks fields, so those fields must hold these
 * blocks. Sea, Updraft and the tendril head act on entities each time entityInside runs. Resonant
 * and ResonantCube both attach a ChoirglassListener and advance its vibrations on the server only.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.PlanetMobs;
import dev.anthony.mineversity.planet.ChoirglassListener;
import dev.anthony.mineversity.planet.HomingBeaconBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.GrowingPlantBodyBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.MultifaceSpreadeableBlock;
import net.minecraft.world.level.block.MultifaceSpreader;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Small block classes used by the planet blocks, plus the block-state properties they share. */
public final class PlanetForms {
    /**
     * Egg only acts while this is true, and its tick sets it back to false when no player is near.
     */
    public static final BooleanProperty HATCHING = BooleanProperty.create("hatching");
    /**
     * Values 0 to 8 inclusive, so Beat has nine part values, with a default of 0.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 8);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    /**
     * Pixel units out of 16: a 14 by 14 column spanning the full height, passed to both tendril
     * pieces.
     */
    private static final VoxelShape VINE = Block.box(1.0, 0.0, 1.0, 15.0, 16.0, 15.0);
    /**
     * 12 by 12 wide and 14 high, inset 2 pixels on each side.
     */
    private static final VoxelShape CROSS = Block.box(2.0, 0.0, 2.0, 14.0, 14.0, 14.0);

    private PlanetForms() {
    }

    /** A multiface block that can spread. */
    public static final class Vein extends MultifaceSpreadeableBlock {
        /**
         * One spreader per block instance, built around this block and returned by getSpreader.
         */
        private final MultifaceSpreader spreader = new MultifaceSpreader(this);

        public Vein(Properties properties) { super(properties); }

        @Override
        public MultifaceSpreader getSpreader() { return spreader; }
    }

    /** A snow-layer block whose default state is a full eight-layer stack. */
    public static final class AshLayers extends SnowLayerBlock {
        public AshLayers(Properties properties) {
            super(properties);
            // Runs after SnowLayerBlock has set its own default; 8 is the largest LAYERS value, so
            // a freshly placed block is a full-height stack.
            registerDefaultState(stateDefinition.any().setValue(LAYERS, 8));
        }
    }

    /** A falling block with the given dust color. */
    public static final class Salt extends ColoredFallingBlock {
        /**
         * The int is wrapped as a ColorRGBA and used as the dust color of the falling block.
         */
        public Salt(int fallingDustColor, Properties properties) { super(new ColorRGBA(fallingDustColor), properties); }
    }

    /** Cancels fall damage for entities landing on it, unless they suppress bouncing. */
    public static final class Puff extends Block {
        public Puff(Properties properties) { super(properties); }

        @Override
        public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
            // An entity that suppresses bouncing takes the normal fall damage from the superclass.
            if (entity.isSuppressingBounce()) {
                super.fallOn(level, state, pos, entity, fallDistance);
            } else {
                // A damage multiplier of 0 makes any fall, even from 30 blocks, deal nothing.
                entity.causeFallDamage(fallDistance, 0.0F, level.damageSources().fall());
            }
        }
    }

    /** A block that is lit by default. */
    public static final class Lure extends Block {
        public Lure(Properties properties) {
            super(properties);
            // LIT already exists here, because Block's constructor calls
            // createBlockStateDefinition before this body runs; without builder.add(LIT), setValue
            // would throw.
            registerDefaultState(stateDefinition.any().setValue(LIT, true));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(LIT);
        }
    }

    /** A block with a part index and a lit flag. */
    public static final class Beat extends Block {
        public Beat(Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(PART, 0).setValue(LIT, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // Two properties give 9 × 2 = 18 possible states.
            builder.add(PART, LIT);
        }
    }

    /** An egg that, while hatching, releases a few skitterlings if a player is within eight blocks. */
    public static final class Egg extends Block {
        public Egg(Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(HATCHING, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(HATCHING);
        }

        @Override
        protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // A non-hatching egg ignores its ticks entirely.
            if (!state.getValue(HATCHING)) { return; }
            ServerPlayer near = null;
            for (ServerPlayer player : level.players()) {
                // Squared distance from the block center, so 64 means 8 blocks: a player offset by
                // (6, 0, 5) gives 61 and counts, while (6, 0, 6) gives 72 and does not. The first
                // match ends the search.
                if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0) { near = player; break; }
            }
            if (near == null) { // no player nearby: stop hatching
                level.setBlock(pos, state.setValue(HATCHING, false), Block.UPDATE_ALL);
                return;
            }
            // A null player means every nearby player hears the crack.
            level.playSound(null, pos, SoundEvents.SNIFFER_EGG_CRACK, SoundSource.BLOCKS, 0.8F, 1.0F);
            // If no skitterling type is found, no mobs spawn, but the egg is still destroyed
            // below.
            EntityType<?> spawnling = PlanetMobs.type("skitterling");
            // nextInt(2) is 0 or 1, so 2 or 3 hatchlings.
            int hatchlings = 2 + random.nextInt(2);
            if (spawnling != null) {
                for (int i = 0; i < hatchlings; i++) {
                    Entity hatchling = spawnling.create(level, EntitySpawnReason.TRIGGERED);
                    if (hatchling != null) {
                        // Each hatchling is centered on the block, 0.2 above its base, with a
                        // random yaw from 0 to 360 and level pitch.
                        hatchling.snapTo(pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
                        level.addFreshEntity(hatchling);
                    }
                }
            }
            // Passing false means the egg drops nothing; it is consumed whenever hatching goes
            // ahead.
            level.destroyBlock(pos, false);
        }
    }

    /** A carpet that gives players walking through it the Marked effect. */
    public static final class Trail extends CarpetBlock {
        public Trail(Properties properties) { super(properties); }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                InsideBlockEffectApplier applier, boolean cannotWalkOnIt) {
            // Only server players are affected. Each call renews 80 ticks (4 seconds) at amplifier
            // 0, so standing in the carpet keeps the effect topped up. The flags mean not ambient,
            // with particles and an icon shown.
            if (entity instanceof ServerPlayer player) { player.addEffect(new MobEffectInstance(ModEffects.MARKED, 80, 0, false, true, true)); }
        }
    }

    /** A block with a smaller, inset shape. */
    public static final class Cross extends Block {
        public Cross(Properties properties) { super(properties); }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // The same inset shape for every state.
            return CROSS;
        }
    }

    /** A block entities pass through, slowing them and breaking their fall. */
    public static final class Sea extends Block {
        public Sea(Properties properties) { super(properties); }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier, boolean cannotWalkOnIt) {
            Vec3 v = entity.getDeltaMovement();
            // Horizontal speed keeps 90% each call; vertical speed becomes 40% minus 0.02, never
            // below -0.12. A fall at -1.0 becomes -0.42 and is clamped to -0.12, while a rise at
            // 0.5 becomes 0.18.
            entity.setDeltaMovement(v.x * 0.9, Math.max(-0.12, v.y * 0.4 - 0.02), v.z * 0.9);
            // Clearing fall distance means a long drop ending in this block does no damage.
            entity.resetFallDistance();
            entity.isInPowderSnow = true;
        }

        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // No collision, so entities move into the block and entityInside keeps firing.
            return Shapes.empty();
        }
    }

    /** A block entities pass through that lifts them upward. */
    public static final class Updraft extends Block {
        public Updraft(Properties properties) { super(properties); }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier, boolean cannotWalkOnIt) {
            Vec3 v = entity.getDeltaMovement();
            // Vertical speed gains 0.08 but is never below 0.35: -0.5 becomes 0.35, and 0.4
            // becomes 0.48. Horizontal drift keeps 85%.
            entity.setDeltaMovement(v.x * 0.85, Math.max(0.35, v.y + 0.08), v.z * 0.85);
            entity.resetFallDistance();
            // Clearing the ground flag keeps the entity airborne while it is lifted.
            entity.setOnGround(false);
        }

        @Override
        protected boolean skipRendering(BlockState state, BlockState neighborState, Direction dir) {
            // Faces touching another updraft are not drawn, so a stacked column renders as one
            // volume.
            return neighborState.is(this) || super.skipRendering(state, neighborState, dir);
        }

        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Empty for the same reason as Sea: entities must be able to enter the block.
            return Shapes.empty();
        }
    }

    /** Body of the downward-hanging drift tendril. */
    public static final class TendrilBody extends GrowingPlantBodyBlock {
        public TendrilBody(Properties properties) { super(properties, Direction.DOWN, VINE, false); }

        /**
         * PlanetBlocks.DRIFT_TENDRIL must be a GrowingPlantHeadBlock, or this cast throws.
         */
        @Override
        protected GrowingPlantHeadBlock getHeadBlock() { return (GrowingPlantHeadBlock) PlanetBlocks.DRIFT_TENDRIL; }

        @Override
        protected Block getBodyBlock() { return PlanetBlocks.DRIFT_TENDRIL_PLANT; }
    }

    public static final class TendrilHead extends GrowingPlantHeadBlock {
        /**
         * Grows downward with the VINE shape and a 0.1 chance per random tick.
         */
        public TendrilHead(Properties properties) { super(properties, Direction.DOWN, VINE, false, 0.1); }

        /**
         * Bone meal extends the tendril by one block per use.
         */
        @Override
        protected int getBlocksToGrowWhenBonemealed(RandomSource random) { return 1; }

        /**
         * Growth stops at any non-air block below.
         */
        @Override
        protected boolean canGrowInto(BlockState state) { return state.isAir(); }

        @Override
        protected GrowingPlantHeadBlock getHeadBlock() { return this; }

        @Override
        protected Block getBodyBlock() { return PlanetBlocks.DRIFT_TENDRIL_PLANT; }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier, boolean cannotWalkOnIt) {
            // Only living entities are reset; other entities keep their fall distance.
            if (entity instanceof LivingEntity) { entity.resetFallDistance(); } // dangle on it without eating a fall
        }
    }

    /** A crystal cluster that listens for vibrations through its block entity. */
    public static final class Resonant extends AmethystClusterBlock implements EntityBlock {
        public Resonant(float height, float width, Properties properties) { super(height, width, properties); }

        /**
         * Each placed cluster gets its own ChoirglassListener.
         */
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChoirglassListener(pos, state); }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // Clients get no ticker. On the server, the lambda advances the vibration system with
            // the listener's data and user, and the instanceof check skips any other entity type.
            return level.isClientSide() ? null : (world, worldPos, worldState, entity) -> {
                if (entity instanceof ChoirglassListener listener) { VibrationSystem.Ticker.tick(world, listener.getVibrationData(), listener.getVibrationUser()); }
            };
        }
    }

    /**
     * A full block with the same listener and server-only vibration ticker as Resonant.
     */
    public static final class ResonantCube extends Block implements EntityBlock {
        public ResonantCube(Properties properties) { super(properties); }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChoirglassListener(pos, state); }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            return level.isClientSide() ? null : (world, worldPos, worldState, entity) -> {
                if (entity instanceof ChoirglassListener listener) { VibrationSystem.Ticker.tick(world, listener.getVibrationData(), listener.getVibrationUser()); }
            };
        }
    }

    /** Creates the homing beacon block. */
    public static Block homing(BlockBehaviour.Properties properties) {
        // Returns the beacon typed only as Block.
        return new HomingBeaconBlock(properties);
    }
}
