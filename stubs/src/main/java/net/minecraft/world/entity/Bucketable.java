// Stand-in for Minecraft's Bucketable: a mob that can be carried in a bucket.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

public interface Bucketable {
    boolean fromBucket();

    void setFromBucket(boolean fromBucket);

    void saveToBucketTag(ItemStack stack);

    void loadFromBucketTag(CompoundTag tag);

    ItemStack getBucketItemStack();

    SoundEvent getPickupSound();

    // A water bucket in hand takes the mob up: the held bucket becomes the mob's bucket, with its data, and the mob goes.
    static <T extends Mob & Bucketable> Optional<InteractionResult> bucketMobPickup(Player player, InteractionHand hand, T mob) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.WATER_BUCKET) || !mob.isAlive()) return Optional.empty();
        ItemStack bucket = mob.getBucketItemStack();
        mob.saveToBucketTag(bucket);
        player.setItemInHand(hand, bucket);
        mob.discard();
        return Optional.of(InteractionResult.SUCCESS);
    }

    // Keeps the mob's health in the bucket's entity data.
    static void saveDefaultDataToBucketTag(Mob mob, ItemStack stack) {
        CustomData.update(DataComponents.BUCKET_ENTITY_DATA, stack, tag -> tag.putFloat("Health", mob.getHealth()));
    }

    static void loadDefaultDataFromBucketTag(Mob mob, CompoundTag tag) {
        mob.setHealth(tag.getFloatOr("Health", mob.getHealth()));
    }
}
