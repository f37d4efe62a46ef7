/*
 * Registers the choir blocks and block entities and runs their server-side behaviour. Sigil
 * sockets each hold one sigil, and refuse a sigil already held by another socket within 16 blocks
 * sideways and 8 vertically. Each insert plays a chime whose pitch depends on the socket's
 * west-to-east slot and reports how many sockets are filled. Pylon cores add their dimension and
 * position to a shared in-memory set every 40 game ticks, and leave it when broken or removed.
 * nearPylon answers radius queries against that set. Gates are unbreakable by normal means and are
 * cleared through breakGate with a shard burst.
 */
package dev.anthony.mineversity.cantara;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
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
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

/** Choir blocks: sigil sockets, the chord gate and the tuning pylon core. */
public final class CantaraBlocks {
    /** Items in this tag count as sigils. */
    public static final TagKey<Item> SIGILS = TagKey.create(
        Registries.ITEM, Mineversity.id("chord_sigils"));

    /**
     * Live pylon positions keyed by dimension and position. Record equality lets the core's
     * repeated 40-tick adds collapse into one entry. Nothing here saves the set, so it fills only
     * as loaded cores tick.
     */
    private static final Set<Key> PYLONS = new HashSet<>();

    /**
     * These stay null until init runs, and the block entity constructors and tickers read them.
     */
    public static Block SOCKET;
    public static Block GATE;
    public static Block PYLON;
    public static BlockEntityType<Socket> SOCKET_BE;
    public static BlockEntityType<Core> PYLON_BE;

    private CantaraBlocks() {
    }

    /** Registers blocks and block entity types. */
    public static void init() {
        // Filled sockets glow at light level 7 and empty ones give no light, driven by the shared
        // FILLED state.
        SOCKET = block("sigil_socket_chorai", SocketBlock::new,
            locked(MapColor.COLOR_PURPLE)
                .lightLevel(state -> state.getValue(LoamBlocks.FILLED) ? 7 : 0)
                .noOcclusion());
        GATE = block("chord_gate", GateBlock::new,
            locked(MapColor.COLOR_PURPLE).sound(SoundType.GLASS));
        PYLON = block("tuning_pylon_core", PylonBlock::new, BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_PURPLE)
            .strength(3.0F)
            .lightLevel(state -> 12)
            .sound(SoundType.STONE)
            .requiresCorrectToolForDrops());

