// Stand-in for Minecraft's DamageTypes: the keys of the vanilla damage types.
package net.minecraft.world.damagesource;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> IN_WALL = key("in_wall");
    ResourceKey<DamageType> DROWN = key("drown");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("fell_out_of_world");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> FREEZE = key("freeze");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    ResourceKey<DamageType> THROWN = key("thrown");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> THORNS = key("thorns");
    ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> FIREBALL = key("fireball");
    ResourceKey<DamageType> EXPLOSION = key("explosion");

    /** Registers each vanilla damage type not yet in the registry (message id = its name). */
    static void bootstrap(Registry<DamageType> registry) {
        for (ResourceKey<DamageType> key : List.of(IN_FIRE, ON_FIRE, LAVA, IN_WALL, DROWN,
                FALL, FLY_INTO_WALL, FELL_OUT_OF_WORLD, GENERIC, MAGIC,
                FREEZE, GENERIC_KILL, LIGHTNING_BOLT, FALLING_BLOCK, MOB_ATTACK,
                PLAYER_ATTACK, MOB_PROJECTILE, THROWN, INDIRECT_MAGIC, THORNS,
                SONIC_BOOM, ARROW, FIREBALL, EXPLOSION)) {
            // Message ids here are the key paths, and exhaustion is 0.1 for all; vanilla's own ids
            // are often camel-case, such as inWall, and several types have zero exhaustion.
            if (!registry.containsKey(key)) Registry.register(registry, key, new DamageType(key.identifier().getPath(), 0.1F));
        }
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }
}
