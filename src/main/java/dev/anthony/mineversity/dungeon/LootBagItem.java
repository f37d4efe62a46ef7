/*
 * Opens a dungeon loot bag. On the server, using it rolls the loot_bag/<dungeonId> table in the
 * gift context for the player and puts the rewards in their inventory, dropping what does not fit.
 * It then plays a sound, starts a 10-tick cooldown and uses up one bag, unless the player has
 * instant build.
 */
package dev.anthony.mineversity.dungeon;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Opens into a roll of the dungeon's {@code loot_bag/<id>} loot table, consuming one bag. */
public final class LootBagItem extends Item {
    /**
     * Set at registration from DungeonItems' id list; it selects which loot table the bag rolls.
     */
    private final String dungeonId;

    public LootBagItem(String dungeonId, Properties properties) {
        super(properties);
        this.dungeonId = dungeonId;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A stack on cooldown fails on both client and server, so holding the use button cannot
        // open bags more often than once every 10 ticks.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        // The client only reports success; rolling and consuming happen on the server alone.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }

        ResourceKey<LootTable> tableKey = ResourceKey.create(
            Registries.LOOT_TABLE, Mineversity.id("loot_bag/" + dungeonId));
        LootTable table = serverLevel.getServer().reloadableRegistries().getLootTable(tableKey);
        // The gift context gives the table the player's position as origin and the player as this
        // entity, for use by its conditions and functions.
        LootParams params = new LootParams.Builder(serverLevel)
            .withParameter(LootContextParams.ORIGIN, serverPlayer.position())
            .withParameter(LootContextParams.THIS_ENTITY, serverPlayer)
            .create(LootContextParamSets.GIFT);
        for (ItemStack reward : table.getRandomItems(params)) {
            if (!reward.isEmpty() && !serverPlayer.getInventory().add(reward)) {
                serverPlayer.drop(reward, false, Prediction.SERVER_ONLY);
            }
        }

        level.playSound(null, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
            SoundEvents.BUNDLE_DROP_CONTENTS, SoundSource.PLAYERS, 1.0F, 1.0F);
        serverPlayer.getCooldowns().addCooldown(stack, 10);
        // Players with instant build keep the bag.
        if (!serverPlayer.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
