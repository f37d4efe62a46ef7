/*
 * Declares the mod's hostile species as one enum table and wires each into the game in three
 * ordered passes. register() must run first: it builds one entity type per Kind, a second type
 * under an older id for twelve kinds, and the projectile type. For each species body it records
 * the kind in a shared identity map and installs attributes and spawn placement. registerContent()
 * then adds spawn eggs and the ten boss relics, which Kind.drop() reads back from static fields,
 * and addSpawns() adds biome spawn entries using the types register() stored. Until these run,
 * each Kind's type and every relic field are null.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.BossRelic;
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
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The mob catalog — 26 species in one data-driven table. A species is a
 * {@link Kind}: its size, stats, ROLE ({@link Move}) and the art it wears.
 * Every species shares {@link SpeciesHostile}, whose artificial intelligence honours the move.
 *
 * <p>Each species is PLACED in its biomes; the fire species also spawn in the Nether.
 * Bosses carry the vanilla boss bar. Ten bosses drop a relic.</p>
 */
public final class HostileSpecies {

    private HostileSpecies() {}

    /** How a species moves under the shared artificial intelligence. */
    public enum Move { GROUND, HOP, FLY, HOVER, STILL }

    /**
     * Null until register() has run. It is registered after the species loop and never passed to
     * track(), so kind(SHOT) returns null and it gets no attributes or spawn placement.
     */
    public static EntityType<SpeciesShot> SHOT;

    /** The relic each boss drops. */
    public static Item CLOUD_CROWN, DRAKE_FANG, PRISM_FEATHER, STAR_CORE, FROST_SCEPTER;
    /**
     * Each relic field stays null until registerContent() assigns it, so Kind.drop() returns null
     * for every boss if called earlier.
     */
    public static Item STAR_BARREL, SHOWMANS_HAT, ENGINE_CORE, KINGS_GAUNTLET, HAT_OF_TRICKS;

    /** Species → kind, so generic outcomes (placement, stats, loot) read it from the type alone. */
    private static final Map<EntityType<?>, Kind> BY_TYPE = new IdentityHashMap<>();

    /** @return the species kind for an entity type registered here, or null. */
    public static Kind kind(EntityType<?> type) { return BY_TYPE.get(type); }

    /**
     * Walks every Kind in declaration order. It registers the main body and, when legacyId() is
     * non-null, a second body carrying the same Kind; both go through track(). For example, FLAMER
     * yields the types blaze_mote and flamer, while TUSKLING, with no legacy id, yields only
     * tuskling. 26 kinds with 12 legacy ids give 38 species types, plus the shot.
     */
    public static void register() {
        for (Kind k : Kind.values()) {
            // The Kind's type field is set only here and is read later by registerContent(),
            // addSpawns() and type(), so those must come after this loop.
            k.type = registerBody(k, k.id);
            track(k, k.type);
            // the old id is registered as a second body of the same kind
            if (k.legacyId() != null) {
                k.legacyType = registerBody(k, k.legacyId());
                track(k, k.legacyType);
            }
        }
        // The projectile is sized 0.4 by 0.4, tracked by clients within range 8 and updated every
        // tick (interval 1), whereas species bodies use interval 3.
        SHOT = register("pass2_shot", EntityType.Builder.<SpeciesShot>of(SpeciesShot::new, MobCategory.MISC)
                .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(1));
    }

    /** Spawn eggs and boss relics, after {@code register()} has run. */
    public static void registerContent() {
        // Each egg is built from k.type, so this loop needs register() to have run first. The
        // legacy egg alias also points at k.type rather than legacyType, so an old egg creates the
        // current species body.
        for (Kind k : Kind.values()) {
            ModItems.spawnEgg(k.id + "_spawn_egg", k.type);
            // the old egg id spawns the current type
            if (k.legacyId() != null) ModItems.spawnEggAlias(k.legacyId() + "_spawn_egg", k.type);
        }
        // The ten relics match the ten boss kinds one to one through Kind.drop(), which reads each
        // field assigned here.
        CLOUD_CROWN = BossRelic.register("cloud_crown", BossRelic.Kind.CLOUD_CROWN);
        DRAKE_FANG = BossRelic.register("drake_fang", BossRelic.Kind.DRAKE_FANG);
        PRISM_FEATHER = BossRelic.register("prism_feather", BossRelic.Kind.PRISM_FEATHER);
        STAR_CORE = BossRelic.register("star_core", BossRelic.Kind.STAR_CORE);
        FROST_SCEPTER = BossRelic.register("frost_scepter", BossRelic.Kind.FROST_SCEPTER);
        STAR_BARREL = BossRelic.register("star_barrel", BossRelic.Kind.STAR_BARREL);
        SHOWMANS_HAT = BossRelic.register("showmans_hat", BossRelic.Kind.SHOWMANS_HAT);
        ENGINE_CORE = BossRelic.register("engine_core", BossRelic.Kind.ENGINE_CORE);
        KINGS_GAUNTLET = BossRelic.register("kings_gauntlet", BossRelic.Kind.KINGS_GAUNTLET);
        HAT_OF_TRICKS = BossRelic.register("hat_of_tricks", BossRelic.Kind.HAT_OF_TRICKS);
    }

