// Stand-in for Minecraft's RunAroundLikeCrazyGoal: an untamed horse with a rider runs about and now and then is tamed or throws the rider off.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Player;

public class RunAroundLikeCrazyGoal extends Goal {
    private final AbstractHorse horse;
    private final double speedModifier;

    public RunAroundLikeCrazyGoal(AbstractHorse horse, double speedModifier) {
        this.horse = horse;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return !this.horse.isTamed() && this.horse.isVehicle();
    }

    @Override
    public void start() {
        this.horse.getNavigation().moveTo(this.horse.getX() + this.horse.getRandom().nextInt(11) - 5, this.horse.getY(),
            this.horse.getZ() + this.horse.getRandom().nextInt(11) - 5, this.speedModifier);
    }

    @Override
    public boolean canContinueToUse() {
        return !this.horse.isTamed() && !this.horse.getNavigation().isDone() && this.horse.isVehicle();
    }

    // The more its temper has risen, the likelier the rider tames it; else its temper rises and the rider is thrown.
    @Override
    public void tick() {
        if (this.horse.isTamed() || this.horse.getRandom().nextInt(25) != 0) return;
        Entity rider = this.horse.getFirstPassenger();
        if (!(rider instanceof Player player)) return;
        int temper = this.horse.getTemper();
        if (temper > 0 && this.horse.getRandom().nextInt(this.horse.getMaxTemper()) < temper) {
            this.horse.tameWithName(player);
            return;
        }
        this.horse.modifyTemper(5);
        this.horse.ejectPassengers();
    }
}
