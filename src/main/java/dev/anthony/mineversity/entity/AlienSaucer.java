/*
 * A sturdier Ufo that keeps all of Ufo's behaviour and replaces only its attribute set, death loot
 * and experience. Its attributes start from the plain mob base and add 60 health and 8 armour.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The larger saucer that visits the starry biome: it flies, scans and fires like a {@link Ufo},
 * but is tougher and drops alien parts.
 */
public class AlienSaucer extends Ufo {
    public AlienSaucer(EntityType<? extends AlienSaucer> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 8.0);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // There is no super call, so these are the only custom drops; 1 + nextInt(2) gives one or
        // two UFO parts.
        BestiaryDrops.drop(this, level, ModItems.UFO_PARTS, 1 + this.random.nextInt(2));
        // nextInt(2) gives 0 or 1, so half the time this call passes a count of zero.
        BestiaryDrops.drop(this, level, ModItems.ALIEN_COMPUTER_PART, this.random.nextInt(2));
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 16;
    }
}
