// Stand-in for Minecraft's TemptGoal: follows a nearby player who holds one of its tempting items.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TemptGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    private final boolean canScare;
    protected Player player;

    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        this.canScare = canScare;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        double range = this.mob.getAttributeValue(Attributes.TEMPT_RANGE);
        this.player = null;
        for (Player p : this.mob.level().players()) {
            if (p.isSpectator() || this.mob.distanceToSqr(p) > range * range) continue;
            // Keeps the last match in the player list, not the nearest as in Minecraft.
            if (this.items.test(p.getMainHandItem()) || this.items.test(p.getOffhandItem())) this.player = p;
        }
        return this.player != null;
    }

    @Override
    public void stop() {
        // Minecraft also sets a calm-down wait here before it can start again.
        this.player = null;
        this.mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        this.mob.getLookControl().setLookAt(this.player, this.mob.getMaxHeadYRot() + 20, this.mob.getMaxHeadXRot());
        if (this.mob.distanceToSqr(this.player) < 6.25) this.mob.getNavigation().stop();
        else this.mob.getNavigation().moveTo(this.player, this.speedModifier);
    }
}
