/*
 * Adjusts a player's faith point total in their lore data from game events. The sources are the
 * death hook registered by init, a per-player tick that checks daily bonuses every 10 ticks and a
 * drunk penalty every 20, and public callbacks for light, crafting, advancements, enchanting and
 * brewing. Most changes go through add, which doubles positive grants while the player has
 * Blessed, saves through LoreService, then retries two skill unlock checks. One-time rewards are
 * recorded in the lore flags compound, keyed by day index or by recipe or advancement id, so
 * repeats are skipped.
 */
package dev.anthony.mineversity.lore;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.EffectCombat;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.skill.ModSkills;
import dev.anthony.mineversity.skill.ToggleSkills;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;

/**
 * Per-faith point sources: kills, daily gold/dark bonuses checked on a staggered
 * tick, the drunk penalty for divine players, light, crafting, advancements,
 * enchanting and brewing.
 */
public final class FaithPoints {

    /**
     * Entity type tag read by demon(); which entities count is decided by tag data, not by code
     * here.
     */
    public static final TagKey<EntityType<?>> DEMONS =
            TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("demons"));

    /**
     * Last tickCount at which a light grant was seen, per player UUID, so repeated calls within
     * one tick grant only once.
     */
    private static final Map<UUID, Integer> LIGHT_TICK = new ConcurrentHashMap<>();

    private FaithPoints() {
    }

    public static void init() {
        // AFTER_DEATH fires for every living entity that dies; onDeath filters it down to kills
        // credited to a player.
        ServerLivingEntityEvents.AFTER_DEATH.register(FaithPoints::onDeath);
    }

    public static void tick(ServerPlayer player) {
        // The pattern match also binds the ServerLevel needed for the clock and brightness queries
        // below.
        if (!(player.level() instanceof ServerLevel level)) return;
        LoreData d = LoreService.get(player);
        if (player.tickCount % 10 == 0) {
            // Day index from the overworld clock at 24000 ticks per day, e.g. time 50000 gives day
            // 2; it is stored in flags so each daily bonus pays once per day.
            long day = level.getOverworldClockTime() / 24000L;
            if ("divine".equals(d.faith())) {
                // Gold Day: once per day for standing near a gold block.
                noteGold(player, level, d, day);
            } else if ("evil".equals(d.faith())
                    && level.getMaxLocalRawBrightness(player.blockPosition()) <= 3) {
                // Dark Day: once per day for standing in darkness.
                noteDaily(player, d, "evil_dark_day", day, 0.01, false);
            }
        }
        // Lore is read again because noteGold or noteDaily may have saved new data above; a drunk
        // divine player loses 1 point every 20 ticks, unscaled since the amount is negative.
        if (player.tickCount % 20 == 0 && "divine".equals(LoreService.get(player).faith())
                && player.hasEffect(dev.anthony.mineversity.effect.ModEffects.DRUNK)) {
            add(player, -1.0, false);
        }
    }

    /** Light source: at most one grant per game tick. */
    public static void grantLight(ServerPlayer player) {
        // The Integer.MIN_VALUE default lets the first call pass; the tick is recorded before the
        // faith check, so it is recorded for non-divine players too.
        if (LIGHT_TICK.getOrDefault(player.getUUID(), Integer.MIN_VALUE) == player.tickCount) return;
        LIGHT_TICK.put(player.getUUID(), player.tickCount);
        if (!"divine".equals(LoreService.get(player).faith())) return;
        // 10 points, or 20 while Blessed.
        add(player, 10.0, true);
    }

    public static boolean demon(LivingEntity entity) {
        // Tests the type's built-in registry holder, so tag membership comes from the loaded tag
        // data.
        return entity.getType().builtInRegistryHolder().is(DEMONS);
    }

    public static boolean demonRace(ServerPlayer player) {
        String race = LoreService.get(player).race();
        // Compared case-insensitively, so "Demon" also matches.
        return race != null && "demon".equalsIgnoreCase(race);
    }

    /** Evil faith with more than 75 faith points. */
    public static boolean evilEnough(ServerPlayer player) {
        LoreData d = LoreService.get(player);
        return "evil".equals(d.faith()) && d.faithPoints() > 75.0;
    }

    private static void onDeath(LivingEntity entity, DamageSource source) {
        // Kills credited to anything but a server player, and self-kills, score nothing.
        if (!(source.getEntity() instanceof ServerPlayer killer) || entity == killer) return;
        LoreData d = LoreService.get(killer);
        if ("divine".equals(d.faith())) {
            // Divine killers lose 50 for a villager and gain 1 (Blessed-scaled) for undead; any
            // other kill scores nothing and returns before the evil rules.
            if (entity instanceof Villager) {
                add(killer, -50.0, false);
            } else if (EffectCombat.isUndead(entity)) {
                add(killer, 1.0, true);
            }
            return;
        }
        if (!"evil".equals(d.faith())) return;
        if (entity instanceof ServerPlayer victim) {
            // PvP: only victims outside the evil faith count.
            if (!"evil".equals(LoreService.get(victim).faith())) {
                add(killer, 5.0, false);
            }
        } else {
            // Every non-player kill gives evil killers 0.01, which survives the two-decimal
            // rounding in withFaithPoints.
            add(killer, 0.01, false);
        }
    }

    private static void noteGold(ServerPlayer player, ServerLevel level, LoreData d, long day) {
        // Checks the flag before the 343-block scan in nearGold so the scan is skipped once
        // today's bonus is paid.
        if (d.flags().getLongOr("divine_gold_day", Long.MIN_VALUE) == day) return;
        if (!nearGold(level, player.blockPosition())) return;
        noteDaily(player, d, "divine_gold_day", day, 0.01, true);
    }

    private static void noteDaily(ServerPlayer player, LoreData d, String key, long day,
                                  double amount, boolean blessedScale) {
        // The flag holds the last paid day index; the Long.MIN_VALUE default never equals a real
        // day.
        if (d.flags().getLongOr(key, Long.MIN_VALUE) == day) return;
        d.flags().putLong(key, day);
        // The flag is written into the shared flags tag and saved before add, which reloads lore
        // from LoreService and so keeps the new flag.
        LoreService.save(player, d);
        add(player, amount, blessedScale);
    }

    private static boolean nearGold(ServerLevel level, BlockPos at) {
        // Scans a 7x7x7 cube of 343 blocks centred on the player's block, stopping at the first
        // gold block.
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = -3; dy <= 3; dy++)
                for (int dz = -3; dz <= 3; dz++)
                    if (level.getBlockState(at.offset(dx, dy, dz)).is(Blocks.GOLD_BLOCK)) return true;
        return false;
    }

    public static void offer(ServerPlayer player, double amount) {
        // A zero amount returns early, so it causes no save or unlock check; offer always asks for
        // Blessed scaling, which only applies to positive amounts.
        if (amount == 0.0) return;
        add(player, amount, true);
    }

    /** Positive amounts with {@code grant} set are doubled while Blessed. */
    private static void add(ServerPlayer player, double amount, boolean grant) {
        if (grant && amount > 0 && player.hasEffect(dev.anthony.mineversity.effect.ModEffects.BLESSED)) {
            amount *= 2.0;
        }
        LoreData d = LoreService.get(player);
        // withFaithPoints clamps at zero and rounds to hundredths, e.g. 30 - 50 saves 0 and 3.00 +
        // 0.01 saves 3.01.
        LoreService.save(player, d.withFaithPoints(d.faithPoints() + amount));
        // Unlock checks run after the save so they read the updated total.
        ModSkills.tryUnlockCastAwayEvil(player);
        ToggleSkills.tryUnlock(player);
    }

    /** Science: the first craft of each recipe. */
    public static void onCraft(ServerPlayer player, String recipeId) {
        LoreData d = LoreService.get(player);
        if (!"science".equals(d.faith()) || recipeId == null || recipeId.isEmpty()) return;
        // Seen recipe ids live in a nested compound that is put back into flags after editing, so
        // the mark persists even when the getter returned a new empty tag.
        CompoundTag seen = d.flags().getCompoundOrEmpty("crafted_recipes");
        if (seen.getBooleanOr(recipeId, false)) return;
        seen.putBoolean(recipeId, true);
        d.flags().put("crafted_recipes", seen);
        // grant saves this same d with its updated flags instead of reloading it, and applies no
        // Blessed doubling.
        grant(player, d, 5.0);
    }

    /** Science: each vanilla (minecraft:) advancement, once. */
    public static void onAdvancement(ServerPlayer player, String advancementId) {
        LoreData d = LoreService.get(player);
        // Only ids in the minecraft: namespace count, and each one only once.
        if (!"science".equals(d.faith()) || advancementId == null || !advancementId.startsWith("minecraft:")) return;
        CompoundTag seen = d.flags().getCompoundOrEmpty("vanilla_advancements");
        if (seen.getBooleanOr(advancementId, false)) return;
        seen.putBoolean(advancementId, true);
        d.flags().put("vanilla_advancements", seen);
        grant(player, d, 5.0);
    }

    /** Magic: an enchantment applied. */
    public static void onEnchant(ServerPlayer player) {
        if (!"magic".equals(LoreService.get(player).faith())) return;
        // 1 point per enchantment, without Blessed doubling.
        add(player, 1.0, false);
    }

    /** Magic: a brewed potion taken. */
    public static void onBrewTake(ServerPlayer player) {
        if (!"magic".equals(LoreService.get(player).faith())) return;
        add(player, 1.0, false);
    }

    private static void grant(ServerPlayer player, LoreData d, double amount) {
        // Same save-then-unlock order as add, but on the caller's LoreData so flag edits made to d
        // are saved with the points.
        LoreService.save(player, d.withFaithPoints(d.faithPoints() + amount));
        ModSkills.tryUnlockCastAwayEvil(player);
        ToggleSkills.tryUnlock(player);
    }
}
