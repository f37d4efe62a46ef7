package dev.anthony.mineversity.loam;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A puffball bomb: thrown, it bursts on contact or on landing like the Puff's own bombs. */
public final class Puffball extends Item {
    public Puffball(Properties p) { super(p); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(held)) return InteractionResult.FAIL;
        if (level instanceof ServerLevel s) {
            // Lobbed along the look at 0.9 with a 0.2 lift, from just in front of the eyes.
            Vec3 look = player.getLookAngle();
            LoamShot.puff(s, player, player.getEyePosition().add(look.scale(0.6)), look.scale(0.9).add(0, 0.2, 0));
            LoamPlay.tone(level, player.blockPosition(), "entity.snowball.throw");
        }
        player.getCooldowns().addCooldown(held, 10);
        held.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
