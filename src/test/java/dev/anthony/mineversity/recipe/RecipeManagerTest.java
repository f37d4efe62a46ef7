/*
 * Checks that the shipped recipes are found and crafted by the live server's recipe manager rather
 * than by calling recipe classes directly. craft builds a 3x3 input and asks for the first
 * matching crafting recipe. It assembles that recipe and returns the item, or air when nothing
 * matches. The test covers every tech catalog script, the metal lock shape and the ring layout,
 * including a ring grid that no longer matches.
 */
package dev.anthony.mineversity.recipe;

import static org.junit.jupiter.api.Assertions.assertSame;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.menu.TechCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

import org.junit.jupiter.api.Test;

class RecipeManagerTest {
    /** What the server's recipe manager crafts from a 3x3 grid; air when no recipe matches. */
    private static Item craft(List<ItemStack> slots) {
        MinecraftServer server = TestServer.server();
        CraftingInput input = CraftingInput.of(3, 3, slots);
        // getRecipeFor gives an Optional RecipeHolder. An empty result maps to AIR, so a grid that
        // matches nothing can be compared like any other result.
        return server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, server.overworld())
                .map(recipe -> recipe.value().assemble(input).getItem()).orElse(Items.AIR);
    }

    @Test
    void theShippedTechRingAndLockRecipesCraftThroughTheServersRecipeManager() throws Exception {
        TestServer.server();
        for (TechCatalog.Script script : TechCatalog.SCRIPTS) {
            // The grid is built from the script's own shipped recipe by test helpers, and the
            // recipe name is used as the failure message.
            assertSame(script.item(), craft(TestServer.grid(TestServer.recipe(script.recipe()))), script.recipe());
        }

        ItemStack steel = new ItemStack(ModItems.BY_ID.get("steel_ingot"));
        ItemStack key = new ItemStack(ModItems.BY_ID.get("key"));
        assertSame(ModItems.BY_ID.get("metal_lock"), craft(List.of(ItemStack.EMPTY, steel, ItemStack.EMPTY, steel, key, steel,
                ItemStack.EMPTY, steel, ItemStack.EMPTY)));
        List<ItemStack> ring = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        ring.set(0, new ItemStack(Items.GOLD_NUGGET));
        ring.set(4, new ItemStack(ModItems.BY_ID.get("diamond_nugget")));
        assertSame(ModItems.POWER_RING, craft(ring));
        ring.set(8, new ItemStack(Items.GOLD_NUGGET));
        // With the extra gold nugget in slot 8, no shipped crafting recipe matches at all.
        assertSame(Items.AIR, craft(ring));
    }
}
