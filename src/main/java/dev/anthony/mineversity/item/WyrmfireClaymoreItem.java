/*
 * Gives a flame sword two effects. hurtEnemy sets each struck target burning for 160 ticks. use
 * spawns a small fireball from the player's eye along the look direction, costs one durability and
 * starts a 40-tick cooldown on the stack.
 */
package dev.anthony.mineversity.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Flame sword. A hit sets the target on fire; use shoots a small fireball, with a two-second
 * cooldown.
 */
public final class WyrmfireClaymoreItem extends Item {

    public WyrmfireClaymoreItem(Properties properties) {
        super(properties);
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Sets the struck target alight for eight seconds.
        target.setRemainingFireTicks(160);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        final var stack = player.getItemInHand(hand);
        // A stack that is still cooling down fails outright, so neither side spawns a fireball,
        // plays a sound or takes durability.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide()) {
            final Vec3 look = player.getLookAngle();
            final Vec3 eye = player.getEyePosition();
            final var fire = new SmallFireball(level, player, look);
            // The fireball is offset one unit along the look vector. For example, an eye at (0,
            // 65.6, 0) looking along +x spawns it at (1, 65.6, 0).
            fire.setPos(eye.x + look.x, eye.y + look.y, eye.z + look.z);
            level.addFreshEntity(fire);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.BLAZE_SHOOT,
                    SoundSource.PLAYERS, 0.8F, 0.85F);
            stack.hurtAndBreak(1, player, hand);
        }
        // The cooldown is added on both client and server, outside the server-only branch; 40
        // ticks is two seconds at 20 ticks per second.
        player.getCooldowns().addCooldown(stack, 40);
        return InteractionResult.SUCCESS;
    }
}
