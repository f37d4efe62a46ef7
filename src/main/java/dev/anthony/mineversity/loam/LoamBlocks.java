/*
 * Registers six blocks and five block entity types for fixed world mechanisms and holds their
 * server-side behaviour. init must run before any block entity is built, because each block entity
 * constructor reads its type from a static field that init fills. Silo cores add their dimension
 * and position to a shared static set on their first server tick and drop it in setRemoved, and
 * nearSilo reads that set. Sockets, the reliquary and the shrine keep some state in block-state
 * properties, which also drive the light levels set in init, and the rest in block entity fields
 * saved through saveAdditional and loadAdditional.
 */
package dev.anthony.mineversity.loam;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.chitterdeep.ChitterdeepBlocks;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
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
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Explicit registration for Loam mechanisms.  A sigil socket waits
 * for three distinct sigils, then opens the gate.
 */
public final class LoamBlocks {
   /**
    * Set by SocketBlock once a sigil is inserted; a filled socket gives light 7, an empty one 0.
    */
   public static final BooleanProperty FILLED = BooleanProperty.create("filled");
   /**
    * The 0 to 4 range matches the Math.min(4, ...) caps in the shrine code, so the shrine light 4
    * + 2 * charges spans 4 to 12.
    */
   public static final IntegerProperty CHARGES = IntegerProperty.create("charges", 0, 4);
   /**
    * Stored under the block-state property name "state", with values taken from
    * Vault.getSerializedName.
    */
   public static final EnumProperty<Vault> VAULT = EnumProperty.create("state", Vault.class);
   /**
    * Holds every silo core whose block entity has ticked on the server and not yet been removed.
    * Key is a record, so Core.setRemoved can remove an entry with a freshly built Key of equal
    * value.
    */
   private static final Set<Key> SILOS = new HashSet<>();
   /**
    * Matched only against an item's registry path; the namespace is not compared.
    */
   private static final String[] SIGILS = {
      "sigil_grovetender_ommu", "sigil_puffmother", "sigil_gnawroot"
   };

   /**
    * Each block and block entity type field below stays null until init assigns it.
    */
   public static Block SIGIL_SOCKET;
   public static Block ROOT_GATE;
   public static Block SILO;
   public static Block BOSS_ARENA;
   public static Block SHRINE;
   public static Block RELIQUARY;
   public static BlockEntityType<Socket> SIGIL_BE;
   public static BlockEntityType<Core> SILO_BE;
   public static BlockEntityType<LoamArena> ARENA_BE;
   public static BlockEntityType<Shrine> SHRINE_BE;
   public static BlockEntityType<Reliquary> RELIQUARY_BE;

   private LoamBlocks() {
   }

