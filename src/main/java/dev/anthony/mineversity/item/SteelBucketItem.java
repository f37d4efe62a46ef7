package dev.anthony.mineversity.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

/**
 * A steel-family {@link BucketItem} that lets {@code super.use(...)} do the fluid work, then swaps a
 * vanilla bucket in the result for its steel counterpart: an empty bucket becomes {@link #EMPTY}, a
 * water bucket {@link #WATER}, a lava bucket {@link #LAVA}. Any other result is left untouched.
 */
public final class SteelBucketItem extends BucketItem {

    /** The steel bucket swapped in when the result is an empty vanilla bucket. */
    public static Item EMPTY;
    /**
     * These stay null until assigned; a null target leaves the vanilla result in place.
     */
    public static Item WATER;
    public static Item LAVA;
    public static Item GLEAM;

    public SteelBucketItem(Fluid content, Properties properties) {
        super(content, properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        InteractionResult base = super.use(level, player, hand);
        // Anything but a success, such as a pass or a fail, is returned unchanged.
        if (!(base instanceof InteractionResult.Success success)) return base;

        ItemStack result = success.heldItemTransformedTo();
        // An empty or missing transformed stack means there is nothing to swap.
        if (result == null || result.isEmpty()) return base;

        Item steel;
        if (result.is(Items.BUCKET)) steel = EMPTY;
        else if (result.is(Items.WATER_BUCKET)) steel = WATER;
        else if (result.is(Items.LAVA_BUCKET)) steel = LAVA;
        else return base; // no steel counterpart
        if (steel == null) return base;

        // Replaces only the held-item stack and keeps the rest of the success result.
        return success.heldItemTransformedTo(new ItemStack(steel));
    }
}
