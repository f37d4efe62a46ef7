/*
 * Checks a luck bonus that pays extra drops when certain blocks are broken. The first test calls
 * the block-break event handler directly, 100 times per case, and counts the matching item
 * entities that appear. The second test mines for real through the player's game mode while the
 * player wears a full ruby set and holds a ruby pickaxe.
 */
package dev.anthony.mineversity.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.CaveOres;
import dev.anthony.mineversity.item.ModItems;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class RubyLuckTest {
    /** Breaks the block 100 times the way the game reports it and counts the bonus items that pop. */
    private static int bonus(ServerPlayer player, BlockState state, int x) {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(x, 64, 0);
        // No block is placed or removed; only the event fires, with the given state and a null
        // block entity, so any items counted at pos come from the handler.
        for (int i = 0; i < 100; i++) {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, null);
        }
        // The ancient ruby ore drops rubies; the other blocks here drop themselves.
        Item paid = state.is(CaveOres.ANCIENT_RUBY) ? ModItems.BY_ID.get("ruby") : state.getBlock().asItem();
        int n = 0;
        // The 1.5 inflation spans a few blocks around pos. The x positions passed in are 10 apart,
        // so one call's drops never fall in another's box.
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5))) {
            if (drop.getItem().is(paid)) n += drop.getItem().getCount();
            // Every drop in the box is discarded, counted or not, so later calls at nearby
            // positions start from an empty area.
            drop.discard();
        }
        return n;
    }

    @Test
    void luckySometimesDoublesListedOresAndRipeCropsButNeverOtherBlocks() {
        ServerPlayer player = TestServer.player("Lucky");
        // Base luck gives nothing, so a zero result also shows the handler adds no drop of its
        // own.
        assertEquals(0, bonus(player, CaveOres.ANCIENT_RUBY.defaultBlockState(), 24300), "no luck, no bonus");

        player.getAttribute(Attributes.LUCK).setBaseValue(1);
        int ore = bonus(player, CaveOres.ANCIENT_RUBY.defaultBlockState(), 24310);
        // The 8 to 35 window allows random spread around roughly 20 bonuses in 100 breaks.
        assertTrue(ore >= 8 && ore <= 35, "luck 1 pays about 20 in 100, paid " + ore);
        player.getAttribute(Attributes.LUCK).setBaseValue(10);
        int capped = bonus(player, CaveOres.ANCIENT_RUBY.defaultBlockState(), 24320);
        // Luck 10 must not scale linearly: the window of 30 to 60 sits around a 45-in-100 ceiling.
        assertTrue(capped >= 30 && capped <= 60, "capped at 45 in 100, paid " + capped);

        // Luck is still 10 from the previous step, so the crop cases run at the capped chance. A
        // zero result there cannot come from bad luck.
        BlockState ripe = Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, CropBlock.MAX_AGE);
        assertTrue(bonus(player, ripe, 24330) > 0, "ripe crops pay");
        // The default wheat state has age 0, so only the ripeness check separates this case from
        // the one above.
        assertEquals(0, bonus(player, Blocks.WHEAT.defaultBlockState(), 24340), "unripe crops never pay");
        assertEquals(0, bonus(player, Blocks.DEEPSLATE_IRON_ORE.defaultBlockState(), 24350), "not one of the listed ores");
    }

    @Test
    void aFullRubySetsLuckAddsDiamondsWhenThePlayerMinesAncientDiamondOre() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("RubyMiner");
        player.teleportTo(24400.5, 64, 0.5);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.BY_ID.get("ruby_helmet")));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.BY_ID.get("ruby_chestplate")));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.BY_ID.get("ruby_leggings")));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.BY_ID.get("ruby_boots")));
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BY_ID.get("ruby_pickaxe")));
        // One server tick passes between equipping and mining.
        TestServer.tick(1);

        BlockPos pos = new BlockPos(24404, 64, 0);
        // The ore is put back before each break, so all 50 breaks mine ancient diamond ore. Drops
        // pile up without being discarded and are counted once at the end.
        for (int i = 0; i < 50; i++) {
            level.setBlock(pos, CaveOres.ANCIENT_DIAMOND.defaultBlockState(), Block.UPDATE_ALL);
            player.gameMode.destroyBlock(pos);
        }
        int diamonds = 0;
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5))) {
            if (drop.getItem().is(Items.DIAMOND)) diamonds += drop.getItem().getCount();
        }
        // The 50 guaranteed diamonds must be exceeded, and fewer than 30 extras keeps the bonus in
        // its expected range.
        assertTrue(diamonds > 50 && diamonds < 80, "50 ores and about 10 lucky extras, got " + diamonds);
    }
}
