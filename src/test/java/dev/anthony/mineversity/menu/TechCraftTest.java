/*
 * Checks five tech recipes in a vanilla crafting table. A magic believer whose RecipeScripts hold
 * all five can craft each one, and taking the result empties the grid. For a science believer the
 * space helmet result is cleared, while the mech walker still yields its spawn egg. Each grid is
 * filled from the recipe's JSON pattern through TestServer helpers.
 */
package dev.anthony.mineversity.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.RecipeScripts;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class TechCraftTest {
    private static final List<String> TECH = List.of("shrink_ray", "laser_blaster", "space_helmet", "mech_walker", "mech_skimmer");

    @Test
    void theFiveTechRecipesCraftInACraftingTableForAScriptOwner() throws Exception {
        ServerPlayer player = believer("TechMaker", "magic");
        RecipeScripts.save(player, new RecipeScripts(TECH));
        // Each test opens its table at its own position, 16000 or 16010, so the tables do not
        // collide.
        CraftingMenu menu = openTable(player, new BlockPos(16000, 100, 0));
        for (String recipe : TECH) {
            JsonObject json = fill(menu, recipe);
            // Menu slot 0 is the result slot. A PICKUP click there takes the crafted item onto the
            // cursor, and its id is compared with the result id in the recipe's JSON.
            menu.clicked(0, 0, ContainerInput.PICKUP, player);
            assertEquals(json.getAsJsonObject("result").get("id").getAsString(),
                    BuiltInRegistries.ITEM.getKey(menu.getCarried().getItem()).toString());
            // Slots 1 to 9 are the grid. fill puts one item per cell, so a single craft must leave
            // every cell empty.
            for (int i = 1; i <= 9; i++) assertTrue(menu.getSlot(i).getItem().isEmpty(), recipe);
            // Clearing the carried stack makes the next recipe's pickup start with an empty
            // cursor.
            menu.setCarried(ItemStack.EMPTY);
        }
    }

    @Test
    void aTechResultTheFaithMayNotUseIsCleared() throws Exception {
        ServerPlayer player = believer("TechScientist", "science");
        RecipeScripts.save(player, new RecipeScripts(TECH));
        CraftingMenu menu = openTable(player, new BlockPos(16010, 100, 0));
        fill(menu, "space_helmet");
        // The science believer gets no space helmet. The next fill overwrites all nine cells, so
        // the mech walker pattern is checked on a fresh grid and still yields its egg.
        assertTrue(menu.getResultSlot().getItem().isEmpty());
        fill(menu, "mech_walker");
        assertEquals("mech_walker_spawn_egg", BuiltInRegistries.ITEM.getKey(menu.getResultSlot().getItem().getItem()).getPath());
    }

    private static ServerPlayer believer(String name, String faith) {
        ServerPlayer player = TestServer.player(name);
        // The faith is set through loreadmin, which needs operator rights, so the player is made
        // an operator first.
        TestServer.server().getPlayerList().op(player.getGameProfile());
        TestServer.run(player, "loreadmin set " + name + " faith " + faith);
        return player;
    }

    private static CraftingMenu openTable(ServerPlayer player, BlockPos pos) {
        player.level().setBlock(pos, Blocks.CRAFTING_TABLE.defaultBlockState(), Block.UPDATE_ALL);
        // Stands the player one block above the table and offset by half a block, then calls
        // useItemOn with the main-hand item. The table opens its menu as it would for a click.
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5);
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return assertInstanceOf(CraftingMenu.class, player.containerMenu);
    }

    /** Lays the recipe's pattern into the grid, one item per cell. */
    private static JsonObject fill(CraftingMenu menu, String recipe) throws Exception {
        JsonObject json = TestServer.recipe(recipe);
        List<ItemStack> grid = TestServer.grid(json);
        // Menu slot 0 is the result, so grid cell i is slot 1 + i. The grid list must hold at
        // least nine entries, with empty stacks where the pattern has none.
        for (int i = 0; i < 9; i++) menu.getSlot(1 + i).set(grid.get(i));
        return json;
    }
}
