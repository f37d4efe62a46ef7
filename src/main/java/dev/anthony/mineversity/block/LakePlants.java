package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The lake's reeds: cattail and duckweed, standing in or out of the water, and the cover they give small prey. */
public final class LakePlants {
    private LakePlants() {
    }

    /** Whether the entity stands inside cattail or duckweed, hidden from hunting fish. */
    public static boolean hides(LivingEntity prey) {
        BlockState at = prey.level().getBlockState(prey.blockPosition());
        return at.getBlock() instanceof Cattail || at.getBlock() instanceof Duckweed;
    }

    /** A reed that stands in the shallows or on the bank. */
    public static final class Cattail extends WaterPlants.CrossPlant {
        public Cattail(BlockBehaviour.Properties properties) {
            super(properties, false);
            registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false));
        }

        @Override
        protected boolean canSurvive(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) {
            // A stand of reeds may stack on itself.
            return level.getBlockState(pos.below()).getBlock() instanceof Cattail || super.canSurvive(state, level, pos);
        }
    }

    /** Floating weed on the water's surface, with no collision. */
    public static final class Duckweed extends WaterPlants.CrossPlant {
        private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 1.5, 16.0);

        public Duckweed(BlockBehaviour.Properties properties) {
            super(properties, false);
            registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false));
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected boolean canSurvive(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) {
            return true;
        }
    }
}
