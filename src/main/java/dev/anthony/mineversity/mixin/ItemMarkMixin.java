/*
 * Wraps Item.appendHoverText with two injections that feed the same line consumer, so boss summon
 * hints come first, then the item's own lines, then item marks. Subclasses that override
 * appendHoverText without calling super skip both injections, since these run inside Item's own
 * body.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.faith.ItemMarks;
import dev.anthony.mineversity.item.BossSummonHints;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds boss summon hints before, and item marks after, an item's own tooltip lines. */
@Mixin(Item.class)
public class ItemMarkMixin {
    @Inject(method = "appendHoverText", at = @At("HEAD"))
    private void mineversity$bossSummon(ItemStack stack,
                                        Item.TooltipContext context,
                                        TooltipDisplay display,
                                        Consumer<Component> lines,
                                        TooltipFlag flag,
                                        CallbackInfo ci) {
        // Runs at HEAD, before any of the item's own lines are added.
        BossSummonHints.tooltip(stack, lines);
    }

    @Inject(method = "appendHoverText", at = @At("TAIL"))
    private void mineversity$marks(ItemStack stack,
                                   Item.TooltipContext context,
                                   TooltipDisplay display,
                                   Consumer<Component> lines,
                                   TooltipFlag flag,
                                   CallbackInfo ci) {
        // Runs at TAIL, after the item's own lines, so marks appear last.
        ItemMarks.tooltip(stack, lines);
    }
}
