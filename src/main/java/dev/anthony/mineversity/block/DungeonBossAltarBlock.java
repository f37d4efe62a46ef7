/*
 * A boss altar block that carries a fixed dungeon id and an AWAKENED flag in its block state,
 * false by default. Each altar creates a SewerAltarBlockEntity that ticks only on the server.
 * blockProperties supplies unbreakable, immovable, glowing stone settings for the constructor.
 */
package dev.anthony.mineversity.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * A dungeon's boss altar. It wakes the dungeon named by its id when a player comes near (see
 * SewerAltarBlockEntity); the dungeon's "<id>_boss_summon" item brings the boss back (see
 * BossSummonItem).
 */
public class DungeonBossAltarBlock extends BaseEntityBlock {
    public static final BooleanProperty AWAKENED = BooleanProperty.create("awakened");

    /**
     * Belongs to the block instance, not to each placed block, so each dungeon id needs its own
     * registered altar block.
     */
    private final String dungeonId;

    public DungeonBossAltarBlock(String dungeonId, BlockBehaviour.Properties properties) {
        super(properties);
        this.dungeonId = dungeonId;
        registerDefaultState(stateDefinition.any().setValue(AWAKENED, false));
    }

    public String dungeonId() {
        return dungeonId;
    }

    /** Unbreakable stone altar properties in the given colour. */
    public static BlockBehaviour.Properties blockProperties(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(-1.0F, 3_600_000.0F)
                .sound(SoundType.STONE)
                .lightLevel(state -> 7)
                .noLootTable()
                .pushReaction(PushReaction.IMMOVEABLE);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AWAKENED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every altar, whatever its dungeon, creates the same SewerAltarBlockEntity type.
        return new SewerAltarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker runs on the server only, and only for the ModBlocks.SEWER_ALTAR_ENTITY type.
        return level.isClientSide() ? null : createTickerHelper(type, ModBlocks.SEWER_ALTAR_ENTITY, SewerAltarBlockEntity::serverTick);
    }
}
