/*
 * Places a golf ball entity either just off the clicked block face or, when used in the air, in
 * front of the player. It then consumes one item and plays a throw sound. Both use paths return
 * PASS when the golf ball entity type is null, and on the client they only return SUCCESS. The
 * shared place helper does the spawning on the server.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.GolfBall;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class GolfBallItem extends Item {
    public GolfBallItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without a player there is no stack owner to charge, so nothing is placed.
        if (player == null || ModEntities.GOLF_BALL == null) return InteractionResult.PASS;
        // The client only reports success; the entity is created on the server side.
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;

        Vec3 click = context.getClickLocation();
        Direction face = context.getClickedFace();
        // On a top face the ball sits 0.01 above the click; on other faces y moves 0.15 along the
        // face's vertical step, which is 0 for side faces and -0.15 for the bottom. x and z move
        // 0.2 out of the face, so clicking an east face adds 0.2 to x.
        double y = face == Direction.UP ? click.y + 0.01D : click.y + face.getStepY() * 0.15D;
        place(context.getLevel(), player, context.getItemInHand(), click.x + face.getStepX() * 0.2D, y,
                click.z + face.getStepZ() * 0.2D);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (ModEntities.GOLF_BALL == null) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        Vec3 direction = player.getLookAngle();
        // Only the horizontal look components are used, scaled by 1.1, at foot height, so looking
        // straight down puts the ball almost at the player's feet.
        place(level, player, player.getItemInHand(hand), player.getX() + direction.x * 1.1D, player.getY(),
                player.getZ() + direction.z * 1.1D);
        return InteractionResult.SUCCESS;
    }

    private void place(Level level, Player player, ItemStack stack, double x, double y, double z) {
        GolfBall ball = new GolfBall(ModEntities.GOLF_BALL, level);
        ball.setPos(x, y, z);
        level.addFreshEntity(ball);
        stack.consume(1, player);
        // A null player argument means the sound is sent to every nearby player, including the one
        // placing the ball.
        level.playSound(null, x, y, z, SoundEvents.SNOWBALL_THROW, SoundSource.NEUTRAL, 0.4F, 0.7F);
    }
}
