package dev.anthony.mineversity.item;

import dev.anthony.mineversity.world.DeeperCaves;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * A charm that reads depth. In the Deeper Caves it tells how far the way up ({@link DeeperCaves#EXIT_Y})
 * still is; elsewhere, how far the holder is above or below sea level.
 */
public final class DepthCharmItem extends Item {
    public DepthCharmItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer sp) {
            int y = sp.blockPosition().getY();
            String text;
            if (DeeperCaves.isDeeper(level)) {
                text = "Deeper Caves, y " + y + ": " + Math.max(0, DeeperCaves.EXIT_Y - y) + " blocks to the way up.";
            } else {
                int sea = level.getSeaLevel();
                text = y >= sea ? (y - sea) + " blocks above sea level." : (sea - y) + " blocks below sea level.";
            }
            sp.sendSystemMessage(Component.literal(text), true);
        }
        return InteractionResult.SUCCESS;
    }
}
