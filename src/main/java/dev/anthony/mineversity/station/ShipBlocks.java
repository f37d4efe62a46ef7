/*
 * Registers the hyperlane ship's blocks, their block entity types and a block item for the
 * teleporter, and implements the teleporter and shield pylon behaviour. init must run before any
 * Machine, Core or Mark is created, because their constructors pass the block entity type fields
 * it fills. Using the teleporter routes through one server-side method. A nav key stores a planet
 * for the player in StationSites. A sneaking empty-hand use moves that player's entry in the
 * shared PICK map, and a plain empty-hand use starts a charge in the Machine. Machine.tick then
 * counts down, breaks the charge on damage, and finally records a return point and calls
 * PlanetTravel.depart. Each lower pylon half's Core keeps a hitbox entity alive and tracks hit
 * points; the first kill that leaves every lower pylon in the ship dead calls ShipPlay.dropLock
 * once.
 */
package dev.anthony.mineversity.station;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.PylonHitbox;
import dev.anthony.mineversity.entity.StageMobs;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.planet.PlanetTravel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Blocks and block entities of the hyperlane ship: hull, grate, engine core, lock field,
 * the hyper space teleporter, the shield pylons and the race glyph sockets.
 */
public final class ShipBlocks {
    /**
     * Each block handle stays null until init assigns it; getTicker, the block entity types and
     * the state checks in this file read these fields afterwards.
     */
    public static Block HULL;
    public static Block CRACKED_HULL;
    /** Hull grating that lets light through. */
    public static Block GRATE;
    public static Block LOCK_FIELD;
    public static Block ENGINE_CORE;
    public static Block TELEPORTER;
    public static Block SHIELD_PYLON;
    /** One glyph socket block per race. */
    public static final Block[] GLYPHS = new Block[ShipPlay.RACES.length];
    /**
     * Built by init after the blocks they serve; the Machine, Core and Mark constructors hand
     * these to the superclass, so none may be constructed before init.
     */
    public static BlockEntityType<TeleporterBlock.Machine> TELEPORTER_BE;
    public static BlockEntityType<PylonBlock.Core> PYLON_BE;
    public static BlockEntityType<GlyphBlock.Mark> GLYPH_BE;

    private ShipBlocks() {}

