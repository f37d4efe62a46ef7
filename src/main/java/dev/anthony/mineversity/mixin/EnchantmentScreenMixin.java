/*
 * Replaces the glyph text drawn on each enchanting-table row with the enchantment's full name when
 * the menu reports a pure table. A counter reset at the start of each background pass numbers the
 * getRandomName calls. Each call number is mapped to its row by skipping rows whose cost is zero,
 * so the order of draws must match the order of rows that have a cost. Any case that cannot be
 * resolved falls back to the vanilla random name.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.enchant.PureTableView;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentNames;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** On a pure table, shows the full English enchantment name for every offered row instead of
 * the random glyph text. */
@Mixin(EnchantmentScreen.class)
public abstract class EnchantmentScreenMixin extends AbstractContainerScreen<EnchantmentMenu> {
    /**
     * Number of name draws made so far in the current background pass. It is reset to zero at the
     * head of the pass and incremented on every redirected call, whether or not the table is pure.
     */
    @Unique
    private int mineversity$nameCall;

    protected EnchantmentScreenMixin(EnchantmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Runs before any name is drawn, so the first draw of each pass counts as call zero.
     */
    @Inject(method = "extractBackground", at = @At("HEAD"))
    private void mineversity$resetNames(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float partialTick, CallbackInfo ci) {
        mineversity$nameCall = 0;
    }

    @Redirect(method = "extractBackground", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/inventory/EnchantmentNames;getRandomName(Lnet/minecraft/client/gui/Font;I)Lnet/minecraft/network/chat/FormattedText;"))
    private FormattedText mineversity$englishName(EnchantmentNames names, Font font, int width) {
        // The counter is incremented before any early return, so unresolved draws still keep later
        // draws lined up with their rows.
        int call = mineversity$nameCall++;
        if (!(menu instanceof PureTableView view) || !view.mineversity$pureTable()) {
            return names.getRandomName(font, width);
        }
        // With costs {0, 5, 9}, call 0 maps to row 1 and call 1 maps to row 2; a third call gets
        // -1 and falls back to glyphs.
        int row = mineversity$row(call);
        if (row < 0 || minecraft == null || minecraft.level == null) {
            return names.getRandomName(font, width);
        }
        Registry<Enchantment> registry = minecraft.level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        // enchantClue holds a numeric registry id, so the holder is looked up by id rather than by
        // name.
        Holder<Enchantment> holder = registry.asHolderIdMap().byId(menu.enchantClue[row]);
        int level = menu.levelClue[row];
        // A null holder, meaning the id has no entry, or a level of zero or below gives the random
        // glyph name instead.
        return holder != null && level > 0
                ? Enchantment.getFullname(holder, level)
                : names.getRandomName(font, width);
    }

    /** Maps the n-th name draw to the n-th row with a non-zero cost. */
    @Unique
    private int mineversity$row(int call) {
        int seen = 0;
        for (int row = 0; row < menu.costs.length; row++) {
            if (menu.costs[row] == 0) continue;
            // seen counts only rows with a cost, so zero-cost rows never consume a call number.
            if (seen == call) return row;
            seen++;
        }
        return -1;
    }
}
