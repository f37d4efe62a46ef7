/*
 * Hands out essence items from server-side gameplay: mob deaths, block breaks, breeding, golem
 * building and periodic per-player checks. init hooks the Fabric death and block-break events,
 * while tickPlayer, onBreed and onGolemBuilt are public entry points for other callers. Every
 * chance is drawn from the level's random through roll, and rewards either go into a player's
 * inventory via give or spawn as loose item entities via drop. The once-per-day sun reward and the
 * disease interval share one CompoundTag per player, stored in a persistent attachment that is
 * kept across death.
 */
package dev.anthony.mineversity.essence;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.cubemob.MagmaCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Server-side gameplay hooks for domain-essence generation. */
public final class EssenceSources {
    /**
     * Per-player tag holding "sun_day" and "disease_at"; the CompoundTag codec makes it persist,
     * and copyOnDeath carries it over to the respawned player.
     */
    private static final AttachmentType<CompoundTag> TRACKER = AttachmentRegistry.create(
            Mineversity.id("essence_tracker"), builder -> builder.persistent(CompoundTag.CODEC).copyOnDeath());

    /**
     * Ticks per in-game day, used to split the overworld clock into a day index and a time of day.
     */
    private static final long DAY = 24_000;
    private static final long NOON_START = 5_000;
    /**
     * The sun window is inclusive at both ends, so a time of day from 5000 through 7000 qualifies.
     */
    private static final long NOON_END = 7_000;
    /**
     * Minimum game-time ticks between two disease rolls for one player, or 300 seconds at 20 ticks
     * per second.
     */
    private static final long DISEASE_INTERVAL = 6_000;

    /**
     * Kills of these types roll for water essence; a guardian is listed here and also has its own
     * sea roll.
     */
    private static final Set<EntityType<?>> WATER_MOBS = Set.of(
            EntityTypes.COD, EntityTypes.SALMON, EntityTypes.SQUID, EntityTypes.GLOW_SQUID,
            EntityTypes.DROWNED, EntityTypes.GUARDIAN, EntityTypes.AXOLOTL, EntityTypes.TADPOLE,
            EntityTypes.DOLPHIN, EntityTypes.TURTLE);

    private EssenceSources() {
    }

