/*
 * Defines ten shrine blocks, one per boss, that summon that boss when used with the matching shard
 * item. register() builds the blocks first and then one block entity type shared by all of them,
 * since the type's valid-block set reads those fields. The server-side ticker counts the shrine's
 * cooldown down by one per tick, and useItemOn refuses to summon while it is above zero. A summon
 * also fails if a living boss of the same type is within 24 blocks, so a shrine cannot stack
 * bosses.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A shrine for one of the shard bosses. Right-click it with the matching shard to summon
 * the boss: the shard is consumed (outside creative), the boss is looked up in the entity
 * type registry and spawned above the shrine, and a cooldown begins.
 */
public final class ShardBossBlock extends BaseEntityBlock {
    /** Minimum game ticks between summons. */
    public static final int COOLDOWN = 6000;

    /**
     * Assigned by register(); they stay null until then.
     */
    public static ShardBossBlock ICE;
    public static ShardBossBlock MAGMA;
    public static ShardBossBlock MOSS;
    public static ShardBossBlock SKY;
    public static ShardBossBlock PRISM;
    public static ShardBossBlock VOID;
    public static ShardBossBlock DESERT;
    public static ShardBossBlock CIRCUS;
    public static ShardBossBlock CROWN;
    public static ShardBossBlock HIVE;

    /**
     * Registered after the ten blocks because Set.of throws on a null element.
     */
    public static BlockEntityType<ShardBossBlockEntity> ENTITY;

    private final String shardId;
    private final String bossId;

    /**
     * shardId is looked up in ModItems.BY_ID and bossId in the entity type registry, both at use
     * time.
     */
    private ShardBossBlock(BlockBehaviour.Properties properties, String shardId, String bossId) {
        super(properties);
        this.shardId = shardId;
        this.bossId = bossId;
    }

    public static void register() {
        // For example, using the item stored under pure_ice_shard on this shrine summons the
        // entity registered under glacier_king.
        ICE = register("ice_boss_spawner", MapColor.ICE, "pure_ice_shard", "glacier_king");
        MAGMA = register("magma_boss_spawner", MapColor.COLOR_RED, "pure_fire_shard", "cinder_drake");
        MOSS = register("moss_boss_spawner", MapColor.COLOR_GREEN, "pure_grass_shard", "thorn_engine");
        SKY = register("sky_boss_spawner", MapColor.SNOW, "cloud_wisp", "cyclone_eye");
        PRISM = register("prism_boss_spawner", MapColor.COLOR_PURPLE, "prism_shard", "prism_roc");
        VOID = register("void_boss_spawner", MapColor.COLOR_BLACK, "void_shard", "void_star");
        DESERT = register("desert_boss_spawner", MapColor.COLOR_YELLOW,
            "cactus_heart", "barrel_bruiser");
        CIRCUS = register("circus_boss_spawner", MapColor.COLOR_RED,
            "showman_ticket", "ringmaster");
        CROWN = register("crown_boss_spawner", MapColor.GOLD,
            "crown_seal", "crown_brute");
        HIVE = register("hive_boss_spawner", MapColor.COLOR_ORANGE,
            "royal_jelly", "bee_monarch");

        // All ten shrines share this one block entity type and its cooldown field.
        ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Mineversity.id("shard_boss_spawner"),
            new BlockEntityType<>(ShardBossBlockEntity::new,
                Set.of(ICE, MAGMA, MOSS, SKY, PRISM, VOID, DESERT, CIRCUS, CROWN, HIVE)));
    }

    private static ShardBossBlock register(String name, MapColor color,
                                           String shardId, String bossId) {
        // The cast holds because the factory always builds a ShardBossBlock.
        return (ShardBossBlock) ModBlocks.register(name,
            properties -> new ShardBossBlock(properties, shardId, bossId),
            BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(3.5f, 8.0f)
                .sound(SoundType.STONE)
                .lightLevel(state -> 8)
                .requiresCorrectToolForDrops());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShardBossBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Returns no ticker on the client or for any other type, so the cooldown only counts down on
     * the server.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
        Level level, BlockState state, BlockEntityType<T> type
    ) {
        if (level.isClientSide() || type != ENTITY) return null;
        return (world, pos, blockState, entity) -> {
            // With a cooldown of 6000 this takes 6000 server ticks, about five minutes at 20 ticks
            // a second, before the shrine accepts another shard.
            if (entity instanceof ShardBossBlockEntity shrine && shrine.cooldown > 0) {
                shrine.cooldown--;
            }
        };
    }

    @Override
    protected InteractionResult useItemOn(
        ItemStack stack, BlockState state, Level level, BlockPos pos,
        Player player, InteractionHand hand, BlockHitResult hitResult
    ) {
        Item shard = ModItems.BY_ID.get(shardId);

        // PASS lets other item or block interactions run when the held item is not this shrine's
        // shard.
        if (shard == null || !stack.is(shard)) return InteractionResult.PASS;
        // The client reports success without doing anything; the server alone spawns the boss and
        // takes the shard.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        var shrine = level.getBlockEntity(pos) instanceof ShardBossBlockEntity e ? e : null;
        if (shrine == null || !(level instanceof ServerLevel server)) {
            return InteractionResult.FAIL;
        }

        var type = BuiltInRegistries.ENTITY_TYPE.getValue(Mineversity.id(bossId));
        // Cooldown and the nearby-boss check are tested before any entity is created, so a refused
        // use costs nothing.
        if (type == null || shrine.cooldown > 0 || bossNearby(server, pos, type)) {
            return InteractionResult.FAIL;
        }

        // create can return null, and then the shard is kept and no cooldown starts.
        var entity = type.create(server, EntitySpawnReason.TRIGGERED);
        if (entity == null) return InteractionResult.FAIL;

        // The cooldown starts before the boss is added, so a summon that gets this far always
        // starts it.
        shrine.arm(COOLDOWN);
        // Centred over the block, one block above it, with a random yaw from 0 to 360 and zero
        // pitch.
        entity.snapTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
            player.getRandom().nextFloat() * 360.0f, 0.0f);
        server.addFreshEntity(entity);

        // Players with instabuild, as in creative mode, keep the shard.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // A null player means the sound is sent to everyone nearby, including the player who used
        // the shrine.
        server.playSound(null, pos, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.BLOCKS,
            1.0f, 0.8f);
        return InteractionResult.SUCCESS;
    }

    /** Stops a second boss of the same kind stacking on top of the first. */
    private boolean bossNearby(ServerLevel level, BlockPos pos,
                               EntityType<?> type) {
        // AABB(pos) is the single block, and inflate(24) grows each side by 24; for a shrine at
        // 0,64,0 the box runs from x -24 to 25, so it is 49 blocks wide.
        var box = new AABB(pos).inflate(24.0);
        // Only living entities of this exact type count, so dead bodies and other bosses do not
        // block a summon.
        return !level.getEntities(type, box, Entity::isAlive).isEmpty();
    }
}
