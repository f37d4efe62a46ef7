/*
 * runs spawner blocks in a normal and a trial variant that share one block entity type and do all
 * their work in a static server tick. when the game time hits the block's period and a player is
 * within 24 blocks, the spawner counts pool mobs within 16 blocks. if the count is under its cap,
 * it summons mobs drawn at random from POOL just above itself. registerEntity must run before any
 * spawner ticks or creates its block entity, since both read ENTITY_TYPE. collision uses
 * CloudSolidBlock.SINK.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * a cloud spawner: uses the cloud sink collision shape and, while a player is near,
 * periodically spawns mineversity mobs picked at random from {@link #POOL}.
 *
 * <p>the trial flag spawns on a longer cycle, allows more live mobs and can spawn two at once.
 */
public class CloudSpawnerBlock extends BaseEntityBlock {
    /** entity ids (in the mineversity namespace) the spawner picks from. */
    public static final List<String> POOL = List.of(
            "aetherdart", "haley", "verdant_dive", "gale_spindle");

    /**
     * set by registerEntity and null until then. newBlockEntity and the ticker both depend on it.
     */
    public static BlockEntityType<CloudSpawnerBlockEntity> ENTITY_TYPE;

    /**
     * a single flag shared by all spawners. it makes a missing pool entity get logged once per run
     * rather than on every attempt.
     */
    private static boolean warned;

    /**
     * fixed per block instance at construction. it selects the period, the cap and the batch size
     * in tick.
     */
    private final boolean trial;

    public CloudSpawnerBlock(BlockBehaviour.Properties properties, boolean trial) {
        super(properties);
        this.trial = trial;
    }

    /** registers the shared block entity type. both normal and trial variants serve it. */
    public static void registerEntity(CloudSpawnerBlock normal, CloudSpawnerBlock trial) {
        var key = Mineversity.id("cloud_spawner");
        // a second call reuses the type already stored under this id instead of registering it
        // again.
        if (BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(key)) {
            ENTITY_TYPE = cast(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(key));
            return;
        }
        ENTITY_TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, key,
                new BlockEntityType<>(CloudSpawnerBlockEntity::new, Set.of(normal, trial)));
    }

    @SuppressWarnings("unchecked")
    private static BlockEntityType<CloudSpawnerBlockEntity> cast(Object value) {
        return (BlockEntityType<CloudSpawnerBlockEntity>) value;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CloudSpawnerBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return CloudSolidBlock.SINK;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide()) {
            return null;
        }
        // only yields a ticker when type is ENTITY_TYPE.
        return createTickerHelper(type, ENTITY_TYPE,
                (lvl, pos, blockState, entity) -> CloudSpawnerBlock.tick(lvl, pos, blockState, entity));
    }

    private static void tick(Level level, BlockPos pos, BlockState state, CloudSpawnerBlockEntity entity) {
        if (!(level instanceof ServerLevel server) || !(state.getBlock() instanceof CloudSpawnerBlock spawner)) {
            return;
        }
        // normal spawners act every 80 game ticks and trial ones every 200. all spawners read the
        // same game clock, so every spawner of one kind fires on the same ticks.
        int period = spawner.trial ? 200 : 80;
        if (server.getGameTime() % period != 0) {
            return;
        }
        // only spawn when a player is within 24 blocks.
        if (server.getNearestPlayer(pos.getX(), pos.getY(), pos.getZ(), 24.0, false) == null) {
            return;
        }
        // cap how many pool mobs may be alive within 16 blocks.
        int cap = spawner.trial ? 4 : 3;
        int have = 0;
        AABB box = new AABB(pos).inflate(16.0);
        // matches on the registry id path only, e.g. any entity whose path is gale_spindle
        // anywhere in the 33-block cube counts toward the cap.
        for (Entity nearby : server.getEntities((Entity) null, box)) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(nearby.getType());
            if (id != null && POOL.contains(id.getPath())) {
                have++;
            }
        }
        if (have >= cap) {
            return;
        }
        // a trial spawner fills up to two open slots: with cap 4 and 3 alive, min(2, 1) gives 1. a
        // normal spawner always spawns one.
        int toSpawn = spawner.trial ? Math.min(2, cap - have) : 1;
        RandomSource random = server.getRandom();
        for (int i = 0; i < toSpawn; i++) {
            // each pick is independent, so a trial batch can hold the same type twice.
            spawn(server, pos, POOL.get(random.nextInt(POOL.size())));
        }
    }

    private static void spawn(ServerLevel level, BlockPos pos, String path) {
        Identifier id = Mineversity.id(path);
        // an unregistered pool entry is skipped. only the first skip in a run is logged.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            if (!warned) {
                warned = true;
                Mineversity.LOGGER.warn("Cloud spawner skipped missing entity mineversity:{}", path);
            }
            return;
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        Entity created = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        // a created entity that is not a Mob, or a null result, is dropped without being added.
        if (!(created instanceof Mob mob)) {
            return;
        }
        // places the mob centred on the block, one block up, with a random yaw.
        mob.snapTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        // runs the mob's normal spawn setup for the local difficulty, with no spawn group data.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.MOB_SUMMONED, null);
        level.addFreshEntity(mob);
    }

    /** the cloud spawner's block entity. nothing to persist beyond the block itself. */
    public static final class CloudSpawnerBlockEntity extends BlockEntity {
        public CloudSpawnerBlockEntity(BlockPos pos, BlockState state) {
            super(CloudSpawnerBlock.ENTITY_TYPE, pos, state);
        }
    }
}
