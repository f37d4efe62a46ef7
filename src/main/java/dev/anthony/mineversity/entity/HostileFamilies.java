/*
 * Defines the hostile creature families as enum constants and turns each one into registered
 * entity types, along with one shared projectile type. register() must run first: it fills each
 * Kind's type, records both main and legacy types in a lookup map, and attaches attributes and
 * spawn placement. registerEggs() and addSpawns() read Kind.type afterwards, so calling them
 * earlier would hand null types to the item and biome code. kind() maps any registered type, main
 * or legacy, back to its tuning.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.world.DeeperCaves;
import dev.anthony.mineversity.world.FabledLayout;
import dev.anthony.mineversity.world.Space;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;

/** The creature families sharing the {@link FamilyHostile} base. */
public final class HostileFamilies {

    private HostileFamilies() {
    }

    /** Projectile used by the shooter families. */
    public static EntityType<HostileShot> SHOT;

    /**
     * Keyed by object identity because each registered EntityType is a single instance. Both the
     * main and the legacy type of a Kind map to the same constant.
     */
    private static final Map<EntityType<?>, Kind> BY_TYPE = new IdentityHashMap<>();

    /** Registers every entity type (call before {@link #registerEggs()}). */
    public static void register() {
        // Runs in enum declaration order, so main and legacy types are registered in a fixed
        // order.
        for (Kind k : Kind.values()) {
            // Writes the Kind's own type field, which registerEggs() and addSpawns() read later.
            k.type = registerBody(k, k.id);
            track(k, k.type);
            // Legacy id: an alias entity registered under the old name that
            // shares the same Kind and attributes.
            if (k.legacyId() != null) {
                // The alias is a separate EntityType under its own registry name, with the same
                // size, factory and attributes as the main type.
                k.legacyType = registerBody(k, k.legacyId());
                track(k, k.legacyType);
            }
        }
        // Small 0.4 by 0.4 box, tracked within 8 chunks and synced every tick so fast projectile
        // motion stays smooth on clients.
        SHOT = register("hostile_shot", EntityType.Builder
                .<HostileShot>of(HostileShot::new, MobCategory.MISC)
                .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(1));
    }

    /** Spawn eggs, plus alias eggs for legacy ids. */
    public static void registerEggs() {
        for (Kind k : Kind.values()) {
            // Only the main type gets a real egg.
            ModItems.spawnEgg(k.id + "_spawn_egg", k.type);
            if (k.legacyId() != null) {
                // The legacy-named egg also points at k.type, so using it spawns the main type,
                // never the legacy alias.
                ModItems.spawnEggAlias(k.legacyId() + "_spawn_egg", k.type);
            }
        }
    }

    /**
     * Shared setup for main and legacy types, so the alias behaves the same. Kinds that are not
     * grounded, such as SHOOTY with Move.FLY, get NO_RESTRICTIONS placement and may spawn off the
     * ground.
     */
    private static void track(Kind k, EntityType<FamilyHostile> type) {
        BY_TYPE.put(type, k);
        FabricDefaultAttributeRegistry.register(type, k.attributes());
        SpawnPlacements.register(type,
                k.grounded() ? SpawnPlacementTypes.ON_GROUND : SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, FamilyHostile::checkSpawn);
    }

    private static EntityType<FamilyHostile> registerBody(Kind k, String name) {
        // The factory lambda captures k, so every entity this type creates carries its Kind. It is
        // tracked within 10 chunks and updated every 3 ticks.
        return register(name, EntityType.Builder
                .<FamilyHostile>of((t, lvl) -> new FamilyHostile(t, lvl, k), k.category)
                .sized(k.width, k.height).clientTrackingRange(10).updateInterval(3));
    }

    /** The {@link Kind} a registered type belongs to, or {@code null}. */
    public static Kind kind(EntityType<?> type) {
        // Returns null for types this class did not register, and for every type before register()
        // runs.
        return BY_TYPE.get(type);
    }

