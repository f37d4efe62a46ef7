/*
 * Turns a text table of id|group rows into registered entity types, giving each a size, default
 * attributes and a spawn placement that all follow from its mob category. register() walks the
 * table once; ids already in the registry are only recorded in the lookup map, while new ones are
 * built, given attributes and placements, mapped, and added to KINDS. type() reads that map, so it
 * returns null until register() has run. swarm() works separately, matching a type's registry path
 * against a fixed set of names.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

/** The planet's fauna, registered from a table of ids and mob groups. */
public final class PlanetMobs {
    /** Every kind registered here; monsters use the {@code hollow_crewman} mesh, the rest {@code sentry_drone}. */
    public static final List<Kind> KINDS = new ArrayList<>();

    /**
     * Keyed by the bare table id with no namespace; register() fills it for both new and
     * pre-existing types.
     */
    private static final Map<String, EntityType<?>> BY_ID = new HashMap<>();

    /**
     * Pairs a registered type with the mesh name picked from its category when it was registered.
     */
    public record Kind(EntityType<PlanetCritter> type, String mesh) {}

    /** Swarm species. */
    private static final Set<String> SWARM = Set.of("skitterling", "spitter_grub",
            "tunnel_lurker", "resin_golem", "skitterwake_moth_scout", "grub");

    /** id|group — the group sets category, size, attributes and spawn placement. */
    private static final String TABLE = """
            ash_beetle|ambient
            bellows_imp|monster
            bellwright|monster
            brine_crawler|monster
            cap_spitter|monster
            chimehorn|creature
            chorai_scout_prism|monster
            cinder_hound|monster
            collapse_wisp|monster
            driftling|monster
            dust_moth|ambient
            echo_pilgrim|monster
            ember_ray|creature
            gapling|monster
            gearfinch|ambient
            glasswing|monster
            glowfly|ambient
            gnawhound|monster
            grub|creature
            gulper_eel|water_creature
            halo_hound|monster
            hourglass_scout|monster
            hourglass_sentinel|monster
            hummer|ambient
            kilnborn_scout_barge|monster
            lantern_bell_scout|monster
            lantern_moth|ambient
            lanternjaw|water_creature
            lumen_krill|water_ambient
            mossback|creature
            pale_lure_scout|monster
            prism_sentinel|monster
            puffcap_drifter|monster
            puffwing|creature
            resin_golem|monster
            rootling|monster
            shardling|monster
            shellback|creature
            skitterling|monster
            skitterwake_moth_scout|monster
            sky_jelly|creature
            spitter_grub|monster
            spore_eye|monster
            star_moth|ambient
            static_gull|monster
            thrumm_gardener|monster
            thunderhead|monster
            tick_mite|monster
            tongsnapper|monster
            tunnel_lurker|monster
            umbral_courtier|monster
            umbrine_gap_scout|monster
            """;

    private PlanetMobs() {}

    /** Registers every species with its attributes and spawn placement. */
    public static void register() {
        // Each row is id|group; empty entries from the split are dropped by the check below.
        for (String line : TABLE.split("\n")) {
            String s = line.trim();
            if (s.isEmpty()) continue;
            // kv[0] is the id path and kv[1] the group; a row without a '|' would throw when kv[1]
            // is read.
            String[] kv = s.split("\\|");
            Identifier id = Mineversity.id(kv[0]);
            // A repeat call or an id registered elsewhere is not registered twice: its type is
            // mapped for type(), but it gets no new attributes or placement and is not added to
            // KINDS.
            if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                // already registered — just resolve it
                BY_ID.put(kv[0], BuiltInRegistries.ENTITY_TYPE.getValue(id));
                continue;
            }
            // Any group the switch doesn't know, including a misspelt one, becomes MONSTER.
            MobCategory category = category(kv[1]);
            // monsters and the water creatures get hostile attributes
            boolean hostile = category == MobCategory.MONSTER
                    || category == MobCategory.WATER_CREATURE
                    || category == MobCategory.UNDERGROUND_WATER_CREATURE;
            // Resulting sizes are ambient 0.4x0.4, water_ambient 0.8x0.4, water_creature 0.8x1.7,
            // and creature, monster and underground_water_creature 0.6x1.7.
            float width = category == MobCategory.AMBIENT ? 0.4F
                    : (category == MobCategory.WATER_CREATURE
                            || category == MobCategory.WATER_AMBIENT) ? 0.8F : 0.6F;
            float height = category == MobCategory.AMBIENT ? 0.4F
                    : (category == MobCategory.WATER_AMBIENT ? 0.4F : 1.7F);
            // The same key goes to both the registry and build(), so the type and its registry
            // entry share one id.
            ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
            EntityType<PlanetCritter> type = Registry.register(
                    BuiltInRegistries.ENTITY_TYPE, key,
                    EntityType.Builder.<PlanetCritter>of(PlanetCritter::new, category)
                            .sized(width, height).clientTrackingRange(8).updateInterval(3)
                            .build(key));
            // The hostile flag chosen above picks which attribute set PlanetCritter supplies.
            FabricDefaultAttributeRegistry.register(type,
                    PlanetCritter.attributes(hostile));
            // water species spawn in water, monsters on the ground, everything else unrestricted
            if (category == MobCategory.WATER_CREATURE
                    || category == MobCategory.WATER_AMBIENT
                    || category == MobCategory.UNDERGROUND_WATER_CREATURE) {
                // The three water categories come first, so a water creature never gets the
                // monster ground rule even though it counts as hostile.
                SpawnPlacements.register(type, SpawnPlacementTypes.IN_WATER,
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        PlanetCritter::checkSpawn);
            } else if (category == MobCategory.MONSTER) {
                // Ground placement applies only to MONSTER, and it ignores leaves in the
                // heightmap.
                SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        PlanetCritter::checkSpawn);
            } else {
                // CREATURE and AMBIENT share one rule
                SpawnPlacements.register(type, SpawnPlacementTypes.NO_RESTRICTIONS,
                        Heightmap.Types.MOTION_BLOCKING,
                        PlanetCritter::checkSpawn);
            }
            // Only new types reach this point, so KINDS holds just the types this call registered.
            BY_ID.put(kv[0], type);
            // Only the category decides the mesh, so hostile water creatures still use
            // sentry_drone.
            KINDS.add(new Kind(type, category == MobCategory.MONSTER ? "hollow_crewman" : "sentry_drone"));
        }
    }

    /**
     * Returns null for an id not in the table or before register() has run.
     */
    public static EntityType<?> type(String id) {
        return BY_ID.get(id);
    }

    /** True for the swarm species. */
    public static boolean swarm(EntityType<?> type) {
        // Only the path is compared against SWARM, so the namespace plays no part in the match.
        var key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return key != null && SWARM.contains(key.getPath());
    }

    /**
     * No table row uses underground_water_creature today, but the mapping accepts it.
     */
    private static MobCategory category(String group) {
        return switch (group) {
            case "ambient" -> MobCategory.AMBIENT;
            case "creature" -> MobCategory.CREATURE;
            case "water_creature" -> MobCategory.WATER_CREATURE;
            case "water_ambient" -> MobCategory.WATER_AMBIENT;
            case "underground_water_creature" -> MobCategory.UNDERGROUND_WATER_CREATURE;
            default -> MobCategory.MONSTER;
        };
    }
}
