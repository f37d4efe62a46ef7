/*
 * Awards faith each time the server reports a crafted recipe for a player. The hook at the start
 * of ServerPlayer.triggerRecipeCrafted passes the player and the recipe identifier, as a string,
 * to FaithPoints.onCraft, and it ignores the item list.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.lore.FaithPoints;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Faith for crafting a recipe. */
@Mixin(ServerPlayer.class)
public abstract class CraftFaithMixin {

    @Inject(method = "triggerRecipeCrafted", at = @At("HEAD"))
    private void mineversity$craftFaith(RecipeHolder<?> recipe, List<ItemStack> items, CallbackInfo ci) {
        FaithPoints.onCraft(
                (ServerPlayer) (Object) this, recipe.id().identifier().toString());
    }
}
