/*
 * Adds one coloured tooltip line naming the block where a summoning item is used. tooltip resolves
 * the stack's registry id, accepts only the mineversity namespace, and looks up its path in a
 * fixed map built from hint entries. Items without an entry get no extra line.
 */
package dev.anthony.mineversity.item;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class BossSummonHints {
    /**
     * Keys are item paths without namespace; values hold the block's translation key and an RGB
     * text colour. Map.ofEntries rejects duplicate keys when the class initialises.
     */
    private static final Map<String, Hint> HINTS = Map.ofEntries(
            hint("sewer_boss_summon", "block.mineversity.sewer_boss_altar", 0x3FCB55),
            hint("oilsteel_boss_summon", "block.mineversity.oilsteel_boss_altar", 0xA8B0B8),
            hint("sky_boss_summon", "block.mineversity.sky_boss_altar", 0x7EC8FF),
            hint("mossstone_boss_summon", "block.mineversity.mossstone_boss_altar", 0x46C84A),
            hint("icestone_boss_summon", "block.mineversity.icestone_boss_altar", 0x9DEBFF),
            hint("magmastone_boss_summon", "block.mineversity.magmastone_boss_altar", 0xFF4E2A),
            hint("pure_ice_shard", "block.mineversity.ice_boss_spawner", 0x9DEBFF),
            hint("pure_fire_shard", "block.mineversity.magma_boss_spawner", 0xFF5A32),
            hint("pure_grass_shard", "block.mineversity.moss_boss_spawner", 0x4CDB63),
            hint("cloud_wisp", "block.mineversity.sky_boss_spawner", 0xE7F6FF),
            hint("prism_shard", "block.mineversity.prism_boss_spawner", 0xC46BFF),
            hint("void_shard", "block.mineversity.void_boss_spawner", 0xB388FF),
            hint("cactus_heart", "block.mineversity.desert_boss_spawner", 0xF0D04A),
            hint("showman_ticket", "block.mineversity.circus_boss_spawner", 0xFF3D4A),
            hint("crown_seal", "block.mineversity.crown_boss_spawner", 0xFFD34D),
            hint("royal_jelly", "block.mineversity.hive_boss_spawner", 0xFF9A2A),
            hint("ruby", "block.mineversity.magus_boss_block", 0xFF3355)
    );

    /**
     * Never instantiated; only the static tooltip entry point is used.
     */
    private BossSummonHints() {
    }

    public static void tooltip(ItemStack stack, Consumer<Component> lines) {
        // Null or empty stacks add nothing.
        if (stack == null || stack.isEmpty()) return;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The namespace check keeps an item from another mod with the same path, such as "ruby",
        // from getting a hint.
        if (id == null || !"mineversity".equals(id.getNamespace())) return;
        Hint hint = HINTS.get(id.getPath());
        if (hint == null) return;
        // The block's translated name fills the argument of the boss_on_block text, and the whole
        // line takes the hint colour; "ruby" yields the magus_boss_block name in 0xFF3355.
        lines.accept(Component.translatable("tooltip.mineversity.boss_on_block",
                Component.translatable(hint.block())).withStyle(Style.EMPTY.withColor(hint.color())));
    }

    private static Map.Entry<String, Hint> hint(String item, String block, int color) {
        return Map.entry(item, new Hint(block, color));
    }

    /**
     * Pairs a block translation key with the colour of the tooltip line.
     */
    private record Hint(String block, int color) {
    }
}
