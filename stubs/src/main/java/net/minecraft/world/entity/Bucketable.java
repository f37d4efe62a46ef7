// Stand-in for Minecraft's Bucketable: a mob that can be carried in a bucket.
package net.minecraft.world.entity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public interface Bucketable {
    boolean fromBucket();

    void setFromBucket(boolean fromBucket);

    void saveToBucketTag(ItemStack stack);

    void loadFromBucketTag(CompoundTag tag);

    ItemStack getBucketItemStack();

    SoundEvent getPickupSound();

    // Keeps the mob's health in the bucket's entity data.
    static void saveDefaultDataToBucketTag(Mob mob, ItemStack stack) {
        CustomData.update(DataComponents.BUCKET_ENTITY_DATA, stack, tag -> tag.putFloat("Health", mob.getHealth()));
    }

    static void loadDefaultDataFromBucketTag(Mob mob, CompoundTag tag) {
        mob.setHealth(tag.getFloatOr("Health", mob.getHealth()));
    }
}