   /**
    * Blocks are registered before block entity types because each type is built with
    * Set.of(block), and Set.of throws NullPointerException on a null element.
    */
   public static void init() {
      SIGIL_SOCKET = block(
         "sigil_socket",
         SocketBlock::new,
         locked(MapColor.COLOR_GREEN).lightLevel(s -> s.getValue(FILLED) ? 7 : 0).noOcclusion()
      );
      ROOT_GATE = block("root_gate", Block::new, locked(MapColor.COLOR_BROWN).sound(SoundType.ROOTS));
      // Unlike the other blocks here, this one can be broken: strength 3 and the right tool are
      // required, so SiloBlock.playerWillDestroy can run in normal play.
      SILO = block(
         "spore_silo_core",
         SiloBlock::new,
         BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_PURPLE)
            .strength(3.0F)
            .lightLevel(s -> 12)
            .sound(SoundType.STONE)
            .requiresCorrectToolForDrops()
      );
      BOSS_ARENA = block("boss_arena", ArenaBlock::new, locked(MapColor.TERRACOTTA_BROWN));
      // Light rises by 2 per charge, so 0 charges give 4 and 4 charges give 12.
      SHRINE = block(
         "beacon_shrine",
         ShrineBlock::new,
         locked(MapColor.COLOR_CYAN).lightLevel(s -> 4 + 2 * s.getValue(CHARGES))
      );
      // Light is 4 while INACTIVE and 10 for both ACTIVE and EJECTING.
      RELIQUARY = block(
         "reliquary",
         ReliquaryBlock::new,
         locked(MapColor.COLOR_PURPLE).lightLevel(s -> s.getValue(VAULT) == Vault.INACTIVE ? 4 : 10)
            .noOcclusion()
      );
      SIGIL_BE = Registry.register(
         BuiltInRegistries.BLOCK_ENTITY_TYPE,
         Mineversity.id("sigil_socket"),
         new BlockEntityType<>(Socket::new, Set.of(SIGIL_SOCKET))
      );
      SILO_BE = Registry.register(
         BuiltInRegistries.BLOCK_ENTITY_TYPE,
         Mineversity.id("spore_silo_core"),
         new BlockEntityType<>(Core::new, Set.of(SILO))
      );
      ARENA_BE = Registry.register(
         BuiltInRegistries.BLOCK_ENTITY_TYPE,
         Mineversity.id("boss_arena"),
         new BlockEntityType<>(LoamArena::new, Set.of(BOSS_ARENA))
      );
      SHRINE_BE = Registry.register(
         BuiltInRegistries.BLOCK_ENTITY_TYPE,
         Mineversity.id("beacon_shrine"),
         new BlockEntityType<>(Shrine::new, Set.of(SHRINE))
      );
      RELIQUARY_BE = Registry.register(
         BuiltInRegistries.BLOCK_ENTITY_TYPE,
         Mineversity.id("reliquary"),
         new BlockEntityType<>(Reliquary::new, Set.of(RELIQUARY))
      );
   }

   /**
    * Scans every tracked silo, ignores those in other dimensions, and compares squared distances
    * between the silo's block centre and pos's centre. With reach 8 the limit is 64: a silo at
    * (0,0,0) counts for pos (8,0,0) at exactly 64, but not for (9,0,0) at 81.
    */
   public static boolean nearSilo(ServerLevel level, BlockPos pos, double reach) {
      for (Key key : SILOS) {
         if (key.dimension.equals(level.dimension()) && key.pos.distToCenterSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= reach * reach) {
            return true;
         }
      }

      return false;
   }

   /**
    * The resource key goes onto the properties before the factory builds the block, so the block
    * and its registry entry share the same id.
    */
   private static Block block(String id, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties props) {
      ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Mineversity.id(id));
      return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(props.setId(key)));
   }

   /**
    * Destroy time -1 makes the block unbreakable, resistance 3,600,000 withstands explosions,
    * there are no drops, and pistons cannot move it.
    */
   private static BlockBehaviour.Properties locked(MapColor color) {
      return BlockBehaviour.Properties.of().mapColor(color).strength(-1.0F, 3_600_000.0F).noLootTable().pushReaction(PushReaction.IMMOVEABLE);
   }

   public static final class ArenaBlock extends BaseEntityBlock {
      public ArenaBlock(BlockBehaviour.Properties props) {
         super(props);
      }

      @Override
      public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
         return new LoamArena(pos, state);
      }

      @Override
      protected RenderShape getRenderShape(BlockState state) {
         return RenderShape.MODEL;
      }

      @Override
      public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
         // createTickerHelper yields null unless type is ARENA_BE, so the ticker only runs for the
         // matching entity, and only on the server.
         return level.isClientSide() ? null : createTickerHelper(type, LoamBlocks.ARENA_BE, LoamArena::tick);
      }
   }

   /**
    * tracked is not saved, so a reloaded core registers itself again on its first tick.
    */
   public static final class Core extends BlockEntity {
      private boolean tracked;

      public Core(BlockPos pos, BlockState state) {
         super(LoamBlocks.SILO_BE, pos, state);
      }

      /**
       * Registration waits for the first server tick. A core whose chunk has loaded but not yet
       * ticked is not seen by nearSilo.
       */
      public static void tick(Level level, BlockPos pos, BlockState state, Core silo) {
         if (!silo.tracked && level instanceof ServerLevel server) {
            LoamBlocks.SILOS.add(new Key(server.dimension(), pos.immutable()));
            silo.tracked = true;
         }
      }

      @Override
      public void setRemoved() {
         if (this.level instanceof ServerLevel server) {
            LoamBlocks.SILOS.remove(new Key(server.dimension(), this.worldPosition.immutable()));
         }

         super.setRemoved();
      }
   }

   /**
    * Pays each player once, and only players that LoamArena.has reports as holding the required
    * advancement. The loot and advancement ids and the two radii are defaults that loadAdditional
    * may replace.
    */
   public static final class Reliquary extends BlockEntity {
      private String loot = "mineversity:chests/planet/loamreach/citadel/reliquary";
      private String advancement = "mineversity:loamreach/vorr";
      private double activation = 4.0;
      private double deactivation = 4.5;
      /**
       * UUIDs of players already paid; saved as one comma-joined string by join.
       */
      private final Set<UUID> rewarded = new HashSet<>();
      /**
       * Countdown for the EJECTING state. It is not saved, so a reloaded reliquary goes back to
       * the proximity check.
       */
      private int ejectTicks;

      public Reliquary(BlockPos pos, BlockState state) {
         super(LoamBlocks.RELIQUARY_BE, pos, state);
      }

      public InteractionResult eject(ServerPlayer player, BlockState state) {
         // A missing advancement and a repeat claim both play the failure tone and return FAIL
         // before any payment.
         if (!LoamArena.has(player, this.advancement) || this.rewarded.contains(player.getUUID())) {
            LoamPlay.tone(player.level(), this.worldPosition, "block.vault.insert_item_fail");
            return InteractionResult.FAIL;
         } else if (!(player.level() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
         } else {
            LoamArena.pay(level, player, this.worldPosition, this.loot);
            // The UUID is recorded right after payment, so a second use is refused by the check
            // above.
            this.rewarded.add(player.getUUID());
            // Holds EJECTING for 20 ticks; tick counts this down before proximity checks resume.
            this.ejectTicks = 20;
            level.setBlock(this.worldPosition, state.setValue(LoamBlocks.VAULT, LoamBlocks.Vault.EJECTING), Block.UPDATE_ALL);
            // Marks the entity dirty so the updated rewarded set is saved.
            this.setChanged();
            LoamPlay.tone(level, this.worldPosition, "block.vault.insert_item");
            return InteractionResult.SUCCESS;
         }
      }

      /**
       * While ejecting, it only counts down. Otherwise every 10 game ticks it finds the nearest
       * player and sets ACTIVE or INACTIVE.
       */
      public static void tick(Level level, BlockPos pos, BlockState state, Reliquary holder) {
         if (level instanceof ServerLevel server) {
            if (holder.ejectTicks > 0) {
               // Pre-decrement: from 20 the value reaches 0 on the 20th tick, and that tick
               // restores INACTIVE.
               if (--holder.ejectTicks == 0) {
                  level.setBlock(pos, state.setValue(LoamBlocks.VAULT, LoamBlocks.Vault.INACTIVE), Block.UPDATE_ALL);
               }
            } else if (server.getGameTime() % 10L == 0L) {
               ServerPlayer nearest = null;
               // Only players closer than the deactivation radius are considered; at 4.5 the limit
               // is 20.25.
               double distance = holder.deactivation * holder.deactivation;

               for (ServerPlayer player : server.players()) {
                  double candidate = player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                  if (candidate < distance) {
                     distance = candidate;
                     nearest = player;
                  }
               }

               Vault next = Vault.INACTIVE;
               // Only the single nearest player decides. A player 4.2 blocks away (17.64) is
               // nearest but above 16 (4 squared), so the result is INACTIVE; at 3.9 blocks
               // (15.21) it is ACTIVE if that player is eligible. A nearer player who was already
               // paid keeps it INACTIVE for everyone.
               if (nearest != null
                  && distance <= holder.activation * holder.activation
                  && LoamArena.has(nearest, holder.advancement)
                  && !holder.rewarded.contains(nearest.getUUID())) {
                  next = Vault.ACTIVE;
               }

               // Writes only on a change, so the block is not updated every 10 ticks.
               if (state.getValue(LoamBlocks.VAULT) != next) {
                  level.setBlock(pos, state.setValue(LoamBlocks.VAULT, next), Block.UPDATE_ALL);
               }
            }
         }
      }

      @Override
      protected void saveAdditional(ValueOutput output) {
         super.saveAdditional(output);
         output.putString("Loot", this.loot);
         output.putString("Advancement", this.advancement);
         output.putDouble("Activation", this.activation);
         output.putDouble("Deactivation", this.deactivation);
         output.putString("Rewarded", LoamBlocks.join(this.rewarded));
      }

      /**
       * Capitalised top-level keys win. Otherwise the lowercase keys inside "config" are used, and
       * failing both, the current loot and advancement or the literal 4.0 and 4.5. childOrEmpty
       * supplies an empty input when "config" is absent, so its getters just return their
       * defaults.
       */
      @Override
      protected void loadAdditional(ValueInput input) {
         super.loadAdditional(input);
         ValueInput config = input.childOrEmpty("config");
         this.loot = input.getStringOr("Loot", config.getStringOr("loot_table", this.loot));
         this.advancement = input.getStringOr("Advancement", config.getStringOr("required_advancement", this.advancement));
         this.activation = input.getDoubleOr("Activation", config.getDoubleOr("activation_range", 4.0));
         this.deactivation = input.getDoubleOr("Deactivation", config.getDoubleOr("deactivation_range", 4.5));
         // Cleared first so a reload replaces the set instead of merging into it.
         this.rewarded.clear();

         // An empty string splits to one blank entry, which is skipped. A malformed entry makes
         // UUID.fromString throw IllegalArgumentException.
         for (String id : input.getStringOr("Rewarded", "").split(",")) {
            if (!id.isBlank()) {
               this.rewarded.add(UUID.fromString(id));
            }
         }
      }
   }

   public static final class ReliquaryBlock extends HorizontalDirectionalBlock implements EntityBlock {
      public ReliquaryBlock(BlockBehaviour.Properties properties) {
         super(properties);
         this.registerDefaultState(
            this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(VAULT, LoamBlocks.Vault.INACTIVE)
         );
      }

      @Override
      protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
         builder.add(FACING, VAULT);
      }

      @Override
      public BlockState getStateForPlacement(BlockPlaceContext context) {
         // Faces opposite the placer's horizontal direction, so the front turns toward them.
         return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
      }

      @Override
      public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
         return new Reliquary(pos, state);
      }

      @Override
      protected RenderShape getRenderShape(BlockState state) {
         return RenderShape.MODEL;
      }

      @Override
      protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
         // The client always answers SUCCESS. On the server, a missing or mismatched block entity
         // also yields SUCCESS without paying.
         return !level.isClientSide() && player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof Reliquary reliquary
            ? reliquary.eject(server, state)
            : InteractionResult.SUCCESS;
      }

      @Override
      public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
         // Checks the type by identity and casts, returning null on the client or for any other
         // type.
         return level.isClientSide() || type != LoamBlocks.RELIQUARY_BE
            ? null
            : (world, position, states, blockEntity) -> Reliquary.tick(world, position, states, (Reliquary)blockEntity);
      }
   }

   public static final class ShrineBlock extends BaseEntityBlock {
      public ShrineBlock(BlockBehaviour.Properties props) {
         super(props);
         this.registerDefaultState(this.stateDefinition.any().setValue(LoamBlocks.CHARGES, 0));
      }

      @Override
      protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
         builder.add(new Property[]{LoamBlocks.CHARGES});
      }

      @Override
      public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
         return new Shrine(pos, state);
      }

      @Override
      protected RenderShape getRenderShape(BlockState state) {
         return RenderShape.MODEL;
      }

      @Override
      protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
         // Using it with an empty hand and with any held item both go through attune, so holding
         // an item changes nothing.
         return this.attune(state, level, pos, player);
      }

      @Override
      protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
         return this.attune(state, level, pos, player);
      }

      /**
       * Maps the dimension path to a key by substring, with the first match in this order winning:
       * a path such as "loamreach_citadel" maps to "loamreach", and an unlisted path returns PASS
       * without change. It then records the shrine on the player's LOAM attachment, sends the
       * dimension's checkpoint message (loamreach and cantara get none), and recounts charges.
       */
      private InteractionResult attune(BlockState state, Level level, BlockPos pos, Player player) {
         if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
         } else if (!(player instanceof ServerPlayer server)) {
            return InteractionResult.SUCCESS;
         } else {
            String path = level.dimension().identifier().getPath();
            String dim;
            if (path.contains("loamreach")) {
               dim = "loamreach";
            } else if (path.contains("cantara")) {
               dim = "cantara";
            } else if (path.contains("ashkettle")) {
               dim = "ashkettle";
            } else if (path.contains("nimbrel")) {
               dim = "nimbrel";
            } else if (path.contains("chitterdeep")) {
               dim = "chitterdeep";
            } else if (path.contains("pelagia_nox")) {
               dim = "pelagia_nox";
            } else if (path.contains("tickfall")) {
               dim = "tickfall";
            } else {
               if (!path.contains("last_light")) {
                  return InteractionResult.PASS;
               }

               dim = "last_light";
            }

            LoamMarks marks = server.getAttached(ModAttachments.LOAM);
            // A player with no attachment yet starts from LoamMarks.EMPTY, so withShrine always
            // has a value to build on.
            if (marks == null) {
               marks = LoamMarks.EMPTY;
            }

            server.setAttached(ModAttachments.LOAM, marks.withShrine(pos.getX(), pos.getY(), pos.getZ(), dim));
            if ("ashkettle".equals(dim)) {
               LoamPlay.tell(server, "mineversity.ashkettle.checkpoint");
            } else if ("nimbrel".equals(dim)) {
               LoamPlay.tell(server, "mineversity.nimbrel.checkpoint");
            } else if ("chitterdeep".equals(dim)) {
               LoamPlay.tell(server, "mineversity.chitterdeep.checkpoint");
               if (level instanceof ServerLevel serverLevel) {
                  boolean inSpring = false;

                  // new AABB(pos) spans one block; inflating by 16 on every side gives a 33-block
                  // cube. The loop only needs one marker with the tag, so it breaks on the first.
                  for (Entity e : serverLevel.getEntitiesOfClass(
                     Entity.class,
                     new AABB(pos).inflate(16.0),
                     e -> e.getType() == EntityTypes.MARKER && e.entityTags().contains("mv_resin_spring")
                  )) {
                     inSpring = true;
                     break;
                  }

                  if (inSpring) {
                     LoamPlay.tell(server, "mineversity.chitterdeep.resin_shrine.blessing");
                     ChitterdeepBlocks.play(serverLevel, pos, "event.chitterdeep.resin_shrine_bless");
                  }
               }
            } else if ("pelagia_nox".equals(dim)) {
               LoamPlay.tell(server, "mineversity.pelagia_nox.checkpoint");
            } else if ("tickfall".equals(dim)) {
               LoamPlay.tell(server, "mineversity.tickfall.checkpoint");
            } else if ("last_light".equals(dim)) {
               LoamPlay.tell(server, "mineversity.last_light.checkpoint");
            }

            // Uses the same count as Shrine.tick: attuned players within 24 blocks (576 is 24
            // squared), measured to the block's horizontal centre at its bottom face.
            int charges = 0;

            for (ServerPlayer nearby : ((ServerLevel)level).players()) {
               LoamMarks other = nearby.getAttached(ModAttachments.LOAM);
               if (other != null && other.attuned() && nearby.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) <= 576.0) {
                  charges++;
               }
            }

            // Six qualifying players still give 4. Unlike Shrine.tick, this writes the state even
            // when the value is unchanged.
            level.setBlock(pos, state.setValue(LoamBlocks.CHARGES, Math.min(4, charges)), Block.UPDATE_ALL);
            LoamPlay.tone(level, pos, "block.beacon.activate");
            return InteractionResult.SUCCESS;
         }
      }

      @Override
      public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
         return level.isClientSide() ? null : createTickerHelper(type, LoamBlocks.SHRINE_BE, Shrine::tick);
      }
   }

   /**
    * Stores no data of its own; the charge count lives only in the block state.
    */
   public static final class Shrine extends BlockEntity {
      public Shrine(BlockPos pos, BlockState state) {
         super(LoamBlocks.SHRINE_BE, pos, state);
      }

      /**
       * Recounts every 40 game ticks. For example, three attuned players within 24 blocks give
       * CHARGES 3 and light 10.
       */
      public static void tick(Level level, BlockPos pos, BlockState state, Shrine shrine) {
         if (level instanceof ServerLevel server && server.getGameTime() % 40L == 0L) {
            int charges = 0;

            for (ServerPlayer nearby : server.players()) {
               LoamMarks marks = nearby.getAttached(ModAttachments.LOAM);
               if (marks != null && marks.attuned() && nearby.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) <= 576.0) {
                  charges++;
               }
            }

            charges = Math.min(4, charges);
            if (state.getValue(LoamBlocks.CHARGES) != charges) {
               level.setBlock(pos, state.setValue(LoamBlocks.CHARGES, charges), Block.UPDATE_ALL);
            }
         }
      }
   }

   public static final class Socket extends BlockEntity {
      /**
       * An empty string means no sigil; useItemOn and filled treat only non-empty values as
       * filled.
       */
      private String sigil = "";

      public Socket(BlockPos pos, BlockState state) {
         super(LoamBlocks.SIGIL_BE, pos, state);
      }

      @Override
      protected void saveAdditional(ValueOutput output) {
         super.saveAdditional(output);
         output.putString("Sigil", this.sigil);
      }

      @Override
      protected void loadAdditional(ValueInput input) {
         super.loadAdditional(input);
         this.sigil = input.getStringOr("Sigil", "");
      }
   }

   public static final class SiloBlock extends BaseEntityBlock {
      public SiloBlock(BlockBehaviour.Properties props) {
         super(props);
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
         if (level instanceof ServerLevel server) {
            // Runs only when a player breaks the block. Removal from SILOS happens separately, in
            // Core.setRemoved.
            LoamPlay.siloCleared(server, pos);
         }

         return super.playerWillDestroy(level, pos, state, player);
      }

      @Override
      public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
         return level.isClientSide() ? null : createTickerHelper(type, LoamBlocks.SILO_BE, Core::tick);
      }
   }

   public static final class SocketBlock extends HorizontalDirectionalBlock implements EntityBlock {
      public SocketBlock(BlockBehaviour.Properties props) {
         super(props);
         this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LoamBlocks.FILLED, false));
      }

      @Override
      protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
         builder.add(new Property[]{FACING, LoamBlocks.FILLED});
      }

      @Override
      public BlockState getStateForPlacement(BlockPlaceContext context) {
         return this.defaultBlockState()
            .setValue(FACING, context.getHorizontalDirection().getOpposite())
            .setValue(LoamBlocks.FILLED, false);
      }

      @Override
      public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
         return new Socket(pos, state);
      }

      /**
       * Non-sigil items return PASS so normal item use goes on, and an occupied socket fails with
       * a tone. A sigil already held by any socket within 8 blocks is refused. After the insert,
       * three or more filled sockets nearby open the gate.
       */
      @Override
      protected InteractionResult useItemOn(
         ItemStack held, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit
      ) {
         if (!level.isClientSide() && player instanceof ServerPlayer server) {
            String sigil = LoamBlocks.sigil(held);
            if (sigil == null) {
               return InteractionResult.PASS;
            } else if (!(level.getBlockEntity(pos) instanceof Socket socket)) {
               return InteractionResult.PASS;
            } else if (!state.getValue(LoamBlocks.FILLED) && socket.sigil.isEmpty()) {
               // The scan includes this socket, which is still empty here, so it cannot match
               // itself.
               List<Socket> sockets = LoamBlocks.sockets(level, pos, 8.0);

               for (Socket other : sockets) {
                  if (sigil.equals(other.sigil)) {
                     LoamPlay.tone(level, pos, "block.vault.insert_item_fail");
                     LoamPlay.tell(server, "mineversity.loamreach.gate.need_sigils", LoamBlocks.filled(sockets));
                     return InteractionResult.FAIL;
                  }
               }

               socket.sigil = sigil;
               socket.setChanged();
               level.setBlock(pos, state.setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
               LoamPlay.tone(level, pos, "block.vault.insert_item");
               // Counts again after the write, so this socket's new sigil is included.
               sockets = LoamBlocks.sockets(level, pos, 8.0);
               int filled = LoamBlocks.filled(sockets);
               // Below three, the player is told the current count; two filled sockets report 2.
               if (filled < 3) {
                  LoamPlay.tell(server, "mineversity.loamreach.gate.need_sigils", filled);
                  return InteractionResult.SUCCESS;
               } else {
                  double sx = 0.0;
                  double sy = 0.0;
                  double sz = 0.0;
                  int points = 0;

                  // Averages the centres of the filled sockets. Sockets at (0,64,0), (4,64,0) and
                  // (2,64,4) give (2.5, 64.5, 1.83), and clearGates works within 12 blocks of that
                  // point.
                  for (Socket other : sockets) {
                     if (!other.sigil.isEmpty()) {
                        sx += other.getBlockPos().getX() + 0.5;
                        sy += other.getBlockPos().getY() + 0.5;
                        sz += other.getBlockPos().getZ() + 0.5;
                        points++;
                     }
                  }

                  if (points > 0) {
                     LoamPlay.clearGates((ServerLevel)level, new Vec3(sx / points, sy / points, sz / points), 12.0);
                  }

                  LoamGate.setOpen((ServerLevel)level);

                  for (ServerPlayer nearby : ((ServerLevel)level).players()) {
                     // 256 is 16 squared, so only players within 16 blocks get the advancement and
                     // the open message; LoamGate.setOpen is called for the level as a whole.
                     if (nearby.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) <= 256.0) {
                        LoamArena.grant(nearby, "mineversity:loamreach/root_gate");
                        LoamPlay.tell(nearby, "mineversity.loamreach.gate.open");
                     }
                  }

                  return InteractionResult.SUCCESS;
               }
            } else {
               LoamPlay.tone(level, pos, "block.vault.insert_item_fail");
               return InteractionResult.FAIL;
            }
         } else {
            return InteractionResult.SUCCESS;
         }
      }
   }

   /**
    * Walks a cube of side 2 * ceil(reach) + 1, then keeps positions within reach by integer corner
    * distance. Reach 8 checks 17 cubed, or 4913, positions. It keeps the Socket rather than the
    * iterated position, which betweenClosed reuses.
    */
   private static List<Socket> sockets(Level level, BlockPos origin, double reach) {
      List<Socket> found = new ArrayList<>();
      int box = (int)Math.ceil(reach);

      for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-box, -box, -box), origin.offset(box, box, box))) {
         if (pos.distSqr(origin) <= reach * reach && level.getBlockEntity(pos) instanceof Socket socket) {
            found.add(socket);
         }
      }

      return found;
   }

   private static int filled(List<Socket> sockets) {
      int count = 0;

      for (Socket socket : sockets) {
         if (!socket.sigil.isEmpty()) {
            count++;
         }
      }

      return count;
   }

   /**
    * Compares only the item's registry path with SIGILS and returns the matching entry; null means
    * the item is not a sigil.
    */
   private static String sigil(ItemStack stack) {
      Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
      if (id == null) {
         return null;
      }

      for (String sigil : SIGILS) {
         if (sigil.equals(id.getPath())) {
            return sigil;
         }
      }

      return null;
   }

   /**
    * Produces comma-separated UUID strings, or an empty string for an empty set, in HashSet order;
    * loadAdditional splits it back on commas.
    */
   private static String join(Set<UUID> ids) {
      StringBuilder out = new StringBuilder();

      for (UUID id : ids) {
         if (!out.isEmpty()) {
            out.append(',');
         }

         out.append(id);
      }

      return out.toString();
   }

   /**
    * Record equality on dimension and position lets a freshly built Key match a stored one.
    */
   private record Key(ResourceKey<Level> dimension, BlockPos pos) {
   }

   /**
    * The serialized names are the values of the "state" block-state property.
    */
   public static enum Vault implements StringRepresentable {
      INACTIVE("inactive"),
      ACTIVE("active"),
      EJECTING("ejecting");

      private final String name;

      private Vault(String name) {
         this.name = name;
      }

      public String getSerializedName() {
         return this.name;
      }
   }
}
