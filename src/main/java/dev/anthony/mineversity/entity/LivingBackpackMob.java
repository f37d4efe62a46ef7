/*
 * Defines an immobile, undying-by-distance slime that serves as the heart of a living backpack.
 * Its size is always forced to 2, with max health fixed at 8 and zero attack. tick keeps retrying
 * setSize until it succeeds, then strips any horizontal or upward motion. Its death tells
 * LivingBackpacks once, unless markClosing was called first.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.LivingBackpacks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class LivingBackpackMob extends Slime {
    /**
     * Set by markClosing or on the first death, so onHeartDied fires at most once and not for a
     * deliberate removal.
     */
    private boolean closing;
    /**
     * Becomes true only after a successful setSize, so tick retries until it does.
     */
    private boolean sized;

    public LivingBackpackMob(EntityType<? extends LivingBackpackMob> type, Level level) {
        super(type, level);
        // Kept loaded no matter what, and removeWhenFarAway also refuses despawning.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Slime.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 8.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D)
            .add(Attributes.ATTACK_DAMAGE, 0.0D);
    }

    public void markClosing() {
        closing = true;
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    public void setSize(int size, boolean resetHealth) {
        // Attributes may not exist yet while the superclass constructor runs
        if (getAttribute(Attributes.MAX_HEALTH) == null || getAttribute(Attributes.ATTACK_DAMAGE) == null) return;
        try {
            // The requested size is ignored and 2 is always used. If the superclass throws, sized
            // stays false and the next tick tries again.
            super.setSize(2, false);
        } catch (RuntimeException ignored) {
            return;
        }
        // This runs after the superclass so it overwrites the health and damage the superclass
        // derived from the size.
        lockHealth();
        sized = true;
        if (resetHealth) setHealth(8.0F);
    }

    private void lockHealth() {
        AttributeInstance max = getAttribute(Attributes.MAX_HEALTH);
        if (max != null) max.setBaseValue(8.0D);
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) damage.setBaseValue(0.0D);
    }

    @Override
    public void jumpFromGround() {
    }

    @Override
    public void tick() {
        if (!sized) setSize(2, true);
        super.tick();
        Vec3 motion = getDeltaMovement();
        // Horizontal motion is zeroed and only downward y is kept. For example, (0.2, 0.4, 0)
        // becomes (0, 0, 0) and (0, -0.3, 0.1) becomes (0, -0.3, 0).
        if (motion.x != 0.0D || motion.y > 0.0D || motion.z != 0.0D) setDeltaMovement(0.0D, Math.min(0.0D, motion.y), 0.0D);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected int getSplitCount() {
        // Zero splits, so death leaves no smaller slimes behind.
        return 0;
    }

    @Override
    public void die(DamageSource source) {
        // closing is set before the callback so a second death call cannot notify again.
        if (!closing && level() instanceof ServerLevel level) {
            closing = true;
            LivingBackpacks.onHeartDied(level);
        }
        super.die(source);
    }
}