    /** Natural spawning, each family on its own biomes. */
    public static void addSpawns() {
        // Weights are relative within each mob category's spawn pool, and every group here is
        // exactly one mob. HEAVY_KNIGHT and GIANT_ROCKY, at weight 1, are the rarest entries.
        spawn(Kind.TWISTER, 6, Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS, Biomes.MEADOW);
        spawn(Kind.SNOOTER, 5, Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS,
                Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU, Biomes.WINDSWEPT_SAVANNA, FabledLayout.PLAINS);
        spawn(Kind.SNAPPER, 6, Biomes.BEACH, Biomes.RIVER);
        spawn(Kind.KIBBLE, 4, Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS, Biomes.MEADOW, FabledLayout.PLAINS);
        spawn(Kind.SHOOTY, 5, Biomes.OCEAN, Biomes.COLD_OCEAN, Biomes.DEEP_OCEAN,
                Biomes.LUKEWARM_OCEAN, Biomes.WARM_OCEAN, Biomes.FROZEN_OCEAN, Biomes.BEACH);
        spawn(Kind.SCARFY, 6, Biomes.FOREST, Biomes.BIRCH_FOREST, Biomes.OLD_GROWTH_BIRCH_FOREST,
                Biomes.DARK_FOREST, Biomes.FLOWER_FOREST, Biomes.TAIGA, Biomes.JUNGLE, Biomes.CHERRY_GROVE);
        spawn(Kind.PRANK, 3, Biomes.DARK_FOREST);
        spawn(Kind.HEAVY_KNIGHT, 1, Biomes.DARK_FOREST);        // rare
        spawn(Kind.SWORD_KNIGHT, 5, Biomes.DARK_FOREST);
        spawn(Kind.PENGY, 5, Biomes.SNOWY_PLAINS, Biomes.SNOWY_TAIGA, Biomes.SNOWY_SLOPES,
                Biomes.GROVE, Biomes.ICE_SPIKES, Biomes.SNOWY_BEACH, FabledLayout.ICE);
        spawn(Kind.FOLEY, 6, Biomes.MEADOW);
        spawn(Kind.LEAP, 5, Biomes.SWAMP, Biomes.MANGROVE_SWAMP, Biomes.LUSH_CAVES, FabledLayout.OVERGROWTH);
        spawn(Kind.ROCKY, 5, Biomes.STONY_PEAKS, Biomes.WINDSWEPT_HILLS,
                Biomes.WINDSWEPT_GRAVELLY_HILLS, Biomes.JAGGED_PEAKS, DeeperCaves.BIOME,
                FabledLayout.CRAIG, FabledLayout.PRISM);
        spawn(Kind.GIANT_ROCKY, 1, Biomes.STONY_PEAKS, Biomes.JAGGED_PEAKS,
                Biomes.FROZEN_PEAKS, DeeperCaves.BIOME, FabledLayout.CRAIG, FabledLayout.PRISM);
        spawn(Kind.JACK, 4, DeeperCaves.BIOME, FabledLayout.CRAIG, FabledLayout.PRISM);
        spawn(Kind.METAL_GUARDIAN, 3, DeeperCaves.BIOME, FabledLayout.CRAIG, FabledLayout.PRISM, Space.FIELDS);
        spawn(Kind.SOARAR, 4, Biomes.WINDSWEPT_HILLS, Biomes.WINDSWEPT_GRAVELLY_HILLS,
                Biomes.STONY_PEAKS, Biomes.JAGGED_PEAKS, Space.DEEP, Space.FIELDS, Space.STARRY);
        spawn(Kind.HALEY, 2, Biomes.JAGGED_PEAKS, Biomes.STONY_PEAKS, Biomes.FROZEN_PEAKS,
                Biomes.MEADOW, Space.DEEP, Space.FIELDS, Space.STARRY);
        spawn(Kind.LASER_BALL, 2, Space.DEEP, Space.FIELDS, Space.STARRY);
        // LASER_BALL additionally spawns in every Nether biome at weight 1, on top of its own
        // biome list above.
        BiomeModifications.addSpawn(BiomeSelectors.foundInTheNether(),
                MobCategory.MONSTER, Kind.LASER_BALL.type, 1, 1, 1);
        // The UFO type comes from ModEntities, not from Kind. It is added to every Overworld biome
        // at weight 1.
        BiomeModifications.addSpawn(BiomeSelectors.foundInOverworld(),
                MobCategory.MONSTER, ModEntities.UFO, 1, 1, 1);
    }