    /**
     * Weights are relative among monster entries in a biome: common species use 4 to 6 and bosses
     * 1. In PLAINS, for instance, CUPIE at 5 sits beside ACEWING, NEEDLEMOUSE, BITEBOX, BOXERROO,
     * TUSKLING and GLUTTONHAM rather than replacing them. Only each kind's main type is added, so
     * legacy bodies never spawn from these entries.
     */
    public static void addSpawns() {
        spawn(Kind.CUPIE, 5, Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS, Biomes.MEADOW, Biomes.FLOWER_FOREST);
        spawn(Kind.ACEWING, 5, Biomes.FOREST, Biomes.BIRCH_FOREST, Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS);
        spawn(Kind.SEALDIVER, 5, Biomes.BEACH, Biomes.OCEAN, Biomes.COLD_OCEAN, Biomes.LUKEWARM_OCEAN, Biomes.WARM_OCEAN, Biomes.DEEP_OCEAN);
        spawn(Kind.NEEDLEMOUSE, 5, Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS, Biomes.FOREST, Biomes.BIRCH_FOREST);
        spawn(Kind.PROP_SHARK, 4, Biomes.OCEAN, Biomes.COLD_OCEAN, Biomes.DEEP_OCEAN, Biomes.LUKEWARM_OCEAN, Biomes.WARM_OCEAN, Biomes.FROZEN_OCEAN);
        spawn(Kind.BITEBOX, 4, Biomes.DARK_FOREST, Biomes.PLAINS);
        spawn(Kind.BOXERROO, 5, Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU, Biomes.PLAINS);
        spawn(Kind.TUSKLING, 5, Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU, Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS);
        spawn(Kind.BUBBLECLUSTER, 5, Biomes.OCEAN, Biomes.RIVER, Biomes.BEACH, Biomes.LUKEWARM_OCEAN,
                FabledLayout.PRISM);
        spawn(Kind.TUNNELCLAW, 5, DeeperCaves.BIOME, FabledLayout.CRAIG, FabledLayout.PRISM,
                Biomes.DRIPSTONE_CAVES, Biomes.LUSH_CAVES);
        spawn(Kind.PHANTOMFIN, 4, Biomes.DEEP_OCEAN, Biomes.DARK_FOREST);
        spawn(Kind.GLUTTONHAM, 5, Biomes.PLAINS, Biomes.SUNFLOWER_PLAINS, Biomes.MEADOW);
        spawn(Kind.ORBITSMITH, 4, Biomes.STONY_PEAKS, Biomes.WINDSWEPT_HILLS, Biomes.WINDSWEPT_GRAVELLY_HILLS, Biomes.JAGGED_PEAKS);
        // the bosses, at the lowest weight
        spawn(Kind.CYCLONE_EYE, 1, Biomes.WINDSWEPT_HILLS, Biomes.WINDSWEPT_GRAVELLY_HILLS, Biomes.JAGGED_PEAKS, Biomes.STONY_PEAKS);
        spawn(Kind.PRISM_ROC, 1, Biomes.JAGGED_PEAKS, Biomes.STONY_PEAKS, Biomes.FROZEN_PEAKS, Biomes.WINDSWEPT_HILLS);
        spawn(Kind.GLACIER_KING, 1, Biomes.ICE_SPIKES, Biomes.SNOWY_PLAINS, Biomes.SNOWY_SLOPES, Biomes.FROZEN_PEAKS, Biomes.GROVE);
        spawn(Kind.BARREL_BRUISER, 1, Biomes.SAVANNA, Biomes.SAVANNA_PLATEAU, Biomes.DESERT);
        // Three bosses share DARK_FOREST as their only biome, each at weight 1.
        spawn(Kind.RINGMASTER, 1, Biomes.DARK_FOREST);
        spawn(Kind.THORN_ENGINE, 1, Biomes.JUNGLE, Biomes.BAMBOO_JUNGLE);
        spawn(Kind.CROWN_BRUTE, 1, Biomes.DARK_FOREST);
        spawn(Kind.RED_MAGUS, 1, Biomes.DARK_FOREST);
        // VOID_STAR is the only species placed solely in the mod's Space biomes.
        spawn(Kind.VOID_STAR, 1, Space.DEEP, Space.FIELDS, Space.STARRY);
        // fire species
        spawn(Kind.FLAMER, 6, FabledLayout.FIRE);
        nether(Kind.FLAMER, 5);
        nether(Kind.FLAMEBAT, 5);
        nether(Kind.BANG_BANG, 4);
        // CINDER_DRAKE is the one boss spawned in the Nether, and at weight 1 it is rarer than the
        // three other Nether entries.
        nether(Kind.CINDER_DRAKE, 1);
    }

