// Stand-in for Minecraft's AbstractArrow: flies and falls, hurts what it hits by its speed, sticks in blocks and can be picked up.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private boolean critArrow;
    private ItemStack pickupItem = ItemStack.EMPTY;
    private double baseDamage = 2.0;
    protected boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /**
     * The weapon is ignored in this stub. Minecraft reads it for effects such as piercing.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem, ItemStack weapon) {
        this(type, level);
        this.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.setOwner(owner);
        this.pickupItem = pickupItem.copy();
        if (owner instanceof Player) this.pickup = Pickup.ALLOWED;
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    public boolean isCritArrow() {
        return this.critArrow;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.inGround && !this.level().isClientSide()) this.flyAndHit(0.99);
    }

    // Damage is the speed times the base damage, rounded up (a crit adds a little); the arrow is then gone.
    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        int damage = (int) Math.ceil(Math.min(this.getDeltaMovement().length() * this.baseDamage, Integer.MAX_VALUE));
        if (this.critArrow) damage += this.random.nextInt(damage / 2 + 2);
        if (this.level() instanceof ServerLevel level && target.hurtServer(level, this.damageSources().arrow(this, this.getOwner()), damage)) {
            if (target instanceof LivingEntity living) this.doPostHurtEffects(living);
            this.discard();
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        this.inGround = true;
        this.setDeltaMovement(Vec3.ZERO);
        this.setCritArrow(false);
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    // An arrow in the ground goes to the player who walks over it, when it may be picked up.
    @Override
    public void playerTouch(Player player) {
        if (!this.inGround || this.level().isClientSide()) return;
        boolean taken = this.pickup == Pickup.ALLOWED ? player.getInventory().add(this.pickupItem.copy())
            : this.pickup == Pickup.CREATIVE_ONLY && player.getAbilities().instabuild;
        if (taken) this.discard();
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
