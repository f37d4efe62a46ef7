/*
 * Makes a disciple defend nearby divine-faith players by targeting whoever recently hurt them or
 * is currently targeting them. canUse picks that entity and stores it in found. start then hands
 * found to the base target goal, so start depends on canUse having just returned true.
 */
package dev.anthony.mineversity.entity.disciple;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;

class DefendDivineGoal extends TargetGoal {

    private LivingEntity found;

    DefendDivineGoal(final Disciple disciple) {
        super(disciple, false, true);
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        for (final Player player : this.mob.level().getEntitiesOfClass(Player.class,
                this.mob.getBoundingBox().inflate(16.0D),
                p -> FaithHelper.is(p, FaithHelper.Faith.DIVINE))) {
            LivingEntity attacker = player.getLastHurtByMob();
            // A last attacker is dropped if it is this disciple or if the hurt is over 100 ticks
            // old: hurt at tick 400 with the player now at tick 520 gives 120, so the fallback
            // scan runs.
            if (attacker == null || attacker == this.mob ||
                    (player.tickCount - player.getLastHurtByMobTimestamp()) > 100) {
                // fall back to any mob currently targeting the player
                attacker = this.mob.level()
                        .getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(16.0D),
                                m -> m.getTarget() == player && !(m instanceof Disciple))
                        .stream().findFirst().orElse(null);
            }
            if (attacker != null && !(attacker instanceof Disciple)) {
                this.found = attacker;
                return true;
            }
        }
        return false;
    }

    @Override
    public void start() {
        this.targetMob = this.found;
        super.start();
    }
}
