// Stand-in for Minecraft's Creeper.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    private int swell;

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    // It swells while its target is within 3 blocks and explodes when fully swollen.
    @Override
    public void tick() {
        if (this.isAlive() && !this.level().isClientSide()) {
            LivingEntity target = this.getTarget();
            // Swell rises by one each tick while the target is under 3 blocks away and falls
            // otherwise. The game drives swell from a swell goal and ignition instead.
            this.swell = Math.max(0, this.swell + (target != null && this.distanceToSqr(target) < 9.0 ? 1 : -1));
            if (this.swell >= 30) {
                this.swell = 30;
                this.explodeCreeper();
            }
        }
        super.tick();
    }

    private void explodeCreeper() {
        if (!(this.level() instanceof ServerLevel level)) return;
        level.explode(this, this.getX(), this.getY(), this.getZ(), 3.0F, Level.ExplosionInteraction.MOB);
        this.discard();
    }

    // Nothing lights a creeper here.
    public boolean isIgnited() {
        return false;
    }

    /**
     * Ignores partialTick, unlike the game, which blends the previous and current swell. A swell
     * of 30 gives 30 / 28, about 1.07.
     */
    public float getSwelling(float partialTick) {
        return this.swell / 28.0F;
    }
}
