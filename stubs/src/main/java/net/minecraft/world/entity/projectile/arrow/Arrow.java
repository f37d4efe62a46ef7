// Stand-in for Minecraft's Arrow.
package net.minecraft.world.entity.projectile.arrow;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickupItem, ItemStack weapon) {
        super(EntityTypes.ARROW, owner, level, pickupItem, weapon);
    }

    private final List<MobEffectInstance> effects = new ArrayList<>();

    public void addEffect(MobEffectInstance effect) {
        this.effects.add(effect);
    }

    // The arrow's effects go to what it hurt.
    @Override
    protected void doPostHurtEffects(LivingEntity target) {
        super.doPostHurtEffects(target);
        // Each effect goes on at its full length here, unlike Minecraft's tipped arrows, which
        // give an eighth of the potion's duration.
        for (MobEffectInstance effect : this.effects) target.addEffect(new MobEffectInstance(effect), this.getOwner());
    }
}
