/*
 * Places structure furniture (trial spawners, mob spawners, loot chests, decorated pots and a
 * fixed supply chest) during world generation, and swaps vanilla tuff, copper and deepslate blocks
 * for a shell state. Most operations come in two forms: a WorldGenLevel form clipped to a bounding
 * box, and a ChunkAccess form clipped to the chunk's 16x16 columns. Every placer refuses a
 * position holding one of the three nexus blocks. Block entities are built fresh and attached to
 * the chunk only when it is a ProtoChunk. Loot and spawner randomness is seeded from the packed
 * position, so results repeat per position.
 */
package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.IceMagmaMossBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.entity.TrialSpawnerBlockEntity;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawner;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerConfig;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

public final class StructureTrials {
    private StructureTrials() {}

    /**
     * Looks the entity type up by path in the default minecraft namespace; the spawner placers
     * below return early when handed null.
     */
    public static EntityType<?> vanilla(String path) {
        return BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace(path));
    }

    /** Replace vanilla tuff, copper and deepslate blocks (ores excepted) inside the clipped box with the shell state. */
    public static void strip(WorldGenLevel level, BoundingBox chunkBox, int minX, int minY, int minZ,
                             int maxX, int maxY, int maxZ, BlockState shell) {
        // A null shell makes the whole strip a no-op.
        if (shell == null) {
            return;
        }
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        // Clips the request to the intersection with chunkBox; with no overlap the lower bound
        // exceeds the upper and the loops run zero times, e.g. chunkBox x 16..31 and request
        // 10..20 gives x 16..20.
        int x1 = Math.max(chunkBox.minX(), minX);
        int y1 = Math.max(chunkBox.minY(), minY);
        int z1 = Math.max(chunkBox.minZ(), minZ);
        int x2 = Math.min(chunkBox.maxX(), maxX);
        int y2 = Math.min(chunkBox.maxY(), maxY);
        int z2 = Math.min(chunkBox.maxZ(), maxZ);

        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    mutable.set(x, y, z);
                    if (foreign(level.getBlockState(mutable))) {
                        // Only UPDATE_CLIENTS is passed, so neighbours get no block updates from
                        // the swap.
                        level.setBlock(mutable, shell, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /** Chunk-scoped strip, optionally clipped to the given limit box. */
    public static void strip(ChunkAccess chunk, BoundingBox limit, int minX, int minY, int minZ,
                             int maxX, int maxY, int maxZ, BlockState shell) {
        if (shell == null) {
            return;
        }
        // Only x and z are clipped to the chunk's columns (min to min+15); y runs over minY..maxY
        // as given, and the optional limit box is checked per block.
        ChunkPos pos = chunk.getPos();
        int x1 = Math.max(pos.getMinBlockX(), minX);
        int z1 = Math.max(pos.getMinBlockZ(), minZ);
        int x2 = Math.min(pos.getMinBlockX() + 15, maxX);
        int z2 = Math.min(pos.getMinBlockZ() + 15, maxZ);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                for (int y = minY; y <= maxY; y++) {
                    mutable.set(x, y, z);
                    if ((limit == null || limit.isInside(mutable)) && foreign(chunk.getBlockState(mutable))) {
                        // Flag 0 writes the state straight into the chunk with no update side
                        // effects.
                        chunk.setBlockState(mutable, shell, 0);
                    }
                }
            }
        }
    }

    public static void trial(WorldGenLevel level, BoundingBox box, int x, int y, int z, EntityType<?> type) {
        trial(level, box, x, y, z, type, false, null);
    }

    public static void trial(WorldGenLevel level, BoundingBox box, int x, int y, int z, EntityType<?> type, boolean force) {
        trial(level, box, x, y, z, type, force, null);
    }

    /**
     * Uses the castle loot table for both the normal and the ominous reward.
     */
    public static void castleTrial(WorldGenLevel level, BoundingBox box, int x, int y, int z, EntityType<?> type) {
        trial(level, box, x, y, z, type, false, ResourceKey.create(Registries.LOOT_TABLE,
                Mineversity.id("chests/fabled_castle_spit")));
    }

    /**
     * The dungeon name builds both table paths, e.g. "crypt" gives dungeon/crypt/trial_reward and
     * dungeon/crypt/trial_reward_ominous.
     */
    public static void dungeonTrial(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                                    EntityType<?> type, String dungeon) {
        trial(level, box, x, y, z, type, false,
                ResourceKey.create(Registries.LOOT_TABLE, Mineversity.id("dungeon/" + dungeon + "/trial_reward")),
                ResourceKey.create(Registries.LOOT_TABLE, Mineversity.id("dungeon/" + dungeon + "/trial_reward_ominous")));
    }

    public static void trial(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                             EntityType<?> type, boolean force, ResourceKey<LootTable> eject) {
        // Passes eject as the ominous table too, so both reward kinds share one table.
        trial(level, box, x, y, z, type, force, eject, eject);
    }

    public static void trial(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                             EntityType<?> type, boolean force, ResourceKey<LootTable> eject,
                             ResourceKey<LootTable> ominous) {
        if (type == null) {
            return;
        }
        BlockPos pos = new BlockPos(x, y, z);
        // Positions outside the box or on a nexus block are left untouched.
        if (!box.isInside(pos) || nexusAt(level.getBlockState(pos))) {
            return;
        }
        // force clears whatever stands here to air; otherwise an existing chest is removed, and
        // any other block entity blocks the placement.
        if (force) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        } else if (chestAt(level, pos)) {
            clearChest(level, pos);
        } else if (level.getBlockEntity(pos) != null) {
            return;
        }
        BlockState state = Blocks.TRIAL_SPAWNER.defaultBlockState();
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        // The block entity is built directly and attached only when the chunk at pos is a
        // ProtoChunk.
        TrialSpawnerBlockEntity spawner = new TrialSpawnerBlockEntity(pos, state);
        if (level.getChunk(pos) instanceof ProtoChunk proto) {
            proto.setBlockEntity(spawner);
        }
        TrialSpawner trial = spawner.getTrialSpawner();
        // Resets the state data so the new spawner starts without any carried-over progress.
        trial.getStateData().reset();
        TrialSpawner.FullConfig config = trial.config.overrideEntity(type);
        if (eject != null) {
            // A null ominous table falls back to eject.
            ResourceKey<LootTable> ominousKey = ominous == null ? eject : ominous;
            // Rebuilds the full config, keeping cooldown and required player range and replacing
            // only the loot in the normal and ominous configs.
            config = new TrialSpawner.FullConfig(
                    Holder.direct(withLoot(config.normal().value(), eject)),
                    Holder.direct(withLoot(config.ominous().value(), ominousKey)),
                    config.targetCooldownLength(),
                    config.requiredPlayerRange());
        }
        trial.config = config;
    }

    /**
     * Copies every spawn setting of config and replaces the ejection list with a single-entry
     * weighted list of eject; eject is also passed as the final constructor argument.
     */
    private static TrialSpawnerConfig withLoot(TrialSpawnerConfig config, ResourceKey<LootTable> eject) {
        return new TrialSpawnerConfig(
                config.spawnRange(),
                config.totalMobs(),
                config.simultaneousMobs(),
                config.totalMobsAddedPerPlayer(),
                config.simultaneousMobsAddedPerPlayer(),
                config.ticksBetweenSpawn(),
                config.spawnPotentialsDefinition(),
                WeightedList.of(eject),
                eject);
    }

    public static void mobSpawner(WorldGenLevel level, BoundingBox box, int x, int y, int z, EntityType<?> type) {
        mobSpawner(level, box, x, y, z, type, false);
    }

    public static void mobSpawner(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                                   EntityType<?> type, boolean force) {
        if (type == null) {
            return;
        }
        BlockPos pos = new BlockPos(x, y, z);
        if (!box.isInside(pos) || nexusAt(level.getBlockState(pos))) {
            return;
        }
        if (force) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        } else if (chestAt(level, pos)) {
            clearChest(level, pos);
        } else if (level.getBlockEntity(pos) != null) {
            return;
        }
        BlockState state = Blocks.SPAWNER.defaultBlockState();
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        SpawnerBlockEntity spawner = new SpawnerBlockEntity(pos, state);
        if (level.getChunk(pos) instanceof ProtoChunk proto) {
            proto.setBlockEntity(spawner);
        }
        // The random source is seeded from the packed position, so the same position always gets
        // the same spawner setup.
        spawner.getSpawner().setEntityId(type, null, RandomSource.create(pos.asLong()), pos);
    }

    /**
     * Chunk-scoped trial spawner: no box, force or loot options, just the entity override.
     */
    public static void trial(ChunkAccess chunk, int x, int y, int z, EntityType<?> type) {
        if (type == null || !inside(chunk, x, y, z)) {
            return;
        }
        BlockPos pos = new BlockPos(x, y, z);
        if (nexusAt(chunk.getBlockState(pos))) {
            return;
        }
        BlockState state = Blocks.TRIAL_SPAWNER.defaultBlockState();
        chunk.setBlockState(pos, state, 0);
        TrialSpawnerBlockEntity spawner;
        // A ProtoChunk gets a fresh block entity; otherwise the placer reuses the trial spawner
        // entity found at pos, and gives up if there is none.
        if (chunk instanceof ProtoChunk proto) {
            spawner = new TrialSpawnerBlockEntity(pos, state);
            proto.setBlockEntity(spawner);
        } else if (chunk.getBlockEntity(pos) instanceof TrialSpawnerBlockEntity existing) {
            spawner = existing;
        } else {
            return;
        }
        TrialSpawner trial = spawner.getTrialSpawner();
        trial.getStateData().reset();
        trial.config = trial.config.overrideEntity(type);
    }

    /**
     * Chunk-scoped mob spawner, following the same ProtoChunk-or-existing-entity pattern as the
     * chunk trial spawner.
     */
    public static void mobSpawner(ChunkAccess chunk, int x, int y, int z, EntityType<?> type) {
        if (type == null || !inside(chunk, x, y, z)) {
            return;
        }
        BlockPos pos = new BlockPos(x, y, z);
        if (nexusAt(chunk.getBlockState(pos))) {
            return;
        }
        BlockState state = Blocks.SPAWNER.defaultBlockState();
        chunk.setBlockState(pos, state, 0);
        SpawnerBlockEntity spawner;
        if (chunk instanceof ProtoChunk proto) {
            spawner = new SpawnerBlockEntity(pos, state);
            proto.setBlockEntity(spawner);
        } else if (chunk.getBlockEntity(pos) instanceof SpawnerBlockEntity existing) {
            spawner = existing;
        } else {
            return;
        }
        spawner.getSpawner().setEntityId(type, null, RandomSource.create(pos.asLong()), pos);
    }

    public static void lootChest(ChunkAccess chunk, int x, int y, int z, String table) {
        if (!inside(chunk, x, y, z)) {
            return;
        }
        // Drops the chest through at most 6 air blocks below, stopping at the chunk's minimum Y or
        // the first non-air block; with air at y 69 and 68 and stone at 67, y 70 seats at 68.
        int ySeat = y;
        for (int step = 0; step < 6; step++) {
            int below = ySeat - 1;
            if (below < chunk.getMinY() || !chunk.getBlockState(new BlockPos(x, below, z)).isAir()) {
                break;
            }
            ySeat = below;
        }
        BlockPos pos = new BlockPos(x, ySeat, z);
        if (nexusAt(chunk.getBlockState(pos))) {
            return;
        }
        // floorMod keeps the facing index in 0..3 even for negative coordinates, e.g. x 1, y 0, z
        // 0 gives 31 mod 4 = 3 (east); this form hashes the seated y.
        Direction face = Direction.from2DDataValue(Math.floorMod(x * 31 + ySeat * 17 + z * 13, 4));
        BlockState state = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, face);
        chunk.setBlockState(pos, state, 0);
        ChestBlockEntity chest;
        if (chunk instanceof ProtoChunk proto) {
            chest = new ChestBlockEntity(pos, state);
            proto.setBlockEntity(chest);
        } else if (chunk.getBlockEntity(pos) instanceof ChestBlockEntity existing) {
            chest = existing;
        } else {
            return;
        }
        // The table name is prefixed with chests/ in the mod namespace, and the seed is the packed
        // position so contents repeat per position.
        chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Mineversity.id("chests/" + table)));
        chest.setLootTableSeed(pos.asLong());
    }

    /**
     * True only for a non-null chunk with y inside [minY, minY + height) and x and z inside its 16
     * columns.
     */
    private static boolean inside(ChunkAccess chunk, int x, int y, int z) {
        if (chunk == null || y < chunk.getMinY() || y >= chunk.getMinY() + chunk.getHeight()) {
            return false;
        }
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        return x >= minX && x < minX + 16 && z >= minZ && z < minZ + 16;
    }

    /**
     * Same downward drop as the chunk chest, up to 6 steps through air, but each step must also
     * stay inside box.
     */
    private static BlockPos seat(WorldGenLevel level, BoundingBox box, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        for (int step = 0; step < 6; step++) {
            BlockPos below = pos.below();
            if (!box.isInside(below) || !level.getBlockState(below).isAir()) {
                break;
            }
            pos = below;
        }
        return pos;
    }

    public static void lootChest(WorldGenLevel level, BoundingBox box, int x, int y, int z, String table) {
        // The facing hash uses the requested y, not the seated one.
        int face = Math.floorMod(x * 31 + y * 17 + z * 13, 4);
        lootChest(level, box, x, y, z, table, Direction.from2DDataValue(face));
    }

    public static void lootChest(WorldGenLevel level, BoundingBox box, int x, int y, int z,
                                  String table, Direction facing) {
        BlockPos pos = seat(level, box, x, y, z);
        if (!box.isInside(pos) || nexusAt(level.getBlockState(pos))) {
            return;
        }
        if (chestAt(level, pos)) {
            clearChest(level, pos);
        } else if (level.getBlockEntity(pos) != null) {
            return;
        }
        // A null or vertical facing falls back to SOUTH, since a chest's FACING takes only
        // horizontal directions.
        Direction face = facing != null && !facing.getAxis().isVertical() ? facing : Direction.SOUTH;
        BlockState state = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, face);
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        ChestBlockEntity chest = new ChestBlockEntity(pos, state);
        chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Mineversity.id("chests/" + table)));
        chest.setLootTableSeed(pos.asLong());
        if (level.getChunk(pos) instanceof ProtoChunk proto) {
            proto.setBlockEntity(chest);
        }
    }

    /**
     * Unlike the chest placers, any existing block entity here, chests included, blocks the pot.
     */
    public static void pot(WorldGenLevel level, BoundingBox box, int x, int y, int z, String loot) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!box.isInside(pos) || nexusAt(level.getBlockState(pos)) || level.getBlockEntity(pos) != null) {
            return;
        }
        placePot(level.getChunk(pos), pos, loot, true, level);
    }

    /** Chunk-scoped decorated pot, optionally clipped to the given limit box. */
    public static void pot(ChunkAccess chunk, BoundingBox limit, int x, int y, int z, String loot) {
        BlockPos pos = new BlockPos(x, y, z);
        // A null limit means only the chunk-column check applies.
        if (limit != null && !limit.isInside(pos)) {
            return;
        }
        ChunkPos chunkPos = chunk.getPos();
        // Checks x and z against the chunk's 16 columns; y is not range-checked here.
        if (x < chunkPos.getMinBlockX() || x >= chunkPos.getMinBlockX() + 16
                || z < chunkPos.getMinBlockZ() || z >= chunkPos.getMinBlockZ() + 16) {
            return;
        }
        if (nexusAt(chunk.getBlockState(pos)) || chunk.getBlockEntity(pos) != null) {
            return;
        }
        placePot(chunk, pos, loot, false, null);
    }

    /**
     * Places a south-facing chest of fixed supplies; only a non-empty chest at pos is kept, and
     * any other block is replaced.
     */
    public static void supplyChest(WorldGenLevel level, BoundingBox box, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!box.isInside(pos) || nexusAt(level.getBlockState(pos))) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity existing && !existing.isEmpty()) {
            return;
        }
        BlockState state = Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, Direction.SOUTH);
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        ChestBlockEntity chest = new ChestBlockEntity(pos, state);
        // stack yields EMPTY when the mod item is absent, leaving that slot empty.
        chest.setItem(0, stack("steel_ingot", 6));
        chest.setItem(1, stack("steel_block", 2));
        chest.setItem(2, new ItemStack(Items.EMERALD, 4));
        chest.setItem(3, new ItemStack(Items.BREAD, 6));
        if (level.getChunk(pos) instanceof ProtoChunk proto) {
            proto.setBlockEntity(chest);
        }
    }

    /**
     * world selects the write path: true writes through level with UPDATE_CLIENTS, false writes
     * into chunk with flag 0 and ignores level.
     */
    private static void placePot(ChunkAccess chunk, BlockPos pos, String loot,
                                 boolean world, WorldGenLevel level) {
        BlockState state = Blocks.DECORATED_POT.defaultBlockState();
        if (world) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        } else {
            chunk.setBlockState(pos, state, 0);
        }
        DecoratedPotBlockEntity pot = new DecoratedPotBlockEntity(pos, state);
        pot.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Mineversity.id("pots/" + loot)));
        pot.setLootTableSeed(pos.asLong());
        if (chunk instanceof ProtoChunk proto) {
            proto.setBlockEntity(pot);
        }
    }

    /**
     * Matches chest or trapped-chest states, or any position whose block entity is a
     * ChestBlockEntity.
     */
    private static boolean chestAt(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST)
                || level.getBlockEntity(pos) instanceof ChestBlockEntity;
    }

    /**
     * Removes the chest's block entity from the chunk before setting air, so the caller then
     * places into an empty position.
     */
    private static void clearChest(WorldGenLevel level, BlockPos pos) {
        level.getChunk(pos).removeBlockEntity(pos);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    private static ItemStack stack(String path, int count) {
        // Looks the item up in the mod namespace; null or AIR means it is not registered and
        // becomes an empty stack.
        Item item = BuiltInRegistries.ITEM.getValue(Mineversity.id(path));
        if (item == null || item == Items.AIR) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(item, count);
    }

    /**
     * The three nexus blocks are guarded: every placer in this class skips a position that holds
     * one.
     */
    private static boolean nexusAt(BlockState state) {
        Block block = state.getBlock();
        return block == IceMagmaMossBlocks.PURE_FIRE_NEXUS
                || block == IceMagmaMossBlocks.PURE_ICE_NEXUS
                || block == IceMagmaMossBlocks.PURE_GRASS_NEXUS;
    }

    /**
     * Matches only minecraft-namespace blocks whose path contains tuff, copper or deepslate and
     * does not end in _ore, e.g. cut_copper_stairs matches but deepslate_iron_ore does not.
     */
    private static boolean foreign(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null || !"minecraft".equals(id.getNamespace())) {
            return false;
        }
        String path = id.getPath();
        if (path.endsWith("_ore")) {
            return false;
        }
        return path.contains("tuff") || path.contains("copper") || path.contains("deepslate");
    }
}
