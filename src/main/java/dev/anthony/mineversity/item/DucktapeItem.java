package dev.anthony.mineversity.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Right-click with duct tape to repair the damaged item held in the offhand. */
public final class DucktapeItem extends Item {

    public DucktapeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack offhand = player.getOffhandItem();
        // Only a damaged, damageable offhand item qualifies. Otherwise PASS leaves the use to
        // other handling.
        if (offhand.isDamageableItem() && offhand.getDamageValue() > 0) {
            if (!level.isClientSide()) {
                // Repair 25% of max durability (at least 1) and consume one tape.
                int repair = Math.max(1, Math.round(offhand.getMaxDamage() * 0.25F));
                offhand.setDamageValue(Math.max(0, offhand.getDamageValue() - repair));
                player.getItemInHand(hand).consume(1, player);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
