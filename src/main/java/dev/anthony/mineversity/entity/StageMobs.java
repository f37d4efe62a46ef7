/*
 * Registers the ten stage hostile entity types through hostile(), each built on the StageHostile
 * constructor with its own size, health and walk flag, and then two types with their own classes
 * and attribute sets. registerEggs runs separately and finds types by registry id, so it only
 * yields eggs after register() has run. The static fields here are what StageHostile.Kind.of
 * compares against, so they must be assigned before any stage hostile acts by kind.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;

/**
 * Registers the stage hostiles, which all share the {@link StageHostile} class, along with
 * the thawed specimen and the shield pylon hitbox, their default attributes and spawn eggs.
 */
public final class StageMobs {
    public static EntityType<StageHostile> SENTRY_DRONE;
    public static EntityType<StageHostile> SHIP_DRONE;
    public static EntityType<StageHostile> STATION_TURRET;
    public static EntityType<StageHostile> MAINTENANCE_CRAWLER;
    public static EntityType<StageHostile> HOLLOW_CREWMAN;
    public static EntityType<StageHostile> LAB_VINE;
    public static EntityType<StageHostile> SECURITY_MECH;
    public static EntityType<StageHostile> STATION_OVERSEER_TURRET;
    public static EntityType<StageHostile> SHIP_WARDEN;
    public static EntityType<StageHostile> HULL_TURRET;
    public static EntityType<ThawedSpecimen> THAWED_SPECIMEN;
    public static EntityType<PylonHitbox> PYLON_HITBOX;

    private StageMobs() {
    }

    public static void register() {
        // name, width, height, max health, walks
        SENTRY_DRONE = hostile("sentry_drone", 0.7F, 1.0F, 40, true);
        SHIP_DRONE = hostile("ship_drone", 0.7F, 1.0F, 45, true);
        // This false walk flag, like those on the vine, overseer and hull rows, gives zero
        // movement speed, matching the four kinds StageHostile treats as fixed.
        STATION_TURRET = hostile("station_turret", 0.8F, 1.0F, 30, false);
        MAINTENANCE_CRAWLER = hostile("maintenance_crawler", 1.2F, 0.75F, 55, true);
        HOLLOW_CREWMAN = hostile("hollow_crewman", 0.7F, 2.1F, 70, true);
        LAB_VINE = hostile("lab_vine", 0.9F, 1.75F, 60, false);
        SECURITY_MECH = hostile("security_mech", 1.4F, 2.5F, 90, true);
        STATION_OVERSEER_TURRET = hostile("station_overseer_turret", 0.75F, 0.5F, 40, false);
        SHIP_WARDEN = hostile("ship_warden", 0.8F, 3.1F, 120, true);
        HULL_TURRET = hostile("hull_turret", 0.8F, 0.75F, 40, false);

        // The thawed specimen has its own class and attributes.
        var specimenKey = key("thawed_specimen");
        // Tracked by clients within 10 chunks and updated every 3 ticks, the same as the hostiles.
        THAWED_SPECIMEN = Registry.register(BuiltInRegistries.ENTITY_TYPE, specimenKey,
                EntityType.Builder.of(ThawedSpecimen::new, MobCategory.MONSTER)
                        .sized(1.0F, 2.3F)
                        .clientTrackingRange(10)
                        .updateInterval(3)
                        .build(specimenKey));
        FabricDefaultAttributeRegistry.register(THAWED_SPECIMEN, ThawedSpecimen.createAttributes());
        // The hitbox standing in for a shield pylon.
        var pylonKey = key("shield_pylon_hitbox");
        // A MISC category type, tracked within 8 chunks and updated every 2 ticks.
        PYLON_HITBOX = Registry.register(BuiltInRegistries.ENTITY_TYPE, pylonKey,
                EntityType.Builder.of(PylonHitbox::new, MobCategory.MISC)
                        .sized(1.0F, 2.0F)
                        .clientTrackingRange(8)
                        .updateInterval(2)
                        .build(pylonKey));
        FabricDefaultAttributeRegistry.register(PYLON_HITBOX, PylonHitbox.createAttributes());
    }

    /** Spawn eggs for the stage hostiles; types missing from the registry are skipped. */
    public static void registerEggs() {
        // The names are resolved as mod ids, so each must match a name given to hostile() in
        // register().
        for (String name : new String[]{"sentry_drone", "ship_drone", "station_turret",
                "maintenance_crawler", "hollow_crewman", "lab_vine", "security_mech",
                "ship_warden", "hull_turret"}) egg(name);
    }

    @SuppressWarnings("unchecked")
    private static void egg(String type) {
        EntityType<?> entity =
                BuiltInRegistries.ENTITY_TYPE.getValue(Mineversity.id(type));
        // A type that is not found is skipped without an error.
        if (entity != null) {
            // The cast is unchecked; the listed types are all StageHostile, which extends Mob
            // through Monster.
            ModItems.spawnEgg(type + "_spawn_egg",
                    (EntityType<? extends Mob>) entity);
        }
    }

    @SuppressWarnings("unchecked")
    private static EntityType<StageHostile> hostile(String name, float width, float height,
                                                    double health, boolean walks) {
        var key = key(name);
        EntityType<StageHostile> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
                EntityType.Builder.of(StageHostile::new, MobCategory.MONSTER)
                        .sized(width, height)
                        .clientTrackingRange(10)
                        .updateInterval(3)
                        .build(key));
        // Every hostile shares attack damage 6, follow range 24 and knockback resistance 0.4, and
        // only health and speed vary: walkers get 0.26 movement speed, the rest 0.
        FabricDefaultAttributeRegistry.register(type, Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, health)
                .add(Attributes.MOVEMENT_SPEED, walks ? 0.26 : 0.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4));
        return type;
    }

    private static ResourceKey<EntityType<?>> key(String name) {
        // Keys the entity type in the entity-type registry under the id from Mineversity.id.
        return ResourceKey.create(
                Registries.ENTITY_TYPE, Mineversity.id(name));
    }
}
