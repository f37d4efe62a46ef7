/*
 * Registers one creative-mode tab under KEY through the Fabric builder, giving it a translated
 * title, an icon and its contents. The icon and contents are lambdas, so ModItems.BY_ID and
 * ModItems.CREATIVE are read when the game asks for them rather than during init. The icon falls
 * back to ModItems.MANA_DUST when BY_ID has no "galaxy_essence" entry.
 */
package dev.anthony.mineversity.registry;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** The mod's creative-mode tab. */
public final class ModCreativeTabs {
    /** Resource key of the mod's creative tab. */
    public static final ResourceKey<CreativeModeTab> KEY =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Mineversity.id("mineversity"));

    private ModCreativeTabs() {
    }

    /**
     * Registers the creative tab, shown by icon {@code mineversity:galaxy_essence} (with a safe
     * fallback) and populated from {@link ModItems#CREATIVE}.
     */
    public static void init() {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, KEY, FabricCreativeModeTab.builder()
                .icon(() -> new ItemStack(ModItems.BY_ID.getOrDefault("galaxy_essence", ModItems.MANA_DUST)))
                .title(Component.translatable("itemGroup.mineversity"))
                .displayItems((parameters, output) -> {
                    // Each item in ModItems.CREATIVE becomes one count-1 stack, added in the
                    // list's order.
                    for (ItemStack stack : ModItems.CREATIVE.stream().map(ItemStack::new).toList()) {
                        output.accept(stack);
                    }
                })
                .build());
    }
}