    /**
     * Needed because a generic varargs parameter would otherwise raise a heap-pollution warning.
     * The annotation is allowed on a private method.
     */
    @SafeVarargs
    private static void spawn(Kind k, int weight, ResourceKey<Biome>... biomes) {
        // Uses each family's own category, so SCARFY joins the CREATURE pool while the others join
        // MONSTER.
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(biomes),
                k.category, k.type, weight, 1, 1);
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> b) {
        // The same key goes to both build and register, so the built type's id matches its
        // registry entry.
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, b.build(key));
    }

    /** Movement style. */
    public enum Move { GROUND, HOP, FLY, HOVER, DIVE, STILL }

    /** Attack style. */
    public enum Attack { MELEE, BITE, SLAM, LUNGE, INHALE, SHOT, BEAM, BREATH, SPLASH, CUT, DIVE, FLYBY }

    /** The families: geometry + tuning + behaviour. */
    public enum Kind {
        /**
         * Arguments in order: id, width, height, max health, damage, speed, knockback resistance,
         * armor, follow range, movement, attack, category. For example, SWORD_KNIGHT is 0.6 wide
         * and 1.95 tall, with 24 health, damage 6, speed 0.18, knockback resistance 0.30, armor 4
         * and follow range 28.
         */
        TWISTER("gale_spindle", 0.8F, 1.0F, 12, 2, 0.20F, 0.15F, 0, 24, Move.GROUND, Attack.LUNGE, MobCategory.MONSTER),
        SWORD_KNIGHT("sword_knight", 0.6F, 1.95F, 24, 6, 0.18F, 0.30F, 4, 28, Move.GROUND, Attack.MELEE, MobCategory.MONSTER),
        SNAPPER("chompriver", 0.8F, 0.7F, 14, 3, 0.20F, 0, 0, 22, Move.HOP, Attack.BITE, MobCategory.MONSTER),
        SNOOTER("snortwing", 0.8F, 0.8F, 14, 2, 0.16F, 0, 0, 24, Move.GROUND, Attack.INHALE, MobCategory.MONSTER),
        SOARAR("aetherdart", 1.2F, 0.5F, 12, 4, 0.30F, 0, 0, 32, Move.DIVE, Attack.DIVE, MobCategory.MONSTER),
        KIBBLE("disc_warden", 0.7F, 1.7F, 18, 4, 0.20F, 0.10F, 2, 24, Move.GROUND, Attack.SHOT, MobCategory.MONSTER),
        SHOOTY("pelletbud", 0.6F, 1.0F, 12, 4, 0.18F, 0, 0, 24, Move.FLY, Attack.SHOT, MobCategory.MONSTER),
        SCARFY("emberpuff", 0.7F, 0.8F, 10, 4, 0.24F, 0, 0, 20, Move.GROUND, Attack.MELEE, MobCategory.CREATURE),
        ROCKY("cordstone", 0.9F, 1.1F, 20, 4, 0.16F, 0.40F, 6, 20, Move.HOP, Attack.SLAM, MobCategory.MONSTER),
        PRANK("prank", 0.5F, 1.2F, 14, 0, 0.22F, 0, 0, 22, Move.GROUND, Attack.SPLASH, MobCategory.MONSTER),
        PENGY("frostbill", 0.6F, 1.3F, 16, 2, 0.16F, 0, 0, 20, Move.GROUND, Attack.BREATH, MobCategory.MONSTER),
        METAL_GUARDIAN("metal_guardian", 1.0F, 1.25F, 22, 4, 0.14F, 0.50, 8, 24, Move.HOVER, Attack.BEAM, MobCategory.MONSTER),
        LEAP("mawhopper", 0.7F, 0.8F, 14, 4, 0.22F, 0, 0, 20, Move.HOP, Attack.SLAM, MobCategory.MONSTER),
        LASER_BALL("beamspore", 0.8F, 1.1F, 16, 4, 0.16F, 0.20F, 2, 24, Move.HOVER, Attack.BEAM, MobCategory.MONSTER),
        /**
         * JACK has Move.STILL and speed 0, so it never walks. Its knockback resistance of 1.0
         * means hits do not push it at all. STILL still counts as grounded, so it uses ON_GROUND
         * placement.
         */
        JACK("jarling", 0.6F, 0.9F, 16, 2, 0.00F, 1.0, 4, 16, Move.STILL, Attack.SHOT, MobCategory.MONSTER),
        HEAVY_KNIGHT("crimson_bulwark", 0.9F, 2.4F, 32, 6, 0.12F, 0.90F, 8, 18, Move.GROUND, Attack.MELEE, MobCategory.MONSTER),
        HALEY("haley", 0.6F, 0.7F, 10, 4, 0.40F, 0, 0, 32, Move.DIVE, Attack.FLYBY, MobCategory.MONSTER),
        FOLEY("sproutcopter", 0.6F, 0.8F, 8, 2, 0.16F, 0, 0, 16, Move.HOVER, Attack.CUT, MobCategory.MONSTER),
        GIANT_ROCKY("titan_cordstone", 1.6F, 2.3F, 48, 8, 0.12F, 0.70F, 8, 22, Move.HOP, Attack.SLAM, MobCategory.MONSTER),
        /**
         * GLITCH_KNIGHT has no legacy id and no natural spawn entry in addSpawns(). It gets only
         * its type and its spawn egg.
         */
        GLITCH_KNIGHT("glitch_knight", 0.6F, 1.95F, 18, 4, 0.18F, 0.10F, 2, 22, Move.GROUND, Attack.MELEE, MobCategory.MONSTER);

        public final String id;
        public final float width, height;
        public final double health;
        public final float damage;
        public final float speed;
        public final double knockbackResist;
        public final double armor;
        public final double follow;
        public final Move move;
        public final Attack attack;
        public final MobCategory category;
        /**
         * Both type fields are assigned by register() and stay null until then. The legacy field
         * stays null for kinds without a legacy id.
         */
        private EntityType<FamilyHostile> type;
        private EntityType<FamilyHostile> legacyType;

        Kind(String id, float w, float h, double health, float damage, float speed,
             double kb, double armor, double follow, Move move, Attack attack, MobCategory cat) {
            this.id = id;
            this.width = w;
            this.height = h;
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.knockbackResist = kb;
            this.armor = armor;
            this.follow = follow;
            this.move = move;
            this.attack = attack;
            this.category = cat;
        }

        public EntityType<FamilyHostile> type() {
            return type;
        }

        /** The legacy registered type, or {@code null} if none. */
        public EntityType<FamilyHostile> legacyType() {
            // Null either before register() or when legacyId() is null.
            return legacyType;
        }

        /** Id used for the mob's art. */
        public String art() {
            // Always the current id, even when the mob was spawned under its legacy alias type.
            return id;
        }

        /** Old id registered as an alias, or {@code null}. */
        public String legacyId() {
            // The default branch covers five kinds: SWORD_KNIGHT, PRANK, METAL_GUARDIAN, HALEY and
            // GLITCH_KNIGHT. A legacy id must not collide with any id, because both kinds of name
            // are registered in the same entity registry.
            return switch (this) {
                case TWISTER -> "twister";
                case SNAPPER -> "snapper";
                case SNOOTER -> "snooter";
                case SOARAR -> "soarar";
                case KIBBLE -> "kibble";
                case SHOOTY -> "shooty";
                case SCARFY -> "scarfy";
                case ROCKY -> "rocky";
                case PENGY -> "pengy";
                case LEAP -> "leap";
                case LASER_BALL -> "laser_ball";
                case JACK -> "jack";
                case HEAVY_KNIGHT -> "heavy_knight";
                case FOLEY -> "foley";
                case GIANT_ROCKY -> "giant_rocky";
                default -> null;
            };
        }

        /** Families that move on the ground; these use the on-ground spawn placement. */
        public boolean grounded() {
            // HOP and STILL count as grounded alongside GROUND. FLY, HOVER and DIVE do not, so
            // FOLEY (HOVER) and SOARAR (DIVE) spawn without a ground requirement.
            return move == Move.GROUND || move == Move.HOP || move == Move.STILL;
        }

        public AttributeSupplier.Builder attributes() {
            // Starts from the base mob attribute set and overrides five values from the constant.
            // The float speed is widened to double here. A new builder is returned on each call,
            // so the main and legacy types each get their own.
            return Mob.createMobAttributes()
                    .add(Attributes.MAX_HEALTH, health)
                    .add(Attributes.MOVEMENT_SPEED, speed)
                    .add(Attributes.FOLLOW_RANGE, follow)
                    .add(Attributes.ARMOR, armor)
                    .add(Attributes.KNOCKBACK_RESISTANCE, knockbackResist);
        }
    }
}
