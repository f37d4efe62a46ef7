// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each entity type (vanilla ones here, the mod's through Fabric).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.zombie.Zombie;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityTypes.BAT, Bat.createAttributes().build());
        // Minecraft gives the bogged 16 max health on top of the skeleton attributes; here it gets
        // only what AbstractSkeleton's builder sets.
        put(EntityTypes.BOGGED, AbstractSkeleton.createAttributes().build());
        put(EntityTypes.CAVE_SPIDER, Spider.createAttributes().add(Attributes.MAX_HEALTH, 12.0).build());
        put(EntityTypes.CREEPER, Creeper.createAttributes().build());
        put(EntityTypes.ENDERMAN, Enderman.createAttributes().build());
        put(EntityTypes.HORSE, AbstractHorse.createBaseHorseAttributes().build());
        // Minecraft's chested-horse attributes also raise jump strength to 0.5 for the donkey;
        // here only the speed is changed.
        put(EntityTypes.DONKEY, AbstractHorse.createBaseHorseAttributes().add(Attributes.MOVEMENT_SPEED, 0.175).build());
        put(EntityTypes.HUSK, Zombie.createAttributes().build());
        put(EntityTypes.IRON_GOLEM, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 100.0).add(Attributes.MOVEMENT_SPEED, 0.25)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0).add(Attributes.ATTACK_DAMAGE, 15.0).build());
        put(EntityTypes.RABBIT, Rabbit.createAttributes().build());
        put(EntityTypes.SPIDER, Spider.createAttributes().build());
        put(EntityTypes.WARDEN, Warden.createAttributes().build());
        put(EntityTypes.ZOMBIE, Zombie.createAttributes().build());
        put(EntityTypes.WOLF, Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 8.0).add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.ATTACK_DAMAGE, 4.0).build());
        // Minecraft's guardian also gets movement speed 0.5; here movement speed keeps whatever
        // the monster builder gives.
        put(EntityTypes.GUARDIAN, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 30.0).add(Attributes.ATTACK_DAMAGE, 6.0).build());
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }
}
