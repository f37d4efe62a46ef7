// Stand-in for Minecraft's Level: keeps block states (in chunks), block entities, entities, time, weather and its random in memory.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTickAccess;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final int MAX_LEVEL_SIZE = 30000000;

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Holder<DimensionType> dimensionType;
    private final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final int minY;
    private final int height;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private DamageSources damageSources;
    private final FuelValues fuelValues = new FuelValues(Map.of(Items.COAL, 1600, Items.CHARCOAL, 1600, Items.BLAZE_ROD, 2400, Items.LAVA_BUCKET, 20000));
    private long gameTime;
    private long dayTime;
    private float rainLevel;
    private float thunderLevel;

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, Holder<DimensionType> dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
        DimensionType type = dimensionType == null ? null : dimensionType.value();
        this.minY = type == null ? -64 : type.minY();
        // With no dimension type the overworld's range, from Y -64 and 384 high, is used;
        // Minecraft reads both from its dimension type.
        this.height = type == null ? 384 : type.height();
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public RegistryAccess registryAccess() { return registryAccess; }
    @Override public DimensionType dimensionType() { return dimensionType == null ? null : dimensionType.value(); }
    public Holder<DimensionType> dimensionTypeRegistration() { return dimensionType; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override public int getMinY() { return minY; }
    @Override public int getHeight() { return height; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    /** Vanilla's burn times of coal, charcoal, blaze rods and lava buckets; no other fuel is kept. */
    public FuelValues fuelValues() {
        return fuelValues;
    }

    // time and weather

    @Override public long getGameTime() { return gameTime; }
    @Override public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { this.dayTime = time; }
    public long getOverworldClockTime() { return dayTime; }
    /**
     * Night is a fixed span of each day, 13000 to 22999, ignoring weather and dimension; Minecraft
     * judges it from the sky darkening.
     */
    public boolean isDarkOutside() { long t = Math.floorMod(dayTime, 24000L); return t >= 13000L && t < 23000L; }
    public boolean isBrightOutside() { return !isDarkOutside() && !isRaining(); }
    public void setRainLevel(float level) { this.rainLevel = level; }
    public void setThunderLevel(float level) { this.thunderLevel = level; }
    /** The moon phase follows the day count; other attributes are not kept. */
    public EnvironmentAttributeReader environmentAttributes() {
        return new EnvironmentAttributeReader() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
                if (attribute == EnvironmentAttributes.MOON_PHASE) return (T) MoonPhase.values()[(int) Math.floorMod(dayTime / 24000L, 8L)];
                return null;
            }
        };
    }

    public boolean isRaining() { return rainLevel > 0.2F; }
    public boolean isThundering() { return isRaining() && thunderLevel > 0.9F; }
    public int getEffectiveSkyBrightness(BlockPos pos) { return canSeeSky(pos) ? 15 - getSkyDarken() : 0; }
    /** How much the sky light is dimmed: 11 at night, none by day. */
    public int getSkyDarken() { return isDarkOutside() ? 11 : 0; }
    /** The brightest of the block's own light and the sky light as the time of day leaves it. */
    @Override public int getMaxLocalRawBrightness(BlockPos pos) { return getRawBrightness(pos, getSkyDarken()); }

    /**
     * One tick: time moves on, block ticks that fall due run, three random blocks of each section get a random tick,
     * and every block entity with a ticker ticks.
     */
    public void tickTime() {
        gameTime++;
        dayTime++;
        // A level that is not a ServerLevel only advances time; Minecraft's client level still
        // ticks block entities that have client tickers.
        if (!(this instanceof ServerLevel server)) return;
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(t -> t.time() <= gameTime && due.add(t));
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(server, t.pos(), random);
        }
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].hasOnlyAir()) continue;
                // Three is Minecraft's default random tick speed, fixed here with no game rule,
                // and fluids get no random ticks.
                for (int n = 0; n < 3; n++) {
                    int x = random.nextInt(16), y = random.nextInt(16), z = random.nextInt(16);
                    BlockState state = sections[i].getBlockState(x, y, z);
                    if (state.isRandomlyTicking()) state.randomTick(server, new BlockPos(chunk.getPos().getMinBlockX() + x,
                            (chunk.getSectionYFromSectionIndex(i) << 4) + y, chunk.getPos().getMinBlockZ() + z), random);
                }
            }
        }
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            if (chunk.getBlockEntities().isEmpty()) continue;
            for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities().values())) tickBlockEntity(be);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(BlockEntity be) {
        BlockState state = be.getBlockState();
        if (be.isRemoved() || !(state.getBlock() instanceof EntityBlock block)) return;
        BlockEntityTicker ticker = block.getTicker(this, state, be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // A second tick for the same block and position is queued again; Minecraft keeps at most
        // one pending tick per block and position.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    public LevelTickAccess<Block> getBlockTicks() {
        return (pos, block) -> {
            for (ScheduledTick t : scheduledTicks) if (t.pos().equals(pos) && t.block() == block) return true;
            return false;
        };
    }

    private record ScheduledTick(BlockPos pos, Block block, long time) {}

    // chunks and blocks

    public ChunkSource getChunkSource() {
        return new ChunkSource(this);
    }

    /**
     * Every chunk of an in-memory level exists; it is made on first use, with no blocks and the generator's biomes, or
     * plains everywhere when the level has no generator (the vanilla levels here, and the client's copy).
     */
    @Override
    public LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.pack(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
            ChunkGenerator generator = getChunkSource().getGenerator();
            if (generator != null && generator.getBiomeSource() != null) {
                chunk.fillBiomesFromNoise(generator.getBiomeSource());
            } else if (generator == null) {
                Holder<Biome> plains = registryAccess().lookupOrThrow(Registries.BIOME).get(Biomes.PLAINS).orElse(null);
                if (plains != null) chunk.fillBiomesFromNoise((qx, qy, qz) -> plains);
            }
            chunkMade(chunk);
        }
        return chunk;
    }

    /** The chunk when it is made already, else null. */
    protected LevelChunk chunkIfMade(int x, int z) {
        return chunks.get(ChunkPos.pack(x, z));
    }

    /** A chunk was just made; the server level fills and announces it. */
    protected void chunkMade(LevelChunk chunk) {}

    @Override
    public LevelChunk getChunk(BlockPos pos) {
        return getChunkAt(pos);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this gives plain air, where Minecraft gives void air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        getChunkAt(be.getBlockPos()).setBlockEntity(be);
    }

    public void removeBlockEntity(BlockPos pos) {
        getChunkAt(pos).removeBlockEntity(pos);
    }

    /**
     * Puts the state in its chunk (which makes or drops block entities), then runs the block hooks:
     * the old block's removal, the new block's onPlace, neighbour notices and neighbour shape updates.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getChunkAt(pos).setBlockState(pos, state, flags);
        if (old == null) return false;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide && this instanceof ServerLevel server && !old.is(state.getBlock())) old.affectNeighborsAfterRemoval(server, pos, moved);
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            for (Direction dir : Direction.values()) {
                BlockPos at = pos.relative(dir);
                getBlockState(at).handleNeighborChanged(this, at, state.getBlock(), moved);
            }
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction dir : Direction.values()) {
                BlockPos at = pos.relative(dir);
                BlockState neighbor = getBlockState(at);
                BlockState shaped = neighbor.updateShape(this, this, at, dir.getOpposite(), pos, state, random);
                if (shaped != neighbor) setBlock(at, shaped, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
            }
        }
        return true;
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && this instanceof ServerLevel server) {
            for (ItemStack drop : Block.getDrops(state, server, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY))
                Block.popResource(this, pos, drop);
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction dir : Direction.values()) if (getSignal(pos.relative(dir), dir) > 0) return true;
        return false;
    }

    /** The signal the block at the position gives toward the direction (wires are not simulated). */
    public int getSignal(BlockPos pos, Direction dir) {
        // Only the block's own output counts; at a solid conducting block Minecraft also counts
        // the strongest direct signal into it.
        return getBlockState(pos).getSignal(this, pos, dir);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction dir : Direction.values()) {
            BlockPos at = pos.relative(dir);
            getBlockState(at).handleNeighborChanged(this, at, block, false);
        }
    }

    // entities

    @Override
    public boolean addFreshEntity(Entity entity) {
        // True even for an entity already listed; Minecraft's server refuses an entity whose UUID
        // is already loaded.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** Drops an entity that was removed or discarded. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id)) return e;
        return null;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities))
            if (e != except && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    public MinecraftServer getServer() {
        return null;
    }

    // explosions

    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        this.explode(source, x, y, z, radius, false, interaction);
    }

    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        this.explode(source, null, null, x, y, z, radius, fire, interaction, null, null, null, null);
    }

    /**
     * Plain explosion: blocks within the radius that resist less than the blast left at their distance break (and drop)
     * unless the interaction keeps blocks; entities within twice the radius are hurt and pushed away by closeness.
     */
    public void explode(Entity source, DamageSource damage, ExplosionDamageCalculator calculator, double x, double y, double z,
                        float radius, boolean fire, ExplosionInteraction interaction, ParticleOptions small, ParticleOptions large,
                        WeightedList<?> blockParticles, Holder<SoundEvent> sound) {
        if (this.isClientSide()) return;
        ExplosionDamageCalculator calc = calculator != null ? calculator : new ExplosionDamageCalculator();
        Vec3 center = new Vec3(x, y, z);
        DamageSource hurt = damage != null ? damage : this.damageSources().explosion(source, source instanceof Projectile p ? p.getOwner() : source);
        double reach = radius * 2.0;
        for (Entity e : this.getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach), e -> !e.isRemoved())) {
            double dist = Math.sqrt(e.distanceToSqr(center)) / reach;
            if (dist > 1.0) continue;
            // No exposure factor: Minecraft scales closeness by the share of rays from the centre
            // that reach the entity, so cover shields it. Example: radius 4 gives reach 8; an
            // entity 2 away has closeness 0.75 and takes (0.5625 + 0.75) / 2 × 7 × 8 + 1 = 37.75.
            double impact = 1.0 - dist;
            if (calc.shouldDamageEntity(e) && this instanceof ServerLevel server) {
                e.hurtServer(server, hurt, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            }
            Vec3 away = e.position().subtract(center);
            if (away.lengthSqr() > 1.0E-7) e.push(away.normalize().scale(impact * calc.getKnockbackMultiplier(e)));
        }
        // MOB, BLOCK and TNT always break blocks here, and every broken block drops; Minecraft
        // lets game rules keep blocks for MOB and decay drops, and TRIGGER still sets off blocks
        // such as buttons.
        if (interaction == ExplosionInteraction.NONE || interaction == ExplosionInteraction.TRIGGER || radius <= 0.0F) return;
        int r = (int) Math.ceil(radius);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(x - r, y - r, z - r), BlockPos.containing(x + r, y + r, z + r))) {
            BlockState state = this.getBlockState(pos);
            double dist = Math.sqrt(pos.getCenter().distanceToSqr(center));
            if (state.isAir() || dist > radius) continue;
            // Each block is judged alone against the blast left at its distance, where Minecraft
            // casts rays of random strength worn down by each block passed, so cover protects
            // blocks behind it. Example: radius 4 and a block centre 2 away leaves 2, which breaks
            // resistance below about 6.37.
            if ((state.getBlock().getExplosionResistance() + 0.3F) * 0.3F < radius - dist) {
                this.destroyBlock(pos.immutable(), true, source);
                if (fire && this.random.nextInt(3) == 0 && !this.getBlockState(pos.below()).isAir()) this.setBlockAndUpdate(pos.immutable(), Blocks.FIRE.defaultBlockState());
            }
        }
    }

    // effects that do nothing here

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Entity except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Entity except, Entity source, SoundEvent sound, SoundSource category, float volume, float pitch) {}

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {}

    public void broadcastEntityEvent(Entity entity, byte event) {}

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }
}
