package dev.anthony.mineversity.item;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/** Places a riding mount (such as the magic carpet) on the clicked block and uses up the item. */
public class MountItem extends Item {
    /** Read at use time, so the type may be registered after the item. */
    private final Supplier<? extends EntityType<? extends Entity>> type;

    public MountItem(Supplier<? extends EntityType<? extends Entity>> type, Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        EntityType<? extends Entity> mountType = type.get();
        Entity mount = mountType == null ? null : mountType.create((ServerLevel) context.getLevel(), EntitySpawnReason.SPAWN_ITEM_USE);
        if (mount == null) return InteractionResult.PASS;
        Vec3 place = Vec3.atBottomCenterOf(context.getClickedPos().relative(context.getClickedFace()));
        mount.snapTo(place.x, place.y, place.z,
                context.getPlayer() == null ? 0.0F : context.getPlayer().getYRot(), 0.0F);
        context.getLevel().addFreshEntity(mount);
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
