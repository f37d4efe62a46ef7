// Stand-in for Minecraft's MobBucketItem: a water bucket holding a mob that is let out with the water.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.material.Fluid;

public class MobBucketItem extends BucketItem {
    private final EntityType<? extends Mob> type;
    private final Holder<SoundEvent> emptySound;

    public MobBucketItem(EntityType<? extends Mob> type, Fluid content, Holder<SoundEvent> emptySound, Properties properties) {
        super(content, properties);
        this.type = type;
        this.emptySound = emptySound;
    }
}
