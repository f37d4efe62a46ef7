// Stand-in for Minecraft's Enchantments: the keys of the vanilla enchantments the mod names.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only six of Minecraft's vanilla enchantment keys are declared here.
 */
public interface Enchantments {
    ResourceKey<Enchantment> PROTECTION = key("protection");
    ResourceKey<Enchantment> BANE_OF_ARTHROPODS = key("bane_of_arthropods");
    ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    ResourceKey<Enchantment> POWER = key("power");
    ResourceKey<Enchantment> PUNCH = key("punch");
    ResourceKey<Enchantment> FLAME = key("flame");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
