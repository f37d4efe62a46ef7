// Stand-in for Minecraft's FireworkRocketEntity: keeps the firework item; rises (or boosts the gliding entity it is attached to) until its flight time is up.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;
    private LivingEntity attachedToEntity;
    private int life, lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.FIREWORK_ROCKET, level);
        this.setPos(x, y, z);
        this.item = item.copy();
        Fireworks fireworks = item.get(DataComponents.FIREWORKS);
        this.lifetime = 10 * (1 + (fireworks != null ? fireworks.flightDuration() : 0)) + this.random.nextInt(6) + this.random.nextInt(7);
        this.setDeltaMovement(0.0, 0.05, 0.0);
    }

    public FireworkRocketEntity(Level level, ItemStack item, LivingEntity attachedToEntity) {
        this(level, attachedToEntity.getX(), attachedToEntity.getY(), attachedToEntity.getZ(), item);
        this.attachedToEntity = attachedToEntity;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.attachedToEntity != null) {
            if (this.attachedToEntity.isFallFlying()) {
                Vec3 look = this.attachedToEntity.getLookAngle(), motion = this.attachedToEntity.getDeltaMovement();
                this.attachedToEntity.setDeltaMovement(motion.add(look.x * 0.1 + (look.x * 1.5 - motion.x) * 0.5,
                    look.y * 0.1 + (look.y * 1.5 - motion.y) * 0.5, look.z * 0.1 + (look.z * 1.5 - motion.z) * 0.5));
            }
            this.setPos(this.attachedToEntity.position());
            this.setDeltaMovement(this.attachedToEntity.getDeltaMovement());
        } else {
            this.setDeltaMovement(this.getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0.0, 0.04, 0.0));
            this.move(MoverType.SELF, this.getDeltaMovement());
        }
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (!this.noPhysics && hit.getType() != HitResult.Type.MISS) this.hitTargetOrDeflectSelf(hit);
        if (!this.level().isClientSide() && ++this.life > this.lifetime) this.discard();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        // In this stub a hit, like the end of the flight time, only discards the rocket. Minecraft
        // explodes it, showing its effects and hurting nearby entities when it carries explosions.
        if (!this.level().isClientSide()) this.discard();
    }

    @Override
    public ItemStack getItem() {
        return this.item;
    }
}
