/*
 * Registers two server-side event handlers that turn a player's positive luck value into extra
 * loot. Breaking a ripe crop or one of the listed ore blocks may drop one more copy of that
 * block's first drop, and killing a non-player mob may roll the mob's loot table a second time.
 * Both chances grow by 0.2 per luck point up to separate caps. Neither handler exists until init
 * has been called.
 */
package dev.anthony.mineversity.event;

import dev.anthony.mineversity.block.CaveOres;
import dev.anthony.mineversity.block.ModBlocks;

import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

/** Ruby luck — hidden luck that pays out on its own. */
public final class RubyLuck {

    private RubyLuck() {}

    public static void init() {
        // Lucky harvest: ripe crops and fresh veins sometimes hand over a second helping
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer)) { return; }
            double luck = player.getLuck();
            if (luck <= 0) { return; }
            // Luck 1 gives 0.2 and luck 2 gives 0.4, while luck 3 would give 0.6 and is held at
            // 0.45, so luck above 2.25 adds nothing more.
            double chance = Math.min(0.45, luck * 0.2);
            Block block = state.getBlock();
            // Only fully grown crops qualify, so breaking an unripe crop never yields a bonus.
            boolean crop = block instanceof CropBlock crops && crops.isMaxAge(state);
            if (!crop && !isOre(state.getBlock())) { return; }
            // The random roll comes after the block filter, so ineligible blocks never draw from
            // the player's random source.
            if (player.getRandom().nextDouble() >= chance) { return; }
            // Bonus: a single copy of the first drop, on top of the block's normal drops
            List<ItemStack> drops = Block.getDrops(state, server, pos, blockEntity, player, player.getMainHandItem());
            if (!drops.isEmpty()) {
                // copyWithCount(1) limits the bonus to one item even when the re-rolled first
                // stack holds several.
                Block.popResource(server, pos, drops.getFirst().copyWithCount(1));
            }
        });

        // Loot Fortune: extra roll on mob drop tables
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Deaths with no player attacker are skipped, as are players who die.
            if (!(source.getEntity() instanceof ServerPlayer killer) || entity instanceof Player) { return; }
            if (!(entity.level() instanceof ServerLevel server)) { return; }
            double luck = (double) killer.getLuck();
            // The cap here is 0.5, which luck reaches at 2.5.
            if (luck <= 0 || killer.getRandom().nextDouble() >= Math.min(0.5, luck * 0.2)) { return; }
            entity.getLootTable()
                    .ifPresent(table -> entity.dropFromLootTable(server, source, /* playerKill = */ true, table));
        });
    }

    /**
     * Blocks are matched by identity against this fixed set, so any ore not named here never earns
     * the harvest bonus.
     */
    private static boolean isOre(Block block) {
        return block == Blocks.DIAMOND_ORE
                || block == Blocks.DEEPSLATE_DIAMOND_ORE
                || block == Blocks.ANCIENT_DEBRIS
                || block == ModBlocks.ALIEN_DEBRIS
                || block == CaveOres.ANCIENT_DIAMOND
                || block == CaveOres.ANCIENT_RUBY;
    }
}
