/*
 * Tests the mod's chest loot tables. roll draws from a table found by its mod path, using chest
 * params on the overworld and a fixed seed; has checks a result for an item. Counting hits over
 * many seeds tests a drop chance rather than one draw. The luck test instead opens real chests
 * through player use, so the opener's luck attribute takes part in the roll.
 */
package dev.anthony.mineversity.loot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ModLootTest {
    private static List<ItemStack> roll(String path, long seed) {
        // The params carry only the level; no origin, entity or luck are set.
        LootParams params = new LootParams.Builder(TestServer.server().overworld()).create(LootContextParamSets.CHEST);
        return TestServer.server().reloadableRegistries()
            .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Mineversity.id(path))).getRandomItems(params, RandomSource.create(seed));
    }

    private static boolean has(List<ItemStack> loot, Item item) {
        return loot.stream().anyMatch(stack -> stack.is(item));
    }

    @Test
    void everyModChestPaysCoinsOnTopOfItsOwnLoot() {
        List<ItemStack> loot = roll("chests/fire_caves", 1L);
        assertTrue(has(loot, ModItems.COIN_1), loot.toString());
        assertTrue(loot.stream().anyMatch(stack -> !stack.is(ModItems.COIN_1)), loot.toString());
    }

    @Test
    void aBossHoardSometimesHoldsTheKeyItsInjectTableGives() {
        TestServer.server();
        Item seal = ModItems.BY_ID.get("crown_seal");
        int found = 0;
        // Over seeds 0 to 199 the seal must appear in more than 30 and fewer than 120 hoards, a
        // share between 15% and 60%.
        for (long seed = 0; seed < 200; seed++) found += has(roll("chests/fire_caves_boss_hoard", seed), seal) ? 1 : 0;
        assertTrue(found > 30 && found < 120, "crown seal in " + found + " of 200 hoards");
        // The plain fire-caves table must never give the seal for seeds 0 to 49.
        for (long seed = 0; seed < 50; seed++) assertTrue(!has(roll("chests/fire_caves", seed), seal));
    }

    /** A fire-caves chest at x opened by the player's use: its item count. */
    private static int opened(ServerPlayer player, int x) {
        BlockPos pos = new BlockPos(x, 64, 0);
        player.level().setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) player.level().getBlockEntity(pos);
        // Every chest uses loot seed 7, so chests differ only through the opener's luck.
        chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Mineversity.id("chests/fire_caves")), 7L);
        // Opening through gameMode.useItemOn fills the chest from its table for this player;
        // closeContainer then closes the menu before the slots are counted.
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.closeContainer();
        int n = 0;
        for (int slot = 0; slot < chest.getContainerSize(); slot++) n += chest.getItem(slot).getCount();
        return n;
    }

    @Test
    void openingALootedChestAsALuckyPlayerCanBumpAStack() {
        ServerPlayer player = TestServer.player("LuckyLooter");
        // The first chest is opened at luck 0 and gives the baseline count.
        int plain = opened(player, 32000);
        player.getAttribute(Attributes.LUCK).setBaseValue(10);
        int bumped = 0;
        for (int i = 1; i <= 20; i++) {
            // Chests stand 2 blocks apart on x, so no two are next to each other and none join
            // into a double chest.
            int n = opened(player, 32000 + 2 * i);
            // Each lucky chest may hold exactly the baseline count or one item more, and at least
            // one of the twenty must hold more.
            assertTrue(n == plain || n == plain + 1, n + " items against " + plain);
            bumped += n - plain;
        }
        assertTrue(bumped > 0, "luck 10 bumps a stack in about half the chests");
    }
}
