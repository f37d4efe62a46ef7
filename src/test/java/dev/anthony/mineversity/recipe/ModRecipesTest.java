/*
 * Checks the mod's shipped recipe JSON against the game's recipe code. Each recipe is read from
 * the classpath and decoded through the serializer registered for its type, then tested on
 * hand-built 3x3 crafting inputs. The lock recipe should bind the new lock to the key it hands
 * back. The ring recipe picks its result from where the nuggets sit. Every tech catalog script
 * should have a recipe file whose result and mod ingredients exist in the item registry.
 */
package dev.anthony.mineversity.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.KeyItem;
import dev.anthony.mineversity.item.MetalLockItem;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.menu.TechCatalog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;

import org.junit.jupiter.api.Test;

class ModRecipesTest {
    private static JsonObject recipeFile(String name) throws Exception {
        // The recipe is loaded as a classpath resource, and try-with-resources closes the stream
        // even when an assertion fails.
        try (InputStream in = ModRecipesTest.class.getResourceAsStream("/data/mineversity/recipe/" + name + ".json")) {
            assertNotNull(in, "no recipe file " + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Decodes a shipped recipe the way the host does: by its type's registered serializer. */
    private static Recipe<?> decode(String name) throws Exception {
        JsonObject json = recipeFile(name);
        // The serializer is chosen by the recipe's "type" id. An unknown type gives null, which
        // the next assertion reports along with the whole JSON.
        var serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse(json.get("type").getAsString()));
        assertNotNull(serializer, json.toString());
        // codec() gives a MapCodec and its codec() turns it into a plain Codec; getOrThrow throws
        // on any decode error.
        return serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    private static CraftingInput grid(ItemStack... slots) {
        // CraftingInput.of expects exactly width times height stacks in row-major order, so
        // callers pass nine.
        return CraftingInput.of(3, 3, List.of(slots));
    }

    @Test
    void theMetalLockRecipeBindsANewLockToTheKeyItReturns() throws Exception {
        // Starting the test server first makes sure ModItems and the registries are loaded before
        // the lookups below.
        TestServer.server();
        MetalLockRecipe recipe = (MetalLockRecipe) decode("metal_lock");
        ItemStack steel = new ItemStack(ModItems.BY_ID.get("steel_ingot"));
        ItemStack key = new ItemStack(ModItems.BY_ID.get("key"));
        // A plus of four steel ingots around the key, which sits in the centre slot at index 4.
        CraftingInput input = grid(ItemStack.EMPTY, steel, ItemStack.EMPTY, steel, key, steel, ItemStack.EMPTY, steel, ItemStack.EMPTY);
        assertTrue(recipe.matches(input, TestServer.server().overworld()));

        ItemStack lock = recipe.assemble(input);
        // Slot 4 of the remaining items holds what the recipe leaves in the centre, which is the
        // key given back.
        ItemStack keyBack = recipe.getRemainingItems(input).get(4);
        assertSame(ModItems.BY_ID.get("metal_lock"), lock.getItem());
        assertTrue(KeyItem.opens(keyBack, MetalLockItem.id(lock)));

        CraftingInput noKey = grid(ItemStack.EMPTY, steel, ItemStack.EMPTY, steel, steel, steel, ItemStack.EMPTY, steel, ItemStack.EMPTY);
        assertFalse(recipe.matches(noKey, TestServer.server().overworld()));
        // Without a key the recipe does not match, and assemble gives an empty stack instead of
        // throwing.
        assertTrue(recipe.assemble(noKey).isEmpty());
    }

    @Test
    void theRingRecipeTurnsAGoldAndADiamondNuggetIntoARingPickedByTheirPlaces() throws Exception {
        TestServer.server();
        RingRecipe recipe = (RingRecipe) decode("ring");
        ItemStack gold = new ItemStack(Items.GOLD_NUGGET);
        ItemStack diamond = new ItemStack(ModItems.BY_ID.get("diamond_nugget"));
        List<ItemStack> slots = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        // Gold in the top-left slot (index 0) and the diamond nugget in the centre (index 4)
        // choose the power ring.
        slots.set(0, gold);
        slots.set(4, diamond);
        assertSame(ModItems.POWER_RING, recipe.assemble(CraftingInput.of(3, 3, slots)).getItem());
        // A third nugget in the bottom-right slot makes the pattern stop matching.
        slots.set(8, new ItemStack(Items.GOLD_NUGGET));
        assertFalse(recipe.matches(CraftingInput.of(3, 3, slots), TestServer.server().overworld()));
    }

    @Test
    void everyTechScriptHasAShippedRecipeForItsItem() throws Exception {
        TestServer.server();
        for (TechCatalog.Script script : TechCatalog.SCRIPTS) {
            JsonObject json = recipeFile(script.recipe());
            // The result id in each JSON must equal the registry key of the item the script
            // offers.
            assertEquals(BuiltInRegistries.ITEM.getKey(script.item()).toString(), json.getAsJsonObject("result").get("id").getAsString());
            for (var entry : json.getAsJsonObject("key").entrySet()) {
                Identifier item = Identifier.parse(entry.getValue().getAsString());
                // Only ingredients in the mineversity namespace are checked against the item
                // registry; vanilla ids pass without a check.
                assertTrue(!item.getNamespace().equals("mineversity") || BuiltInRegistries.ITEM.containsKey(item), script.recipe() + ": " + item);
            }
        }
    }
}
