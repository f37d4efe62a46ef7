/*
 * Registers three unbreakable blocks and a block entity type, and defines the socket, gate, pillar
 * and crust behaviour. A sigil socket takes an item from the ember sigil tag, stores that item's
 * path in its Socket block entity and becomes FILLED. It refuses a sigil already held by another
 * socket within a nearby box, then tells the player how many sockets in that box are filled. The
 * gate plays burst effects when a player breaks it, and a HOT pillar passes projectile hits on to
 * AshkettleArena.hurtPillar. A crust block swaps itself for its cracking variant when a living
 * entity steps on it and is removed 40 ticks later. init must run before any Socket is created,
 * because the Socket constructor reads SOCKET_BE.
 */
package dev.anthony.mineversity.ashkettle;

import dev.anthony.mineversity.Mineversity;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

public final class AshkettleBlocks {
    /**
     * Pillar state flag: a hot pillar emits light 12 and is the only state that takes projectile
     * damage.
     */
    public static final BooleanProperty HOT = BooleanProperty.create("hot");
    /**
     * Items in mineversity:ember_sigils are the only ones a socket accepts.
     */
    public static final TagKey<Item> SIGILS = TagKey.create(
            Registries.ITEM, Mineversity.id("ember_sigils"));

    /**
     * These stay null until init() runs.
     */
    public static Block SOCKET;
    public static Block GATE;
    public static Block PILLAR;
    public static BlockEntityType<Socket> SOCKET_BE;

    private AshkettleBlocks() {}

    /**
     * Hardness -1 makes the block unbreakable by mining and the huge resistance survives
     * explosions; there are no drops and pistons cannot move it.
     */
    private static BlockBehaviour.Properties locked(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(-1.0f, 3600000.0f)
                .noLootTable()
                .pushReaction(PushReaction.IMMOVEABLE);
    }