    /** Registers the death and block-break listeners. */
    public static void init() {
        TRACKER.identifier();
        ServerLivingEntityEvents.AFTER_DEATH.register(EssenceSources::onDeath);
        // The block-entity argument is dropped because onBreak only looks at the block state and
        // position.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) ->
                onBreak(level, player, pos, state));
    }

    /** Periodic checks that need the player to be near a world feature. */
    public static void tickPlayer(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // The sunflower scan covers 125 positions, so it runs only once every 20 ticks; disease
        // runs every tick but returns early until its own interval has passed.
        if (player.tickCount % 20 == 0) {
            sun(player, level);
        }
        disease(player, level);
    }

    /** Called when two animals breed. */
    public static void onBreed(Animal parent, Animal partner, ServerLevel level) {
        // The 1% roll comes before any player lookup. The reward goes to the parent's love cause,
        // then the partner's, then the nearest player within 8 blocks, and is dropped at the
        // parent only if all three are missing.
        if (!roll(level, 0.01F)) {
            return;
        }
        ServerPlayer cause = parent.getLoveCause();
        if (cause == null) {
            cause = partner.getLoveCause();
        }
        if (cause == null) {
            cause = nearest(level, parent, 8);
        }
        if (cause != null) {
            give(cause, item("life_essence"), 1);
        } else {
            drop(level, parent.position(), item("life_essence"), 1);
        }
    }

    /** Called when a golem is built; may reward the nearest player. */
    public static void onGolemBuilt(net.minecraft.world.level.Level level, Entity golem) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        EntityType<?> type = golem.getType();
        if (type != EntityTypes.IRON_GOLEM && type != EntityTypes.COPPER_GOLEM) {
            return;
        }
        // One-in-three chance, and even then nothing is given if no player is within 8 blocks of
        // the golem.
        if (!roll(server, 1.0F / 3.0F)) {
            return;
        }
        ServerPlayer player = nearest(server, golem, 8);
        if (player != null) {
            give(player, ModItems.ROBOTICS_ESSENCE, 1);
        }
    }

    private static void onDeath(LivingEntity dead, DamageSource source) {
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }
        // A player's death never yields essence, not even the boss drops below.
        if (dead instanceof Player) {
            return;
        }
        EntityType<?> type = dead.getType();

        // The Wither and dragon drops happen before the killer check, so they appear whatever
        // killed the boss. The dragon count is 1 + nextInt(5), giving 1 to 5.
        if (type == EntityTypes.WITHER) {
            drop(level, dead.position(), item("radiation_essence"), 5);
        }
        if (type == EntityTypes.ENDER_DRAGON) {
            drop(level, dead.position(), item("galaxy_essence"), 1 + level.getRandom().nextInt(5));
        }

        ServerPlayer killer = null;
        // getEntity is the entity credited with the damage, so a projectile fired by a player
        // still counts; deaths with no player credited stop here.
        if (source.getEntity() instanceof ServerPlayer player) {
            killer = player;
        }
        if (killer == null) {
            return;
        }
        Vec3 pos = dead.position();

        // Elements.
        if (WATER_MOBS.contains(type)) {
            maybe(level, pos, "water_essence", 0.05F);
        }
        if (type == EntityTypes.GUARDIAN) {
            maybe(level, pos, "sea_essence", 0.01F);
        }
        if (type == EntityTypes.ELDER_GUARDIAN) {
            maybe(level, pos, "sea_essence", 0.25F);
        }
        if (level.isThundering()) {
            maybe(level, pos, "lightning_essence", 0.05F);
        }
        if (type == EntityTypes.BREEZE) {
            maybe(level, pos, "wind_essence", 0.05F);
        }
        if (snowy(level, dead.blockPosition())) {
            maybe(level, pos, "ice_essence", 0.01F);
        }
        // Above Y 200 rolls light and below Y -16 rolls darkness; one death can never qualify for
        // both.
        if (dead.getY() > 200) {
            maybe(level, pos, "light_essence", 0.05F);
        }
        if (dead.getY() < -16) {
            maybe(level, pos, "darkness_essence", 0.05F);
        }

        // Domains.
        if (desert(level, dead.blockPosition())) {
            maybe(level, pos, "dune_essence", 0.01F);
        }
        if (type == EntityTypes.WOLF || type == EntityTypes.CAT || type == EntityTypes.HOGLIN) {
            maybe(level, pos, "beast_essence", 0.01F);
        }
        if (forest(level, dead.blockPosition())) {
            maybe(level, pos, "forest_essence", 0.01F);
        }
        if (level.dimension() == Level.NETHER) {
            maybe(level, pos, "demonic_essence", 0.05F);
        }
        if (type == EntityTypes.ENDERMAN) {
            maybe(level, pos, "void_essence", 0.01F);
        }
        // An enderman dying in the End passes both void checks and so gets two separate 1% rolls.
        if (level.dimension() == Level.END) {
            maybe(level, pos, "void_essence", 0.01F);
        }
        if (type == EntityTypes.BLAZE) {
            maybe(level, pos, "fire_essence", 0.15F);
        }
        // A blaze that dies burning gets both fire rolls, one at 15% and one at 5%.
        if (dead.isOnFire()) {
            maybe(level, pos, "fire_essence", 0.05F);
        }
    }

    private static void onBreak(Level level, Player player, BlockPos pos, BlockState state) {
        // Only breaks on the server by a ServerPlayer count; any essence spawns at the centre of
        // the broken block.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer)) {
            return;
        }
        Vec3 at = Vec3.atCenterOf(pos);
        if (earth(state)) {
            maybe(server, at, "earth_essence", 0.01F);
        }
        if (nature(state)) {
            maybe(server, at, "nature_essence", 0.01F);
        }
        if (state.is(Blocks.CREAKING_HEART)) {
            maybe(server, at, "forest_essence", 0.01F);
        }
    }

    private static void sun(ServerPlayer player, ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        // floorMod keeps the time of day in 0 to 23999 even for a negative clock. For example,
        // clock 53000 gives time 5000, which is inside the window, and day index 2.
        long clock = level.getOverworldClockTime();
        long time = Math.floorMod(clock, DAY);
        if (time < NOON_START || time > NOON_END) {
            return;
        }
        long day = Math.floorDiv(clock, DAY);
        CompoundTag tag = tag(player);
        // The default of -1 lets the first qualifying day pay out. The day is recorded only after
        // the sunflower check passes, so a player can still earn it later in the same noon window.
        if (tag.getLongOr("sun_day", -1) == day || !nearSunflower(player, level)) {
            return;
        }
        tag.putLong("sun_day", day);
        player.setAttached(TRACKER, tag);
        give(player, item("sun_essence"), 1);
    }

    private static void disease(ServerPlayer player, ServerLevel level) {
        long now = level.getGameTime();
        CompoundTag tag = tag(player);
        // The first time a player is seen, the current time is only stored, so the first roll
        // comes a full interval later.
        if (tag.getLong("disease_at").isEmpty()) {
            tag.putLong("disease_at", now);
            player.setAttached(TRACKER, tag);
            return;
        }
        long last = tag.getLongOr("disease_at", now);
        // For example, with disease_at 1000 the next roll is allowed at game time 7000. The
        // timestamp is reset whether or not magma cubes are nearby, which limits each interval to
        // one 1% roll.
        if (now - last < DISEASE_INTERVAL) {
            return;
        }
        tag.putLong("disease_at", now);
        player.setAttached(TRACKER, tag);
        if (nearMagma(player, level) && roll(level, 0.01F)) {
            give(player, item("disease_essence"), 1);
        }
    }

    private static boolean nearSunflower(ServerPlayer player, ServerLevel level) {
        BlockPos origin = player.blockPosition();
        // Scans the 5x5x5 cube centred on the player's block and stops at the first sunflower.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-2, -2, -2), origin.offset(2, 2, 2))) {
            if (level.getBlockState(pos).is(Blocks.SUNFLOWER)) {
                return true;
            }
        }
        return false;
    }

    private static boolean nearMagma(ServerPlayer player, ServerLevel level) {
        // The inflated box limits the entity query to nearby candidates; the predicate then keeps
        // only cubes within 6 blocks by entity distance.
        AABB box = player.getBoundingBox().inflate(6.0D);
        List<MagmaCube> cubes = new ArrayList<>();
        level.getEntities(EntityTypeTest.forClass(MagmaCube.class), box,
                cube -> cube.distanceTo(player) <= 6.0D, cubes);
        return !cubes.isEmpty();
    }

    private static boolean earth(BlockState state) {
        if (state.is(BlockTags.DIRT) || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL)
                || terracotta(state)) {
            return true;
        }
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // Names containing redstone or glowstone are rejected before the "stone" substring match
        // below, which would otherwise accept them, for example "glowstone".
        if (path.contains("redstone") || path.contains("glowstone")) {
            return false;
        }
        return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER)
                || path.contains("stone") || path.contains("cobble") || path.contains("deepslate")
                || path.equals("andesite") || path.equals("diorite") || path.equals("granite")
                || path.equals("tuff") || path.contains("blackstone");
    }

    private static boolean terracotta(BlockState state) {
        return state.is(BlockTags.TERRACOTTA) || state.is(BlockTags.GLAZED_TERRACOTTA)
                || state.is(BlockTags.BADLANDS_TERRACOTTA);
    }

    private static boolean nature(BlockState state) {
        Block block = state.getBlock();
        // Crops count only when fully grown, and nether wart only at age 3 or more; leaves,
        // flowers, berry bushes and leaf litter count at any state.
        if (block instanceof CropBlock crop && crop.isMaxAge(state)) {
            return true;
        }
        if (block instanceof NetherWartBlock && state.getValue(NetherWartBlock.AGE) >= 3) {
            return true;
        }
        return state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS)
                || state.is(Blocks.SWEET_BERRY_BUSH) || state.is(Blocks.LEAF_LITTER);
    }

    private static boolean snowy(ServerLevel level, BlockPos pos) {
        String path = biomePath(level, pos);
        // Biomes are matched by the path of their key. A biome without a key gives an empty path,
        // which fails every check here.
        return path.contains("snow") || path.contains("frozen") || path.contains("ice")
                || path.equals("grove");
    }

    private static boolean desert(ServerLevel level, BlockPos pos) {
        return biomePath(level, pos).contains("desert");
    }

    private static boolean forest(ServerLevel level, BlockPos pos) {
        String path = biomePath(level, pos);
        // Exact matches only, so a biome such as birch_forest does not count.
        return path.equals("forest") || path.equals("dark_forest");
    }

    private static String biomePath(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).unwrapKey()
                .map(key -> key.identifier().getPath())
                .orElse("");
    }

    private static CompoundTag tag(ServerPlayer player) {
        CompoundTag tag = player.getAttached(TRACKER);
        if (tag == null) {
            tag = new CompoundTag();
            player.setAttached(TRACKER, tag);
        }
        return tag;
    }

    private static ServerPlayer nearest(ServerLevel level, Entity entity, double blocks) {
        // Squared distances are compared, so for 8 blocks the limit is 64. Using <= means a later
        // player in the list wins a tie.
        double best = blocks * blocks;
        ServerPlayer found = null;
        for (ServerPlayer player : level.players()) {
            double distance = player.distanceToSqr(entity);
            if (distance <= best) {
                best = distance;
                found = player;
            }
        }
        return found;
    }

    private static void maybe(ServerLevel level, Vec3 pos, String id, float chance) {
        if (roll(level, chance)) {
            drop(level, pos, item(id), 1);
        }
    }

    private static boolean roll(ServerLevel level, float chance) {
        // nextFloat is in [0, 1), so a chance of 1.0 always succeeds and 0 never does.
        return level.getRandom().nextFloat() < chance;
    }

    private static void give(ServerPlayer player, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        // If the inventory will not take the stack, it is thrown at the player's feet on the
        // server instead.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    private static void drop(ServerLevel level, Vec3 pos, Item item, int count) {
        level.addFreshEntity(new ItemEntity(level, pos.x, pos.y, pos.z, new ItemStack(item, count)));
    }

    private static Item item(String id) {
        // Most essences are looked up by these string ids through ModItems.BY_ID, while robotics
        // essence uses its ModItems field directly.
        return ModItems.BY_ID.get(id);
    }
}
