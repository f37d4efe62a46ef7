/*
 * Places mod blocks in the shared overworld, uses them through their block state and checks the
 * menus they open. The copper generator's fuel slot takes coal and refuses stone on shift-click.
 * The solar panel passes and opens nothing. The mob grinder's drops can be taken out but not put
 * in. Menu slot numbers count the block's own slots first, then the 27 main inventory slots, then
 * the hotbar.
 */
package dev.anthony.mineversity.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The generator and mob grinder menus, opened by using their blocks. */
class BlockMenusTest {
    /**
     * HOTBAR is the number of main inventory slots between a menu's own slots and the hotbar. In a
     * menu with k own slots, hotbar slot n is therefore k + HOTBAR + n.
     */
    private static final int HOTBAR = 27;

    /**
     * Calls the block state's use directly, with a hit on the top face at the block centre and no
     * held item. It returns the block's own result rather than going through the game mode.
     */
    private static InteractionResult use(ServerPlayer player, BlockPos pos) {
        return player.level().getBlockState(pos).useWithoutItem(player.level(), player,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Puts the block at height 70 and z 3100 with the given x. Each test passes a different x
     * (3100, 3102, 3104), so no two blocks share a position.
     */
    private static BlockPos place(Block block, int x) {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(x, 70, 3100);
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    @Test
    void usingACopperGeneratorOpensItsFuelSlotWhichTakesFuelOnly() {
        ServerPlayer player = TestServer.player("Stoker");
        BlockPos pos = place(ModBlocks.COPPER_GENERATOR, 3100);
        player.getInventory().setItem(0, new ItemStack(Items.COAL, 4));
        player.getInventory().setItem(1, new ItemStack(Items.STONE, 4));

        use(player, pos);
        GeneratorMenu menu = assertInstanceOf(GeneratorMenu.class, player.containerMenu);
        // Shift-clicks hotbar slot 1, the stone, first and then hotbar slot 0, the coal. The stone
        // must stay put, and all four coal must land in the generator's slot 0.
        menu.clicked(1 + HOTBAR + 1, 0, ContainerInput.QUICK_MOVE, player);
        menu.clicked(1 + HOTBAR, 0, ContainerInput.QUICK_MOVE, player);

        Container generator = (Container) player.level().getBlockEntity(pos);
        assertTrue(generator.getItem(0).is(Items.COAL));
        assertEquals(4, generator.getItem(0).getCount());
        assertTrue(player.getInventory().getItem(1).is(Items.STONE), "stone is no fuel");
        // The menu reports a capacity of 50 for a copper generator.
        assertEquals(50, menu.capacity());
    }

    @Test
    void theSolarPanelHasNoMenu() {
        ServerPlayer player = TestServer.player("Sunbather");
        BlockPos pos = place(ModBlocks.SOLAR_PANEL, 3102);
        // PASS, together with the player's own inventory menu still being open, shows that using
        // the panel opened nothing.
        assertEquals(InteractionResult.PASS, use(player, pos));
        assertSame(player.inventoryMenu, player.containerMenu);
    }

    @Test
    void usingAMobGrinderShowsItsDropsWhichCanBeTakenButNotPutBack() {
        ServerPlayer player = TestServer.player("Grinder");
        BlockPos pos = place(ModBlocks.GRINDER, 3104);
        Container grinder = (Container) player.level().getBlockEntity(pos);
        grinder.setItem(0, new ItemStack(Items.BONE, 6));
        player.getInventory().setItem(1, new ItemStack(Items.ROTTEN_FLESH, 2));

        use(player, pos);
        GrinderMenu menu = assertInstanceOf(GrinderMenu.class, player.containerMenu);
        // Menu slot 0 is the grinder's first slot; shift-clicking it moves the six bones into the
        // player's inventory. The second click is hotbar slot 1 in a menu with four grinder slots;
        // it tries to push the rotten flesh into the grinder.
        menu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
        menu.clicked(4 + HOTBAR + 1, 0, ContainerInput.QUICK_MOVE, player);

        assertTrue(grinder.getItem(0).isEmpty());
        // Hotbar slot 8 receiving the bones shows the shift-click fills the hotbar from its last
        // slot.
        assertTrue(player.getInventory().getItem(8).is(Items.BONE), "drops go to the hotbar, last slot first");
        assertTrue(player.getInventory().getItem(1).is(Items.ROTTEN_FLESH));
        // Grinder slot 1 staying empty and the flesh staying in hotbar slot 1 show the grinder
        // accepts nothing from the player.
        assertTrue(grinder.getItem(1).isEmpty());
    }
}