    public static void init() {
        // A filled socket glows at light 7 and an empty one gives none; noOcclusion keeps it from
        // hiding neighbouring faces.
        SOCKET = block("sigil_socket_kilnborn", SocketBlock::new, locked(MapColor.COLOR_ORANGE)
                .lightLevel(s -> s.getValue(LoamBlocks.FILLED) ? 7 : 0).noOcclusion());
        GATE = block("forge_gate", GateBlock::new, locked(MapColor.TERRACOTTA_ORANGE)
                .sound(SoundType.METAL));
        PILLAR = block("bellows_pillar", PillarBlock::new, locked(MapColor.COLOR_BLACK)
                .lightLevel(s -> s.getValue(HOT) ? 12 : 0));

        // Registered after SOCKET because the valid-block set needs the socket block instance.
        SOCKET_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Mineversity.id("sigil_socket_kilnborn"),
                new BlockEntityType<>(Socket::new, Set.of(SOCKET)));
    }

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
            // Faces the placer: a player looking north places a socket facing south.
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
            // The client only reports success; all state changes happen on the server.
            if (level.isClientSide() || !(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
                return InteractionResult.SUCCESS;
            }
            // A filled socket or a non-sigil item ends the interaction with no change.
            if (state.getValue(LoamBlocks.FILLED) || !stack.is(SIGILS)) {
                return InteractionResult.CONSUME;
            }
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Only the registry path is kept, so duplicate checks compare paths and ignore the
            // namespace.
            String name = id == null ? "" : id.getPath();
            // The list includes this socket itself, which is why the duplicate loop skips pos.
            List<BlockPos> sockets = sockets(sl, pos);
            // A sigil already set in another nearby socket cannot be placed twice
            for (BlockPos other : sockets) {
                if (other.equals(pos)) continue;
                if (sl.getBlockEntity(other) instanceof Socket taken && name.equals(taken.sigil)) {
                    return InteractionResult.CONSUME;
                }
            }
            if (sl.getBlockEntity(pos) instanceof Socket socket) {
                socket.sigil = name;
                socket.setChanged();
            }
            // FILLED is set before counting, so the count below includes this socket; with three
            // sockets nearby and one filled earlier, the player is told 2.
            level.setBlock(pos, state.setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.VAULT_INSERT_ITEM, SoundSource.BLOCKS, 0.8f, 1f);
            int placed = 0;
            for (BlockPos other : sockets) {
                if (sl.getBlockState(other).getValue(LoamBlocks.FILLED)) placed++;
            }
            // Sends the given translation key with the filled count.
            LoamPlay.tell(sp, "mineversity.ashkettle.gate.need_sigils", placed);
            return InteractionResult.SUCCESS;
        }

        /**
         * Scans a 33 by 17 by 33 box (18,513 positions) centred on the socket; immutable() is
         * needed because betweenClosed reuses one mutable position. The sort by X does not change
         * either loop's outcome in useItemOn.
         */
        private static List<BlockPos> sockets(ServerLevel level, BlockPos center) {
            List<BlockPos> found = new ArrayList<>();
            for (BlockPos pos : BlockPos.betweenClosed(center.offset(-16, -8, -16), center.offset(16, 8, 16))) {
                if (level.getBlockState(pos).is(SOCKET)) found.add(pos.immutable());
            }
            found.sort(Comparator.comparingInt(Vec3i::getX));
            return found;
        }
    }

    public static final class Socket extends BlockEntity {
        /**
         * Path of the held sigil item, set when a sigil is inserted.
         */
        private String sigil = "";

        public Socket(BlockPos pos, BlockState state) {
            super(SOCKET_BE, pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // The "Sigil" key must match the one read in loadAdditional.
            output.putString("Sigil", sigil);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // Falls back to an empty string when the key is absent.
            sigil = input.getStringOr("Sigil", "");
        }
    }

    /**
     * Shared gate effect: 8 lava and 6 large smoke particles at the block centre, plus anvil and
     * iron door sounds.
     */
    public static void burst(ServerLevel level, BlockPos pos) {
        level.sendParticles(ParticleTypes.LAVA, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, 8, 0.3, 0.3, 0.3, 0.02);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.6,
                pos.getZ() + 0.5, 6, 0.2, 0.2, 0.2, 0.01);
        level.playSound(null, pos, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.7f, 0.8f);
        level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 0.8f, 0.7f);
    }

    /**
     * Sets the key on the properties before the factory runs, so the block is built with its id
     * and then registered under that same key.
     */
    private static Block block(String id,
                               Function<BlockBehaviour.Properties, Block> factory,
                               BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Mineversity.id(id));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    public static final class GateBlock extends Block {
        public GateBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
            // Effects play on the server only; normal destruction then continues through super.
            if (level instanceof ServerLevel sl) burst(sl, pos);
            return super.playerWillDestroy(level, pos, state, player);
        }
    }

    public static final class PillarBlock extends Block {
        public PillarBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(HOT, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(HOT);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
            // A cold pillar ignores projectiles; a hot one takes a fixed 8.0 per hit at the
            // position that was struck.
            if (level instanceof ServerLevel sl && state.getValue(HOT)) {
                AshkettleArena.hurtPillar(sl, hit.getBlockPos(), 8.0f);
            }
        }
    }

    public static final class Crust extends Block {
        public Crust(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
            super.stepOn(level, pos, state, entity);
            // Client calls and non-living entities such as items do nothing.
            if (level.isClientSide() || !(entity instanceof LivingEntity)) return;
            Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            // A block already registered as slag_crust_cracking returns here, so standing on it
            // does not restart its timer.
            if (id != null && "slag_crust_cracking".equals(id.getPath())) return;
            // The block registry returns air for an unknown id, hence the air check before
            // swapping.
            Block cracking = BuiltInRegistries.BLOCK.getValue(Mineversity.id("slag_crust_cracking"));
            if (cracking != null && cracking != Blocks.AIR) {
                level.setBlock(pos, cracking.defaultBlockState(), Block.UPDATE_ALL);
                // 40 ticks is two seconds at the normal 20 ticks per second; without the cracking
                // block, the tick is scheduled on this block in place.
                level.scheduleTick(pos, cracking, 40);
            } else {
                level.scheduleTick(pos, this, 40);
            }
        }

        @Override
        protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // The scheduled tick plays the breaking sound and lava particles, then replaces the
            // block with air.
            level.playSound(null, pos, SoundEvents.BASALT_BREAK, SoundSource.BLOCKS, 1.0f, 0.9f);
            level.sendParticles(ParticleTypes.LAVA, pos.getX() + 0.5, pos.getY() + 0.4,
                    pos.getZ() + 0.5, 8, 0.3, 0.2, 0.3, 0.02);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
