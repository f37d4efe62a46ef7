/*
 * Registers two unbreakable, immovable blocks, a sigil socket and a gear gate, plus the socket's
 * block entity type, and lists both blocks in PlanetBlocks' id map and cutout set. init must run
 * before any Socket is built, because the Socket constructor passes SOCKET_BE to its parent. On
 * the server, using a tagged sigil item on an empty socket stores the item's path in the block
 * entity and sets FILLED. It then plays the fill sounds and tells the player how many sockets are
 * filled in a box around it. The same sigil is refused when another socket in that box already
 * holds it.
 */
package dev.anthony.mineversity.tickfall;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

public final class TickfallBlocks {
    public static final TagKey<Item> SIGILS = TagKey.create(Registries.ITEM, Mineversity.id("hourless_sigils"));
    public static final TagKey<Block> MINEABLE = TagKey.create(Registries.BLOCK, Mineversity.id("tickfall/stasis_watch_mineable"));
    public static final TagKey<Block> CORES = TagKey.create(Registries.BLOCK, Mineversity.id("tickfall/hourglass_cores"));
    public static final TagKey<Block> BARRIERS = TagKey.create(Registries.BLOCK, Mineversity.id("tickfall/arena_barriers"));

    /**
     * These stay null until init runs.
     */
    public static Block SOCKET;
    public static Block GATE;
    public static BlockEntityType<Socket> SOCKET_BE;

    private TickfallBlocks() {
    }

    /**
     * The blocks are registered before the block entity type because the type is built from
     * Set.of(SOCKET), and Set.of throws on a null element.
     */
    public static void init() {
        // Light is 7 while FILLED is true and 0 otherwise; this works because
        // createBlockStateDefinition adds FILLED to the socket's states.
        SOCKET = block("sigil_socket_hourless", SocketBlock::new, locked(MapColor.COLOR_YELLOW)
            .lightLevel(state -> state.getValue(LoamBlocks.FILLED) ? 7 : 0)
            .noOcclusion());
        // The gate gives off a constant light level of 4, whatever its state.
        GATE = block("gear_gate", GateBlock::new, locked(MapColor.COLOR_ORANGE).sound(SoundType.COPPER).lightLevel(state -> 4).noOcclusion());
        SOCKET_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Mineversity.id("sigil_socket_hourless"),
            new BlockEntityType<>(Socket::new, Set.of(SOCKET)));
        // The map keys repeat the registry paths used above.
        PlanetBlocks.BY_ID.put("sigil_socket_hourless", SOCKET);
        PlanetBlocks.BY_ID.put("gear_gate", GATE);
        PlanetBlocks.CUTOUT.add(SOCKET);
        PlanetBlocks.CUTOUT.add(GATE);
    }

    /**
     * Plays a sound from this mod by path. If no sound is registered under that id, nothing plays
     * and no error is raised. A null player sends the sound to every nearby player.
     */
    public static void play(ServerLevel level, BlockPos pos, String path) {
        var sound = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id(path));
        if (sound != null) {
            level.playSound(null, pos, sound, SoundSource.BLOCKS, 0.9F, 1F);
        }
    }

    /**
     * The key is set on the properties before make builds the block, so the block is constructed
     * with its own id.
     */
    private static Block block(String id, Function<BlockBehaviour.Properties, Block> make, BlockBehaviour.Properties props) {
        var key = ResourceKey.create(Registries.BLOCK, Mineversity.id(id));
        return Registry.register(BuiltInRegistries.BLOCK, key, make.apply(props.setId(key)));
    }

    // Unbreakable, unmovable and without drops.
    private static BlockBehaviour.Properties locked(MapColor color) {
        return BlockBehaviour.Properties.of()
            .mapColor(color)
            .strength(-1F, 3_600_000F)
            .noLootTable()
            .pushReaction(PushReaction.IMMOVEABLE);
    }

    /**
     * A socket faces one horizontal direction, records whether it is FILLED, and keeps the
     * inserted sigil in a Socket block entity.
     */
    public static final class SocketBlock extends HorizontalDirectionalBlock implements EntityBlock {
        public SocketBlock(BlockBehaviour.Properties props) {
            super(props);
            registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LoamBlocks.FILLED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, LoamBlocks.FILLED);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // The socket faces back toward the placer; a player looking north places it facing
            // south.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Socket(pos, state);
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
            // The client, and any user that is not a server player, gets SUCCESS with no change;
            // all state changes happen on the server.
            if (level.isClientSide() || !(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
                return InteractionResult.SUCCESS;
            }

            // A socket that is already filled, or an item outside the SIGILS tag, gives CONSUME
            // and changes nothing.
            if (state.getValue(LoamBlocks.FILLED) || !stack.is(SIGILS)) {
                return InteractionResult.CONSUME;
            }

            // Only the path of the item id is stored and compared; the namespace is dropped.
            var item = BuiltInRegistries.ITEM.getKey(stack.getItem());
            var sigil = item == null ? "" : item.getPath();
            // The list is gathered before this socket is filled and includes pos itself, which the
            // loop below skips.
            var sockets = sockets(sl, pos);
            // The same sigil may not sit in two nearby sockets.
            for (var other : sockets) {
                if (!other.equals(pos)
                    && sl.getBlockEntity(other) instanceof Socket socket
                    && sigil.equals(socket.sigil)) {
                    return InteractionResult.CONSUME;
                }
            }

            // The sigil goes into the block entity first, and setChanged marks it for saving.
            if (sl.getBlockEntity(pos) instanceof Socket socket) {
                socket.sigil = sigil;
                socket.setChanged();
            }

            // UPDATE_ALL tells neighbours and clients, so the filled state and its light show at
            // once.
            level.setBlock(pos, state.setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.VAULT_INSERT_ITEM, SoundSource.BLOCKS, 0.8F, 1.1F);
            play(sl, pos, "event.tickfall.socket_fill");

            // The positions were gathered before the fill, but their states are read now, so this
            // socket counts. For example, with three sockets nearby and one already filled, filled
            // becomes 2.
            var filled = 0;
            for (var other : sockets) {
                // Each position held a socket when it was gathered in this same call, so FILLED
                // can be read without a type check.
                if (sl.getBlockState(other).getValue(LoamBlocks.FILLED)) {
                    filled++;
                }
            }
            // The count is passed as the message's argument.
            LoamPlay.tell(sp, "mineversity.tickfall.gate.need_sigils", filled);
            return InteractionResult.SUCCESS;
        }

        /**
         * Scans a 49 by 17 by 49 box, which is 40,817 positions, on each call. betweenClosed
         * reuses one mutable position, so every match is copied with immutable. The list is
         * ordered by x, and the stable sort keeps scan order for equal x.
         */
        private static List<BlockPos> sockets(ServerLevel level, BlockPos pos) {
            var out = new ArrayList<BlockPos>();
            for (var p : BlockPos.betweenClosed(pos.offset(-24, -8, -24), pos.offset(24, 8, 24))) {
                if (level.getBlockState(p).is(SOCKET)) {
                    out.add(p.immutable());
                }
            }
            out.sort(Comparator.comparingInt(Vec3i::getX));
            return out;
        }
    }

    public static final class Socket extends BlockEntity {
        /**
         * Path of the inserted sigil item. It is saved under "sigil", and a missing key loads back
         * as "".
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
            sigil = input.getStringOr("sigil", "");
        }
    }

    /**
     * A plain model block with no behaviour of its own; the locked properties from init make it
     * unbreakable and immovable.
     */
    public static final class GateBlock extends Block {
        public GateBlock(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }
    }
}
