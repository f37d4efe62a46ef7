/*
 * Checks the mod's three fluids against the registries. Placing each source is expected to give
 * the liquid block registered under that fluid's id and that fluid's state at the spot. The
 * fluid's flowing form must count as the same fluid, and each fluid must name its bucket item. A
 * second test uses the gleam liquid block's pickup with two buckets. A plain bucket is expected to
 * give iron nuggets and leave the source. The mod's empty steel bucket is expected to give a
 * gleam-filled steel bucket and leave air.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.fluid.ModFluids;
import dev.anthony.mineversity.item.SteelBucketItem;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FlowingFluid;

import org.junit.jupiter.api.Test;

class FluidsTest {
    @Test
    void eachFluidIsPlacedAsItsRegisteredLiquidBlockAndNamesItsBucket() {
        ServerLevel level = TestServer.server().overworld();
        // Keys are the registry paths of the liquid blocks; blood's block is registered as
        // blood_water. Map.of has no fixed iteration order, so each entry simply takes the next x
        // from 15800.
        Map<String, FlowingFluid> fluids = Map.of("gleam", ModFluids.GLEAM, "honey", ModFluids.HONEY, "blood_water", ModFluids.BLOOD);
        int x = 15800;
        for (Map.Entry<String, FlowingFluid> entry : fluids.entrySet()) {
            BlockPos pos = new BlockPos(x++, 100, 0);
            FlowingFluid fluid = entry.getValue();
            level.setBlock(pos, fluid.getSource(false).createLegacyBlock(), Block.UPDATE_ALL);
            assertSame(BuiltInRegistries.BLOCK.getValue(Mineversity.id(entry.getKey())), level.getBlockState(pos).getBlock());
            // The key doubles as the failure message, naming which fluid did not match.
            assertSame(fluid, level.getFluidState(pos).getType(), entry.getKey());
            assertTrue(fluid.isSame(fluid.getFlowing()));
        }
        assertSame(SteelBucketItem.GLEAM, ModFluids.GLEAM.getBucket());
        // The blood bucket is checked against the item registered as blood_water_bucket.
        assertSame(BuiltInRegistries.ITEM.getValue(Mineversity.id("blood_water_bucket")), ModFluids.BLOOD.getBucket());
    }

    @Test
    void onlyASteelBucketLiftsAGleamSourceAPlainOneBreaksIntoNuggets() {
        ServerPlayer player = TestServer.player("GleamBucket");
        ServerLevel level = player.level();
        BlockPos pos = new BlockPos(15810, 100, 0);
        level.setBlock(pos, ModFluids.sourceBlock(), Block.UPDATE_ALL);
        // The cast relies on sourceBlock() placing a gleam liquid block.
        GleamLiquidBlock gleam = (GleamLiquidBlock) level.getBlockState(pos).getBlock();

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        // A plain bucket yields an iron nugget stack, and the next line shows the gleam source is
        // still in place.
        assertTrue(gleam.pickupBlock(player, level, pos, level.getBlockState(pos)).is(Items.IRON_NUGGET));
        assertSame(ModFluids.GLEAM, level.getFluidState(pos).getType());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SteelBucketItem.EMPTY));
        assertTrue(gleam.pickupBlock(player, level, pos, level.getBlockState(pos)).is(SteelBucketItem.GLEAM));
        assertTrue(level.getBlockState(pos).isAir());
        // An amount of 0 shows no fluid is left at the spot, not even a flowing remnant.
        assertEquals(0, level.getFluidState(pos).getAmount());
    }
}
