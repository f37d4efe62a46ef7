/*
 * Spawns a hoverboard in front of the player and mounts them on it. A non-creative player's item
 * is consumed only after the mount succeeds. A failed mount discards the new board and returns
 * PASS.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.Hoverboard;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class HoverboardItem extends Item {
    public HoverboardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // This runs on the server only, so the level is a ServerLevel; a null result from create
        // passes without consuming anything.
        Hoverboard board = ModEntities.HOVERBOARD.create((ServerLevel) level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (board == null) return InteractionResult.PASS;

        Vec3 forward = player.getLookAngle();
        // The board goes 1.4 blocks ahead along the horizontal look direction, at foot height,
        // turned to the player's yaw.
        board.setPos(player.getX() + forward.x * 1.4D, player.getY(), player.getZ() + forward.z * 1.4D);
        board.setYRot(player.getYRot());
        board.setNoGravity(true);
        // The keepItem flag is set before the board enters the world: true for non-creative
        // players, false in creative.
        board.keepItem(!player.isCreative());
        level.addFreshEntity(board);

        if (!player.startRiding(board, true, true)) {
            // On a failed mount the flag is cleared before discarding, and the stack is left
            // untouched.
            board.keepItem(false);
            board.discard();
            return InteractionResult.PASS;
        }
        // Consumption comes last, after riding has begun; creative players keep the item.
        if (!player.isCreative()) player.getItemInHand(hand).consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
