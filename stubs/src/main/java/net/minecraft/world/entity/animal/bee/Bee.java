// Stand-in for Minecraft's Bee: keeps its anger time and target.
package net.minecraft.world.entity.animal.bee;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Bee extends Animal implements NeutralMob {
    private int remainingPersistentAngerTime;
    private EntityReference<LivingEntity> persistentAngerTarget;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    public void startPersistentAngerTimer() {
        this.remainingPersistentAngerTime = 400 + this.random.nextInt(400);
    }

    /**
     * Nothing in this class lowers the time, unlike Minecraft, where the bee counts its anger down
     * each server tick.
     */
    public int getRemainingPersistentAngerTime() {
        return this.remainingPersistentAngerTime;
    }

    public boolean isAngry() {
        return this.remainingPersistentAngerTime > 0;
    }

    public void setPersistentAngerTarget(EntityReference<LivingEntity> target) {
        this.persistentAngerTarget = target;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.FLYING_SPEED, 0.6).add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.ATTACK_DAMAGE, 2.0);
    }
}
