/*
 * Small hostile mob that fights as a group. When one is hurt, the others nearby join in. Otherwise
 * it hunts the nearest visible player.
 */
package dev.anthony.mineversity.entity.tiny;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A cloud of mites: weak alone, spawned in packs and summoned by the mantis matriarch. */
public class DustMiteSwarm extends TinyMonster {
    public DustMiteSwarm(EntityType<? extends DustMiteSwarm> type, Level level) {
        super(TinyTypes.cast(type), level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Chases at 1.3 times base speed; false makes it stop chasing when it loses sight of the
        // target.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.3, false));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        // The class argument means damage from another swarm does not trigger retaliation, and
        // setAlertOthers pulls nearby swarms onto the attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, DustMiteSwarm.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
