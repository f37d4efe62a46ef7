package dev.anthony.mineversity.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Bone Dagger: sneak-use costs the player 2 health and gives one {@code mineversity:blood}, dropped
 * at the player's feet if the inventory is full. It refuses when the player has 2 health or less.
 */
public final class BoneDaggerItem extends Item {
    public BoneDaggerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Sneak only: a normal right-click does nothing.
        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        // Never let the dagger take the player's last health.
        if (player.getHealth() <= 2.0F) {
            return InteractionResult.FAIL;
        }
        // Health and the item change only on the server. The client still returns SUCCESS so both
        // sides agree on the use.
        if (!level.isClientSide()) {
            player.setHealth(player.getHealth() - 2.0F);
            ItemStack blood = new ItemStack(ModItems.BLOOD);
            // add returns false when the blood does not fully fit, and then it is dropped at the
            // player's feet.
            if (player instanceof ServerPlayer serverPlayer && !serverPlayer.getInventory().add(blood)) {
                serverPlayer.drop(blood, false, Prediction.SERVER_ONLY);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