    /**
     * Blocks are registered first because each block entity type is built from the finished set of
     * blocks it serves; GLYPH_BE takes the whole GLYPHS array, so the loop must fill every slot
     * before it.
     */
    public static void init() {
        // Shared by the hull, the cracked hull and the grate; the grate is given the same builder
        // with noOcclusion applied.
        BlockBehaviour.Properties metal = BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_BLUE)
                .strength(5.0f, 9.0f)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops();
        HULL = StationBlocks.register("hyperlane_hull", Block::new, metal);
        CRACKED_HULL = StationBlocks.register("cracked_hyperlane_hull", Block::new, metal);
        GRATE = StationBlocks.register("hyperlane_grate", GrateBlock::new, metal.noOcclusion());
        // A pillar block with an axis, glowing at light level 10 in every state.
        ENGINE_CORE = StationBlocks.register("hyperlane_engine_core", RotatedPillarBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN)
                        .strength(3.0f, 6.0f).sound(SoundType.METAL)
                        .lightLevel(state -> 10).noOcclusion());
        // Unbreakable and unmovable, like the teleporter, pylons and glyph sockets.
        LOCK_FIELD = StationBlocks.register("hyper_lock_field", LockBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                        .strength(-1.0f, 3600000.0f).sound(SoundType.GLASS)
                        .noOcclusion().lightLevel(state -> 7)
                        .pushReaction(PushReaction.IMMOVEABLE));
        TELEPORTER = StationBlocks.register("hyper_space_teleporter", TeleporterBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                        .strength(-1.0f, 3600000.0f).sound(SoundType.METAL)
                        .lightLevel(state -> 10).noOcclusion()
                        .pushReaction(PushReaction.IMMOVEABLE));
        // Light depends on the DEAD property: 8 while the pylon lives, 0 once it has died.
        SHIELD_PYLON = StationBlocks.register("shield_pylon", PylonBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE)
                        .strength(-1.0f, 3600000.0f).sound(SoundType.METAL)
                        .noOcclusion()
                        .lightLevel(state -> state.getValue(PylonBlock.DEAD) ? 0 : 8)
                        .pushReaction(PushReaction.IMMOVEABLE));
        // GLYPHS[i] belongs to ShipPlay.RACES[i], and the race string becomes the id suffix, so
        // each socket has its own id.
        for (int index = 0; index < ShipPlay.RACES.length; index++) {
            String race = ShipPlay.RACES[index];
            // The lambda receives the properties from register and captures the per-iteration
            // race, so each socket keeps its own race.
            GLYPHS[index] = StationBlocks.register("race_glyph_socket_" + race,
                    properties -> new GlyphBlock(race, properties),
                    BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK)
                            .strength(-1.0f, 3600000.0f).sound(SoundType.METAL)
                            .noOcclusion().pushReaction(PushReaction.IMMOVEABLE));
        }
        // The teleporter type is bound only to TELEPORTER, so createTickerHelper in getTicker
        // matches only that block's Machine.
        TELEPORTER_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Mineversity.id("hyper_space_teleporter"), new BlockEntityType<>(
                        TeleporterBlock.Machine::new, Set.of(TELEPORTER)));
        PYLON_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Mineversity.id("shield_pylon"), new BlockEntityType<>(PylonBlock.Core::new,
                        Set.of(SHIELD_PYLON)));
        // One type serves every glyph socket; Set.copyOf rejects null elements, so any slot the
        // loop left empty would fail here.
        GLYPH_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Mineversity.id("race_glyph_socket"), new BlockEntityType<>(GlyphBlock.Mark::new,
                        Set.copyOf(java.util.Arrays.asList(GLYPHS))));
        // Of the blocks registered here, only the teleporter is handed to hiddenBlock.
        hiddenBlock(TELEPORTER);
    }

    /**
     * Registers a block item for the block under the block's own id, unless an item
     * with that id is already known.
     */
    private static void hiddenBlock(Block block) {
        // Only the id's path is kept, for example "hyper_space_teleporter"; Mineversity.id
        // rebuilds the full id from it below.
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        // A path already in BY_ID is left alone, so calling this twice for one block never
        // registers a second item.
        if (ModItems.BY_ID.containsKey(path)) return;
        net.minecraft.resources.ResourceKey<Item> key = net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.ITEM, Mineversity.id(path));
        // The item key is set on the properties before the item is built, and the same key is used
        // to register it.
        Item item = new BlockItem(block, new Item.Properties().setId(key));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        // Recording the item in BY_ID lets later lookups by path, and the check above, find it.
        ModItems.BY_ID.put(path, item);
    }

    /**
     * A hull grate. Its occlusion shape is empty, so light passes through it.
     */
    public static final class GrateBlock extends Block {
        public GrateBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        /**
         * An empty occlusion shape means this block hides no neighbouring faces and does not block
         * light through that shape.
         */
        @Override
        protected VoxelShape getOcclusionShape(BlockState state) {
            return Shapes.empty();
        }
    }

    /**
     * Lock field block; it differs from a plain block only in returning MODEL as its render shape.
     */
    public static final class LockBlock extends Block {
        public LockBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState state) {
            return net.minecraft.world.level.block.RenderShape.MODEL;
        }
    }

    /**
     * A glyph socket for one race, facing the player who placed it.
     */
    public static final class GlyphBlock extends HorizontalDirectionalBlock implements EntityBlock {
        /**
         * False in the default state; getStateForPlacement starts from that default, so a newly
         * placed socket is unfilled.
         */
        public static final BooleanProperty FILLED = BooleanProperty.create("filled");
        /**
         * The entry of ShipPlay.RACES this socket was registered for, fixed at construction.
         */
        public final String race;

        public GlyphBlock(String race, BlockBehaviour.Properties properties) {
            super(properties);
            this.race = race;
            registerDefaultState(stateDefinition.any()
                    .setValue(FACING, Direction.NORTH).setValue(FILLED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, FILLED);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // The opposite of the placer's facing, so the socket's front turns toward them: a
            // player looking north gets a socket facing south.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }

        @Override
        public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos,
                                                                                 BlockState state) {
            // Every glyph socket gets a Mark, which holds no data of its own beyond the shared
            // GLYPH_BE type.
            return new Mark(pos, state);
        }

        public static final class Mark extends net.minecraft.world.level.block.entity.BlockEntity {
            public Mark(BlockPos pos, BlockState state) {
                super(GLYPH_BE, pos, state);
            }
        }
    }

    /**
     * The hyper space teleporter. A nav key registers a hyperlane; with an empty hand,
     * sneaking picks the next destination and using it charges a jump there. The charge
     * breaks if the player is hurt.
     */
    public static final class TeleporterBlock extends BaseEntityBlock {
        /**
         * Mirrors Machine.ring; the sneak branch in use clears both together so the stored flag
         * and the model agree.
         */
        public static final BooleanProperty RING = BooleanProperty.create("ring");
        /**
         * True from the use that starts a charge until Machine.stop resets it.
         */
        public static final BooleanProperty CHARGING = BooleanProperty.create("charging");

        public TeleporterBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any()
                    .setValue(RING, false).setValue(CHARGING, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(RING, CHARGING);
        }

        @Override
        public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos,
                                                                                 BlockState state) {
            return new Machine(pos, state);
        }

        @Override
        protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState state) {
            return net.minecraft.world.level.block.RenderShape.MODEL;
        }

        @Override
        public <T extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T>
                getTicker(net.minecraft.world.level.Level level, BlockState state,
                          net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
            // Only the server ticks the teleporter; the client gets no ticker at all.
            if (level.isClientSide()) return null;
            // createTickerHelper returns the ticker only when the requested type is TELEPORTER_BE.
            return createTickerHelper(type, TELEPORTER_BE, Machine::tick);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
                                                   BlockPos pos, Player player,
                                                   BlockHitResult hitResult) {
            // An empty-hand use is sent through use with ItemStack.EMPTY, so both entry points
            // share one set of branches.
            return use(state, level, pos, player, ItemStack.EMPTY);
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state,
                                              net.minecraft.world.level.Level level, BlockPos pos,
                                              Player player, InteractionHand hand,
                                              BlockHitResult hitResult) {
            return use(state, level, pos, player, stack);
        }

        /**
         * The order of checks is fixed: ring removal, then nav keys, then any other held item
         * (PASS), then destination cycling or charging with an empty hand.
         */
        private InteractionResult use(BlockState state, net.minecraft.world.level.Level level,
                                      BlockPos pos, Player player, ItemStack stack) {
            // The client answers SUCCESS without changing anything; every state change happens on
            // the server.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            if (!(player instanceof ServerPlayer serverPlayer)
                    || !(level instanceof ServerLevel server)) {
                return InteractionResult.PASS;
            }
            // Without a Machine at this position, the use is passed on.
            if (!(level.getBlockEntity(pos) instanceof Machine machine)) return InteractionResult.PASS;

            // Sneaking with an empty hand takes the octave ring back out.
            if (player.isShiftKeyDown() && state.getValue(RING) && stack.isEmpty()) {
                // The block entity flag and the RING state property are both cleared, so the saved
                // data and the model stay in step.
                machine.setRing(false);
                level.setBlock(pos, state.setValue(RING, false), Block.UPDATE_ALL);
                net.minecraft.world.item.Item ring = ModItems.BY_ID.get("octave_ring");
                // The ring slot is cleared even if no "octave_ring" item is registered. In that
                // case nothing is handed back. With a full inventory the ring drops at the player.
                if (ring != null) LoamPlay.give(serverPlayer, new ItemStack(ring));
                return InteractionResult.SUCCESS;
            }
            // A nav key registers a hyperlane.
            Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (itemId != null && itemId.getPath().startsWith("nav_key_")) {
                // The planet name is whatever follows the prefix, for example "nav_key_foo" gives
                // "foo".
                String planet = itemId.getPath().substring("nav_key_".length());
                // A planet with no race from ShipPlay.raceForPlanet is refused and nothing is
                // stored.
                if (ShipPlay.raceForPlanet(planet).isEmpty()) return InteractionResult.PASS;
                // The hyperlane is stored per player UUID, so each player builds a separate list.
                StationSites.get(server).registerNav(serverPlayer.getUUID(), planet);
                ShipPlay.syncNav(serverPlayer);
                ShipPlay.tell(serverPlayer, "Nav key registered: " + ShipPlay.pretty(planet) + ".");
                return InteractionResult.SUCCESS;
            }
            // Any other held item leaves the teleporter alone.
            if (!stack.isEmpty()) return InteractionResult.PASS;

            List<String> planets = StationSites.get(server).navPlanets(serverPlayer.getUUID());
            if (planets.isEmpty()) {
                ShipPlay.tell(serverPlayer, "No hyperlane is registered.");
                return InteractionResult.SUCCESS;
            }
            // floorMod keeps an old pick inside the current list: a stored 4 with 3 planets
            // selects index 1, and a player with no entry starts at 0.
            int selected = Math.floorMod(PICK.getOrDefault(serverPlayer.getUUID(), 0), planets.size());
            if (player.isShiftKeyDown()) {
                // Sneaking advances and wraps: with 3 planets, 2 becomes 0.
                selected = (selected + 1) % planets.size();
                PICK.put(serverPlayer.getUUID(), selected);
                ShipPlay.tell(serverPlayer, "Destination: " + ShipPlay.pretty(planets.get(selected)) + ".");
                return InteractionResult.SUCCESS;
            }
            // Charging does not change PICK, so the same destination stays selected for the next
            // jump. A use while a charge runs calls begin again and replaces the charger, planet
            // and deadline.
            machine.begin(serverPlayer, planets.get(selected));
            level.setBlock(pos, state.setValue(CHARGING, true), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.PORTAL_TRIGGER, SoundSource.BLOCKS,
                    0.6f, 1.2f);
            ShipPlay.tell(serverPlayer, "Charging " + ShipPlay.pretty(planets.get(selected)) + ".");
            return InteractionResult.SUCCESS;
        }

        public static final class Machine extends net.minecraft.world.level.block.entity.BlockEntity {
            /**
             * Whether the octave ring is fitted; written to saves and sent to clients through the
             * update tag.
             */
            private boolean ring;
            /**
             * Game time at which the jump fires; 0 means no charge is running, which tick and stop
             * rely on.
             */
            private long chargeUntil;
            private java.util.UUID charger;
            /**
             * Destination of the running charge; stop resets it to the empty string.
             */
            private String planet = "";
            /**
             * The charger's health when the charge began; any drop below it breaks the charge.
             */
            private float startHealth;

            public Machine(BlockPos pos, BlockState state) {
                super(TELEPORTER_BE, pos, state);
            }

            public boolean ring() {
                return ring;
            }

            /**
             * setChanged marks the data for saving, and sync pushes the new value to clients.
             */
            public void setRing(boolean ring) {
                this.ring = ring;
                setChanged();
                sync();
            }

            public void begin(ServerPlayer player, String planet) {
                this.planet = planet;
                charger = player.getUUID();
                startHealth = player.getHealth();
                // The charge lasts 100 ticks: started at game time 1000, the jump fires once the
                // level's time reaches 1100.
                chargeUntil = player.level().getGameTime() + 100;
                setChanged();
            }

            /**
             * The ambient sound and the nearby announcement run on every teleporter whether or not
             * a charge is active; the charge checks follow them.
             */
            public static void tick(net.minecraft.world.level.Level level, BlockPos pos,
                                    BlockState state, Machine machine) {
                if (!(level instanceof ServerLevel server)) return;
                // A quiet ambient hum every 80 ticks.
                if (server.getGameTime() % 80 == 0) {
                    server.playSound(null, pos, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS,
                            0.25f, 1.4f);
                }
                // Every 32 ticks, tell nearby players the teleporter is here.
                if ((server.getGameTime() & 31) == 0) announce(server, pos, machine);
                // An idle teleporter stops here.
                if (machine.chargeUntil <= 0) return;
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL,
                        pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                        4, 0.3, 0.4, 0.3, 0.01);
                // getPlayerByUUID finds only players in this level, so a charger who logged out or
                // left the dimension counts as broken below.
                Player player = server.getPlayerByUUID(machine.charger);
                // Death, lost health or a fresh hit breaks the charge.
                boolean broken = !(player instanceof ServerPlayer p) || !p.isAlive()
                        || p.getHealth() < machine.startHealth || p.hurtTime > 0;
                if (broken) {
                    machine.stop(server, pos, state, false);
                    if (player instanceof ServerPlayer p) ShipPlay.tell(p, "Charge lost.");
                    return;
                }
                // Particles keep playing until the deadline passes.
                if (server.getGameTime() < machine.chargeUntil) return;
                // The return point, this block's position and the dimension id, is stored before
                // departing.
                StationSites.get(server).rememberReturn(((ServerPlayer) player).getUUID(), pos,
                        server.dimension().identifier().toString());
                server.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN,
                        SoundSource.BLOCKS, 0.5f, 1.4f);
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                        pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                        12, 0.4, 0.6, 0.4, 0.02);
                // Whether or not depart succeeds, stop runs next, so a failed jump still ends the
                // charge.
                if (!PlanetTravel.depart((ServerPlayer) player, machine.planet)) {
                    ShipPlay.tell((ServerPlayer) player, "This hyperlane is not charted yet.");
                }
                machine.stop(server, pos, state, true);
            }

            /**
             * Tells every player within 20 blocks that the teleporter is nearby, except
             * the player whose charge is running.
             */
            private static void announce(ServerLevel server, BlockPos pos, Machine machine) {
                // A charge counts only while its deadline is still ahead and a charger is set.
                boolean charging = machine.chargeUntil > server.getGameTime() && machine.charger != null;
                for (ServerPlayer player : server.players()) {
                    if (charging && machine.charger.equals(player.getUUID())) continue;
                    // The squared distance to the block centre is compared with 400, which is 20
                    // squared, so no square root is needed.
                    if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                            > 400.0) continue; // farther than 20 blocks
                    ShipPlay.tell(player, "Hyper Space Teleporter Nearby");
                }
            }

            /**
             * Clears all charge fields; the block state is rewritten only when CHARGING is set,
             * which avoids a needless block update.
             */
            private void stop(ServerLevel level, BlockPos pos, BlockState state, boolean finished) {
                chargeUntil = 0;
                charger = null;
                planet = "";
                setChanged();
                if (state.getValue(CHARGING)) {
                    level.setBlock(pos, state.setValue(CHARGING, false), Block.UPDATE_ALL);
                }
            }

            /**
             * Sending an update with the same old and new state makes the server send clients this
             * entity's update packet.
             */
            private void sync() {
                if (level instanceof ServerLevel server) {
                    server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
                }
            }

            @Override
            public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
                // saveCustomOnly writes what saveAdditional writes, so clients receive the ring
                // flag and the charge fields.
                return saveCustomOnly(registries);
            }

            @Override
            public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener>
                    getUpdatePacket() {
                return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
            }

            @Override
            protected void saveAdditional(ValueOutput output) {
                super.saveAdditional(output);
                output.putBoolean("Ring", ring);
                output.putLong("ChargeUntil", chargeUntil);
                // A null planet is saved as the empty string, matching the default read back on
                // load.
                output.putString("Planet", planet == null ? "" : planet);
                output.putFloat("StartHealth", startHealth);
                // The charger is written only while set; on load a missing key leaves it null.
                if (charger != null) output.putString("Charger", charger.toString());
            }

            @Override
            protected void loadAdditional(ValueInput input) {
                super.loadAdditional(input);
                ring = input.getBooleanOr("Ring", false);
                chargeUntil = input.getLongOr("ChargeUntil", 0);
                planet = input.getStringOr("Planet", "");
                startHealth = input.getFloatOr("StartHealth", 0.0f);
                // Reset before reading, so data without a charger never keeps an earlier value.
                charger = null;
                input.getString("Charger").ifPresent(value -> {
                    // A string that is not a valid UUID leaves the charger null instead of failing
                    // the load.
                    try { charger = java.util.UUID.fromString(value); }
                    catch (IllegalArgumentException ignored) { charger = null; }
                });
            }
        }
    }

    /**
     * A two-block-tall, invisible shield pylon. The lower half keeps a hitbox entity
     * alive that takes the hits; once every pylon of the ship is dead, the ship's lock
     * is dropped.
     */
    public static final class PylonBlock extends BaseEntityBlock {
        /**
         * True on the top half, which gets no ticker and sits above the Core that does the work.
         */
        public static final BooleanProperty UPPER = BooleanProperty.create("upper");
        /**
         * kill sets it on the block whose Core died; the light level and allDead read it.
         */
        public static final BooleanProperty DEAD = BooleanProperty.create("dead");

        public PylonBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any()
                    .setValue(UPPER, false).setValue(DEAD, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(UPPER, DEAD);
        }

        @Override
        public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos,
                                                                                 BlockState state) {
            return new Core(pos, state);
        }

        @Override
        protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState state) {
            // The pylon is never drawn as a model; its presence shows through the hitbox entity
            // and the full-cube shape.
            return net.minecraft.world.level.block.RenderShape.INVISIBLE;
        }

        /** A full cube, although the block is not rendered. */
        @Override
        protected VoxelShape getShape(BlockState state,
                                      net.minecraft.world.level.BlockGetter level, BlockPos pos,
                                      net.minecraft.world.phys.shapes.CollisionContext context) {
            return Shapes.block();
        }

        /** Placing the lower half puts the upper half into the air block above it. */
        @Override
        protected void onPlace(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
                               BlockState old, boolean moving) {
            super.onPlace(state, level, pos, old, moving);
            // Only a newly placed lower half spawns a top half. Later state changes such as
            // setting DEAD have the old state already a pylon, so they do not place it again.
            if (!state.getValue(UPPER) && !old.is(this)) {
                BlockPos upper = pos.above();
                // If the space above is not air, the pylon stays a single block.
                if (level.getBlockState(upper).isAir()) {
                    // The top half copies the lower state with UPPER switched on; its own onPlace
                    // then skips this branch.
                    level.setBlock(upper, state.setValue(UPPER, true), Block.UPDATE_ALL);
                }
            }
        }

        /** Removing either half removes the other. */
        @Override
        protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level,
                                                   BlockPos pos, boolean moving) {
            super.affectNeighborsAfterRemoval(state, level, pos, moving);
            // The top half looks below, the bottom half looks above.
            BlockPos other = state.getValue(UPPER) ? pos.below() : pos.above();
            // The other position is cleared only if it is still a pylon, so an unrelated block is
            // never removed; clearing it runs this method again, but that finds its partner
            // already gone.
            if (level.getBlockState(other).is(this)) {
                level.setBlock(other, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        @Override
        public <T extends net.minecraft.world.level.block.entity.BlockEntity>
                net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(
                net.minecraft.world.level.Level level, BlockState state,
                net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
            // Neither the client nor the top half ticks.
            if (level.isClientSide() || state.getValue(UPPER)) return null;
            return createTickerHelper(type, PYLON_BE, Core::tick);
        }

        public static final class Core extends net.minecraft.world.level.block.entity.BlockEntity {
            /**
             * Full health is 60; the same value is the load default and the regeneration target.
             */
            private int hp = 60;
            /**
             * UUID of the spawned hitbox entity, or null when none is recorded.
             */
            private java.util.UUID hitbox;
            /**
             * Game time of the last hit; 0 means never hit, which blocks regeneration.
             */
            private long lastHit;
            /**
             * Set once the lock has been dropped, so it is never dropped twice.
             */
            private boolean dropped;
            /**
             * Position of the beam point, computed once from the ship's bounds.
             */
            private BlockPos beam;

            public Core(BlockPos pos, BlockState state) {
                super(PYLON_BE, pos, state);
            }

            public int hp() {
                return hp;
            }

            /**
             * Reads the block state rather than hp, so the DEAD property decides.
             */
            public boolean dead() {
                return getBlockState().getValue(PylonBlock.DEAD);
            }

            /** The beam point inside the ship, or null until the ship is found. */
            public BlockPos beam() {
                return beam;
            }

            /**
             * Takes damage; when the hit points reach zero the pylon dies.
             */
            public void hurt(ServerLevel level, float amount) {
                if (dead()) return;
                // Damage is rounded and clamped: 60 hit for 7.6 leaves 52. A hit rounding to 0
                // still moves lastHit forward and delays regeneration.
                hp = Math.max(0, hp - Math.round(amount));
                lastHit = level.getGameTime();
                setChanged();
                if (hp > 0) return;
                kill(level);
            }

            /**
             * Marks the block dead, removes the hitbox, then checks whether this was the last
             * living pylon of the ship.
             */
            private void kill(ServerLevel level) {
                hp = 0;
                BlockState state = getBlockState().setValue(DEAD, true);
                level.setBlock(worldPosition, state, Block.UPDATE_ALL);
                // The entity is discarded only if it can still be found; the UUID is cleared
                // either way.
                if (hitbox != null) {
                    Entity entity = level.getEntity(hitbox);
                    if (entity != null) entity.discard();
                    hitbox = null;
                }
                if (dropped) return;
                // With no station or ship piece at this position, the lock check is skipped.
                StructurePiece ship = ShipPlay.shipPiece(StationWorld.stationAt(level, worldPosition));
                if (ship != null && allDead(level, ship)) {
                    dropped = true;
                    ShipPlay.dropLock(level, ship);
                }
                setChanged();
            }

            /** True when the ship has at least one lower pylon half and all of them are dead. */
            private static boolean allDead(ServerLevel level, StructurePiece ship) {
                net.minecraft.world.level.levelgen.structure.BoundingBox box =
                        ship.getBoundingBox();
                BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
                boolean found = false;
                for (int x = box.minX(); x <= box.maxX(); x++) {
                    for (int y = box.minY(); y <= box.maxY(); y++) {
                        for (int z = box.minZ(); z <= box.maxZ(); z++) {
                            BlockState state = level.getBlockState(cursor.set(x, y, z));
                            // Only lower halves count, so each two-block pylon is counted once.
                            if (!state.is(SHIELD_PYLON) || state.getValue(UPPER)) continue;
                            found = true;
                            // The first living pylon ends the scan.
                            if (!state.getValue(DEAD)) return false;
                        }
                    }
                }
                // A ship with no lower pylon halves returns false, so it never drops its lock.
                return found;
            }

            public static void tick(net.minecraft.world.level.Level level, BlockPos pos,
                                    BlockState state, Core core) {
                if (!(level instanceof ServerLevel server) || state.getValue(UPPER)) return;
                // The beam point is found lazily and stays null while no ship piece is found here.
                if (core.beam == null) {
                    // The beam point sits at a fixed offset inside the ship's bounds.
                    StructurePiece ship = ShipPlay.shipPiece(StationWorld.stationAt(server, pos));
                    if (ship != null) {
                        var box = ship.getBoundingBox();
                        // For a box starting at (100, 64, 200), the beam point is (108, 70, 221).
                        core.beam = new BlockPos(box.minX() + 8, box.minY() + 6, box.minZ() + 21);
                        core.setChanged();
                        // Sending a block update pushes the new beam through the update tag to
                        // clients.
                        server.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
                    }
                }
                // A dead pylon neither regenerates nor respawns its hitbox.
                if (state.getValue(DEAD)) return;
                // Back to full hit points after 200 ticks without a hit.
                if (core.hp < 60
                        && core.lastHit > 0
                        && server.getGameTime() - core.lastHit >= 200) {
                    core.hp = 60;
                    core.setChanged();
                }
                // A live hitbox that is still a PylonHitbox ends the tick; any other outcome leads
                // to a new spawn.
                if (core.hitbox != null) {
                    Entity entity = server.getEntity(core.hitbox);
                    if (entity instanceof dev.anthony.mineversity.entity.PylonHitbox box && box.isAlive()) return;
                }
                // Spawn a new hitbox whenever the old one is missing or dead.
                PylonHitbox hitbox = StageMobs.PYLON_HITBOX
                        .create(server, EntitySpawnReason.STRUCTURE);
                // If the entity cannot be created, the spawn is tried again on the next tick.
                if (hitbox == null) return;
                hitbox.bind(pos);
                // The hitbox stands at the centre of the lower block, on its bottom face.
                hitbox.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
                server.addFreshEntity(hitbox);
                // Keeping the new UUID lets later ticks find this entity and kill discard it.
                core.hitbox = hitbox.getUUID();
                core.setChanged();
            }

            @Override
            public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
                return saveCustomOnly(registries);
            }

            @Override
            public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener>
                    getUpdatePacket() {
                return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
            }

            @Override
            protected void saveAdditional(ValueOutput output) {
                super.saveAdditional(output);
                output.putInt("Hp", hp);
                output.putLong("LastHit", lastHit);
                output.putBoolean("Dropped", dropped);
                if (hitbox != null) output.putString("Hitbox", hitbox.toString());
                if (beam != null) output.putLong("Beam", beam.asLong());
            }

            @Override
            protected void loadAdditional(ValueInput input) {
                super.loadAdditional(input);
                // Data without hit points loads at full health.
                hp = input.getIntOr("Hp", 60);
                lastHit = input.getLongOr("LastHit", 0);
                dropped = input.getBooleanOr("Dropped", false);
                hitbox = null;
                input.getString("Hitbox").ifPresent(value -> {
                    try { hitbox = java.util.UUID.fromString(value); }
                    catch (IllegalArgumentException ignored) { hitbox = null; }
                });
                // Long.MIN_VALUE marks a missing beam, which loads back as null so tick computes
                // it again.
                long beamPacked = input.getLongOr("Beam", Long.MIN_VALUE);
                beam = beamPacked == Long.MIN_VALUE ? null : BlockPos.of(beamPacked);
            }
        }
    }

    /** Selected destination index per player. */
    private static final Map<UUID, Integer> PICK = new HashMap<>();
}
