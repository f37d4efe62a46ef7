/*
 * Swaps the Youth Chalice's model just before its layers are resolved, by rewriting the ITEM_MODEL
 * component on the stack being rendered. The change stays on the stack itself. So when
 * YouthChaliceClient.owned is cleared, the second branch restores the model from the item's
 * default components. Stacks of any other item are never touched.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.client.YouthChaliceClient;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While {@link YouthChaliceClient#owned} is set, the Youth Chalice is rendered with the
 * {@code youth_chalice_empty} model.
 */
@Mixin(ItemModelResolver.class)
public abstract class YouthChaliceModelMixin {

    @Inject(method = "appendItemLayers", at = @At("HEAD"))
    private void mineversity$emptyChalice(final ItemStackRenderState state, final ItemStack stack,
                                          final ItemDisplayContext displayContext, final Level level,
                                          final ItemOwner owner, final int seed, final CallbackInfo ci) {
        if (YouthChaliceClient.owned && stack.is(ModItems.YOUTH_CHALICE)) {
            // Because the component is set at HEAD, the resolver reads the empty model in this
            // same call.
            stack.set(DataComponents.ITEM_MODEL, Mineversity.id("youth_chalice_empty"));
        } else if (stack.is(ModItems.YOUTH_CHALICE)
                && Mineversity.id("youth_chalice_empty").equals(stack.get(DataComponents.ITEM_MODEL))) {
            // This runs only while the stack still carries the empty model, so a chalice with any
            // other custom model keeps it.
            stack.set(DataComponents.ITEM_MODEL, stack.getItem().components().get(DataComponents.ITEM_MODEL));
        }
    }
}
