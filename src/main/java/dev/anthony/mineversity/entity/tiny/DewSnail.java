/*
 * Passive Bug that wanders and looks at nearby players. On the server it heals 1 health every 40
 * ticks while it is in water, or in rain with open sky above it.
 */
package dev.anthony.mineversity.entity.tiny;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A slow grazer of the tiny world. It heals while wet with rain or water. */
public class DewSnail extends Bug {
    public DewSnail(EntityType<? extends DewSnail> type, Level level) {
        // The entity type goes through TinyTypes.cast before reaching the Bug constructor.
        super(TinyTypes.cast(type), level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // No attack or target goals are added here, so this class gives it nothing to fight with.
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // One health every two seconds while wet.
        if (!this.level().isClientSide() && this.tickCount % 40 == 0 && (this.isInWater() || this.level().isRaining() && this.level().canSeeSky(this.blockPosition()))
                && this.getHealth() < this.getMaxHealth()) {
            // Since && binds tighter than ||, the snail counts as wet when it is in water, or when
            // it is raining and its block sees the sky; healing stops at max health.
            this.heal(1.0F);
        }
    }
}
