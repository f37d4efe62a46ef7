// Stand-in for Minecraft's MinecraftServer: keeps its levels, player list, registries, rules and tick count; fires Fabric's server events.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Function;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static final int ABSOLUTE_MAX_WORLD_SIZE = 29999984;

    private final RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess();
    private final LayeredRegistryAccess<RegistryLayer> registries = new LayeredRegistryAccess<>(registryAccess);
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(registryAccess);
    private final WorldGenSettings worldGenSettings;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /**
     * Runs each task at once on the calling thread, while the game's server queues tasks for its
     * own thread.
     */
    private final Executor executor = Runnable::run;
    private final LevelStorageSource.LevelStorageAccess storageSource = new LevelStorageSource().new LevelStorageAccess();
    protected final WorldData worldData = new PrimaryLevelData();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ResourceManager resourceManager = new ResourceManager(PackType.SERVER_DATA);
    private final RecipeManager recipeManager = new RecipeManager();
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private Difficulty difficulty = Difficulty.NORMAL;
    private Commands commands;
    private int tickCount;

    /** A server with the data registries read from the class path's data/ (biomes, dimension types, damage types,
     * enchantments, jukebox songs, loot tables, structures, structure sets); its levels are made when it starts. */
    public MinecraftServer(long seed) {
        this.worldGenSettings = new WorldGenSettings(new WorldOptions(seed, true, false));
        loadDataRegistries();
    }

    /**
     * An overworld, a nether, an end, and one level per data/<namespace>/dimension/*.json (its type, and its generator
     * when the generator codec can read it).
     */
    protected void createLevels() {
        createLevel(Level.OVERWORLD, Identifier.withDefaultNamespace("overworld"), null);
        createLevel(Level.NETHER, Identifier.withDefaultNamespace("the_nether"), null);
        createLevel(Level.END, Identifier.withDefaultNamespace("the_end"), null);
        FileToIdConverter dimensions = FileToIdConverter.json("dimension");
        for (Map.Entry<Identifier, JsonObject> file : readJson(dimensions).entrySet()) {
            JsonObject json = file.getValue();
            ChunkGenerator generator = json.has("generator") ? ChunkGenerator.CODEC.parse(JsonOps.INSTANCE, json.get("generator"))
                .resultOrPartial(error -> LOGGER.warn("Dimension {} keeps no generator: {}", file.getKey(), error)).orElse(null) : null;
            createLevel(ResourceKey.create(Registries.DIMENSION, file.getKey()),
                json.has("type") ? Identifier.parse(json.get("type").getAsString()) : file.getKey(), generator);
        }
    }

    /** The data-driven entries whose contents the stand-in keeps (the vanilla biomes the mod names are there too). */
    private void loadDataRegistries() {
        Registry<Biome> biomes = registryAccess.lookupOrThrow(Registries.BIOME);
        // Each public ResourceKey field of Biomes gets an empty Biome first, so loadData skips the
        // files with those ids.
        for (Field field : Biomes.class.getFields()) {
            if (field.getType() == ResourceKey.class) {
                try {
                    Registry.register(biomes, ((ResourceKey<?>) field.get(null)).identifier(), new Biome());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Biome files are not read, and each new id just gets an empty Biome.
        loadData(Registries.BIOME, json -> new Biome());
        Biome.BiomeLookup.set(biomes);
        loadData(Registries.DIMENSION_TYPE, json -> new DimensionType(json.get("min_y").getAsInt(), json.get("height").getAsInt(),
            json.get("logical_height").getAsInt(), !json.has("has_skylight") || json.get("has_skylight").getAsBoolean(), DimensionType.Skybox.valueOf(json.get("skybox").getAsString().toUpperCase(java.util.Locale.ROOT))));
        loadData(Registries.DAMAGE_TYPE, json -> new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
        DamageTypes.bootstrap(registryAccess.lookupOrThrow(Registries.DAMAGE_TYPE)); // the vanilla types exist from the start
        // Only the description, max_level and minecraft:post_attack effects are kept.
        loadData(Registries.ENCHANTMENT, json -> new Enchantment(component(json.get("description")), json.get("max_level").getAsInt(),
            postAttack(json)));
        loadData(Registries.JUKEBOX_SONG, json -> new JukeboxSong());
        loadData(Registries.FEATURE, this::configuredFeature);
        loadData(Registries.PLACED_FEATURE, json -> PlacedFeature.read(json, registryAccess.lookupOrThrow(Registries.FEATURE)));
        loadData(Registries.STRUCTURE, this::structure);
        loadData(Registries.STRUCTURE_SET, this::structureSet);
        loadData(Registries.LOOT_TABLE, LootTable::read);
        // Listeners get an empty builder whose pools are then appended, so unlike with Fabric's
        // copied builder they never see the table's existing pools; the source follows the
        // namespace alone and is never DATA_PACK or REPLACED.
        registryAccess.lookupOrThrow(Registries.LOOT_TABLE).listElements().forEach(table -> {
            LootTable.Builder extra = LootTable.lootTable();
            LootTableSource source = table.key().identifier().getNamespace().equals(Identifier.DEFAULT_NAMESPACE) ? LootTableSource.VANILLA : LootTableSource.MOD;
            LootTableEvents.MODIFY.invoker().modifyLootTable(table.key(), extra, source, registryAccess);
            table.value().addPools(extra);
        });
    }

    private <T> void loadData(ResourceKey<Registry<T>> key, Function<JsonObject, T> reader) {
        Registry<T> registry = registryAccess.lookupOrThrow(key);
        for (Map.Entry<Identifier, JsonObject> file : readJson(FileToIdConverter.json(key.identifier().getPath())).entrySet()) {
            // An id that is already registered keeps its entry and its file is skipped, and a null
            // from the reader leaves the id out.
            T value = registry.containsKey(file.getKey()) ? null : reader.apply(file.getValue());
            if (value != null) Registry.register(registry, file.getKey(), value);
        }
    }

    private Map<Identifier, JsonObject> readJson(FileToIdConverter files) {
        Map<Identifier, JsonObject> out = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Resource> file : files.listMatchingResources(resourceManager).entrySet()) {
            try (Reader reader = new InputStreamReader(file.getValue().open(), StandardCharsets.UTF_8)) {
                out.put(files.fileToId(file.getKey()), JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    /** A configured feature file: its config decoded by the codec of its registered feature type; none when the type is unknown. */
    private Feature configuredFeature(JsonObject json) {
        MapCodec<? extends Feature> codec = BuiltInRegistries.FEATURE_TYPE.getValue(Identifier.parse(json.get("type").getAsString()));
        if (codec == null) return null;
        return codec.codec().parse(JsonOps.INSTANCE, json.get("config")).resultOrPartial(error -> LOGGER.warn("Feature not read: {}", error)).orElse(null);
    }

    /** A structure file, decoded by the codec of its registered type; none when the type is unknown or the file does not decode. */
    private Structure structure(JsonObject json) {
        StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.getValue(Identifier.parse(json.get("type").getAsString()));
        if (type == null) return null;
        return type.codec().codec().parse(JsonOps.INSTANCE, json).resultOrPartial(error -> LOGGER.warn("Structure not read: {}", error)).orElse(null);
    }

    /** A structure set file: its structures by id, and its placement (random_spread, or another registered type). */
    private StructureSet structureSet(JsonObject json) {
        Registry<Structure> structures = registryAccess.lookupOrThrow(Registries.STRUCTURE);
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("structures")) {
            JsonObject entry = element.getAsJsonObject();
            // A structure id that is not registered is dropped without an error, and the weight
            // defaults to 1.
            structures.get(Identifier.parse(entry.get("structure").getAsString())).ifPresent(structure -> entries.add(
                new StructureSet.StructureSelectionEntry(structure, entry.has("weight") ? entry.get("weight").getAsInt() : 1)));
        }
        JsonObject placement = json.getAsJsonObject("placement");
        Identifier type = Identifier.parse(placement.get("type").getAsString());
        if (type.equals(Identifier.withDefaultNamespace("random_spread"))) {
            // Only spacing, separation and salt are read, and any other placement field is
            // ignored.
            return new StructureSet(entries, new RandomSpreadStructurePlacement(placement.get("spacing").getAsInt(),
                placement.get("separation").getAsInt(), placement.get("salt").getAsInt()));
        }
        MapCodec<? extends StructurePlacement> codec = BuiltInRegistries.STRUCTURE_PLACEMENT.getValue(type);
        StructurePlacement read = codec == null ? null : codec.codec().parse(JsonOps.INSTANCE, placement).result().orElse(null);
        // A placement of unknown type, or one that does not decode, drops the whole set.
        return read == null ? null : new StructureSet(entries, read);
    }

    /** The effects an enchantment file lists under effects."minecraft:post_attack", each decoded by its registered type. */
    private static List<EnchantmentEntityEffect> postAttack(JsonObject json) {
        List<EnchantmentEntityEffect> effects = new ArrayList<>();
        JsonObject all = json.has("effects") ? json.getAsJsonObject("effects") : new JsonObject();
        if (!all.has("minecraft:post_attack")) return effects;
        for (JsonElement entry : all.getAsJsonArray("minecraft:post_attack")) {
            JsonObject effect = entry.getAsJsonObject().getAsJsonObject("effect");
            MapCodec<? extends EnchantmentEntityEffect> codec = BuiltInRegistries.ENCHANTMENT_ENTITY_EFFECT_TYPE.getValue(Identifier.parse(effect.get("type").getAsString()));
            // Effects of unknown type or that do not decode are skipped, and any requirements
            // beside an effect are not read.
            if (codec != null) codec.codec().parse(JsonOps.INSTANCE, effect).result().ifPresent(effects::add);
        }
        return effects;
    }

    /** A text component written as a string, {"text": ...} or {"translate": ...}. */
    private static Component component(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        JsonObject object = json.getAsJsonObject();
        // Translation arguments, styles and extra parts are dropped.
        return object.has("translate") ? Component.translatable(object.get("translate").getAsString())
            : Component.literal(object.has("text") ? object.get("text").getAsString() : "");
    }

    /** A level of the given dimension type (looked up in DIMENSION_TYPE; none when it is not registered). */
    public ServerLevel createLevel(ResourceKey<Level> dimension, Identifier type, ChunkGenerator generator) {
        Holder<DimensionType> holder = registryAccess.lookupOrThrow(Registries.DIMENSION_TYPE)
            .get(ResourceKey.create(Registries.DIMENSION_TYPE, type)).orElse(null);
        // A dimension that already has a level keeps it and the arguments are ignored; a type that
        // is not registered gives a null holder.
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key, holder, generator));
    }

    /** Fires SERVER_STARTING, creates the levels, loads the data files, builds the command dispatcher, then fires SERVER_STARTED. */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        createLevels();
        // Data loads only after SERVER_STARTING and after the levels are made, while the game
        // loads data packs before the server exists.
        recipeManager.load(readJson(FileToIdConverter.json("recipe")));
        advancements.reload(resourceManager);
        ResourceLoader.get(PackType.SERVER_DATA).getListeners().values().forEach(listener -> listener.reload(resourceManager));
        commands = new Commands(Commands.CommandSelection.DEDICATED, CommandBuildContext.simple(registryAccess));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One server tick: the start event, every level's tick and end-of-level event, the end event. */
    public void tickServer() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tick();
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        // Ticks the client as well, inline, which the game's server never does.
        net.minecraft.client.Minecraft.getInstance().tick();
    }

    public int getTickCount() { return tickCount; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }

    public Set<ResourceKey<Level>> levelKeys() { return Collections.unmodifiableSet(levels.keySet()); }

    public PlayerList getPlayerList() { return playerList; }

    public RegistryAccess registryAccess() { return registries.compositeAccess(); }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    public WorldGenSettings getWorldGenSettings() { return worldGenSettings; }

    public GameRules getGameRules() { return gameRules; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public StructureTemplateManager getStructureTemplateManager() { return structureTemplateManager; }

    public Commands getCommands() { return commands; }

    public Difficulty getWorldDifficulty() { return difficulty; }

    /**
     * Only this field changes, while the game's setter also updates the levels and tells the
     * players.
     */
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public int getAbsoluteMaxWorldSize() { return ABSOLUTE_MAX_WORLD_SIZE; }

    /** Operators have level 4, everyone else 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? Commands.LEVEL_OWNERS : Commands.LEVEL_ALL; }

    /** The console as a command source, with full permission. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        // The position is always the origin and the permission is fixed at owner level, while the
        // game uses the overworld spawn point and the configured operator level.
        return new CommandSourceStack(this, Vec3.ZERO, overworld, Commands.LEVEL_OWNERS, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }
}
