// Stand-in for Minecraft's MobBucketItem: a water bucket holding a mob that is let out with the water.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Bucketable;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

public class MobBucketItem extends BucketItem {
    private final EntityType<? extends Mob> type;
    /**
     * Kept but never played here, whereas Minecraft's MobBucketItem plays this sound when the
     * bucket is emptied.
     */
    private final Holder<SoundEvent> emptySound;

    public MobBucketItem(EntityType<? extends Mob> type, Fluid content, Holder<SoundEvent> emptySound, Properties properties) {
        super(content, properties);
        this.type = type;
        this.emptySound = emptySound;
    }

    /** Lets the mob out where the water went, with what the bucket kept of it. */
    @Override
    public void checkExtraContent(LivingEntity user, Level level, ItemStack stack, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return;
        Mob mob = type.create(server, EntitySpawnReason.BUCKET);
        if (mob == null) return;
        mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        if (mob instanceof Bucketable bucketable) {
            bucketable.loadFromBucketTag(stack.getOrDefault(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY).copyTag());
            bucketable.setFromBucket(true);
        }
        // Unlike Minecraft, no entity-place game event is sent and the released mob plays no
        // ambient sound.
        server.addFreshEntity(mob);
    }
}
