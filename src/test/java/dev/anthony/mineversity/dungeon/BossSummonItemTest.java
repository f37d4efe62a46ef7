/*
 * Checks the boss summon item. On its own dungeon's altar it brings one tagged boss and is used
 * up. It is refused while that boss lives and does nothing on stone or on another dungeon's altar.
 * Four fragments crafted at a table make one. Two use paths are driven: the item's own useOn
 * alone, and the game mode's full use, which also lets the clicked block act, as when the crafting
 * table opens its menu.
 */
package dev.anthony.mineversity.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BossSummonItemTest {
    private static InteractionResult useOn(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // Calls only the item's useOn, so the clicked block's own use never runs.
        return player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    private static InteractionResult useItemOn(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    @Test
    void theSummonUsedOnItsAltarSummonsTheBossOnceAndIsUsedUp() {
        ServerPlayer player = TestServer.player("Summoner");
        ServerLevel level = player.level();
        BlockPos altar = new BlockPos(3100, 64, 0);
        level.setBlockAndUpdate(altar, ModBlocks.SEWER_BOSS_ALTAR.defaultBlockState());
        Item summon = ModItems.BY_ID.get("sewer_boss_summon");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(summon, 2));

        assertEquals(InteractionResult.SUCCESS, useOn(player, altar));
        List<Mob> bosses = level.getEntitiesOfClass(Mob.class, new AABB(altar).inflate(8.0), m -> m.entityTags().contains(BossSpawn.TAG));
        assertEquals(1, bosses.size());
        Mob boss = bosses.getFirst();
        assertEquals(Dungeons.get("sewer").bossType(), boss.getType());
        // The boss appears at the altar's x centre, 4 blocks north of its z centre: 0.5 - 4 =
        // -3.5.
        assertEquals(new Vec3(3100.5, 64.0, -3.5), boss.position());
        assertEquals(1, player.getMainHandItem().getCount());

        // While that boss lives the altar refuses, and the summon is kept.
        assertEquals(InteractionResult.FAIL, useOn(player, altar));
        // The refusal reaches the player as a chat message.
        assertEquals("The altar does not answer.", player.getMessages().getLast().getString());
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void fourSewerFragmentsCraftASummonThatWakesTheBilgemawAtItsAltar() {
        ServerPlayer player = TestServer.player("FragmentCrafter");
        ServerLevel level = player.level();
        BlockPos table = new BlockPos(31600, 64, 0);
        BlockPos altar = new BlockPos(31604, 64, 0);
        level.setBlockAndUpdate(table, Blocks.CRAFTING_TABLE.defaultBlockState());
        level.setBlockAndUpdate(altar, ModBlocks.SEWER_BOSS_ALTAR.defaultBlockState());
        // The player stands between the table and the altar, two blocks from each in x.
        player.teleportTo(31602.5, 64, 2.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("sewer_summon_fragment"), 4));
        useItemOn(player, table);
        // Crafting menu slots are 0 for the result, 1 to 9 for the grid, 10 to 36 for the main
        // inventory and 37 to 45 for the hotbar, so 37 is the first hotbar slot, which holds the
        // fragments in hand.
        CraftingMenu menu = (CraftingMenu) player.containerMenu;
        menu.clicked(37, 0, ContainerInput.PICKUP, player);
        // A left click at 37 lifts all four fragments, and a right click on each of grid slots 1
        // to 4 places one, leaving the cursor empty for the result.
        for (int slot = 1; slot <= 4; slot++) menu.clicked(slot, 1, ContainerInput.PICKUP, player);
        menu.clicked(0, 0, ContainerInput.PICKUP, player);
        // Clicking the result lifts the summon onto the cursor, and clicking 37 puts it back in
        // hand.
        menu.clicked(37, 0, ContainerInput.PICKUP, player);
        assertTrue(player.getMainHandItem().is(ModItems.BY_ID.get("sewer_boss_summon")));

        assertEquals(InteractionResult.SUCCESS, useItemOn(player, altar));
        // Expects exactly one tagged mob, and it must be the sewer boss.
        assertEquals(List.of(Dungeons.get("sewer").bossType()), level.getEntitiesOfClass(Mob.class, new AABB(altar).inflate(8.0),
                m -> m.entityTags().contains(BossSpawn.TAG)).stream().map(Mob::getType).toList());
    }

    @Test
    void theSummonIgnoresOtherBlocksAndOtherDungeonsAltars() {
        ServerPlayer player = TestServer.player("WrongAltar");
        ServerLevel level = player.level();
        BlockPos stone = new BlockPos(3120, 64, 0);
        BlockPos skyAltar = new BlockPos(3122, 64, 0);
        level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(skyAltar, ModBlocks.SKY_BOSS_ALTAR.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("sewer_boss_summon")));
        // A sewer summon answers only to the sewer altar; stone and the sky altar both give PASS,
        // and the single summon is kept.
        assertEquals(InteractionResult.PASS, useOn(player, stone));
        assertEquals(InteractionResult.PASS, useOn(player, skyAltar));
        assertEquals(1, player.getMainHandItem().getCount());
    }
}
