// Stand-in for Minecraft's ItemEntity: a dropped stack with its age, pickup delay and thrower.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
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

    @Override
    public void tick() {
        super.tick();
        if (this.pickupDelay > 0) this.pickupDelay--;
        if (!this.unlimitedLifetime) this.age++;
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
