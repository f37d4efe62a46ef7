/*
 * Defines a water bucket that holds a cherry shrimp. Its default bucket entity data carries the
 * variant number under "Variant", so each bucket item is tied to one shrimp variant.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.material.Fluids;

public final class ShrimpBucketItem extends MobBucketItem {
    public ShrimpBucketItem(int variant, Item.Properties properties) {
        // The properties are forced to stack size 1, and the variant tag is attached as the item's
        // default component.
        super(
                shrimpType(),
                Fluids.WATER,
                SoundEvents.BUCKET_EMPTY_FISH,
                properties.stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.of(variantTag(variant)))
        );
    }

    private static EntityType<? extends Mob> shrimpType() {
        return ModEntities.CHERRY_SHRIMP;
    }

    /**
     * Holds only the variant int and nothing else.
     */
    private static CompoundTag variantTag(int variant) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Variant", variant);
        return tag;
    }
}