        // The blocks must be registered first, because Set.of rejects a null element and the block
        // entity types name these blocks as their valid hosts.
        SOCKET_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Mineversity.id("sigil_socket_chorai"),
            new BlockEntityType<>(Socket::new, Set.of(SOCKET)));
        PYLON_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Mineversity.id("tuning_pylon_core"),
            new BlockEntityType<>(Core::new, Set.of(PYLON)));
    }

    /** True while a known pylon core in this dimension stands within radius of pos. */
    public static boolean nearPylon(ServerLevel level, BlockPos pos, double radius) {
        // A linear scan comparing squared distances, so no square root is needed. For example, a
        // radius of 8 accepts a pylon whose center is up to 64 squared units from the center of
        // pos.
        for (Key key : PYLONS) {
            if (key.dimension.equals(level.dimension())
                    && key.pos.distToCenterSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                    <= radius * radius) {
                return true;
            }
        }
        return false;
    }

    public static void forgetPylon(ServerLevel level, BlockPos pos) {
        // Matches on both dimension and position, so a pylon at the same coordinates in another
        // dimension stays registered.
        PYLONS.removeIf(key -> key.dimension.equals(level.dimension()) && key.pos.equals(pos));
    }

    /** Removes a chord gate at pos with a burst of shards and sound. */
    public static void breakGate(ServerLevel level, BlockPos pos) {
        // Any other block at pos is left untouched, which makes repeated or stale calls harmless.
        if (!level.getBlockState(pos).is(GATE)) {
            return;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        burst(level, pos);
    }

    public static void burst(ServerLevel level, BlockPos pos) {
        // Falls back to amethyst for the particle texture when the lookup gives null.
        Block glass = BuiltInRegistries.BLOCK.getValue(Mineversity.id("choirglass"));
        BlockState shards = glass == null
            ? Blocks.AMETHYST_BLOCK.defaultBlockState()
            : glass.defaultBlockState();
        // Sends 12 block-crack particles spread 0.3 on each axis around the block center, then
        // plays the amethyst break and chime sounds together.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, shards),
            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
            12, 0.3, 0.3, 0.3, 0.02);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_BREAK,
            SoundSource.BLOCKS, 1.0F, 1.2F);
        level.playSound(null, pos, SoundEvents.NOTE_BLOCK_CHIME.value(),
            SoundSource.BLOCKS, 0.8F, 1.0F);
    }

    /**
     * The resource key is set on the properties before the factory builds the block, so the block
     * is created already carrying its id.
     */
    private static Block block(String id, Function<BlockBehaviour.Properties, Block> factory,
                               BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Mineversity.id(id));
        return Registry.register(BuiltInRegistries.BLOCK, key,
            factory.apply(properties.setId(key)));
    }

    /**
     * A negative hardness makes the block unbreakable in survival. The huge resistance shields it
     * from explosions, and it drops nothing and cannot be pushed or pulled by pistons.
     */
    private static BlockBehaviour.Properties locked(MapColor color) {
        return BlockBehaviour.Properties.of()
            .mapColor(color)
            .strength(-1.0F, 3_600_000.0F)
            .noLootTable()
            .pushReaction(PushReaction.IMMOVEABLE);
    }

    /** A facing socket that takes one sigil. */
    public static final class SocketBlock extends HorizontalDirectionalBlock implements EntityBlock {
        public SocketBlock(BlockBehaviour.Properties properties) {
            super(properties);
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
            // The socket's front faces the placing player because the player's horizontal
            // direction is reversed. FILLED keeps its default of false.
            return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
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
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
            // Client calls and non-server players stop here with SUCCESS, so all changes happen on
            // the server only.
            if (level.isClientSide() || !(player instanceof ServerPlayer server)
                    || !(level instanceof ServerLevel world)) {
                return InteractionResult.SUCCESS;
            }
            // A socket that is already filled, or a held item outside the sigil tag, is answered
            // with CONSUME and changes nothing.
            if (state.getValue(LoamBlocks.FILLED) || !stack.is(CantaraBlocks.SIGILS)) {
                return InteractionResult.CONSUME;
            }

            Identifier sigil = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Only the path of the item id is stored and compared, so sigils from two namespaces
            // that share a path count as the same sigil.
            String path = sigil == null ? "" : sigil.getPath();

            // A sigil already inked in another nearby socket is refused.
            List<BlockPos> phrase = sockets(world, pos);
            for (BlockPos other : phrase) {
                if (other.equals(pos) || !(world.getBlockEntity(other) instanceof Socket socket)) {
                    continue;
                }
                if (path.equals(socket.sigil)) {
                    return InteractionResult.CONSUME;
                }
            }

            if (world.getBlockEntity(pos) instanceof Socket socket) {
                socket.sigil = path;
                socket.setChanged();
            }
            // The state is flipped only after the block entity records the sigil, and before the
            // count below, so this socket is included in that count.
            level.setBlock(pos, state.setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);

            // The slot is this socket's index in the west-to-east order. For example, with sockets
            // at x = -5, 0 and 5, using the middle one gives slot 1 and note 13. Slot 0 gives note
            // 6, and slot 2 or higher gives note 18.
            int slot = 0;
            for (int i = 0; i < phrase.size(); i++) {
                if (phrase.get(i).equals(pos)) {
                    slot = i;
                }
            }
            int note = slot == 0 ? 6 : slot == 1 ? 13 : 18;
            level.playSound(null, pos, SoundEvents.VAULT_INSERT_ITEM,
                SoundSource.BLOCKS, 0.8F, 1.0F);
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_CHIME.value(),
                SoundSource.BLOCKS, 1.0F, NoteBlock.getPitchFromNote(note));

            // Counts every filled socket in the scanned box, including this one. Three or more
            // sends the play-phrase hint, and fewer sends the need-sigils hint with the current
            // count.
            int inked = 0;
            for (BlockPos other : phrase) {
                if (world.getBlockState(other).getValue(LoamBlocks.FILLED)) {
                    inked++;
                }
            }
            if (inked >= 3) {
                LoamPlay.tell(server, "mineversity.cantara.gate.play_phrase");
            } else {
                LoamPlay.tell(server, "mineversity.cantara.gate.need_sigils", inked);
            }
            return InteractionResult.SUCCESS;
        }

        /** The sockets around the anchor, sorted west to east. */
        private static List<BlockPos> sockets(ServerLevel level, BlockPos anchor) {
            List<BlockPos> found = new ArrayList<>();
            // Scans a 33 by 17 by 33 box, 18,513 positions, on every use. The anchor always lies
            // inside the box, so the list is never empty here.
            BlockPos from = anchor.offset(-16, -8, -16);
            BlockPos to = anchor.offset(16, 8, 16);
            for (BlockPos spot : BlockPos.betweenClosed(from, to)) {
                if (level.getBlockState(spot).is(SOCKET)) {
                    // The scan reuses one mutable position, so each hit is copied before it is
                    // stored.
                    found.add(spot.immutable());
                }
            }
            // Sorts only by X. List.sort is stable, so sockets that share an X keep the scan order
            // between them.
            found.sort(Comparator.comparingInt(pos -> pos.getX()));
            return found;
        }
    }

    /** Remembers which sigil is inked here. */
    public static final class Socket extends BlockEntity {
        /**
         * Holds the item-id path of the inked sigil, or an empty string while no sigil is inked.
         */
        private String sigil = "";

        public Socket(BlockPos pos, BlockState state) {
            super(SOCKET_BE, pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            output.putString("Sigil", sigil);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // Data saved without a Sigil entry loads as an empty socket value.
            sigil = input.getStringOr("Sigil", "");
        }
    }

    public static final class GateBlock extends Block {
        public GateBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
            if (level instanceof ServerLevel world) {
                // Breaking by a player shows the same shard burst as breakGate, and only on the
                // server side.
                burst(world, pos);
            }
            return super.playerWillDestroy(level, pos, state, player);
        }
    }

    public static final class PylonBlock extends BaseEntityBlock {
        public PylonBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Core(pos, state);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
            if (level instanceof ServerLevel world) {
                // Removes the core from the live set at once, rather than waiting for setRemoved.
                forgetPylon(world, pos);
                cleared(world, pos);
            }
            return super.playerWillDestroy(level, pos, state, player);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
                Level level, BlockState state, BlockEntityType<T> type) {
            // Gives no ticker on the client, so pylon registration runs only in server levels.
            // createTickerHelper gives no ticker when the type is not PYLON_BE.
            if (level.isClientSide()) {
                return null;
            }
            return createTickerHelper(type, PYLON_BE,
                (world, pos, s, core) -> Core.tick(world, pos, s, core));
        }

        private static void cleared(ServerLevel level, BlockPos pos) {
            Registry<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
            // If the tuning pylon structure is not registered, or pos is not inside a valid start
            // of that structure, no one is told.
            Optional<Holder.Reference<Structure>> holder = structures.get(ResourceKey.create(Registries.STRUCTURE,
                Mineversity.id("cantara/tuning_pylon")));
            if (holder.isEmpty()) {
                return;
            }
            StructureStart start = level.structureManager()
                .getStructureAt(pos, holder.get().value());
            if (start == null || !start.isValid()) {
                return;
            }
            for (ServerPlayer player : level.players()) {
                // The message reaches players in this level within 48 blocks, compared as the
                // squared value 2304. The distance is measured from the horizontal center of the
                // block at its base height.
                if (player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) <= 48 * 48) {
                    LoamPlay.tell(player, "mineversity.cantara.pylon.cleared");
                }
            }
        }
    }

    public static final class Core extends BlockEntity {
        public Core(BlockPos pos, BlockState state) {
            super(PYLON_BE, pos, state);
        }

        public static void tick(Level level, BlockPos pos, BlockState state, Core core) {
            // Runs only on game ticks divisible by 40, so a new core can take up to 40 ticks
            // before nearPylon sees it.
            if (!(level instanceof ServerLevel world) || world.getGameTime() % 40L != 0L) {
                return;
            }
            PYLONS.add(new Key(world.dimension(), pos.immutable()));
        }

        @Override
        public void setRemoved() {
            super.setRemoved();
            if (level instanceof ServerLevel world) {
                // Removing the block entity also drops its entry, so a core removed other than by
                // a player breaking it stops counting too.
                forgetPylon(world, worldPosition);
            }
        }
    }

    /**
     * Pairs the dimension with the position so that equal coordinates in different dimensions stay
     * distinct entries.
     */
    private record Key(ResourceKey<Level> dimension, BlockPos pos) {
    }
}
