// Stand-in for Minecraft's ItemModelResolver: puts the item to draw into an item render state.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            Level level, ItemOwner owner, int seed) {
        appendItemLayers(state, stack, displayContext, level, owner, seed);
    }

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            LivingEntity entity) {
        // Passes no level, owner or seed and ignores entity, unlike vanilla, which takes all three
        // from the entity.
        appendItemLayers(state, stack, displayContext, null, null, 0);
    }

    public void updateForNonLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            Entity entity) {
        appendItemLayers(state, stack, displayContext, null, null, 0);
    }

    public void appendItemLayers(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            Level level, ItemOwner owner, int seed) {
        state.stack = stack;
        state.displayContext = displayContext;
    }
}
