package dev.anthony.mineversity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

/** The common hostile bee of the honey world: a plain melee attacker, angry at the nearest player. */
public final class AngryBee extends HoneyHostile {
    public AngryBee(EntityType<? extends AngryBee> type, Level level) {
        super(type, level, 14f, 3.0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.animal.bee.Bee.createAttributes();
    }
}