    @SafeVarargs private static void spawn(Kind kind, int weight, ResourceKey<Biome>... keys) {
        BiomeModifications.addSpawn(BiomeSelectors.includeByKey(keys),
                MobCategory.MONSTER, kind.type, weight, 1, 1);
    }

    /** Adds a monster spawn to every Nether biome. */
    private static void nether(Kind kind, int weight) {
        // Builds the same single-mob entry as spawn(), but selects every Nether biome instead of a
        // key list.
        BiomeModifications.addSpawn(BiomeSelectors.foundInTheNether(),
                MobCategory.MONSTER, kind.type, weight, 1, 1);
    }

    /** Install a kind's attributes and where it may spawn — through the kind, so a legacy
     *  twin names the same species and answers to the same rules. */
    private static void track(Kind kind, EntityType<SpeciesHostile> type) {
        // Both bodies of a kind map to the same Kind here, so a lookup by either type yields one
        // set of table values.
        BY_TYPE.put(type, kind);
        // attributes() builds a fresh builder on each call, so a kind's two bodies get separate
        // builders with equal values.
        FabricDefaultAttributeRegistry.register(type, kind.attributes());
        // For example, ACEWING (FLY) gets NO_RESTRICTIONS and may be placed in open air, while
        // BITEBOX (STILL) gets ON_GROUND. SpeciesHostile.checkSpawn then accepts or rejects each
        // attempt.
        SpawnPlacements.register(type, kind.grounded() ? SpawnPlacementTypes.ON_GROUND
                        : SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SpeciesHostile::checkSpawn);
    }

    /**
     * The factory lambda captures the Kind, so every SpeciesHostile this type creates receives
     * that Kind, and a legacy body behaves like its main body. The hitbox comes from the table's
     * width and height, and clients track bosses at range 12 instead of 10.
     */
    private static EntityType<SpeciesHostile> registerBody(Kind kind, String path) {
        return register(path, EntityType.Builder.<SpeciesHostile>of(
                        (t, level) -> new SpeciesHostile(t, level, kind), MobCategory.MONSTER)
                .sized(kind.width, kind.height).clientTrackingRange(kind.boss ? 12 : 10)
                .updateInterval(3));
    }

