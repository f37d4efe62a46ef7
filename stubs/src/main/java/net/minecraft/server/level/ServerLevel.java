// Stand-in for Minecraft's ServerLevel: a Level on the stand-in server (only the server-side members; the rest is Level's).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.level.saveddata.WeatherData;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final WeatherData weatherData = new WeatherData();
    private final EndDragonFight dragonFight;
    private final StructureManager structureManager = new StructureManager(this);
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<Long, ProtoChunk> structureStarts = new HashMap<>();
    private LevelData.RespawnData respawnData;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> type, ChunkGenerator generator) {
        super(dimension, server.registryAccess(), type, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator);
        this.dragonFight = dimension.equals(Level.END) ? new EndDragonFight() : null;
        this.respawnData = LevelData.RespawnData.of(dimension, BlockPos.ZERO, 0.0F, 0.0F);
    }

    /** The constructor the server uses; storage, level data, spawners and the time flag are not used by the stand-in. */
    public ServerLevel(MinecraftServer server, Executor executor, LevelStorageSource.LevelStorageAccess storage, ServerLevelData levelData,
                       ResourceKey<Level> dimension, LevelStem stem, boolean debug, long biomeZoomSeed, List<?> customSpawners, boolean tickTime) {
        this(server, dimension, stem.type(), stem.generator());
    }

    /**
     * A fresh chunk gets its generator's biomes and terrain, its structure starts (worked out before when a neighbour needed them), its
     * references to the starts around it and its decoration; then Fabric's CHUNK_LOAD fires for it.
     */
    @Override
    protected void chunkMade(LevelChunk chunk) {
        ChunkGenerator generator = chunkSource.getGenerator();
        if (generator != null) {
            WorldGenRegion region = new WorldGenRegion(this);
            generator.createBiomes(chunkSource.randomState(), null, structureManager, chunk).join();
            generator.buildTerrain(chunk, null, chunkSource.randomState(), structureManager, null, region, Set.of()).join();
            ProtoChunk starts = structureStarts.remove(chunk.getPos().pack());
            if (starts != null) starts.getAllStarts().forEach(chunk::setStartForStructure);
            else generator.createStructures(registryAccess(), chunkSource.getGeneratorState(), structureManager, chunk, getStructureTemplateManager(), dimension());
            generator.createReferences(region, structureManager, chunk);
            generator.applyBiomeDecoration(region, chunk, structureManager);
        }
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk, true);
    }

    /** Below the full status, a chunk not made yet is a proto chunk that holds its structure starts. */
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        ChunkGenerator generator = chunkSource.getGenerator();
        if (status == ChunkStatus.FULL || generator == null || chunkIfMade(x, z) != null) return getChunk(x, z);
        return structureStarts.computeIfAbsent(ChunkPos.pack(x, z), key -> {
            ProtoChunk proto = new ProtoChunk(new ChunkPos(x, z), this);
            generator.createStructures(registryAccess(), chunkSource.getGeneratorState(), structureManager, proto, getStructureTemplateManager(), dimension());
            return proto;
        });
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override public ServerLevel getLevel() { return this; }

    @Override public ServerChunkCache getChunkSource() { return chunkSource; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public StructureManager structureManager() { return structureManager; }

    public StructureTemplateManager getStructureTemplateManager() { return server.getStructureTemplateManager(); }

    public RecipeManager recipeAccess() { return server.getRecipeManager(); }

    /**
     * One tick: weather follows the weather data, time and block ticks move on, then every entity ticks; a passenger is
     * ticked by its vehicle after it (a passenger whose vehicle is gone gets off and ticks by itself).
     */
    public void tick() {
        setRainLevel(weatherData.isRaining() ? 1.0F : 0.0F);
        setThunderLevel(weatherData.isThundering() ? 1.0F : 0.0F);
        tickTime();
        net.minecraft.world.level.NaturalSpawner.tick(this);
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            Entity vehicle = entity.getVehicle();
            if (vehicle != null) {
                if (!vehicle.isRemoved() && vehicle.getPassengers().contains(entity)) continue;
                entity.stopRiding();
            }
            entity.tick();
            tickPassengers(entity);
        }
        List<ServerPlayer> tracking = players();
        for (Entity entity : getAllEntities()) entity.updateSeenBy(tracking);
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
                passenger.stopRiding();
                continue;
            }
            passenger.rideTick();
            tickPassengers(passenger);
        }
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof ServerPlayer player) out.add(player);
        return out;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    public void removePlayerImmediately(ServerPlayer player) { removeEntity(player); }

    public Entity getEntity(UUID id) {
        for (Entity entity : getAllEntities()) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    public Entity getEntityInAnyDimension(UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) return entity;
        }
        return null;
    }

    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        if (getEntity(entity.getUUID()) != null) return false;
        return addFreshEntity(entity);
    }

    @Override public Difficulty getDifficulty() { return server.getWorldDifficulty(); }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(getDifficulty()); }

    /** Where players of this level respawn; the world origin until set. */
    public LevelData.RespawnData getRespawnData() { return respawnData; }

    public void setRespawnData(LevelData.RespawnData respawnData) { this.respawnData = respawnData; }

    /** The dragon fight of the End; null in other levels. */
    public EndDragonFight getDragonFight() { return dragonFight; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public WeatherData getWeatherData() { return weatherData; }

    public GameRules getGameRules() { return server.getGameRules(); }

    public Scoreboard getScoreboard() { return server.getScoreboard(); }

    @Override public long getSeed() { return server.getWorldGenSettings().options().seed(); }

    /** Particles are not shown by the stand-in; no player receives any. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                           double xDist, double yDist, double zDist, double speed) {
        return 0;
    }

    /** The stand-in does not search the world for structures, so none is ever found. */
    public BlockPos findNearestMapStructure(HolderSet<Structure> structures, BlockPos from, int radius, boolean skipKnown) {
        return null;
    }

    /** Everything the stand-in keeps is in memory, so every chunk's entities are loaded. */
    public boolean areEntitiesLoaded(long chunk) { return true; }

    /** Everything the stand-in keeps is in memory, so every position ticks. */
    public boolean isPositionEntityTicking(BlockPos pos) { return true; }
}
