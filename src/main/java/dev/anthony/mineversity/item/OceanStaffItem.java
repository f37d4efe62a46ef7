/*
 * Fires water shots either through the shared static shoot method or from the item's use, which
 * adds durability loss and a cooldown around it.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.WaterShot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A staff of the sea: each use fires a {@link WaterShot} where the wielder looks. */
public final class OceanStaffItem extends Item {
    public OceanStaffItem(Properties properties) {
        super(properties);
    }

    /** Fires one water shot from the shooter's eyes along its facing. Used by players and citizens alike. */
    public static void shoot(ServerLevel level, LivingEntity shooter) {
        // Does nothing when the shot entity type is not registered.
        if (ModEntities.WATER_SHOT == null) return;
        WaterShot shot = new WaterShot(ModEntities.WATER_SHOT, level);
        shot.setOwner(shooter);
        // Starts 0.1 below eye height, then is aimed along the shooter's pitch and yaw at speed
        // 1.8 with 1.0 spread.
        shot.setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        shot.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, 1.8F, 1.0F);
        level.addFreshEntity(shot);
        level.playSound(null, shooter.blockPosition(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.NEUTRAL, 0.6F, 1.3F);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A use during cooldown fails without firing or wearing the staff.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        if (level instanceof ServerLevel server) {
            shoot(server, player);
            // Each shot costs one durability point.
            stack.hurtAndBreak(1, player, hand);
        }
        // The 12-tick cooldown, about 0.6 seconds, is set on both sides so the client also blocks
        // reuse.
        player.getCooldowns().addCooldown(stack, 12);
        return InteractionResult.SUCCESS;
    }
}
