/*
 * Rolls the vanilla jungle temple chest loot table under a hundred fixed seeds on the shared test
 * server. It checks that every roll contains a COIN_1 stack and that the ent heart turns up in
 * some of the chests but not in most of them.
 */
package dev.anthony.mineversity.loot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

import org.junit.jupiter.api.Test;

class VanillaChestLootTest {
    @Test
    void aJungleTempleChestPaysCoinsAndSometimesHoldsAnEntHeart() {
        LootParams params = new LootParams.Builder(TestServer.server().overworld()).create(LootContextParamSets.CHEST);
        int hearts = 0;
        // Seeds 0 to 99 make the draws repeatable, so the heart count is the same on every run.
        // The assertion accepts 21 to 59 hearts.
        for (long seed = 0; seed < 100; seed++) {
            List<ItemStack> loot = TestServer.server().reloadableRegistries().getLootTable(BuiltInLootTables.JUNGLE_TEMPLE)
                    .getRandomItems(params, RandomSource.create(seed));
            assertTrue(loot.stream().anyMatch(stack -> stack.is(ModItems.COIN_1)), loot.toString());
            // Each chest adds at most one to the count, so a chest with two hearts counts the same
            // as a chest with one.
            hearts += loot.stream().anyMatch(stack -> stack.is(ModItems.ENT_HEART)) ? 1 : 0;
        }
        assertTrue(hearts > 20 && hearts < 60, hearts + " hearts in 100 temples");
    }
}
