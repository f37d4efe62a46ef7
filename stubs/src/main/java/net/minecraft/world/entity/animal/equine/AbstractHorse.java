// Stand-in for Minecraft's AbstractHorse: keeps tamed state, owner and temper.
package net.minecraft.world.entity.animal.equine;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    public AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    private boolean tamed;
    private int temper;
    private LivingEntity owner;

    public boolean isTamed() {
        return this.tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public int getTemper() {
        return this.temper;
    }

    public void setTemper(int temper) {
        this.temper = temper;
    }

    public LivingEntity getOwner() {
        return this.owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Animal.createAnimalAttributes().add(Attributes.JUMP_STRENGTH, 0.7).add(Attributes.MAX_HEALTH, 53.0).add(Attributes.MOVEMENT_SPEED, 0.225);
    }

    public boolean tameWithName(Player player) {
        this.setOwner(player);
        this.setTamed(true);
        return true;
    }

    // The baby's health, jump and speed are the parents' average.
    protected void setOffspringAttributes(AgeableMob partner, AbstractHorse baby) {
        if (!(partner instanceof AbstractHorse other)) return;
        for (Holder<Attribute> a : List.of(Attributes.MAX_HEALTH, Attributes.JUMP_STRENGTH, Attributes.MOVEMENT_SPEED)) {
            baby.getAttribute(a).setBaseValue((this.getAttributeBaseValue(a) + other.getAttributeBaseValue(a)) / 2.0);
        }
    }

    public boolean canParent() {
        return !this.isBaby() && this.isTamed() && this.isInLove();
    }

    public void onPlayerJump(int strength) {
    }
}
