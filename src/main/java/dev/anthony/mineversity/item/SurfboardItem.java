package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.Surfboard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The surfboard. Right-click on water with one in hand: a {@link Surfboard} is summoned on the
 * surface and you ride it in the same click ({@code startRiding}).
 */
public final class SurfboardItem extends Item {

    public SurfboardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Ray-cast including fluids to find where you're pointing.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.ANY);
        // Pointing at air or an entity does nothing.
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        BlockPos water = waterAt(level, hit);
        if (water == null) return InteractionResult.PASS;

        // The client stops here once water is found; only the server spawns the board.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        Surfboard board = ModEntities.SURFBOARD.create((ServerLevel) level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (board == null) return InteractionResult.PASS;
        FluidState fluid = level.getFluidState(water);
        float height = fluid.getHeight(level, water);
        // A height of 0 falls back to 0.85; water at y 62 with height 0.9 puts the surface at
        // 62.9.
        double surfaceY = water.getY() + (height > 0.0F ? height : 0.85F);
        // Centred on the block, the board sits 0.05 below the surface.
        board.setPos(water.getX() + 0.5, surfaceY - 0.05, water.getZ() + 0.5);
        board.setYRot(player.getYRot());
        board.keepItem(!player.isCreative());
        level.addFreshEntity(board);
        // Board it immediately; if riding fails, remove the board again.
        if (!player.startRiding(board, true, true)) {
            board.keepItem(false); // discard it without handing the item back
            board.discard();
            return InteractionResult.PASS;
        }
        // The item is spent only after riding succeeds, so a failed mount costs nothing, and
        // creative players keep it.
        if (!player.isCreative()) player.getItemInHand(hand).consume(1, player);
        return InteractionResult.SUCCESS;
    }

    /** The water block hit directly, or the block beside the hit face if that one holds water. */
    private static BlockPos waterAt(Level level, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        if (level.getFluidState(pos).is(FluidTags.WATER)) return pos;
        // Catches a hit on a solid block whose clicked face borders water.
        BlockPos adjacent = pos.relative(hit.getDirection());
        if (level.getFluidState(adjacent).is(FluidTags.WATER)) return adjacent;
        return null;
    }
}
