package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.boss.Element;
import dev.anthony.mineversity.entity.boss.ThrownBossSword;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A boss blade that can also be thrown: sneak-use hurls it as a {@link ThrownBossSword}, which
 * strikes with the element and comes back. A plain use dashes like every boss blade.
 */
public class ThrowableBossSwordItem extends BossSwordItem {
    public ThrowableBossSwordItem(Element element, Properties props) {
        super(element, props);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.isShiftKeyDown()) return super.use(level, player, hand);
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack) || ModEntities.THROWN_BOSS_SWORD == null) return InteractionResult.FAIL;
        if (level instanceof ServerLevel server) {
            stack.hurtAndBreak(1, player, hand);
            if (stack.isEmpty()) return InteractionResult.SUCCESS;
            ThrownBossSword thrown = new ThrownBossSword(server, player, stack.copyWithCount(1));
            thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 2.0F, 0.5F);
            server.addFreshEntity(thrown);
            server.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
            // The blade flies; the hand keeps nothing until it returns (creative keeps it).
            if (!player.getAbilities().instabuild) player.setItemInHand(hand, ItemStack.EMPTY);
        }
        player.getCooldowns().addCooldown(stack, 40);
        return InteractionResult.SUCCESS;
    }
}