    private static <T extends Entity> EntityType<T> register(String name,
                                                            EntityType.Builder<T> builder) {
        // The key is created before building because builder.build takes it; the name is resolved
        // through Mineversity.id.
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
        // Registry.register returns the instance it was given, and that same object becomes the
        // BY_TYPE key in track().
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    /**
     * Each species' size, life, harm, speed, movement role and boss bar.
     */
    public enum Kind {
        // id              w    h    hp  dmg  spd  kb    armor follow move       boss   fire   water  bar
        FLAMER("blaze_mote", 0.6f, 0.9f, 16, 4, 0.28f, 0.0, 0, 24, Move.HOVER, false, true, false, null),
        CUPIE("heartling", 0.6f, 0.7f, 12, 0, 0.24f, 0.0, 0, 22, Move.HOVER, false, false, false, null),
        BANG_BANG("fusemissile", 0.5f, 0.6f, 10, 6, 0.34f, 0.0, 0, 18, Move.HOVER, false, true, false, null),
        FLAMEBAT("cinderwing", 0.5f, 0.9f, 14, 4, 0.32f, 0.0, 0, 28, Move.FLY, false, true, false, null),
        ACEWING("verdant_dive", 0.8f, 0.5f, 14, 4, 0.34f, 0.0, 0, 28, Move.FLY, false, false, false, null),
        SEALDIVER("plungepup", 0.7f, 0.6f, 16, 4, 0.28f, 0.0, 0, 24, Move.FLY, false, false, true, null),
        NEEDLEMOUSE("spikeshade", 0.6f, 0.6f, 12, 4, 0.22f, 0.0, 0, 20, Move.GROUND, false, false, false, null),
        PROP_SHARK("propjaw", 0.9f, 0.7f, 18, 6, 0.26f, 0.0, 0, 24, Move.FLY, false, false, true, null),
        BITEBOX("snarecube", 0.9f, 0.8f, 16, 4, 0.0f, 0.2, 2, 12, Move.STILL, false, false, false, null),                           // holds its square
        BOXERROO("knucklebouncer", 0.7f, 1.6f, 20, 5, 0.20f, 0.1, 0, 22, Move.GROUND, false, false, false, null),
        TUSKLING("tuskling", 0.9f, 1.0f, 18, 4, 0.18f, 0.15, 0, 22, Move.GROUND, false, false, false, null),
        BUBBLECLUSTER("bubblecluster", 0.8f, 0.9f, 14, 0, 0.16f, 0.0, 0, 18, Move.HOVER, false, false, true, null),
        TUNNELCLAW("tunnelclaw", 0.8f, 0.6f, 16, 4, 0.20f, 0.0, 0, 20, Move.GROUND, false, false, false, null),
        PHANTOMFIN("phantomfin", 0.8f, 0.7f, 14, 4, 0.26f, 0.0, 0, 22, Move.FLY, false, false, true, null),
        /**
         * A common species, so its table knockback of 0.2 becomes 0.0 in attributes().
         */
        GLUTTONHAM("bellyflopper", 0.9f, 1.0f, 22, 6, 0.16f, 0.2, 0, 20, Move.HOP, false, false, false, null),
        ORBITSMITH("hammerorbit", 0.8f, 1.4f, 24, 3, 0.16f, 0.2, 2, 24, Move.GROUND, false, false, false, null),
        // bosses
        CYCLONE_EYE("cyclone_eye", 2.2f, 2.6f, 120, 4, 0.22f, 0.2, 4, 36, Move.HOVER, true, false, false, BossEvent.BossBarColor.PINK),
        CINDER_DRAKE("cinder_drake", 2.4f, 2.2f, 150, 6, 0.18f, 0.4, 4, 32, Move.GROUND, true, true, false, BossEvent.BossBarColor.RED),
        /**
         * Table knockback 0.1 is raised to the boss floor, giving 0.4 in attributes().
         */
        PRISM_ROC("prism_roc", 2.0f, 2.0f, 100, 4, 0.30f, 0.1, 2, 40, Move.FLY, true, false, false, BossEvent.BossBarColor.YELLOW),
        VOID_STAR("void_star", 2.4f, 2.4f, 140, 4, 0.20f, 0.3, 4, 36, Move.HOVER, true, false, false, BossEvent.BossBarColor.PURPLE),
        GLACIER_KING("glacier_king", 1.3f, 2.9f, 160, 4, 0.16f, 0.45, 6, 28, Move.GROUND, true, false, false, BossEvent.BossBarColor.BLUE),
        BARREL_BRUISER("barrel_bruiser", 1.5f, 3.0f, 130, 6, 0.18f, 0.35, 4, 28, Move.GROUND, true, true, false, BossEvent.BossBarColor.YELLOW),
        RINGMASTER("ringmaster", 1.0f, 2.9f, 140, 6, 0.18f, 0.2, 2, 28, Move.GROUND, true, false, false, BossEvent.BossBarColor.RED),
        THORN_ENGINE("thorn_engine", 2.6f, 3.0f, 180, 6, 0.12f, 0.55, 6, 32, Move.GROUND, true, false, false, BossEvent.BossBarColor.GREEN),
        /**
         * Table knockback 0.9 is capped, giving 0.6 in attributes().
         */
        CROWN_BRUTE("crown_brute", 1.7f, 3.1f, 170, 7, 0.15f, 0.9, 8, 24, Move.GROUND, true, false, false, BossEvent.BossBarColor.YELLOW),
        RED_MAGUS("red_magus", 0.8f, 3.0f, 110, 6, 0.18f, 0.1, 2, 28, Move.GROUND, true, false, false, BossEvent.BossBarColor.RED);

        public final String id;
        public final float width, height;
        public final double health, follow, armor, knockbackResist;
        public final float damage, speed;
        public final Move move;
        public final boolean boss, fireProof, waterBreath;
        /**
         * Null for every common species and set for every boss in the table.
         */
        public final BossEvent.BossBarColor barColor;

        /**
         * Null until HostileSpecies.register() assigns it; the enum itself never writes these two
         * fields.
         */
        private EntityType<SpeciesHostile> type; // the genuine species
        /**
         * Stays null for kinds whose legacyId() is null.
         */
        private EntityType<SpeciesHostile> legacyType; // its body under the old id, if it has one
        // the art id is the species id
        public String art() { return id; }

        /**
         * Arguments are positional in the order of the column header above, so the fifth value of
         * a row is damage and the eighth is armor. For example, CROWN_BRUTE has 7 damage and 8
         * armor.
         */
        Kind(String id, float w, float h, double hp, float dmg, float spd, double kb,
             double arm, double follow, Move move, boolean boss, boolean fire, boolean water,
             BossEvent.BossBarColor bar) {
            this.id = id; width = w; height = h; health = hp; damage = dmg; speed = spd;
            knockbackResist = kb; armor = arm; this.follow = follow; this.move = move;
            this.boss = boss; fireProof = fire; waterBreath = water; barColor = bar;
        }

        public EntityType<SpeciesHostile> type() { return type; }

        public EntityType<SpeciesHostile> legacyType() { return legacyType; }

        /**
         * Twelve kinds return an older id. The other fourteen, including every boss, return null,
         * which register() and registerContent() read as having no second body and no egg alias.
         */
        public String legacyId() {
            return switch (this) {
                case FLAMER -> "flamer";
                case CUPIE -> "cupie";
                case BANG_BANG -> "bang_bang";
                case FLAMEBAT -> "flamebat";
                case ACEWING -> "acewing";
                case SEALDIVER -> "sealdiver";
                case NEEDLEMOUSE -> "needlemouse";
                case PROP_SHARK -> "prop_shark";
                case BITEBOX -> "bitebox";
                case BOXERROO -> "boxerroo";
                case GLUTTONHAM -> "gluttonham";
                case ORBITSMITH -> "orbitsmith";
                default -> null;
            };
        }

        /**
         * HOP and STILL count as grounded along with GROUND, so only FLY and HOVER kinds are
         * placed without restriction.
         */
        public boolean grounded() { return move == Move.GROUND || move == Move.HOP || move == Move.STILL; }

        /** How this species shoots, or -1 for none — keyed by the species identity. */
        public int shotStyle() {
            // Each shooting kind has its own style number, and -1 means it never shoots.
            // SpeciesHostile reads the number, so it must stay stable per kind.
            return switch (this) {
                // Seven kinds shoot: two common species, CUPIE and ORBITSMITH, and five bosses.
                // The other bosses, such as CINDER_DRAKE and GLACIER_KING, return -1.
                case CUPIE -> SpeciesShot.HEART;
                case ORBITSMITH -> SpeciesShot.HAMMER;
                case CYCLONE_EYE -> SpeciesShot.SPIKE;
                case PRISM_ROC -> SpeciesShot.STAR;
                case BARREL_BRUISER -> SpeciesShot.BARREL;
                case VOID_STAR -> SpeciesShot.VOID;
                case RED_MAGUS -> SpeciesShot.MAGUS;
                default -> -1;
            };
        }

        /** The boss's own relic, or null for a common species. */
        public Item drop() {
            // Evaluated on each call, so it returns whatever the relic field holds at that moment,
            // which is null before registerContent(). Every boss is listed, so only common kinds
            // reach the default null.
            return switch (this) {
                case CYCLONE_EYE -> CLOUD_CROWN;
                case CINDER_DRAKE -> DRAKE_FANG;
                case PRISM_ROC -> PRISM_FEATHER;
                case VOID_STAR -> STAR_CORE;
                case GLACIER_KING -> FROST_SCEPTER;
                case BARREL_BRUISER -> STAR_BARREL;
                case RINGMASTER -> SHOWMANS_HAT;
                case THORN_ENGINE -> ENGINE_CORE;
                case CROWN_BRUTE -> KINGS_GAUNTLET;
                case RED_MAGUS -> HAT_OF_TRICKS;
                default -> null;
            };
        }

        public AttributeSupplier.Builder attributes() {
            // Starts from the standard mob attribute set and puts the table values on top,
            // widening speed from float. For knockback, GLACIER_KING's 0.45 lies inside the boss
            // range and is kept.
            return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health)
                    .add(Attributes.MOVEMENT_SPEED, speed).add(Attributes.FOLLOW_RANGE, follow)
                    .add(Attributes.ARMOR, armor)
                    // bosses resist knockback between 0.4 and 0.6; other species not at all
                    .add(Attributes.KNOCKBACK_RESISTANCE, boss ? Math.min(0.6, Math.max(0.4, knockbackResist)) : 0.0);
        }
    }
}
