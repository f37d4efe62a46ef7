/*
 * Summons the entity registered as red_magus when a ruby is used on this block, guarded by a
 * cooldown kept in its block entity. register must run first: it creates the block through
 * ModBlocks.register, then a block entity type bound to that block, and the ticker, newBlockEntity
 * and MagusBossBlockEntity all read the static ENTITY it sets. A successful use arms the seat with
 * ShardBossBlock.COOLDOWN, places the new entity centered on top of the block, and uses up the
 * ruby unless the player can build instantly.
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
 * The Red Magus's seat in the fabled castle: a ruby used on it summons the Red Magus above it,
 * then the block rests for the same cooldown as the shard shrines.
 */
public final class MagusBossBlock extends BaseEntityBlock {
    /**
     * Both statics stay null until register runs, so nothing may read them before that.
     */
    public static MagusBossBlock BLOCK;
    public static BlockEntityType<MagusBossBlockEntity> ENTITY;

    private MagusBossBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static void register() {
        // The cast relies on ModBlocks.register handing back the block built by
        // MagusBossBlock::new; the light level is 8 in every state.
        BLOCK = (MagusBossBlock) ModBlocks.register("magus_boss_block", MagusBossBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED).strength(3.5F, 8.0F)
                        .sound(SoundType.STONE).lightLevel(state -> 8).requiresCorrectToolForDrops());
        // Must come after the block is registered, because the type's valid block set is built
        // from BLOCK.
        ENTITY = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Mineversity.id("magus_boss_block"),
                new BlockEntityType<>(MagusBossBlockEntity::new, Set.of(BLOCK)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MagusBossBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null : createTickerHelper(type, ENTITY, MagusBossBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // The ruby is looked up by id on each use; if no such item exists, every use passes
        // through.
        Item ruby = ModItems.BY_ID.get("ruby");
        // PASS leaves the interaction to other handlers when the held item is not a ruby.
        if (ruby == null || !stack.is(ruby)) return InteractionResult.PASS;
        // The client reports success without checking cooldown or spawning anything; the server
        // decides.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        var type = BuiltInRegistries.ENTITY_TYPE.getValue(Mineversity.id("red_magus"));
        // Fails when the type is missing, the block entity is absent, the cooldown is still
        // running, or a living entity of this type is within 24 blocks of the block's box, so no
        // second one is summoned while one lives nearby.
        if (type == null || !(level.getBlockEntity(pos) instanceof MagusBossBlockEntity seat) || seat.cooldown > 0
                || !server.getEntities(type, new AABB(pos).inflate(24.0), Entity::isAlive).isEmpty()) {
            return InteractionResult.FAIL;
        }
        Entity magus = type.create(server, EntitySpawnReason.TRIGGERED);
        if (magus == null) return InteractionResult.FAIL;
        // Armed only after create succeeded, so a failed creation does not start the cooldown.
        seat.arm(ShardBossBlock.COOLDOWN);
        // Top center of the block, e.g. a seat at (10, 64, -3) gives (10.5, 65.0, -2.5), with a
        // random yaw in [0, 360) and level pitch.
        magus.snapTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, player.getRandom().nextFloat() * 360.0F, 0.0F);
        server.addFreshEntity(magus);
        if (!player.getAbilities().instabuild) stack.shrink(1);
        server.playSound(null, pos, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.BLOCKS, 1.0F, 0.8F);
        return InteractionResult.SUCCESS;
    }
}
