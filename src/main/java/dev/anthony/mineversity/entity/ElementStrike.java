package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.EssenceItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Works out the element of a damage source and scales the damage by a per-element factor.
 */
public final class ElementStrike {
    /** The four elements a damage source can carry. */
    public enum Element {
        FIRE, WATER, NATURE, ICE
    }

    private ElementStrike() {
    }

    /** Scale {@code amount} by the factor for the element of {@code source}; unchanged if it has none. */
    public static float adjust(DamageSource source, float amount, float fire, float water, float nature, float ice) {
        Element element = of(source);
        if (element == null) {
            return amount;
        }
        float scale = switch (element) {
            case FIRE -> fire;
            case WATER -> water;
            case NATURE -> nature;
            case ICE -> ice;
        };
        // For example, 4 damage with a fire factor of 1.5 returns 6.
        return amount * scale;
    }

    private static Element of(DamageSource source) {
        // Any fire damage type counts as a fire strike.
        if (source.is(DamageTypeTags.IS_FIRE)) {
            return Element.FIRE;
        }
        // The projectile takes precedence over whoever fired it.
        Element direct = from(source.getDirectEntity());
        if (direct != null) {
            return direct;
        }
        return from(source.getEntity());
    }

    /**
     * A null entity matches no instanceof and yields null, so a missing direct entity falls back
     * to the owner.
     */
    private static Element from(Entity entity) {
        if (entity instanceof WandBolt bolt) {
            return item(bolt.getItem());
        }
        if (entity instanceof WaterShot) {
            return Element.WATER;
        }
        if (entity instanceof LivingEntity living) {
            // The offhand is only consulted when the main hand gives no element.
            Element main = item(living.getMainHandItem());
            return main != null ? main : item(living.getOffhandItem());
        }
        return null;
    }

    private static Element item(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        // Essences map to the element of their kind.
        if (stack.getItem() instanceof EssenceItem essence) {
            return switch (essence.kind()) {
                case FIRE -> Element.FIRE;
                case WATER, SEA -> Element.WATER;
                case NATURE, NATURE_LEAF, FOREST -> Element.NATURE;
                case ICE -> Element.ICE;
                // Essence kinds not listed carry no element, and their registry path is never
                // consulted.
                default -> null;
            };
        }
        // Other items by an element word in their registry path.
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return null;
        }
        String path = id.getPath();
        // The first matching word group wins, so a path holding both "fire" and "ice" counts as
        // fire.
        if (path.contains("fire") || path.contains("flame") || path.contains("blaze")) {
            return Element.FIRE;
        }
        if (path.contains("water") || path.contains("ocean") || path.contains("aqua")) {
            return Element.WATER;
        }
        if (path.contains("nature") || path.contains("leaf") || path.contains("forest")) {
            return Element.NATURE;
        }
        if (startsWord(path, "ice") || path.contains("frost") || path.contains("blizz") || path.contains("freeze")) {
            return Element.ICE;
        }
        return null;
    }

    /** True if any '_' or '/' separated part of {@code path} starts with {@code word}. */
    private static boolean startsWord(String path, String word) {
        for (String part : path.split("[_/]")) {
            if (part.startsWith(word)) {
                return true;
            }
        }
        return false;
    }
}
