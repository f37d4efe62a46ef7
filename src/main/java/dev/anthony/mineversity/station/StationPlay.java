/*
 * Runs per-player station rules on the server while a player is in a space level. Each tick,
 * tickPlayer builds a Zone holding gravity, zero-g, air and an optional pull point from the
 * structure pieces around the player and the StationSites state. It stores the Zone in ZONES so
 * that gravity() and breathing() can read it later. On staggered tick intervals it also drives the
 * nearby doors, overseer and turret spawning, radiation vents and lasers. Static maps hold state
 * shared by all players: door expiry times, safe-code progress, the tracked overseer for each
 * station, and cached gravity-core positions.
 */
package dev.anthony.mineversity.station;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.StageHostile;
import dev.anthony.mineversity.entity.StageMobs;
import dev.anthony.mineversity.entity.StationOverseer;
import dev.anthony.mineversity.world.Space;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.vault.VaultBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class StationPlay {
  /**
   * applyMotion removes each modifier by these ids before adding it again, so the bonuses never
   * stack across ticks.
   */
  private static final Identifier FALL_ID = Mineversity.id("station_safe_fall");
  private static final Identifier JUMP_ID = Mineversity.id("station_jump");
  /**
   * The order of this array is also the safe's answer: the three entries must match MOON, RING,
   * STAR in index order. GLYPH_NAMES is the parallel display text.
   */
  private static final String[] GLYPHS = {"MOON", "RING", "STAR"};
  private static final String[] GLYPH_NAMES = {"Moon", "Ring", "Star"};

  /**
   * Holds the last Zone computed for each player. Whether an entry exists decides whether
   * clearZone has to strip the motion modifiers.
   */
  private static final Map<UUID, Zone> ZONES = new HashMap<>();
  /**
   * Maps a packed door position to the game time at which its reader-granted opening ends.
   * readerUsed writes it, and powerDoors and closeExpired consume it.
   */
  private static final Map<Long, Long> OPEN_UNTIL = new HashMap<>();
  /**
   * Keyed by "playerUUID:packedSafePos", so each player has separate progress on each safe.
   * Entries are reset after three entries but never removed.
   */
  private static final Map<String, Code> CODES = new HashMap<>();
  /**
   * Maps a station's packed chunk key to the UUID of its overseer. This is only a cache: readers
   * confirm the entity through level.getEntity, and trySpawnOverseer rebuilds a lost entry by
   * scanning the room.
   */
  private static final Map<Long, UUID> ALIVE = new HashMap<>();
  /**
   * Maps a shoal's packed chunk key to its core position. Once an entry is stored it is never
   * replaced, even when it is a fallback centre.
   */
  private static final Map<Long, BlockPos> CORES = new HashMap<>();

  private StationPlay() {
  }

  /**
   * The zone is computed first, so gravity() and breathing() see this tick's state. The heavier
   * scans run only on ticks divisible by 10, 20, 60 or 80, which spreads their cost.
   */
  public static void tickPlayer(ServerPlayer player) {
    // Leaving space, or running on a non-server level, drops the stored zone and restores normal
    // jump and fall attributes.
    if (!Space.isSpace(player.level()) || !(player.level() instanceof ServerLevel level)) {
      clearZone(player);
      return;
    }
    Zone zone = zone(level, player);
    ZONES.put(player.getUUID(), zone);
    applyMotion(player, zone.zeroG);
    if (zone.pull != null) {
      Vec3 toward = Vec3.atCenterOf(zone.pull).subtract(player.position());
      // The nudge is skipped within 0.01 blocks of the core centre (lengthSqr 1e-4), so a
      // near-zero vector is never normalized. Otherwise the player gains 0.03 blocks per tick of
      // velocity toward the core, every tick.
      if (toward.lengthSqr() > 1.0e-4) {
        player.setDeltaMovement(player.getDeltaMovement().add(toward.normalize().scale(0.03)));
      }
    }
    if (player.tickCount % 10 == 0) {
      powerDoors(level, player.blockPosition());
      closeExpired(level);
    }
    if (player.tickCount % 20 == 0) {
      trySpawnOverseer(level, player);
      spawnCeilingTurrets(level, player);
      // This check is nested inside the 20-tick check. Because 200 is a multiple of 20, nav sync
      // still fires every 200 ticks.
      if (player.tickCount % 200 == 0) {
        ShipPlay.syncNav(player);
      }
    }
    if (player.tickCount % 60 == 0) {
      radiate(level, player);
    }
    if (player.tickCount % 80 == 0) {
      lasers(level, player);
    }
  }

  /**
   * Returns the gravity override from the player's stored zone. It returns null for non-players,
   * for players without a zone, and for zones that set no gravity.
   */
  public static Double gravity(Entity entity) {
    if (entity instanceof Player player) {
      Zone zone = ZONES.get(player.getUUID());
      return zone == null ? null : zone.gravity;
    }
    return null;
  }

  public static boolean breathing(ServerPlayer player) {
    Zone zone = ZONES.get(player.getUUID());
    return zone != null && zone.air;
  }

  /**
   * Lifts work freely off the server, outside any station, and outside the spine and reactor
   * pieces. Inside those two pieces the station needs at least one cell recorded in StationSites,
   * and ensure is called first so the site record exists.
   */
  public static boolean liftReady(Level level, BlockPos pos) {
    if (!(level instanceof ServerLevel server)) {
      return true;
    }
    StructureStart start = StationWorld.stationAt(server, pos);
    if (start == null) {
      return true;
    }
    if (StationWorld.pieceContaining(start, pos, "station/spine") == null
        && StationWorld.pieceContaining(start, pos, "station/reactor") == null) {
      return true;
    }
    StationSites sites = StationSites.get(server);
    sites.ensure(server, start);
    return sites.cells(start.getChunkPos().pack()) >= 1;
  }

  public static boolean bossesBeaten(ServerPlayer player) {
    return advancement(player, "end/kill_dragon") && advancement(player, "nether/summon_wither");
  }

  /**
   * A gold reader also records gold acceptance for its station. Every iron door and blast door in
   * the 7x7x7 cube around the reader gets an opening that lasts 200 ticks.
   */
  public static void readerUsed(ServerLevel level, ServerPlayer player, BlockPos pos, String colour) {
    StructureStart start = StationWorld.stationAt(level, pos);
    if (start != null && "gold".equals(colour)) {
      StationSites.get(level).acceptGold(start.getChunkPos().pack());
    }
    long closeAt = level.getGameTime() + 200L;
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int x = -3; x <= 3; x++) {
      for (int y = -3; y <= 3; y++) {
        for (int z = -3; z <= 3; z++) {
          cursor.set(pos.getX() + x, pos.getY() + y, pos.getZ() + z);
          BlockState state = level.getBlockState(cursor);
          if (state.is(Blocks.IRON_DOOR) || state.is(StationBlocks.BLAST_DOOR)) {
            OPEN_UNTIL.put(cursor.asLong(), closeAt);
          }
        }
      }
    }
    // Readers that are not gold always open bronze doors. A gold reader needs a station with at
    // least 3 cells, so a gold use with 2 cells passes false.
    boolean bronzeWorks = !"gold".equals(colour)
        || (start != null && StationSites.get(level).cells(start.getChunkPos().pack()) >= 3);
    StationBlocks.openDoors(level, pos, 3, bronzeWorks);
    // powerDoors runs immediately after a gold use, so a newly accepted gold state reaches nearby
    // blast doors without waiting for the 10-tick cycle.
    if ("gold".equals(colour)) {
      powerDoors(level, pos);
    }
  }

  public static InteractionResult blockUse(Player player, Level world, InteractionHand hand,
      BlockHitResult result) {
    if (world instanceof ServerLevel level && player instanceof ServerPlayer serverPlayer) {
      // This is the block next to the clicked face, where a held BlockItem would be placed.
      BlockPos placement = result.getBlockPos().relative(result.getDirection());
      // Block placement is refused when the clicked block or the placement spot is inside a
      // command bridge with a live tracked overseer, or when ShipPlay reports either position as
      // locked.
      if (player.getItemInHand(hand).getItem() instanceof BlockItem
          && (overseerBlocks(level, serverPlayer, result.getBlockPos(), placement)
              || ShipPlay.locked(level, placement) || ShipPlay.locked(level, result.getBlockPos()))) {
        return InteractionResult.FAIL;
      }
      if (level.getBlockEntity(result.getBlockPos()) instanceof VaultBlockEntity vault) {
        // Any vault whose loot-table path contains "captain_safe" is handled by the glyph puzzle
        // in safe() instead of normal vault behaviour.
        String table = vault.getConfig().lootTable().identifier().getPath();
        if (table.contains("captain_safe")) {
          return safe(level, serverPlayer, result.getBlockPos());
        }
      }
      return InteractionResult.PASS;
    }
    // On the client, every use passes through unchanged.
    return world.getBlockState(result.getBlockPos()).is(Blocks.VAULT)
        ? InteractionResult.PASS : InteractionResult.PASS;
  }

  /**
   * Clears the ALIVE entry and records the defeat, with the last player to hurt the overseer as
   * finisher, or null if there was none. The overseer's turrets are discarded only if it died
   * inside a command-bridge piece.
   */
  public static void onOverseerDeath(ServerLevel level, StationOverseer overseer) {
    long key = overseer.stationChunk();
    ALIVE.remove(key);
    UUID finisher = overseer.getLastHurtByPlayer() == null ? null : overseer.getLastHurtByPlayer().getUUID();
    StationSites.get(level).defeatOverseer(key, finisher);
    StructureStart start = StationWorld.stationAt(level, overseer.blockPosition());
    BoundingBox area = start == null ? null : StationWorld.pieceBox(
        start, overseer.blockPosition(), "station/command_bridge");
    if (area == null) {
      return;
    }
    // BoundingBox max values are inclusive block coordinates, while AABB max is an edge, so 1.0 is
    // added. A box spanning blocks 0..9 becomes 0.0..10.0 and covers all ten blocks.
    AABB box = new AABB(area.minX(), area.minY(), area.minZ(), area.maxX() + 1.0, area.maxY() + 1.0,
        area.maxZ() + 1.0);
    for (Entity turret : level.getEntities(null, box)) {
      if (turret.getType() == StageMobs.STATION_OVERSEER_TURRET) {
        turret.discard();
      }
    }
  }

  /**
   * Runs only while the player stands in a command bridge of a station whose overseer is not yet
   * defeated. It first reuses a live tracked overseer, then adopts any live overseer in the room
   * that carries the same station key. Only if neither exists does it clear old turrets, prepare
   * the hub and spawn a new overseer with its rail turrets.
   */
  private static void trySpawnOverseer(ServerLevel level, ServerPlayer player) {
    BlockPos pos = player.blockPosition();
    StructureStart start = StationWorld.stationAt(level, pos);
    if (start == null || StationWorld.pieceContaining(start, pos, "station/command_bridge") == null) {
      return;
    }
    long key = start.getChunkPos().pack();
    StationSites sites = StationSites.get(level);
    sites.ensure(level, start);
    if (sites.overseerDefeated(key)) {
      return;
    }
    UUID alive = ALIVE.get(key);
    if (alive != null) {
      Entity existing = level.getEntity(alive);
      if (existing instanceof StationOverseer overseer && overseer.isAlive()) {
        return;
      }
      // The tracked UUID no longer resolves to a living overseer, for example because it died or
      // was unloaded, so the stale entry is dropped before the room is rescanned.
      ALIVE.remove(key);
    }
    BoundingBox room = StationWorld.pieceBox(start, pos, "station/command_bridge");
    if (room == null) {
      return;
    }
    AABB roomBox = new AABB(room.minX(), room.minY(), room.minZ(), room.maxX() + 1.0,
        room.maxY() + 1.0, room.maxZ() + 1.0);
    for (StationOverseer existing : level.getEntitiesOfClass(StationOverseer.class, roomBox)) {
      if (existing.isAlive() && existing.stationChunk() == key) {
        ALIVE.put(key, existing.getUUID());
        return;
      }
    }
    // Leftover overseer turrets are removed before a respawn, so each new overseer gets only the
    // four rail turrets spawned below.
    for (Entity turret : level.getEntities(null, roomBox)) {
      if (turret.getType() == StageMobs.STATION_OVERSEER_TURRET) {
        turret.discard();
      }
    }
    BlockPos hub = findHub(level, room);
    clearHubProps(level, hub);
    StationOverseer overseer = ModEntities.STATION_OVERSEER.create(level, EntitySpawnReason.STRUCTURE);
    if (overseer == null) {
      return;
    }
    overseer.setStationChunk(key);
    // The overseer hangs 3.625 blocks under the hub, which is the space clearHubProps just
    // emptied. It faces the same yaw as the player who triggered the spawn.
    overseer.snapTo(hub.getX() + 0.5, hub.getY() - 3.625, hub.getZ() + 0.5, player.getYRot(), 0.0F);
    level.addFreshEntity(overseer);
    ALIVE.put(key, overseer.getUUID());
    spawnRailTurrets(level, room, hub);
  }

  /**
   * Scans the room only when its volume is at most 40000 blocks; for example, 30x30x44 is 39600. A
   * hub with EYE set wins immediately; otherwise the first hub found in x, y, z order is used.
   * With no hub at all, the fallback is the room's centre column, 4 blocks below the top.
   */
  private static BlockPos findHub(ServerLevel level, BoundingBox box) {
    BlockPos fallback = null;
    int volume = (box.maxX() - box.minX() + 1) * (box.maxY() - box.minY() + 1)
        * (box.maxZ() - box.minZ() + 1);
    if (volume <= 40000 && StationBlocks.OVERSEER_HUB != null) {
      BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
      for (int x = box.minX(); x <= box.maxX(); x++) {
        for (int y = box.minY(); y <= box.maxY(); y++) {
          for (int z = box.minZ(); z <= box.maxZ(); z++) {
            BlockState state = level.getBlockState(cursor.set(x, y, z));
            if (!state.is(StationBlocks.OVERSEER_HUB)) {
              continue;
            }
            if (state.getBlock() instanceof StationBlocks.OverseerHubBlock
                && state.getValue(StationBlocks.OverseerHubBlock.EYE)) {
              return cursor.immutable();
            }
            if (fallback == null) {
              fallback = cursor.immutable();
            }
          }
        }
      }
    }
    if (fallback != null) {
      return fallback;
    }
    BlockPos middle = box.getCenter();
    return new BlockPos(middle.getX(), box.maxY() - 4, middle.getZ());
  }

  /**
   * Clears observers and end rods from the four blocks directly under the hub, where the overseer
   * is placed. Other blocks there are left in place.
   */
  private static void clearHubProps(ServerLevel level, BlockPos hub) {
    for (int depth = 1; depth <= 4; depth++) {
      BlockPos pos = hub.below(depth);
      BlockState state = level.getBlockState(pos);
      if (state.is(Blocks.OBSERVER) || state.is(Blocks.END_ROD)) {
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
      }
    }
  }

  /**
   * Places at most four turrets, one per mount found in x, y, z scan order. Each is homed on the
   * hub, hangs 1.625 blocks below its mount and is marked persistent. If entity creation fails,
   * the rest are skipped.
   */
  private static void spawnRailTurrets(ServerLevel level, BoundingBox room, BlockPos hub) {
    if (StageMobs.STATION_OVERSEER_TURRET == null) {
      return;
    }
    int found = 0;
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    // The found < 4 test in every loop condition ends all three loops as soon as the fourth turret
    // is placed.
    for (int x = room.minX(); x <= room.maxX() && found < 4; x++) {
      for (int y = room.minY(); y <= room.maxY() && found < 4; y++) {
        for (int z = room.minZ(); z <= room.maxZ() && found < 4; z++) {
          if (!isMount(level.getBlockState(cursor.set(x, y, z)))) {
            continue;
          }
          StageHostile turret = StageMobs.STATION_OVERSEER_TURRET.create(level, EntitySpawnReason.STRUCTURE);
          if (turret == null) {
            return;
          }
          turret.setHome(hub);
          turret.snapTo(x + 0.5, y - 1.625, z + 0.5, 0.0F, 0.0F);
          turret.setPersistenceRequired();
          level.addFreshEntity(turret);
          found++;
        }
      }
    }
  }

  /**
   * Every 20 ticks this scans a 49x15x49 box around the player, 36015 positions. It spawns one
   * turret per mount that lies in a station piece outside the command bridge. markMount records
   * each used mount in StationSites, so a mount never spawns again, even after its turret dies.
   */
  private static void spawnCeilingTurrets(ServerLevel level, ServerPlayer player) {
    if (StationBlocks.TURRET_MOUNT == null || StageMobs.STATION_TURRET == null) {
      return;
    }
    StructureStart start = StationWorld.stationAt(level, player.blockPosition());
    if (start == null) {
      return;
    }
    StationSites sites = StationSites.get(level);
    sites.ensure(level, start);
    long key = start.getChunkPos().pack();
    BlockPos around = player.blockPosition();
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int x = -24; x <= 24; x++) {
      for (int y = -6; y <= 8; y++) {
        for (int z = -24; z <= 24; z++) {
          BlockPos pos = cursor.set(around.getX() + x, around.getY() + y, around.getZ() + z);
          if (!isMount(level.getBlockState(pos))
              || StationWorld.pieceContaining(start, pos, "station/command_bridge") != null
              || StationWorld.pieceContaining(start, pos, "station/") == null) {
            continue;
          }
          long mountKey = pos.asLong();
          if (sites.mountSpawned(key, mountKey)) {
            continue;
          }
          StageHostile turret = StageMobs.STATION_TURRET.create(level, EntitySpawnReason.STRUCTURE);
          if (turret == null) {
            return;
          }
          // The turret is centred under the mount, one block below it.
          turret.snapTo(pos.getX() + 0.5, pos.getY() - 1.0, pos.getZ() + 0.5, 0.0F, 0.0F);
          turret.setPersistenceRequired();
          level.addFreshEntity(turret);
          sites.markMount(key, mountKey);
        }
      }
    }
  }

  /**
   * A downward-facing dispenser counts as a mount too, so such dispensers can receive both ceiling
   * and rail turrets.
   */
  private static boolean isMount(BlockState state) {
    return (StationBlocks.TURRET_MOUNT != null && state.is(StationBlocks.TURRET_MOUNT))
        || (state.is(Blocks.DISPENSER)
            && state.getValue(DispenserBlock.FACING) == Direction.DOWN);
  }

  /**
   * Returns true only at positions inside the command bridge while the tracked overseer is alive
   * and venting. zone() uses this to withdraw air.
   */
  private static boolean bridgeVenting(ServerLevel level, StructureStart start, BlockPos pos) {
    if (StationWorld.pieceContaining(start, pos, "station/command_bridge") == null) {
      return false;
    }
    UUID uuid = ALIVE.get(start.getChunkPos().pack());
    if (uuid == null) {
      return false;
    }
    Entity entity = level.getEntity(uuid);
    return entity instanceof StationOverseer overseer && overseer.isAlive() && overseer.venting();
  }

  public static boolean allowBreak(Level level, BlockPos pos, BlockState state) {
    return ShipPlay.allowBreak(level, pos, state);
  }

  /**
   * Returns true if any given position is inside a command-bridge piece box whose station has a
   * live overseer tracked in ALIVE. An overseer that has not yet been registered by
   * trySpawnOverseer does not block placement.
   */
  private static boolean overseerBlocks(ServerLevel level, ServerPlayer player, BlockPos... positions) {
    for (BlockPos position : positions) {
      StructureStart start = StationWorld.stationAt(level, position);
      if (start == null) {
        continue;
      }
      BoundingBox room = StationWorld.pieceBox(start, position, "station/command_bridge");
      // The box returned by pieceBox must actually contain the position before the position
      // counts.
      if (room == null || !room.isInside(position)) {
        continue;
      }
      UUID uuid = ALIVE.get(start.getChunkPos().pack());
      if (uuid != null && level.getEntity(uuid) instanceof StationOverseer overseer
          && overseer.isAlive()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Once the safe has been opened for this player at this position, it only reports that it is
   * empty. Otherwise a plain use cycles the shown glyph and a sneaking use enters it. For example,
   * from a new Code: sneak enters MOON, use shows Ring, sneak enters RING, use shows Star, sneak
   * enters STAR, and the safe opens.
   */
  private static InteractionResult safe(ServerLevel level, ServerPlayer player, BlockPos pos) {
    StructureStart start = StationWorld.stationAt(level, pos);
    if (start == null) {
      return InteractionResult.PASS;
    }
    StationSites sites = StationSites.get(level);
    if (sites.safeOpened(start.getChunkPos().pack(), player.getUUID(), pos)) {
      player.sendSystemMessage(Component.literal("The safe is empty."), true);
      return InteractionResult.SUCCESS;
    }
    String key = player.getUUID() + ":" + pos.asLong();
    Code code = CODES.computeIfAbsent(key, ignored -> new Code());
    if (player.isShiftKeyDown()) {
      code.entered.add(GLYPHS[code.shown]);
      if (code.entered.size() >= 3) {
        boolean correct = code.entered.size() == 3
            && GLYPHS[0].equals(code.entered.get(0))
            && GLYPHS[1].equals(code.entered.get(1))
            && GLYPHS[2].equals(code.entered.get(2));
        // Entries and the shown glyph reset after every third entry, right or wrong, so each
        // attempt starts again from Moon.
        code.entered.clear();
        code.shown = 0;
        if (!correct) {
          // A wrong code fires the two nearest dispensers and does not mark the safe as opened, so
          // the player can try again.
          fireDispensers(level, pos);
          player.sendSystemMessage(Component.literal("Wrong code. The dispensers wake."), true);
          return InteractionResult.SUCCESS;
        }
        // The safe is marked before payment, so later uses take the "empty" branch instead of
        // paying out again.
        sites.markSafe(start.getChunkPos().pack(), player.getUUID(), pos);
        paySafe(level, player, pos);
        player.sendSystemMessage(Component.literal("The safe opens."), true);
        return InteractionResult.SUCCESS;
      }
      player.sendSystemMessage(Component.literal("Entered " + String.join(", ", code.entered) + "."), true);
      return InteractionResult.SUCCESS;
    }
    // Cycles 0, 1, 2, 0. Because shown starts at 0, Moon can be entered before any plain use.
    code.shown = (code.shown + 1) % GLYPHS.length;
    player.sendSystemMessage(Component.literal("The safe shows " + GLYPH_NAMES[code.shown]
        + ". Sneak to enter it."), true);
    return InteractionResult.SUCCESS;
  }

  /**
   * Rolls the captain_safe loot table with chest parameters at the safe's centre, using the
   * player's luck. Each non-empty stack goes into the inventory, and anything that does not fit is
   * dropped at the player.
   */
  private static void paySafe(ServerLevel level, ServerPlayer player, BlockPos pos) {
    ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE,
        Mineversity.id("chests/space_station/tx/captain_safe"));
    LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
    LootParams params = new LootParams.Builder(level)
        .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
        .withParameter(LootContextParams.THIS_ENTITY, player)
        .withLuck(player.getLuck())
        .create(LootContextParamSets.CHEST);
    for (ItemStack stack : table.getRandomItems(params)) {
      if (!stack.isEmpty() && !player.getInventory().add(stack)) {
        player.spawnAtLocation(level, stack);
      }
    }
  }

  /**
   * Collects every dispenser, whatever its facing, in the 11x7x11 box around the safe and sorts
   * them by squared distance. It triggers the nearest two by setting TRIGGERED and scheduling a
   * block tick 4 ticks later, which is when vanilla dispensers dispense.
   */
  private static void fireDispensers(ServerLevel level, BlockPos pos) {
    List<BlockPos> dispensers = new ArrayList<>();
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int x = -5; x <= 5; x++) {
      for (int y = -3; y <= 3; y++) {
        for (int z = -5; z <= 5; z++) {
          cursor.set(pos.getX() + x, pos.getY() + y, pos.getZ() + z);
          if (level.getBlockState(cursor).is(Blocks.DISPENSER)) {
            dispensers.add(cursor.immutable());
          }
        }
      }
    }
    dispensers.sort(Comparator.comparingDouble(candidate -> candidate.distSqr(pos)));
    int fired = 0;
    for (BlockPos candidate : dispensers) {
      if (fired >= 2) {
        break;
      }
      BlockState state = level.getBlockState(candidate);
      level.setBlock(candidate, state.setValue(DispenserBlock.TRIGGERED, true), Block.UPDATE_ALL);
      level.scheduleTick(candidate, state.getBlock(), 4);
      fired++;
    }
  }

  /**
   * Works on a 13x9x13 box around the given position. Iron doors are only closed once their reader
   * opening has expired. Each blast door's state is recomputed from the station's cells, its gold
   * state, whether a gold reader is within 3 blocks, and any live reader opening.
   */
  private static void powerDoors(ServerLevel level, BlockPos around) {
    StructureStart start = StationWorld.stationAt(level, around);
    if (start == null) {
      return;
    }
    StationSites sites = StationSites.get(level);
    sites.ensure(level, start);
    int cells = sites.cells(start.getChunkPos().pack());
    boolean gold = sites.goldAccepted(start.getChunkPos().pack());
    long now = level.getGameTime();
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int x = -6; x <= 6; x++) {
      for (int y = -4; y <= 4; y++) {
        for (int z = -6; z <= 6; z++) {
          cursor.set(around.getX() + x, around.getY() + y, around.getZ() + z);
          BlockState state = level.getBlockState(cursor);
          if (state.is(Blocks.IRON_DOOR)) {
            Long expiry = OPEN_UNTIL.get(cursor.asLong());
            if (expiry != null && expiry <= now && state.getBlock() instanceof DoorBlock door
                && door.isOpen(state)) {
              door.setOpen(null, level, state, cursor.immutable(), false);
              OPEN_UNTIL.remove(cursor.asLong());
            }
            continue;
          }
          if (!state.is(StationBlocks.BLAST_DOOR)) {
            continue;
          }
          BlockPos doorPos = cursor.immutable();
          boolean goldDoor = near(level, cursor, StationBlocks.READER_GOLD, 3);
          Long expiry = OPEN_UNTIL.get(cursor.asLong());
          boolean temporary = expiry != null && expiry > now;
          // Doors near a gold reader need 3 cells and accepted gold; other blast doors need 2
          // cells. With 2 cells a plain door is powered open and a gold-reader door is not.
          boolean powered = goldDoor ? cells >= 3 && gold : cells >= 2;
          // A gold-reader door ignores temporary reader openings and follows power alone.
          if (temporary && goldDoor) {
            temporary = false;
          }
          boolean desired = powered || temporary;
          // The block is written only when OPEN changes, which avoids a block update on every
          // pass.
          if (state.getValue(StationBlocks.BlastDoorBlock.OPEN) != desired) {
            level.setBlock(doorPos, state.setValue(StationBlocks.BlastDoorBlock.OPEN, desired), Block.UPDATE_ALL);
          }
          if (expiry != null && expiry <= now) {
            OPEN_UNTIL.remove(cursor.asLong());
          }
        }
      }
    }
  }

  /**
   * Closes expired iron doors anywhere, including those outside the player's powerDoors range.
   * Keys are gathered first because removing entries while iterating the HashMap would fail.
   */
  private static void closeExpired(ServerLevel level) {
    if (OPEN_UNTIL.isEmpty()) {
      return;
    }
    long now = level.getGameTime();
    List<Long> expired = new ArrayList<>();
    for (Map.Entry<Long, Long> entry : OPEN_UNTIL.entrySet()) {
      if (entry.getValue() > now) {
        continue;
      }
      expired.add(entry.getKey());
    }
    for (long key : expired) {
      BlockPos doorPos = BlockPos.of(key);
      // Unloaded doors keep their entry and are retried on a later pass. An expired key pointing
      // at any block other than an open iron door is simply dropped.
      if (!level.isLoaded(doorPos)) {
        continue;
      }
      BlockState state = level.getBlockState(doorPos);
      if (state.is(Blocks.IRON_DOOR) && state.getBlock() instanceof DoorBlock door
          && door.isOpen(state)) {
        door.setOpen(null, level, state, doorPos, false);
      }
      OPEN_UNTIL.remove(key);
    }
  }

  private static boolean near(ServerLevel level, BlockPos around, Block block, int radius) {
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int x = -radius; x <= radius; x++) {
      for (int y = -radius; y <= radius; y++) {
        for (int z = -radius; z <= radius; z++) {
          if (level.getBlockState(cursor.set(around.getX() + x, around.getY() + y, around.getZ() + z)).is(block)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Every 60 ticks, each radiation vent in a 17x9x17 box emits particles and gives living entities
   * near it IRRADIATED for 100 ticks. Vents in a station with 3 or more cells stay quiet, and
   * vents outside any station always radiate.
   */
  private static void radiate(ServerLevel level, ServerPlayer player) {
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    BlockPos around = player.blockPosition();
    for (int x = -8; x <= 8; x++) {
      for (int y = -4; y <= 4; y++) {
        for (int z = -8; z <= 8; z++) {
          cursor.set(around.getX() + x, around.getY() + y, around.getZ() + z);
          if (!level.getBlockState(cursor).is(StationBlocks.RADIATION_VENT)) {
            continue;
          }
          StructureStart start = StationWorld.stationAt(level, cursor);
          if (start != null) {
            StationSites sites = StationSites.get(level);
            sites.ensure(level, start);
            if (sites.cells(start.getChunkPos().pack()) >= 3) {
              continue;
            }
          }
          level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
              cursor.getX() + 0.5, cursor.getY() + 1.0, cursor.getZ() + 0.5, 6, 0.4, 0.6, 0.4, 0.0);
          // The vent's block box grows by 1 on x and z and by 2 on y, giving a 3x5x3 region around
          // the vent.
          AABB box = new AABB(cursor).inflate(1.0, 2.0, 1.0);
          for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box)) {
            entity.addEffect(new MobEffectInstance(ModEffects.IRRADIATED, 100, 0));
          }
        }
      }
    }
  }

  /**
   * Every 80 ticks, each laser in a 17x9x17 box casts up to 7 blocks along its FACING. Only the
   * player being ticked can be hit, taking 6 magic damage. The beam ends at the first non-air
   * block, and a player overlapping that block is still hit because the player test comes first.
   */
  private static void lasers(ServerLevel level, ServerPlayer player) {
    if (StationBlocks.LASER == null) {
      return;
    }
    BlockPos around = player.blockPosition();
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int x = -8; x <= 8; x++) {
      for (int y = -4; y <= 4; y++) {
        for (int z = -8; z <= 8; z++) {
          cursor.set(around.getX() + x, around.getY() + y, around.getZ() + z);
          BlockState state = level.getBlockState(cursor);
          if (!state.is(StationBlocks.LASER)) {
            continue;
          }
          Direction facing = state.getValue(StationBlocks.LaserBlock.FACING);
          BlockPos checking = cursor.immutable();
          for (int distance = 1; distance <= 7; distance++) {
            checking = checking.relative(facing);
            BlockState blocked = level.getBlockState(checking);
            if (player.getBoundingBox().intersects(new AABB(checking))) {
              player.hurtServer(level, level.damageSources().magic(), 6.0F);
              break;
            }
            if (!blocked.isAir()) {
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Air requires being inside some piece of a station that is not breached. Zero-g means gravity
   * 0.01; otherwise drift gives 0.02. A vent grate within 2 blocks restores air even during
   * venting or outside stations. A shoal gives 0.02 gravity and a pull point only when no gravity
   * was set above.
   */
  private static Zone zone(ServerLevel level, ServerPlayer player) {
    Zone zone = new Zone();
    BlockPos pos = player.blockPosition();
    StructureStart station = StationWorld.stationAt(level, pos);
    if (station != null) {
      StationSites sites = StationSites.get(level);
      sites.ensure(level, station);
      long chunk = station.getChunkPos().pack();
      boolean inside = false;
      for (StructurePiece piece : station.getPieces()) {
        if (piece.getBoundingBox().isInside(pos)) {
          inside = true;
          break;
        }
      }
      boolean breached = "breached".equals(sites.condition(chunk));
      zone.air = inside && !breached;

      StructurePiece reactor = StationWorld.pieceContaining(station, pos, "station/reactor");
      if (reactor != null) {
        BoundingBox box = reactor.getBoundingBox();
        BlockPos middle = box.getCenter();
        double dx = pos.getX() - middle.getX();
        double dz = pos.getZ() - middle.getZ();
        // The zero-g shaft runs from 11 to 25 blocks above the reactor floor, within a horizontal
        // radius of 10. Offsets (6, 8) give 36 + 64 = 100 and are inside; offsets (7, 8) give 113
        // and are outside.
        if (pos.getY() >= box.minY() + 11 && pos.getY() <= box.minY() + 25 && dx * dx + dz * dz <= 100.0) {
          zone.zeroG = true;
        }
      }
      if (sites.inBreachedArm(chunk, pos)) {
        zone.zeroG = true;
      }
      if (zone.zeroG) {
        zone.gravity = 0.01;
      }
      if (zone.gravity == null && ShipPlay.inDrift(station, pos)) {
        zone.gravity = 0.02;
      }
      // Venting is checked after air is set, so it removes air even inside an intact piece.
      if (bridgeVenting(level, station, pos)) {
        zone.air = false;
      }
    }
    // This runs after the venting check, so a grate overrides both breaches and venting.
    if (nearVent(level, pos)) {
      zone.air = true;
    }
    StructureStart shoal = StationWorld.shoalAt(level, pos);
    if (shoal != null && zone.gravity == null) {
      zone.gravity = 0.02;
      zone.pull = core(level, shoal);
    }
    return zone;
  }

  private static boolean nearVent(ServerLevel level, BlockPos around) {
    if (StationBlocks.VENT_GRATE == null) {
      return false;
    }
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int x = -2; x <= 2; x++) {
      for (int y = -2; y <= 2; y++) {
        for (int z = -2; z <= 2; z++) {
          if (level.getBlockState(cursor.set(around.getX() + x, around.getY() + y, around.getZ() + z))
              .is(StationBlocks.VENT_GRATE)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Finds the first GRAVITY_CORE block, skipping pieces larger than 80000 blocks. If none is
   * found, the centre of the whole shoal's bounding box is used, and that fallback is cached too.
   */
  private static BlockPos core(ServerLevel level, StructureStart shoal) {
    long chunk = shoal.getChunkPos().pack();
    BlockPos cached = CORES.get(chunk);
    if (cached != null) {
      return cached;
    }
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (StructurePiece piece : shoal.getPieces()) {
      BoundingBox box = piece.getBoundingBox();
      int volume = (box.maxX() - box.minX() + 1) * (box.maxY() - box.minY() + 1)
          * (box.maxZ() - box.minZ() + 1);
      if (volume > 80000) {
        continue;
      }
      for (int x = box.minX(); x <= box.maxX(); x++) {
        for (int y = box.minY(); y <= box.maxY(); y++) {
          for (int z = box.minZ(); z <= box.maxZ(); z++) {
            if (level.getBlockState(cursor.set(x, y, z)).is(StationBlocks.GRAVITY_CORE)) {
              BlockPos found = cursor.immutable();
              CORES.put(chunk, found);
              return found;
            }
          }
        }
      }
    }
    BlockPos fallback = shoal.getBoundingBox().getCenter();
    CORES.put(chunk, fallback);
    return fallback;
  }

  /**
   * Modifiers are removed and re-added on every tick. In zero-g they add 20 to safe fall distance
   * and 0.25 to jump strength; outside zero-g both bonuses are left removed.
   */
  private static void applyMotion(ServerPlayer player, boolean zeroG) {
    AttributeInstance fall = player.getAttribute(Attributes.SAFE_FALL_DISTANCE);
    AttributeInstance jump = player.getAttribute(Attributes.JUMP_STRENGTH);
    if (fall != null) {
      fall.removeModifier(FALL_ID);
      if (zeroG) {
        fall.addPermanentModifier(new AttributeModifier(FALL_ID, 20.0, AttributeModifier.Operation.ADD_VALUE));
      }
    }
    if (jump != null) {
      jump.removeModifier(JUMP_ID);
      if (zeroG) {
        jump.addPermanentModifier(new AttributeModifier(JUMP_ID, 0.25, AttributeModifier.Operation.ADD_VALUE));
      }
    }
  }

  private static void clearZone(ServerPlayer player) {
    // Attributes are reset only when the player actually had a stored zone, so players who stay
    // outside space are not touched every tick.
    if (ZONES.remove(player.getUUID()) != null) {
      applyMotion(player, false);
    }
  }

  /**
   * Looks up a vanilla-namespace advancement. A missing advancement counts as not done.
   */
  private static boolean advancement(ServerPlayer player, String path) {
    AdvancementHolder holder = player.level().getServer()
        .getAdvancements().get(Identifier.withDefaultNamespace(path));
    return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
  }

  private static final class Zone {
    /**
     * null means no gravity override applies.
     */
    private Double gravity;
    private boolean zeroG;
    private boolean air;
    /**
     * null means no pull; otherwise this is the shoal's core position.
     */
    private BlockPos pull;
  }

  private static final class Code {
    /**
     * shown is an index into GLYPHS, and entered holds the glyphs of the current attempt.
     */
    private int shown;
    private final List<String> entered = new ArrayList<>();
  }
}
