/*
 * Handles two block uses on the server, returning `PASS` whenever the case does not apply.
 * `useBlock` starts a Kingpin arena fight when a western medallion is used on the summon block at
 * the spot a recorded controller's "summon" offset points to, after rotation. `useVault` refuses
 * use of a mansion vault, with a message, unless the player carries that vault's key item.
 */
package dev.anthony.mineversity.frontier;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.vault.VaultBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class KingpinSummon {
    private KingpinSummon() {
    }

    /**
     * Checks the held item first, then the clicked block, and only then scans the population's
     * arena marks. Only "controller" marks whose ledger is in this dimension are considered.
     * `KingpinArena.matching` returns the rotation under which the mark's summon offset lands on
     * `pos`. The first mark that matches begins the fight; if none matches the result is `PASS`.
     */
    public static InteractionResult useBlock(ServerLevel level, ServerPlayer player, BlockPos pos, ItemStack stack) {
        if (!medallion(stack)) {
            return InteractionResult.PASS;
        }
        BlockState state = level.getBlockState(pos);
        if (!summonBlock(state)) {
            return InteractionResult.PASS;
        }
        FrontierPopulation population = FrontierPopulation.get(level.getServer());
        String dimension = level.dimension().identifier().toString();
        for (FrontierPopulation.ArenaMark mark : population.arenaMarks()) {
            if (!"controller".equals(mark.kind())) {
                continue;
            }
            FrontierPopulation.Ledger ledger = population.findLedger(mark.ledgerId());
            if (ledger == null || !dimension.equals(ledger.dimension())) {
                continue;
            }
            // Marks without a parsable "summon" triplet in their extra data are skipped.
            int[] summon = KingpinArena.triplet(KingpinArena.token(mark.extra(), "summon"));
            if (summon == null) {
                continue;
            }
            BlockPos controller = new BlockPos(mark.x(), mark.y(), mark.z());
            Rotation rotation = KingpinArena.matching(controller, mark.rotation(), summon, pos);
            if (rotation == null) {
                continue;
            }
            return KingpinArena.begin(level, player, stack, population, ledger, mark, rotation);
        }
        return InteractionResult.PASS;
    }

    /**
     * Only vaults whose loot table path ends in "mansion_vault" are checked. If the key item is
     * empty or the player holds one anywhere in the inventory, `PASS` lets the normal vault
     * handling run. Otherwise `FAIL` stops the use and tells the player the vault is locked.
     */
    public static InteractionResult useVault(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof VaultBlockEntity vault)) {
            return InteractionResult.PASS;
        }
        if (vault.getConfig().lootTable() == null || !vault.getConfig().lootTable().identifier().getPath().endsWith("mansion_vault")) {
            return InteractionResult.PASS;
        }
        ItemStack key = vault.getConfig().keyItem();
        if (key.isEmpty() || carrying(player, key.getItem())) {
            return InteractionResult.PASS;
        }
        player.sendSystemMessage(Component.translatable("frontier.mineversity.kingpins_mansion.vault_locked"));
        return InteractionResult.FAIL;
    }

    /**
     * Returns false for a null or empty stack, or when the medallion item id is not registered.
     */
    private static boolean medallion(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(Identifier.parse("mineversity:western_medallion"));
        return item.isPresent() && stack.is(item.get());
    }

    /**
     * Matches the registered summon block when that id exists, and falls back to the vanilla
     * emerald block only when it does not.
     */
    private static boolean summonBlock(BlockState state) {
        Optional<Block> real = BuiltInRegistries.BLOCK.getOptional(Identifier.parse("mineversity:kingpin_summon_block"));
        if (real.isPresent()) {
            return state.is(real.get());
        }
        return state.is(Blocks.EMERALD_BLOCK);
    }

    /**
     * Scans every slot index the inventory reports and matches by item alone, ignoring count and
     * any other stack data.
     */
    private static boolean carrying(ServerPlayer player, Item item) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(item)) {
                return true;
            }
        }
        return false;
    }
}
