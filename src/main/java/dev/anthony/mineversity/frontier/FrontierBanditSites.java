/*
 * Handles player contact with bandit structures: alarm bells, hideout tripwires, freeing
 * prisoners, captain brokers, camp-cleared notices, and tagging bandit mobs that appear inside a
 * known structure. Sites are identified by home keys of the form
 * "ledger:mineversity:<structure>@x,y,z". homeAt builds these keys, and isBanditSite and cleared
 * match them by prefix. The shared COOL map, written only by claim, rate-limits events per player
 * and per site. Tripwire handling runs in a fixed order: structure check, ledger lookup, cooldown
 * claim, then either an attitude raise or a bell ring.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonObject;

import dev.anthony.mineversity.Mineversity;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

public final class FrontierBanditSites {
    public static final String ORIGIN_TRIAL = "TRIAL";
    /**
     * Maps "playerUUID|home" to the game tick before which claim refuses that pair. Entries are
     * overwritten on each successful claim and are never removed here.
     */
    private static final ConcurrentHashMap<String, Long> COOL = new ConcurrentHashMap<>();

    private FrontierBanditSites() {
    }

    /**
     * Both prefixes include the "@", so a bare key such as the tripwire fallback
     * "ledger:mineversity:bandit_hideout" is not a bandit site.
     */
    public static boolean isBanditSite(String home) {
        return home != null && (home.startsWith("ledger:mineversity:bandit_camp@")
                || home.startsWith("ledger:mineversity:bandit_hideout@"));
    }

    public static void ring(ServerLevel level, BlockPos pos, String home) {
        // Scans a vertical cylinder from 8 blocks below to 20 above pos. With the default radius
        // 48 that is 97 × 29 × 97 ≈ 272,000 positions before the circle test discards the corners.
        int radius = radius(home);
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -8; y <= 20; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + z * z > radius * radius) {
                        continue;
                    }
                    BlockPos at = pos.offset(x, y, z);
                    // Positions in unloaded chunks are skipped rather than read, and only blocks
                    // tagged as alarm bells count.
                    if (!level.hasChunkAt(at) || !level.getBlockState(at).is(FrontierTags.ALARM_BELLS)) {
                        continue;
                    }
                    double distance = at.distSqr(pos);
                    // The strict less-than keeps the first bell found when two are equally near.
                    if (distance < best) {
                        best = distance;
                        nearest = at;
                    }
                }
            }
        }
        if (nearest == null) {
            return; // a site with no alarm bell has nothing to ring
        }
        BlockState state = level.getBlockState(nearest);
        // A tagged block that is not a BellBlock is not rung, but the bell sound still plays at
        // its position.
        if (state.getBlock() instanceof BellBlock bell) {
            bell.attemptToRing(level, nearest, Direction.UP);
        }
        FrontierSounds.play(level, nearest.getX(), nearest.getY(), nearest.getZ(), "minecraft:block.bell.use", 1f);
    }

    public static void tripwire(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos feet = player.blockPosition();
        // Either the feet block or the block just below may hold the tripwire.
        if (!level.getBlockState(feet).is(Blocks.TRIPWIRE) && !level.getBlockState(feet.below()).is(Blocks.TRIPWIRE)) {
            return;
        }
        // Only tripwires inside a bandit hideout sound the alarm.
        if (!inside(level, feet, "bandit_hideout")) {
            return;
        }
        FrontierPopulation.Ledger ledger = FrontierPopulation.get(level.getServer()).ledgerAt(level, feet);
        // With no ledger, the fallback key has no "@", so isBanditSite returns false and the else
        // branch rings a bell instead of raising attitude.
        String home = ledger == null ? "ledger:mineversity:bandit_hideout" : FrontierPopulation.homeKey(ledger);
        // 200 ticks, ten seconds at the normal tick rate, must pass for this player and home
        // before another trip does anything.
        if (!claim(level, player, home, 200L)) {
            return;
        }
        player.sendSystemMessage(Component.translatable("frontier.mineversity.bandit_site.tripwire"));
        if (isBanditSite(home)) {
            FrontierAttitude.raise(level, home, player, feet, false);
        } else {
            ring(level, feet, home);
        }
    }

    public static void freeNearby(ServerLevel level, ServerPlayer player, BlockPos pos) {
        boolean fired = false;
        for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(4.0))) {
            // The inflated box is a cube. The squared-distance limit of 16 narrows it to 4 blocks
            // from the block's horizontal centre.
            if (!prisoner(mob) || mob.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) > 16.0) {
                continue;
            }
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            // Mobs with no frontier data count as not yet freed.
            if (data != null && data.freed()) {
                continue;
            }
            boolean seen = false;
            // The freeing counts as seen if any guard within 24 blocks has line of sight to the
            // player; the search stops at the first one.
            for (Mob guard : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(24.0),
                    FrontierState::isGuard)) {
                if (guard.distanceTo(player) <= 24.0 && guard.hasLineOfSight(player)) {
                    seen = true;
                    break;
                }
            }
            FrontierAttitude.reportPrisonerFreed(player, mob, seen);
            fired = true;
        }
        // The quest trigger fires once per call, however many prisoners were freed.
        if (fired) {
            FrontierQuestTriggers.prisoner(player);
        }
    }

    public static InteractionResult useBroker(ServerPlayer player, Entity entity) {
        if (!player.isShiftKeyDown() || !(entity instanceof Mob mob) || !(player.level() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        // The role only needs to contain "captain", and the mob must have the LEDGER origin.
        if (data == null || !data.role().contains("captain") || !"LEDGER".equals(data.origin())) {
            return InteractionResult.PASS;
        }
        // Only captains whose slot is marked as a hire broker open the hire menu.
        if (!FrontierPopulation.get(level.getServer()).hasMarker(data.homeKey(), data.slotId(), "hire_broker=true")) {
            return InteractionResult.PASS;
        }
        player.sendSystemMessage(Component.translatable("frontier.mineversity.bandit_site.captain_broker"));
        // Bounties are turned in before the hire menu opens, and only when the slot also carries
        // this marker.
        if (FrontierPopulation.get(level.getServer()).hasMarker(data.homeKey(), data.slotId(), "bounty_turn_in=true")) {
            FrontierQuests.turnInBounties(player);
        }
        FrontierHiring.openHireMenu(player, data.homeKey());
        return InteractionResult.SUCCESS;
    }

    public static void cleared(ServerLevel level, Mob mob) {
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        // Only camps report clearing; hideouts and other homes return here.
        if (data == null || !data.homeKey().startsWith("ledger:mineversity:bandit_camp@")) {
            return;
        }
        FrontierPopulation population = FrontierPopulation.get(level.getServer());
        // The notice goes out only when banditsAlive reports none left for this home.
        if (population.banditsAlive(data.homeKey(), level, mob.getStringUUID())) {
            return;
        }
        population.tell(level.getServer(), data.homeKey(), "frontier.mineversity.bandit_site.cleared");
    }

    public static void tagTrial(ServerLevel level, BlockPos pos, Entity entity) {
        if (!(entity instanceof Mob mob)) {
            return;
        }
        Identifier typeId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        // A mob is a bandit if its type is in the bandit tag or its type path starts with
        // "bandit_".
        boolean bandit = mob.getType().builtInRegistryHolder().is(FrontierTags.BANDITS)
                || typeId != null && typeId.getPath().startsWith("bandit_");
        if (!bandit) {
            return;
        }
        String home = homeAt(level, pos);
        // Mobs outside every listed structure are left untagged.
        if (home.isEmpty()) {
            return;
        }
        FrontierState.FrontierMob data = FrontierState.FrontierMob.create(home, ORIGIN_TRIAL);
        data.role("bandit");
        // Both gold and coal prison mine keys contain "prison_mine", so both select the prison
        // mine kit table.
        String kit = home.contains("prison_mine") ? "mineversity:prison_mine" : "mineversity:open_world";
        data.kit(FrontierKits.roll(kit, false, level.getRandom()));
        // The data is stored on the mob before goals are attached and the rolled kit is applied.
        FrontierState.setMob(mob, data);
        FrontierGoals.attach(mob);
        FrontierKits.apply(mob, data.kit(), level.getRandom());
    }

    private static String homeAt(ServerLevel level, BlockPos pos) {
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // Structures are tried in this order, and the first whose bounding box contains pos
        // supplies the key.
        for (String path : new String[] {"bandit_camp", "bandit_hideout", "gold_prison_mine", "coal_prison_mine"}) {
            Optional<Holder.Reference<Structure>> holder = registry.get(
                    ResourceKey.create(Registries.STRUCTURE, Mineversity.id(path)));
            if (holder.isEmpty()) {
                continue;
            }
            StructureStart start = level.structureManager().getStructureAt(pos, holder.get().value());
            if (start.isValid() && start.getBoundingBox().isInside(pos)) {
                BoundingBox box = start.getBoundingBox();
                // The key is built from the box's minimum corner. For example, a camp whose box
                // starts at (100, 64, -20) yields "ledger:mineversity:bandit_camp@100,64,-20".
                return "ledger:mineversity:" + path + "@" + box.minX() + "," + box.minY() + "," + box.minZ();
            }
        }
        return "";
    }

    private static boolean inside(ServerLevel level, BlockPos pos, String path) {
        Optional<Holder.Reference<Structure>> holder = level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE).get(ResourceKey.create(Registries.STRUCTURE, Mineversity.id(path)));
        // A structure id missing from the registry counts as outside.
        if (holder.isEmpty()) {
            return false;
        }
        StructureStart start = level.structureManager().getStructureAt(pos, holder.get().value());
        return start.isValid() && start.getBoundingBox().isInside(pos);
    }

    private static boolean prisoner(Mob mob) {
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        // A mob is a prisoner by its stored role or, failing that, by "prisoner" appearing
        // anywhere in its entity type path.
        if (data != null && "prisoner".equals(data.role())) {
            return true;
        }
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        return id != null && id.getPath().contains("prisoner");
    }

    private static int radius(String home) {
        JsonObject file = FrontierData.file("bandit_sites");
        JsonObject structures = file == null ? null : FrontierData.child(file, "structures");
        // Any home containing "bandit_hideout" reads the hideout settings. Every other home, null
        // included, reads the camp settings.
        String key = home != null && home.contains("bandit_hideout") ? "mineversity:bandit_hideout"
                : "mineversity:bandit_camp";
        JsonObject site = structures != null && structures.has(key) && structures.get(key).isJsonObject()
                ? structures.getAsJsonObject(key) : null;
        JsonObject alarm = site == null ? null : FrontierData.child(site, "alarm");
        // The radius falls back to 48 when the data file, the structures object, the site entry or
        // its alarm object is missing.
        return alarm == null ? 48 : FrontierData.integer(alarm.get("radius"), 48);
    }

    public static boolean claim(ServerLevel level, ServerPlayer player, String home, long ticks) {
        long now = level.getGameTime();
        String key = player.getStringUUID() + "|" + home;
        Long until = COOL.get(key);
        // The call is refused while now is below the deadline. For example, a claim at tick 1000
        // for 200 ticks refuses through tick 1199 and allows again at tick 1200.
        if (until != null && now < until) {
            return false;
        }
        COOL.put(key, now + ticks);
        return true;
    }
}
