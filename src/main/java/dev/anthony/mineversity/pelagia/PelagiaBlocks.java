/*
 * Registers two unbreakable, immovable blocks, a sigil socket and a pressure seal, together with
 * the socket's block entity type, and lists both blocks in PlanetBlocks.BY_ID. init() must run
 * before any Socket is built, because the Socket constructor reads SOCKET_BE. Using a sigil-tagged
 * item on an empty socket first scans nearby sockets for one holding the same item path. If none
 * is found, the socket stores the path, is marked FILLED, and the player is told how many nearby
 * sockets are now filled. When a seal is removed, its cell becomes water if water touches it below
 * or at a side, and air otherwise.
 */
package dev.anthony.mineversity.pelagia;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

public final class PelagiaBlocks {
    /**
     * This is the item tag that useItemOn checks, and only stacks in it can fill a socket.
     */
    public static final TagKey<Item> SIGILS = TagKey.create(Registries.ITEM, Mineversity.id("drownlit_sigils"));
    public static Block SOCKET;
    public static Block SEAL;
    public static BlockEntityType<Socket> SOCKET_BE;

    private PelagiaBlocks() {
    }

    public static void init() {
        // The socket's light level is 7 while FILLED is true and 0 otherwise. This relies on
        // FILLED being in the socket's state definition, which createBlockStateDefinition adds.
        SOCKET = block("sigil_socket_drownlit", SocketBlock::new,
                locked(MapColor.COLOR_CYAN).lightLevel(s -> s.getValue(LoamBlocks.FILLED) ? 7 : 0).noOcclusion());
        SEAL = block("pressure_seal", SealBlock::new,
                locked(MapColor.COLOR_BROWN).lightLevel(s -> 4).noOcclusion());
        // This has to come after SOCKET is assigned, because Set.of rejects a null element and the
        // block entity type's valid block set is built from SOCKET.
        SOCKET_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Mineversity.id("sigil_socket_drownlit"),
                new BlockEntityType<>(Socket::new, Set.of(SOCKET)));
        // The keys here are the same paths the blocks were registered under.
        PlanetBlocks.BY_ID.put("sigil_socket_drownlit", SOCKET);
        PlanetBlocks.BY_ID.put("pressure_seal", SEAL);
    }

    public static void play(ServerLevel level, BlockPos pos, String sound) {
        // The sound is played only if an event is registered under this mod id. A null result
        // means nothing plays, at volume 0.9 and pitch 1 otherwise, heard by every nearby player.
        net.minecraft.sounds.SoundEvent event = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id(sound));
        if (event != null) {
            level.playSound(null, pos, event, net.minecraft.sounds.SoundSource.BLOCKS, .9f, 1f);
        }
    }

    private static Block block(String id, Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties props) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Mineversity.id(id));
        // The key is set on the properties before the factory builds the block, so the block is
        // created already carrying its own id.
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(props.setId(key)));
    }

    /** Unbreakable, immovable and lootless. */
    private static BlockBehaviour.Properties locked(MapColor color) {
        // A hardness of -1 makes the block unbreakable by mining, and the very large blast
        // resistance makes explosions leave it standing.
        return BlockBehaviour.Properties.of().mapColor(color).strength(-1f, 3_600_000f).noLootTable()
                .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE);
    }

    public static final class Socket extends BlockEntity {
        /**
         * This holds the item path of the inserted sigil and stays empty until useItemOn fills the
         * socket.
         */
        private String sigil = "";

        public Socket(BlockPos pos, BlockState state) {
            super(SOCKET_BE, pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            output.putString("sigil", sigil);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // A save with no sigil key loads as an empty string, the same as a socket that was
            // never filled.
            sigil = input.getStringOr("sigil", "");
        }
    }

    public static final class SocketBlock extends HorizontalDirectionalBlock
            implements SimpleWaterloggedBlock, EntityBlock {
        public SocketBlock(BlockBehaviour.Properties props) {
            super(props);
            // A new socket starts facing north, empty and not waterlogged.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                    .setValue(LoamBlocks.FILLED, false).setValue(BlockStateProperties.WATERLOGGED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, LoamBlocks.FILLED, BlockStateProperties.WATERLOGGED);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Only a water source counts here, since flowing water is a separate fluid and does
            // not make the socket waterlogged.
            boolean wet = context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER);
            // The socket faces opposite to the direction the player is looking, so its front turns
            // toward whoever placed it.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite())
                    .setValue(BlockStateProperties.WATERLOGGED, wet);
        }

        @Override
        protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                BlockPos pos, Direction direction, BlockPos neighbor, BlockState neighborState,
                RandomSource random) {
            if (state.getValue(BlockStateProperties.WATERLOGGED)) {
                // While waterlogged, any neighbor change schedules a water tick so the contained
                // water can flow. The state itself is returned unchanged.
                ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
            }
            return state;
        }

        @Override
        protected net.minecraft.world.level.material.FluidState getFluidState(BlockState state) {
            // A waterlogged socket reports a still water source, which lets it behave as water for
            // fluid checks such as the seal's wet().
            return state.getValue(BlockStateProperties.WATERLOGGED)
                    ? Fluids.WATER.getSource(false)
                    : super.getFluidState(state);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Socket(pos, state);
        }

        /** Fills an empty socket with a sigil, unless a nearby socket already holds the same sigil. */
        @Override
        protected net.minecraft.world.InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                BlockPos pos, Player player, net.minecraft.world.InteractionHand hand, BlockHitResult hit) {
            // Client calls and non-player users return SUCCESS without touching the socket. All of
            // the work happens on the server.
            if (level.isClientSide() || !(player instanceof ServerPlayer server) || !(level instanceof ServerLevel sl)) {
                return net.minecraft.world.InteractionResult.SUCCESS;
            }
            // A socket that is already filled, or a stack outside the sigil tag, consumes the
            // click and does nothing.
            if (state.getValue(LoamBlocks.FILLED) || !stack.is(SIGILS)) {
                return net.minecraft.world.InteractionResult.CONSUME;
            }
            Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Only the path of the item id is kept, so the duplicate check below compares paths
            // and not namespaces.
            String path = key == null ? "" : key.getPath();
            // The nearby sockets are collected once, before this socket is filled, and the same
            // list is used for both the duplicate check and the count.
            List<BlockPos> visible = sockets(sl, pos);
            for (BlockPos candidate : visible) {
                // This socket is skipped, and a match counts only when the block entity is a
                // Socket whose stored path equals this item's path.
                if (!candidate.equals(pos) && sl.getBlockEntity(candidate)
                        instanceof Socket visibleSocket && path.equals(visibleSocket.sigil)) {
                    return net.minecraft.world.InteractionResult.CONSUME;
                }
            }
            if (sl.getBlockEntity(pos) instanceof Socket socket) {
                socket.sigil = path;
                socket.setChanged();
            }
            // FILLED is set only after the sigil path has been stored, and the state change
            // relights the block to level 7.
            level.setBlock(pos, state.setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.VAULT_INSERT_ITEM,
                    net.minecraft.sounds.SoundSource.BLOCKS, .8f, 1.1f);
            PelagiaBlocks.play(sl, pos, "event.pelagia_nox.socket_fill");
            // The count reads block states after setBlock, so it includes this socket. For
            // example, with three sockets in range and one already filled, filling this one gives
            // 2.
            int filled = 0;
            for (BlockPos candidate : visible) {
                if (sl.getBlockState(candidate).getValue(LoamBlocks.FILLED)) {
                    filled++;
                }
            }
            // The filled count is passed as the argument of the player message.
            LoamPlay.tell(server, "mineversity.pelagia_nox.gate.need_sigils", filled);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }

        private static List<BlockPos> sockets(ServerLevel level, BlockPos center) {
            List<BlockPos> found = new ArrayList<>();
            // The scan covers a box 24 blocks out horizontally and 8 vertically, which is 49 × 17
            // × 49 = 40,817 positions on every use. betweenClosed reuses one mutable position, so
            // each hit is copied with immutable().
            for (BlockPos pos : BlockPos.betweenClosed(center.offset(-24, -8, -24), center.offset(24, 8, 24))) {
                if (level.getBlockState(pos).is(SOCKET)) {
                    found.add(pos.immutable());
                }
            }
            // The positions are ordered by x. List.sort is stable, so positions with equal x keep
            // the scan order.
            found.sort(java.util.Comparator.comparingInt(net.minecraft.core.Vec3i::getX));
            return found;
        }
    }

    public static final class SealBlock extends Block {
        public SealBlock(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        /** Floods the opened seal with water if water touches it below or at a side. */
        @Override
        protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
            // Only the block below and the four horizontal neighbors are checked, and water above
            // has no effect.
            boolean drained = wet(level, pos.below());
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                // Once one side is found wet, the short-circuit skips checking the remaining
                // sides.
                drained = drained || wet(level, pos.relative(direction));
            }
            // The cell is filled only if it is already air, so if something else has taken the
            // seal's place, that block is left as it is.
            if (level.getBlockState(pos).isAir()) {
                level.setBlock(pos, drained ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(),
                        Block.UPDATE_ALL);
            }
            // Sixteen bubble particles appear at the block center, spread 0.3 on each axis at
            // speed 0.02.
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.BUBBLE,
                    pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, 16, .3, .3, .3, .02);
            PelagiaBlocks.play(level, pos, "event.pelagia_nox.pressure_seal_open");
        }

        private static boolean wet(ServerLevel level, BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            // A neighbor counts as wet if it holds water or is a waterlogged block. The
            // hasProperty check comes first so that blocks without the property are not read.
            return state.getFluidState().is(Fluids.WATER)
                    || (state.hasProperty(BlockStateProperties.WATERLOGGED)
                    && state.getValue(BlockStateProperties.WATERLOGGED));
        }
    }
}
