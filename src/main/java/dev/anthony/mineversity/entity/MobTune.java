package dev.anthony.mineversity.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/*
 * Shared stat tuning for mobs. A mob at (nearly) full health is set to the new
 * maximum; a hurt one keeps its current health. A negative damage leaves the
 * attack untouched. Returns whether the tuning landed; the caller stops asking
 * once it has.
 */
final class MobTune {
    private MobTune() { }

    /**
     * If done is already true, this returns true without touching any attribute. It returns false
     * only when there is no MAX_HEALTH attribute, which lets the caller try again.
     */
    static boolean apply(LivingEntity entity, boolean done, double health, double speed, double damage) {
        if (done) return true;
        AttributeInstance max = entity.getAttribute(Attributes.MAX_HEALTH);
        if (max == null) return false;

        // The old maximum is read before it is overwritten. Within 0.5 of it counts as full: with
        // an old max of 20, health 19.6 is raised to the new maximum.
        double previous = max.getBaseValue();
        float now = entity.getHealth();
        max.setBaseValue(health);
        if (now >= previous - 0.5) entity.setHealth((float) health);

        AttributeInstance move = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (move != null) move.setBaseValue(speed);
        if (damage >= 0.0) {
            AttributeInstance attack = entity.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attack != null) attack.setBaseValue(damage);
        }
        return true;
    }
}
