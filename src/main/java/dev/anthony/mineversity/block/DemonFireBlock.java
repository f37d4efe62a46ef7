/*
 * A flame block with a one-pixel-high outline and no collision, so entities move into it instead
 * of standing on it. While a living entity is inside, the server gives it the Demon Fire effect;
 * the client side does nothing.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Purgatory's purple flame: anything living inside it catches Demon Fire. */
public final class DemonFireBlock extends Block {
    /**
     * Covers the whole block footprint but only 1/16 of its height; it is the outline shape, not a
     * collision box.
     */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);

    public DemonFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // With an empty collision shape, entities pass into the block space, which lets
        // entityInside reach them.
        return Shapes.empty();
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier applier, boolean cannotWalkOnIt) {
        // 100 ticks, refreshed while the entity stays in the flame.
        if (!level.isClientSide() && entity instanceof LivingEntity living) {
            // Amplifier 0 is level I, and 100 ticks is five seconds at 20 ticks per second.
            living.addEffect(new MobEffectInstance(ModEffects.DEMON_FIRE, 100, 0));
        }
    }
}
