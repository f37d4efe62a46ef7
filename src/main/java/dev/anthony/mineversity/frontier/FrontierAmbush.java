/*
 * Runs timed ambushes against indebted or heavily wanted players and handles what follows when a
 * party member or the player dies. tick is the per-player clock: it first lets nearby bandit-camp
 * guards give chase, then, when the check time comes due, runs the reject gates, picks the party
 * for the debt tier, scales the chance and calls spawn. trySpawn reuses reject, partyFor and spawn
 * for an admin command. Spawned mobs carry FrontierState mob data (origin, a shared party home
 * key, target UUID) that onDeath reads to collect cash, drop posters and credit the target once
 * the whole party is dead. Per-player counters live in FrontierState and are saved after each
 * change.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.anthony.mineversity.lore.LoreService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Ambush director. On each check interval a player who passes the gates (config switch, debt or
 * three Wanted stars, not peaceful, right biome, not in water, under open sky, outside protected
 * towns, away from bed and world spawn, daily cap, grace) rolls the tier's chance for a party.
 */
public final class FrontierAmbush {
    private FrontierAmbush() {
    }

    /** Runs the ambush clock for one player. */
    public static void tick(ServerPlayer player) {
        // Only players standing in the overworld take part in either the pursuit or the ambush
        // clock.
        if (!(player.level() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) return;
        runners(player, level); // debt 3 patrol pursuit, independent of the tier ambush switch
        if (!FrontierConfig.debtAmbushEnabled()) return;
        long now = level.getGameTime();
        FrontierState.FrontierPlayer state = FrontierState.player(player);
        int tier = FrontierDebt.tier(player);
        // Read on each check, so config changes apply on the next schedule; e.g. 1200 ticks at
        // tier 4 becomes (int)(1200 * 0.67) = 804.
        int interval = FrontierConfig.ambushCheckIntervalTicks();
        // Tier 4 and above: checks come about a third sooner.
        if (tier >= 4) interval = (int) (interval * 0.67);
        // A stored value of zero or less means no check has been scheduled yet, as for a new
        // player.
        if (state.nextAmbushCheck() <= 0L) {
            // First check only schedules the next one.
            state.nextAmbushCheck(now + interval);
            FrontierState.save(player);
            return;
        }
        if (now < state.nextAmbushCheck()) return;
        // The next check is scheduled before any gate runs, so a rejected check or a lost roll
        // still waits a full interval.
        state.nextAmbushCheck(now + interval);
        FrontierState.save(player);
        if (reject(player, level, false) != null) return;
        JsonObject party = partyFor(player, tier);
        if (party == null) return; // no party authored for this tier: the check simply never fires
        // Order matters: the damping halves first, the bounty override then replaces the value
        // outright (dropping that halving), and the disguise cut comes last. E.g. 0.4 damped gives
        // 0.2, disguised 0.18.
        double chance = FrontierConfig.ambushChance(tier);
        if (FrontierPopulation.get(player.level().getServer()).ambushDamped(player.getUUID(), now)) chance *= 0.5;
        // No debt but three Wanted stars: the bounty hunters' chance applies.
        if (tier <= 0 && FrontierWanted.threeStars(player)) chance = bountyChance();
        // Wearing an AMBUSH_DISGUISE item lowers the chance by 10%.
        if (disguised(player)) chance *= 0.9;
        // nextDouble is below 1, so a chance of 1 or more always spawns.
        if (player.getRandom().nextDouble() > chance) return;
        spawn(player, level, party, false);
    }

    // <editor-fold desc="spawning">
    /** Forced spawn for the admin command: skips grace/daily cap/chance, keeps the other rejections. */
    public static String trySpawn(ServerPlayer player, int tierOverride) {
        // Returns null on success, otherwise the reason text for the admin.
        if (!(player.level() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) return "Not in the overworld.";
        String reason = reject(player, level, true);
        if (reason != null) return reason;
        // A negative override means the player's own current tier.
        int tier = tierOverride >= 0 ? tierOverride : FrontierDebt.tier(player);
        JsonObject party = partyFor(player, tier);
        if (party == null) return "That tier has no ambush party.";
        // Admin spawns pass admin=true, so they do not count towards the player's daily tally.
        if (!spawn(player, level, party, true)) return "No hidden spot for the party.";
        return null;
    }

    public static void onDeath(Entity entity, DamageSource source) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Killed by collectors: they take a tenth of the player's cash towards the debt.
        if (entity instanceof ServerPlayer player && FrontierConfig.collectorsPayDebt()) {
            // Only a killer carrying ambush or bounty mob data triggers collection; the tenth is
            // floored, so 45 cash takes 4 and anything under 10 takes nothing.
            Entity killer = source.getEntity();
            FrontierState.FrontierMob killerData = FrontierState.mob(killer);
            if (killerData != null && ("AMBUSH".equals(killerData.origin()) || "BOUNTY".equals(killerData.origin()))) {
                int cash = LoreService.get(player).money();
                int take = (int) Math.floor(cash * 0.1);
                if (take > 0) {
                    // The amount pay reports as moved, not take, is stored for collected to
                    // announce later.
                    int moved = FrontierDebt.pay(player, take, "collectors");
                    if (moved > 0) {
                        FrontierState.FrontierPlayer state = FrontierState.player(player);
                        state.collectedNotice(moved);
                        FrontierState.save(player);
                    }
                }
            }
        }
        if (entity instanceof Mob mob) {
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            // Both ambush and bounty members drop a poster naming their target with a 30% chance.
            if (data != null && ("AMBUSH".equals(data.origin()) || "BOUNTY".equals(data.origin()))
                    && mob.getRandom().nextDouble() < 0.3) {
                dropPoster(level, mob, data.targetPlayer());
            }
            // Last member of an ambush party down: credit the target.
            if (data != null && "AMBUSH".equals(data.origin()) && !data.homeKey().isEmpty()
                    && !partyAlive(level, mob, data.homeKey())) {
                // Only AMBUSH parties give this credit, and only when the stored target id parses
                // and that player is online.
                UUID targetId;
                try {
                    targetId = UUID.fromString(data.targetPlayer());
                } catch (IllegalArgumentException exception) {
                    targetId = null;
                }
                ServerPlayer target = targetId == null ? null
                        : level.getServer().getPlayerList().getPlayer(targetId);
                if (target != null) FrontierQuestTriggers.ambush(target, FrontierDebt.tier(target));
            }
        }
    }

    /**
     * True if any other living entity carrying AMBUSH data shares the home key; the dead mob is
     * skipped by identity so its own record does not keep the party counted alive.
     */
    private static boolean partyAlive(ServerLevel level, Mob dead, String home) {
        for (Entity other : level.getAllEntities()) {
            if (other == dead || !other.isAlive()) continue;
            FrontierState.FrontierMob data = FrontierState.mob(other);
            if (data != null && "AMBUSH".equals(data.origin()) && home.equals(data.homeKey())) return true;
        }
        return false;
    }

    /** Tells the player how much the collectors took, once. */
    public static void collected(ServerPlayer player) {
        // The stored amount is reset to zero right after sending, so each collection is announced
        // once and only when a positive amount is pending.
        FrontierState.FrontierPlayer state = FrontierState.player(player);
        if (state.collectedNotice() > 0) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.ambush.collected",
                    state.collectedNotice()));
            state.collectedNotice(0);
            FrontierState.save(player);
        }
    }

    /** Returns why an ambush may not happen now, or null if it may. */
    private static String reject(ServerPlayer player, ServerLevel level, boolean admin) {
        // Checks run in this order and the first failing one gives the reason, so a player in
        // water in the wrong biome sees "Wrong biome.".
        if (!FrontierDebt.isInDebt(player) && !FrontierWanted.threeStars(player)) return "Not in debt.";
        if (level.getDifficulty() == Difficulty.PEACEFUL) return "Peaceful.";
        if (!biome(level, player.blockPosition())) return "Wrong biome.";
        if (player.isInWater()) return "In water.";
        if (!level.canSeeSky(player.blockPosition())) return "No sky.";
        if (FrontierTowns.isProtected(level, player.blockPosition())) return "Protected town.";
        int bed = FrontierConfig.ambushSafeRadiusFromBed();
        // The bed radius comes from config, while the world spawn radius is fixed at 64 blocks.
        if (nearBed(player, bed) || nearSpawn(level, player, 64)) return "Too close to home.";
        if (!admin) {
            FrontierState.FrontierPlayer state = FrontierState.player(player);
            // Days are whole 24000-tick spans of the overworld clock, e.g. 50000 ticks is day 2; a
            // new day resets the count before the cap check.
            int today = (int) (level.getOverworldClockTime() / 24000L);
            if (state.lastAmbushDay() != today) {
                state.lastAmbushDay(today);
                state.ambushesToday(0);
            }
            if (state.ambushesToday() >= FrontierConfig.maxAmbushesPerDay()) return "Already ambushed today.";
            if (level.getGameTime() < state.ambushGraceUntil()) return "Grace.";
        }
        return null;
    }

    /**
     * Returns true only if at least one member spawned; false when no foot spot is found, the
     * party lists no members, or every mob spawn fails.
     */
    private static boolean spawn(ServerPlayer player, ServerLevel level, JsonObject party, boolean admin) {
        BlockPos spot = findSpot(level, player, false);
        if (spot == null) return false;
        UUID partyId = UUID.randomUUID();
        // The shared home key links the members for partyAlive and FrontierGrudges.
        String home = "party:" + partyId;
        List<Member> members = members(party);
        if (members.isEmpty()) return false;
        boolean any = false;
        int index = 0;
        for (Member member : members) {
            boolean rider = member.mounted();
            // Each rider gets its own spot farther out; if none is found it falls back to the foot
            // spot.
            BlockPos at = rider ? findSpot(level, player, true) : spot;
            if (at == null) at = spot;
            // A party with wanted_min_stars spawns as BOUNTY, otherwise AMBUSH; that origin
            // decides the onDeath handling.
            FrontierState.FrontierMob data = FrontierState.FrontierMob.create(home,
                    party.has("wanted_min_stars") ? "BOUNTY" : "AMBUSH");
            data.role(member.entity());
            data.targetPlayer(player.getStringUUID());
            data.attackNotBefore(level.getGameTime() + 60L); // three seconds before they may attack
            // index counts list positions, failed spawns included, so the soused roll sees each
            // member's place in the party.
            data.soused(FrontierKits.sousedRoll(party, level.getRandom(), index, members.size()));
            String table = member.kit().isEmpty() ? FrontierData.text(party.get("kit_table"), "mineversity:open_world") : member.kit();
            data.kit(FrontierKits.roll(table, data.soused(), level.getRandom()));
            float yaw = FrontierMobs.yawToward(at.getX(), at.getZ(), player.position());
            Mob mob = FrontierMobs.spawn(level, member.entity(), at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                    yaw, data, false);
            if (mob == null) { index++; continue; }
            any = true;
            if (rider) FrontierMobs.mount(level, mob);
            if (member.leader() && party.has("opening_call")) {
                player.sendSystemMessage(Component.translatable(party.get("opening_call").getAsString()));
            }
            index++;
        }
        if (!any) return false;
        // Only natural spawns count towards the daily cap checked in reject; the day reset mirrors
        // the one there.
        if (!admin) {
            FrontierState.FrontierPlayer state = FrontierState.player(player);
            int today = (int) (level.getOverworldClockTime() / 24000L);
            if (state.lastAmbushDay() != today) {
                state.ambushesToday(0);
                state.lastAmbushDay(today);
            }
            state.ambushesToday(state.ambushesToday() + 1);
            FrontierState.save(player);
        }
        if (party.has("name")) player.sendSystemMessage(Component.translatable(party.get("name").getAsString()));
        // Shown on the action bar.
        player.sendSystemMessage(Component.translatable("frontier.mineversity.ambush.riders_approaching"), true);
        FrontierSounds.play(level, player.getX(), player.getY(), player.getZ(), "minecraft:entity.horse.gallop", 1.0f);
        // Bounty parties also record a grudge against the player under the party's home key.
        if (party.has("wanted_min_stars")) FrontierGrudges.add(level, home, player);
        return true;
    }
    // </editor-fold>

    // <editor-fold desc="patrol pursuit">

    /** Debt 3 and above: once per in-game day, a hostile bandit camp guard within 96 blocks targets the player. */
    private static void runners(ServerPlayer player, ServerLevel level) {
        // The day is stamped only when a guard is found, so on a day with no match the scan
        // repeats on every call until one is.
        if (FrontierDebt.tier(player) < 3) return;
        int today = (int) (level.getOverworldClockTime() / 24000L);
        FrontierState.FrontierPlayer state = FrontierState.player(player);
        if (state.lastRunnerDay() == today) return;
        for (Entity entity : level.getAllEntities()) {
            // Squared distance is compared against 96² = 9216, avoiding a square root.
            if (!(entity instanceof Mob mob) || mob.distanceToSqr(player) > 96.0 * 96.0) continue;
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            if (data == null || !"LEDGER".equals(data.origin()) || !FrontierState.isGuard(mob)) continue;
            if (!data.homeKey().contains("bandit_camp") && !data.homeKey().contains("bandit_hideout")) continue;
            if (!FrontierAttitude.isHostileTo(mob, player)) continue;
            mob.setTarget(player);
            state.lastRunnerDay(today);
            FrontierState.save(player);
            return; // one runner per day
        }
    }
    // </editor-fold>

    // <editor-fold desc="parties">
    private record Member(String entity, String kit, boolean leader, boolean mounted) {
    }

    /** The ambush block in debt_tiers wins when present; the per-tier party is the fallback. */
    private static JsonObject partyFor(ServerPlayer player, int tier) {
        if (tier <= 0) return FrontierWanted.threeStars(player) ? FrontierData.party("mineversity:bounty_hunters") : null; // debt free: only bounty hunters, at three stars
        // The first tiers row whose tier matches and that has an ambush object names the party;
        // with no such row, tier 2 falls back to mineversity:tier_2.
        JsonObject rules = FrontierData.file("debt_tiers");
        if (rules != null && rules.has("tiers")) {
            for (JsonElement element : rules.getAsJsonArray("tiers")) {
                if (!element.isJsonObject()) continue;
                JsonObject row = element.getAsJsonObject();
                if (FrontierData.integer(row.get("tier"), -1) != tier || !row.has("ambush") || !row.get("ambush").isJsonObject()) continue;
                return FrontierData.party(row.getAsJsonObject("ambush").get("party").getAsString());
            }
        }
        return FrontierData.party("mineversity:tier_" + tier);
    }

    private static double bountyChance() {
        JsonObject party = FrontierData.party("mineversity:bounty_hunters");
        // 0.20 applies when the party file or its chance field is missing.
        return party == null ? 0.20 : FrontierData.num(party.get("chance"), 0.20);
    }

    private static boolean disguised(ServerPlayer player) {
        // Every equipment slot counts, hands included, so holding a disguise item also lowers the
        // chance.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (player.getItemBySlot(slot).is(FrontierTags.AMBUSH_DISGUISE)) return true;
        }
        return false;
    }

    private static boolean biome(ServerLevel level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        // An empty biome list means no position ever passes this gate.
        for (String entry : FrontierConfig.ambushBiomes()) {
            // "#" marks a biome tag, anything else is a single biome id.
            if (entry.startsWith("#")) {
                TagKey<Biome> tag = TagKey.create(Registries.BIOME, Identifier.parse(entry.substring(1)));
                if (biome.is(tag)) return true;
                continue;
            }
            if (biome.is(ResourceKey.create(Registries.BIOME, Identifier.parse(entry)))) return true;
        }
        return false;
    }

    private static boolean nearBed(ServerPlayer player, int radius) {
        ServerPlayer.RespawnConfig config = player.getRespawnConfig();
        // A player with no respawn point set, or one in another dimension, never counts as near
        // the bed.
        if (config == null) return false;
        LevelData.RespawnData data = config.respawnData();
        if (!data.dimension().equals(player.level().dimension())) return false;
        // Compared squared, e.g. radius 32 gives 1024.
        return player.blockPosition().distSqr(data.pos()) <= (double) radius * radius;
    }

    private static List<Member> members(JsonObject party) {
        List<Member> list = new ArrayList<>();
        // Without a members array the party is empty, which spawn treats as a failure.
        if (party == null || !party.has("members")) return list;
        // With a "size": [min,max] band, foot rows add one member each up to a random cap between
        // min-1 and max-1 (at least one). Leader and mounted rows are never capped.
        int footCap = Integer.MAX_VALUE;
        if (party.has("size") && party.get("size").isJsonArray()) {
            int[] size = FrontierData.pair(party.get("size"), 2, 4);
            // E.g. size [2,4] gives footCap 1 + nextInt(3), so 1 to 3 foot members; [1,1] gives 0,
            // which the Math.max below raises to 1.
            footCap = size[0] - 1 + (size[1] > size[0] ? ThreadLocalRandom.current().nextInt(size[1] - size[0] + 1) : 0);
        }
        int foot = 0;
        for (JsonElement element : party.getAsJsonArray("members")) {
            if (!element.isJsonObject()) continue;
            JsonObject row = element.getAsJsonObject();
            boolean leader = row.has("leader") && row.get("leader").getAsBoolean();
            boolean mounted = row.has("mounted") && row.get("mounted").getAsBoolean();
            int count = FrontierData.integer(row.get("count"), 1);
            // Under a size band each foot row yields exactly one member and its count is ignored;
            // without a band every row's count is used.
            if (!leader && !mounted && party.get("size") != null && party.get("size").isJsonArray()) {
                if (foot >= Math.max(1, footCap)) continue;
                foot++;
                count = 1;
            }
            for (int i = 0; i < count; i++) {
                // Only the first copy of a leader row is marked leader, so the opening call is
                // sent at most once per row.
                list.add(new Member(FrontierData.text(row.get("entity"), ""),
                        FrontierData.text(row.get("kit_table"), ""), leader && i == 0, mounted));
            }
        }
        return list;
    }

    private static boolean nearSpawn(ServerLevel level, ServerPlayer player, int radius) {
        // This is the level's world spawn, not the player's bed.
        net.minecraft.core.BlockPos spawn = level.getRespawnData().pos();
        return player.blockPosition().distSqr(spawn) <= (double) radius * radius;
    }

    private static BlockPos findSpot(ServerLevel level, ServerPlayer player, boolean rider) {
        // Riders 40-56 blocks out, footmen 24-40. 16 tries, best score wins.
        BlockPos best = null;
        int bestScore = Integer.MIN_VALUE;
        int min = rider ? 40 : 24;
        int max = rider ? 56 : 40;
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            // nextInt excludes its bound, so foot distances are 24..39 and rider distances 40..55;
            // the int casts truncate toward zero.
            int distance = min + player.getRandom().nextInt(Math.max(1, max - min));
            int x = player.getBlockX() + (int) (Math.cos(angle) * distance);
            int z = player.getBlockZ() + (int) (Math.sin(angle) * distance);
            // The spot sits on the top motion-blocking surface, with leaves ignored.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.canSeeSky(pos)) continue; // never spawn under cover
            // "hidden": solid between here and the player's eyes.
            Vec3 eye = Vec3.atCenterOf(pos.above());
            // The ray runs from the player's eyes to the centre of the block above the spot; any
            // collider hit counts as hidden, and fluids are ignored.
            BlockHitResult hit = level.clip(new ClipContext(player.getEyePosition(), eye,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            boolean hidden = hit.getType() != HitResult.Type.MISS;
            // Hiding outweighs height: a hidden spot 5 above the player scores 105 and beats an
            // open one 30 above, which scores 30. Ties keep the earlier try.
            int score = (hidden ? 100 : 0) + Math.max(0, y - player.getBlockY());
            if (score > bestScore) {
                bestScore = score;
                best = pos;
            }
        }
        // Null only when none of the 16 tries had open sky.
        return best;
    }

    /** Drops a wanted poster naming the target, or "Unknown" if they are offline or the id is bad. */
    private static void dropPoster(ServerLevel level, Mob mob, String target) {
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(Identifier.parse("mineversity:wanted_poster"));
        // Nothing drops if the poster item is not registered.
        if (item.isEmpty()) return;
        ItemStack stack = new ItemStack(item.get());
        String name = "Unknown";
        try {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(UUID.fromString(target));
            if (player != null) name = player.getName().getString();
        } catch (IllegalArgumentException ignored) {
            name = "Unknown";
        }
        stack.set(DataComponents.CUSTOM_NAME,
                Component.translatable("frontier.mineversity.ambush.poster_name", name));
        stack.set(DataComponents.LORE,
                new ItemLore(List.of(Component.translatable("frontier.mineversity.ambush.poster_lore"))));
        level.addFreshEntity(new ItemEntity(level, mob.getX(), mob.getY(), mob.getZ(), stack));
    }
    // </editor-fold>
}
