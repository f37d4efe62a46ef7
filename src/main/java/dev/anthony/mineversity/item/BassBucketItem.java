package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.level.material.Fluids;

/** Catch a bass with an empty bucket. */
public final class BassBucketItem extends MobBucketItem {
    public BassBucketItem(Item.Properties properties) {
        // A filled bass bucket never stacks.
        super(type(), Fluids.WATER, SoundEvents.BUCKET_EMPTY_FISH, properties.stacksTo(1));
    }

    private static EntityType<? extends Mob> type() {
        // BASS must be registered before this item is built.
        return ModEntities.BASS;
    }
}
