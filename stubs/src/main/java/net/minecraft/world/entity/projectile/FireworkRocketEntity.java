// Stand-in for Minecraft's FireworkRocketEntity: keeps the firework item.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.FIREWORK_ROCKET, level);
        this.setPos(x, y, z);
        this.item = item.copy();
    }

    @Override
    public ItemStack getItem() {
        return this.item;
    }
}
