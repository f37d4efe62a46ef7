package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Item lookups resolved at drop time, for mob loot. */
public final class BestiaryDrops {
    private BestiaryDrops() {
    }

    /** Returns the item if it is registered, or {@code null} if the id does not resolve. */
    public static Item item(String id) {
        var found = ModItems.BY_ID.get(id);
        // AIR counts as not registered.
        return (found == null || found == net.minecraft.world.item.Items.AIR) ? null : found;
    }

    /** Nature essence, looked up under either of its two ids. */
    public static Item nature() {
        Item exact = item("essence_nature");
        // essence_nature wins when both ids resolve.
        return exact != null ? exact : item("nature_essence");
    }

    /** Drops the item with that id if it is registered; does nothing otherwise. */
    public static void drop(Entity entity, ServerLevel level, String id, int count) {
        // A zero or negative count drops nothing.
        if (count <= 0)
            return;
        Item found = item(id);
        if (found != null) {
            entity.spawnAtLocation(level, new ItemStack(found, count));
        }
    }

    public static void drop(Entity entity, ServerLevel level, Item item, int count) {
        if (item == null || item == net.minecraft.world.item.Items.AIR || count <= 0) {
            return;
        }
        entity.spawnAtLocation(level, new ItemStack(item, count));
    }

    /** Drops raw meat, or cooked meat if the entity was burning or died to fire. */
    public static void meat(Entity entity, ServerLevel level, DamageSource source,
            String raw, String cooked, int min, int max) {
        // Inclusive range: min 1 and max 3 gives nextInt(3) + 1, so 1 to 3. When min is at least
        // max, exactly min is dropped.
        int n = min >= max ? min : min + entity.getRandom().nextInt(max - min + 1);
        // Cooked if it was burning at death or the killing damage is fire-tagged.
        boolean burning = entity.isOnFire() || source.is(DamageTypeTags.IS_FIRE);
        drop(entity, level, burning ? cooked : raw, n);
    }
}
