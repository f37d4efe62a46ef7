/*
 * A cluster whose single drop depends on where it breaks. A weighted sum of the loot origin's
 * coordinates, taken modulo rareEvery, picks the rare item on zero and the shard otherwise.
 * rareEvery must not be zero.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/** A cluster that drops its shard, or on some positions a rare item instead; the choice is derived from the position, so it never rerolls. */
public final class PureClusterBlock extends AmethystClusterBlock {
    private final String shard;
    private final String rare;
    private final int rareEvery;

    public PureClusterBlock(float height, float width, BlockBehaviour.Properties properties, String shard, String rare, int rareEvery) {
        super(height, width, properties);
        this.shard = shard;
        this.rare = rare;
        this.rareEvery = rareEvery;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder lootParams) {
        Vec3 origin = lootParams.getOptionalParameter(LootContextParams.ORIGIN);
        // Origin (1.5, 64.5, 2.5) gives 19.5 + 1096.5 + 47.5 = 1163.5, floored to 1163; with
        // rareEvery 4, floorMod gives 3, so the shard drops. With no origin, the hash is 0, so the
        // rare item drops.
        int hash = origin == null ? 0 : (int) Math.floor(origin.x * 13.0 + origin.y * 17.0 + origin.z * 19.0);
        boolean gotRare = Math.floorMod(hash, rareEvery) == 0;
        Item item = item(gotRare ? rare : shard);
        // A name that resolves to air yields no drop at all.
        return item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    private static Item item(String path) {
        // This name maps to the vanilla item; every other name is looked up in the mod's own
        // namespace.
        if ("enchanted_golden_apple".equals(path)) { return Items.ENCHANTED_GOLDEN_APPLE; }
        Item item = BuiltInRegistries.ITEM.getValue(Mineversity.id(path));
        return item == null ? Items.AIR : item;
    }
}
