// Stand-in for Minecraft's FishingHook: keeps what it hooked; reeling in pulls it.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    private Entity hookedIn;
    private int nibble;

    // Reeling in: a hooked entity is pulled toward the player; the hook is gone. 5 for an entity, 2 for a grounded hook.
    public int retrieve(ItemStack rod) {
        Player owner = this.getPlayerOwner();
        if (this.level().isClientSide() || owner == null) return 0;
        int result = 0;
        if (this.hookedIn != null) {
            this.hookedIn.push(owner.position().subtract(this.position()).scale(0.1));
            result = 5;
        }
        if (this.onGround()) result = 2;
        this.discard();
        return result;
    }

    public Player getPlayerOwner() {
        return this.getOwner() instanceof Player player ? player : null;
    }
}
