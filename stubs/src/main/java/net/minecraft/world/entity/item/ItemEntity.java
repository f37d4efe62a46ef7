// Stand-in for Minecraft's ItemEntity: a dropped stack with its age, pickup delay and thrower; falls, and is picked up by touch.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay;
    private boolean unlimitedLifetime;
    private Entity thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.ITEM, level);
        this.setPos(x, y, z);
        this.setItem(item);
    }

    // Falls and slides to rest; counts down its pickup delay; is gone after five minutes.
    @Override
    public void tick() {
        super.tick();
        if (this.pickupDelay > 0) this.pickupDelay--;
        this.applyGravity();
        this.move(MoverType.SELF, this.getDeltaMovement());
        float friction = this.onGround() ? this.level().getBlockState(this.getOnPos()).getBlock().getFriction() * 0.98F : 0.98F;
        this.setDeltaMovement(this.getDeltaMovement().multiply(friction, 0.98, friction));
        if (!this.unlimitedLifetime) this.age++;
        if (!this.level().isClientSide() && this.age >= 6000) this.discard();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    // A player it touches takes what fits in the inventory once the pickup delay is over.
    @Override
    public void playerTouch(Player player) {
        if (this.level().isClientSide() || this.pickupDelay > 0 || this.item.isEmpty()) return;
        if (player.getInventory().add(this.item) && this.item.isEmpty()) this.discard();
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public int getAge() {
        return this.age;
    }

    public void setUnlimitedLifetime() {
        this.unlimitedLifetime = true;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower;
    }

    public Entity getOwner() {
        return this.thrower;
    }
}
