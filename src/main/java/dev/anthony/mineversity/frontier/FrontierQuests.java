/*
 * Runs a per-player quest board on the server. Offers are drawn from the town origin, world seed,
 * day and reroll salt, so the same inputs always give the same list. Accepted quests live in the
 * player's FrontierQuestState profile. Trigger and bounty-kill hooks advance them, tick fails them
 * when their day limit runs out, and finish pays cash, reputation, loot and items. Each entry
 * point loads the profile with get, changes it and saves it. Where a loop leads into finish, the
 * caller saves first, because finish fetches the profile again. The board screen is a ShopMenu
 * whose line ids ("quest:", "frontier:reroll", "frontier:paydebt") are routed back through
 * boardClick.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.ShopMenu;
import dev.anthony.mineversity.menu.TradeLine;
import dev.anthony.mineversity.money.Payments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * The frontier quest board: rank-gated quests paying money and reputation.
 */
public final class FrontierQuests {
    /**
     * Passed as the menu identifier to every ShopMenu.openLines call here, so each board screen is
     * opened under this value.
     */
    public static final int BOARD = -2;

    /**
     * Only static members exist, so instances are never created.
     */
    private FrontierQuests() {
    }

    /** Advances active quests whose criterion uses the fired trigger and
     *  whose trigger instance passes the given test.
     */
    public static void onTrigger(ServerPlayer player, SimpleCriterionTrigger<?> trigger, Predicate<?> predicate) {
        // Progress is only tracked on the server side.
        if (player.level().isClientSide()) {
            return;
        }

        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        boolean changed = false;
        // Finished quests are collected and handled after the loop, because finish removes entries
        // from the active list that this loop walks.
        List<FrontierQuestState.Active> completed = new ArrayList<>();

        for (FrontierQuestState.Active active : profile.active()) {
            FrontierQuestData.Quest quest = FrontierQuestData.get(active.quest());
            // A null quest means the stored id is no longer in the quest data. Trigger types are
            // compared by identity.
            if (quest == null || quest.criterion.trigger() != trigger) {
                continue;
            }
            // bounty kill quests advance only through onBountyKill
            if (!quest.bountyId.isEmpty() && isKill(trigger)) {
                continue;
            }
            // The predicate is tested against this quest's trigger instance. A predicate written
            // for another instance type yields false rather than throwing.
            if (!matches(predicate, quest.criterion.triggerInstance())) {
                continue;
            }
            // Structure-scoped quests count kills only while the player is inside that structure.
            if (!quest.structureScope.isEmpty() && isKill(trigger)
                    && !inStructure(player, quest.structureScope)) {
                continue;
            }

            // Example for collect: with a count of 10, carrying 14 gives progress 10, and carrying
            // 3 gives 3. Progress can therefore go down if items leave the inventory.
            if ("collect".equals(quest.type)) {
                // collect progress is recounted from the inventory
                active.progress(Math.min(
                        quest.count, count(player, quest.consumeItem, quest.consumeData)));
            } else if ("deliver".equals(quest.type)) {
                // a delivery counts once the cargo is carried
                if (count(player, quest.consumeItem, quest.consumeData) > 0) {
                    // Progress is set to 1, capped by the count, rather than increased, so
                    // repeated firings while carrying the cargo change nothing.
                    active.progress(Math.min(quest.count, 1));
                }
            } else {
                // Any other type gains one step per matching firing, capped at the count. Example:
                // 4 of 5 becomes 5, and 5 of 5 stays 5.
                active.progress(Math.min(quest.count, active.progress() + 1));
            }
            changed = true;

            // Quests that need a turn-in stay active at full progress until they are handed in
            // from the board or by command.
            if (active.progress() >= quest.count && !quest.needsTurnIn()) {
                completed.add(active);
            }
        }

        // The save must come before finish, since finish reads a fresh profile and would otherwise
        // miss this progress.
        if (changed) {
            FrontierQuestState.save(player, profile);
        }
        for (FrontierQuestState.Active active : completed) {
            finish(player, active.quest(), false);
        }
    }

    /** Advances the active quests tied to the slain bounty {@code bountyId}. */
    public static void onBountyKill(ServerPlayer player, String bountyId) {
        // A null or empty id never matches anything, so it returns early.
        if (bountyId == null || bountyId.isEmpty()) {
            return;
        }
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        List<String> completed = new ArrayList<>();

        for (FrontierQuestState.Active active : profile.active()) {
            FrontierQuestData.Quest quest = FrontierQuestData.get(active.quest());
            // Only quests tied to exactly this bounty id advance. Quests with no bounty id are
            // skipped.
            if (quest == null || quest.bountyId.isEmpty() || !quest.bountyId.equals(bountyId)) {
                continue;
            }
            active.progress(Math.min(quest.count, active.progress() + 1));
            if (active.progress() >= quest.count && !quest.needsTurnIn()) {
                completed.add(active.quest());
            }
        }
        // Saves even when no quest matched.
        FrontierQuestState.save(player, profile);
        for (String id : completed) {
            finish(player, id, false);
        }
    }

    /**
     * Time-limit failure: active quests whose day allotment lapsed fail,
     * costing reputation and sending a notice.
     */
    public static void tick(ServerPlayer player) {
        // A ServerLevel is needed to read the day counter.
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        int today = day(level);
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        List<FrontierQuestState.Active> lapsed = new ArrayList<>();
        for (FrontierQuestState.Active active : profile.active()) {
            FrontierQuestData.Quest quest = FrontierQuestData.get(active.quest());
            // A limit of 0 or less means no time limit. Example: accepted on day 10 with a 3-day
            // limit, the quest lapses from day 13 on.
            if (quest != null && quest.timeLimitDays > 0
                    && today - active.day() >= quest.timeLimitDays) {
                lapsed.add(active);
            }
        }
        if (lapsed.isEmpty()) {
            return;
        }

        // Each lapsed quest is removed and costs 5 reputation with its own notice. Through addRep
        // this can lower the rank and fire the rank trigger.
        for (FrontierQuestState.Active active : lapsed) {
            profile.active().remove(active);
            addRep(player, profile, -5);
            player.sendSystemMessage(Component.translatable("frontier.mineversity.board.failed"));
        }
        FrontierQuestState.save(player, profile);
    }

    public static void open(ServerPlayer player, BlockPos pos, boolean outlaw) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        int today = day(level);
        // The board is suspended until the day reaches frozenUntil.
        if (today < profile.frozenUntil()) {
            // Suspended: send a notice, then show an empty board.
            player.sendSystemMessage(Component.translatable("frontier.mineversity.board.frozen"));
            // Tab 1 marks the outlaw board. boardClick reads it back to reopen the same pool.
            ShopMenu.openLines(player, BOARD, outlaw ? 1 : 0, List.of());
            return;
        }

        List<TradeLine> lines = new ArrayList<>();
        // Held quests are listed first, with progress such as "2/5". A quest missing from the data
        // shows "?" as its goal.
        for (FrontierQuestState.Active active : profile.active()) {
            FrontierQuestData.Quest quest = FrontierQuestData.get(active.quest());
            String title = label(quest, active.quest());
            String progress = active.progress() + "/"
                    + (quest == null ? "?" : quest.count);
            // "turn in" is shown whenever progress has reached the count.
            String decor = quest != null && active.progress() >= quest.count
                    ? "turn in" : "active";
            lines.add(new TradeLine(
                    "quest:" + active.quest(), 1, 0, 0, 0,
                    "frontier.board." + title + " (" + progress + ", " + decor + ")", 0, false));
        }
        // New offers appear only while the player holds fewer quests than the cap.
        if (profile.active().size() < maxActive()) {
            for (FrontierQuestData.Quest quest : offers(player, level, pos, outlaw)) {
                // Offers the player already holds are not listed twice.
                if (holding(profile, quest.id)) {
                    continue;
                }
                lines.add(new TradeLine(
                        "quest:" + quest.id, 1, 0, 0, 0,
                        "frontier.board." + label(quest, quest.id), 0, false));
            }
        }
        int rerollCost = FrontierConfig.questRerollCost();
        // Shows the price, or that today's reroll is spent. This matches the once-per-day check in
        // reroll.
        String rerollState = profile.rerollDay() == today ? "used today" : "$" + rerollCost;
        lines.add(new TradeLine(
                "frontier:reroll", 1, rerollCost, 0, 0,
                "frontier.board.Reroll (" + rerollState + ")", 0, false));
        // opt to have quest cash route to the running debt
        lines.add(new TradeLine(
                "frontier:paydebt", 1, 0, 0, profile.payDebt() ? 1 : 0,
                "frontier.board.Pay rewards onto debt: " + (profile.payDebt() ? "on" : "off"), 0, false));
        // The reroll and pay-debt lines always come after the quests, so they are the last two
        // lines.
        ShopMenu.openLines(player, BOARD, outlaw ? 1 : 0, lines);
    }

    public static boolean boardClick(ServerPlayer player, ShopMenu.ShopView view, int button) {
        // Button 401 closes and button 400 confirms. Any other value is treated as an index into
        // the shown lines.
        if (button == 401) {
            player.closeContainer();
            return true;
        }
        if (button == 400) {
            // Confirm: each selected line acts.
            for (TradeLine line : view.lines()) {
                // Only lines toggled on, with a quantity above 0, act on confirm.
                if (line.qty() <= 0) {
                    continue;
                }
                if ("frontier:reroll".equals(line.item())) {
                    reroll(player);
                } else if (line.item().startsWith("quest:")) {
                    act(player, line.item().substring("quest:".length()));
                }
            }
            if (player.level() instanceof ServerLevel) {
                // The board reopens around the player's own position, not the board block's, with
                // the pool taken from the current tab.
                open(player, player.blockPosition(), view.tab() == 1);
            }
            return true;
        }
        // Out-of-range buttons are ignored, but the click still counts as handled.
        if (button >= 0 && button < view.lines().size()) {
            TradeLine line = view.lines().get(button);
            // The pay-debt line toggles at once and is saved without waiting for confirm.
            if ("frontier:paydebt".equals(line.item())) {
                FrontierQuestState.Profile profile = FrontierQuestState.get(player);
                profile.payDebt(!profile.payDebt());
                FrontierQuestState.save(player, profile);
                open(player, player.blockPosition(), view.tab() == 1);
                return true;
            }
            // toggle selection of the clicked line, re-show the board
            List<TradeLine> toggled = new ArrayList<>();
            for (int i = 0; i < view.lines().size(); i++) {
                TradeLine source = view.lines().get(i);
                // Flips the clicked line between quantity 0 and 1 and keeps every other line as it
                // was.
                toggled.add(i == button ? source.withQty(source.qty() > 0 ? 0 : 1) : source);
            }
            // Selection lives only in the redisplayed lines. Nothing is saved until confirm.
            ShopMenu.openLines(player, BOARD, view.tab(), toggled);
        }
        return true;
    }

    public static int list(ServerPlayer player) {
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        // With no quests held, it reports 0 of the cap and still returns 1, so the command counts
        // as successful.
        if (profile.active().isEmpty()) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.board.active",
                    0, maxActive()));
            return 1;
        }

        for (FrontierQuestState.Active active : profile.active()) {
            FrontierQuestData.Quest quest = FrontierQuestData.get(active.quest());
            // A quest missing from the data shows a goal of 1.
            int goal = quest == null ? 1 : quest.count;
            player.sendSystemMessage(Component.literal(active.quest()
                    + " " + active.progress() + "/" + goal));
        }
        return profile.active().size();
    }

    public static int abandon(ServerPlayer player, String id) {
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        // Both the canonical and the raw id are matched. Example: "foo" removes an entry stored as
        // "foo" or as "mineversity:foo".
        String key = canonical(id);
        boolean removed = profile.active().removeIf(active ->
                active.quest().equals(key) || active.quest().equals(id));
        if (removed) {
            FrontierQuestState.save(player, profile);
            player.sendSystemMessage(Component.translatable("frontier.mineversity.board.active",
                    profile.active().size(), maxActive()));
        }
        return removed ? 1 : 0;
    }

    public static int complete(ServerPlayer player, String id) {
        // A forced finish skips the progress check and the turn-in item requirement.
        return finish(player, canonical(id), true) ? 1 : 0;
    }

    /** Turns in every active bounty whose objective is met. Returns how many were completed. */
    public static int turnInBounties(ServerPlayer player) {
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        int banked = 0;
        // Iterates over a snapshot of the active list, while finish removes completed entries.
        for (FrontierQuestState.Active active : new ArrayList<>(profile.active())) {
            FrontierQuestData.Quest quest = FrontierQuestData.get(active.quest());
            if (quest == null || !"bounty".equals(quest.type)) {
                continue;
            }
            // Only bounty-type quests at full progress are tried. finish can still refuse when
            // turn-in items are short.
            if (active.progress() >= quest.count && finish(player, active.quest(), false)) {
                banked++;
            }
        }
        return banked;
    }

    public static int repGet(ServerPlayer player) {
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        player.sendSystemMessage(Component.translatable(
                "frontier.mineversity.status.reputation", profile.rep()));
        player.sendSystemMessage(Component.literal(profile.rank()));
        return profile.rep();
    }

    public static int repSet(ServerPlayer player, int value) {
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        String before = profile.rank();
        // A set value is clamped at 0, unlike addRep. The rank is recomputed and the trigger fires
        // only when it changes.
        profile.rep(Math.max(0, value));
        String rank = FrontierQuestState.rankFor(profile.rep());
        profile.rank(rank);
        FrontierQuestState.save(player, profile);
        if (!before.equals(rank)) {
            FrontierQuestTriggers.rank(player, rank);
        }
        return profile.rep();
    }

    /**
     * Reputation grant for hooks outside the board.
     */
    public static void addRep(ServerPlayer player, int amount) {
        // Unlike the private overload, this one saves the profile itself.
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        addRep(player, profile, amount);
        FrontierQuestState.save(player, profile);
    }

    private static void act(ServerPlayer player, String id) {
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        // For a held quest, a click can only turn it in, and does nothing until progress is full.
        // For a quest not held, the click tries to accept it.
        FrontierQuestState.Active active = find(profile, id);
        if (active != null) {
            FrontierQuestData.Quest quest = FrontierQuestData.get(id);
            if (quest != null && active.progress() >= quest.count) {
                finish(player, id, false);
            }
            return;
        }
        accept(player, id);
    }

    private static void accept(ServerPlayer player, String id) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        // The frozen and full-board checks are repeated here because confirm can act on lines
        // shown before the state changed.
        if (day(level) < profile.frozenUntil()) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.board.frozen"));
            return;
        }
        if (profile.active().size() >= maxActive()) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.board.full"));
            return;
        }

        FrontierQuestData.Quest quest = FrontierQuestData.get(id);
        // Unknown, already held, or unavailable quests are dropped without a message.
        if (quest == null || holding(profile, quest.id) || !available(level, quest)) {
            return;
        }
        // Only minRank is enforced on accept. Tier limits are applied when offers are built.
        if (!quest.minRank.isEmpty()
                && FrontierQuestState.rankIndex(profile.rank())
                < FrontierQuestState.rankIndex(quest.minRank)) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.board.rank_locked"));
            return;
        }

        // Without a target, the coordinates are stored as zeros and the flag is false.
        BlockPos target = locate(level, player, quest);
        boolean hasTarget = target != null;
        profile.active().add(new FrontierQuestState.Active(quest.id,
                day(level), 0, hasTarget ? target.getX() : 0,
                hasTarget ? target.getY() : 0, hasTarget ? target.getZ() : 0, hasTarget));
        FrontierQuestState.save(player, profile);
        // Nothing is given when givesOnAccept is empty.
        giveItem(player, quest.givesOnAccept, 1);

        player.sendSystemMessage(Component.translatable("frontier.mineversity.board.accept"));
        if (hasTarget) {
            player.sendSystemMessage(Component.literal(
                    target.getX() + " " + target.getY() + " " + target.getZ()));
        }
    }

    /**
     * With forced false, the quest must be held at full progress. With forced true, it completes
     * even if not held, and then only the completion record and rewards apply.
     */
    private static boolean finish(ServerPlayer player, String id, boolean forced) {
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        FrontierQuestState.Active active = find(profile, id);
        FrontierQuestData.Quest quest = FrontierQuestData.get(id);
        if (quest == null) {
            return false;
        }
        if (!forced && (active == null || active.progress() < quest.count)) {
            return false;
        }

        // Example: a turn-in needing 5 items with 3 carried fails when unforced. When forced, it
        // completes and takes none.
        if (quest.needsTurnIn()) {
            if (count(player, quest.consumeItem, quest.consumeData) < quest.consumeCount) {
                if (!forced) {
                    return false;
                }
            } else {
                take(player, quest.consumeItem, quest.consumeCount, quest.consumeData);
            }
        } else if (!quest.consumeItem.isEmpty() && quest.consumeOptional) {
            take(player, quest.consumeItem,
                    Math.min(quest.consumeCount, count(player, quest.consumeItem, quest.consumeData)), quest.consumeData);
        }

        if (active != null) {
            profile.active().remove(active);
        }
        // Completion counts accumulate per quest id, and chain steps 2 and 3 are offered only
        // while theirs is 0.
        profile.completed().merge(quest.id, 1, Integer::sum);

        // The cash reward is uniform and inclusive. Example: min 10 and max 20 gives nextInt(11),
        // so 10 to 20. When max is not above min, min is paid.
        int reward = quest.cashMax <= quest.cashMin
                ? quest.cashMin
                : quest.cashMin + player.getRandom().nextInt(quest.cashMax - quest.cashMin + 1);
        // Bounty payouts scale with the player's bounty cash multiplier.
        if ("bounty".equals(quest.type)) {
            // Floors after scaling. Example: 15 × 1.5 = 22.5 pays 22.
            reward = (int) Math.floor(reward * FrontierHooks.bountyCashMultiplier(player));
        }
        if (reward > 0) {
            LoreData data = LoreService.get(player);
            // Money is credited first. With pay-debt on, up to the amount owed is then paid as
            // debt. Example: reward 30 with 12 owed pays 12.
            LoreService.save(player, data.withMoney(data.money() + reward));
            // route this payout at the running debt, if the opt-in is set
            if (profile.payDebt()) {
                FrontierDebt.pay(player, Math.min(reward, FrontierDebt.owed(player)), "quest");
            }
        }
        // Outlaw quests add their rep value to the outlaw score instead, so rank is untouched.
        if (quest.outlaw()) {
            profile.outlaw(profile.outlaw() + quest.rep);
        } else if (quest.rep != 0) {
            addRep(player, profile, quest.rep);
        }
        if (!quest.extras.isEmpty()) {
            giveLoot(player, quest.extras);
        }
        // an additional loot table reuses the same loot-table path
        if (!quest.giveLoot.isEmpty()) {
            giveLoot(player, quest.giveLoot);
        }
        // a quest may grant a single reward item
        if (!quest.rewardItem.isEmpty()) {
            giveItem(player, quest.rewardItem, 1);
        }
        // the chain advances as its steps complete
        if ("follow_the_money".equals(quest.chain) && quest.chainStep > 0) {
            profile.chainStep(Math.max(profile.chainStep(), quest.chainStep));
            if (quest.chainStep == 1) {
                player.sendSystemMessage(Component.translatable("frontier.mineversity.chain.pending"));
            }
        }

        // A single save covers every profile change above, then the completion trigger fires with
        // the quest's id, type and tier.
        FrontierQuestState.save(player, profile);
        player.sendSystemMessage(Component.translatable("frontier.mineversity.board.completed"));
        FrontierQuestTriggers.quest(player, quest.id, quest.type, quest.tier);
        return true;
    }

    /**
     * Reputation is not clamped here, so it can go negative. The caller must save the profile.
     */
    private static void addRep(ServerPlayer player, FrontierQuestState.Profile profile, int amount) {
        String before = profile.rank();
        profile.rep(profile.rep() + amount);
        String rank = FrontierQuestState.rankFor(profile.rep());
        profile.rank(rank);

        if (!before.equals(rank)) {
            FrontierQuestTriggers.rank(player, rank);
        }
    }

    private static void reroll(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        int today = day(level);
        // One reroll per day. A second attempt the same day returns without charging.
        if (profile.rerollDay() == today) {
            return;
        }

        int cost = FrontierConfig.questRerollCost();
        // Nothing changes unless the charge succeeds.
        if (!Payments.charge(player, cost)) {
            return;
        }

        profile.rerollDay(today);
        // The salt mixes game time with the player's UUID, so two rerolls on different days or by
        // different players give different salts.
        profile.rerollSalt(level.getGameTime() ^ player.getUUID().getLeastSignificantBits());
        FrontierQuestState.save(player, profile);
        player.sendSystemMessage(Component.translatable("frontier.mineversity.board.reroll"));
    }

    private static List<FrontierQuestData.Quest> offers(
            ServerPlayer player, ServerLevel level, BlockPos pos, boolean outlaw) {
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        // The salt applies only on the day it was bought. The next day falls back to the unsalted
        // daily set.
        long salt = profile.rerollDay() == day(level) ? profile.rerollSalt() : 0L;

        // Hometown-anchored: the same town sees the same offerings all day,
        // changes with the day, and a reroll swaps in a different deterministic set.
        BlockPos origin = FrontierTowns.placeOrigin(level, pos);
        // The seed mixes world seed, town origin, day number (multiplied by a fixed constant
        // before mixing) and salt. Equal inputs give the same RandomSource sequence and thus the
        // same picks.
        long seed = level.getSeed()
                ^ origin.asLong()
                ^ (long) day(level) * 0x9E3779B97F4A7C15L
                ^ salt;
        RandomSource random = RandomSource.create(seed);
        int slots = perDay();

        List<FrontierQuestData.Quest> picked = new ArrayList<>();
        // From partner rank, the due Follow the Money step is pinned
        // ahead of the weighted rotation.
        if (FrontierQuestState.rankIndex(profile.rank()) >= FrontierQuestState.rankIndex("partner")
                && profile.chainStep() < 1) {
            // Step 1 is pinned while no chain step is recorded. Unlike steps 2 and 3, it is not
            // checked against held or completed quests, and open skips it if held.
            FrontierQuestData.Quest chain = FrontierQuestData.get("mineversity:chain/follow_the_money_1");
            if (chain != null && available(level, chain) && rankAllows(profile.rank(), chain)) {
                picked.add(chain);
            }
        } else if (FrontierQuestState.rankIndex(profile.rank()) >= FrontierQuestState.rankIndex("partner")
                && profile.chainStep() == 1) {
            // Steps 2 and 3 are pinned only if not held and never completed.
            FrontierQuestData.Quest step2 = FrontierQuestData.get("mineversity:chain/follow_the_money_2");
            if (step2 != null && available(level, step2) && rankAllows(profile.rank(), step2)
                    && !holding(profile, step2.id)
                    && profile.completed().getOrDefault(step2.id, 0) == 0) {
                picked.add(step2);
            }
        } else if (FrontierQuestState.rankIndex(profile.rank()) >= FrontierQuestState.rankIndex("partner")
                && profile.chainStep() == 2) {
            FrontierQuestData.Quest step3 = FrontierQuestData.get("mineversity:chain/follow_the_money_3");
            if (step3 != null && available(level, step3) && rankAllows(profile.rank(), step3)
                    && !holding(profile, step3.id)
                    && profile.completed().getOrDefault(step3.id, 0) == 0) {
                picked.add(step3);
            }
        }
        // Only quests from the tab's pool that the rank allows, that are available, and that are
        // not already pinned go into the bag.
        String pool = outlaw ? "outlaw" : "normal";
        List<FrontierQuestData.Quest> bag = new ArrayList<>();
        for (FrontierQuestData.Quest quest : FrontierQuestData.all()) {
            if (pool.equals(quest.pool) && rankAllows(profile.rank(), quest)
                    && available(level, quest)
                    && picked.stream().noneMatch(q -> q.id.equals(quest.id))) {
                bag.add(quest);
            }
        }


        // Pinned quests use up slots. Example: 3 slots with one chain step pinned leave two
        // weighted draws. Each chosen quest is removed, so it appears once.
        while (picked.size() < slots && !bag.isEmpty()) {
            FrontierQuestData.Quest chosen = weighted(bag, random);
            // A null result means the bag's weights total zero or less, so no further draw is
            // possible.
            if (chosen == null) {
                break;
            }
            picked.add(chosen);
            bag.remove(chosen);
        }
        return picked;
    }

    private static boolean rankAllows(String rank, FrontierQuestData.Quest quest) {
        if (!quest.minRank.isEmpty()
                && FrontierQuestState.rankIndex(rank) < FrontierQuestState.rankIndex(quest.minRank)) {
            return false;
        }

        // When quest_board lists tiers for this rank, the quest tier must appear exactly. Example:
        // a list of [1, 2] rejects tier 3.
        JsonObject questBoard = FrontierData.file("quest_board");
        JsonObject tiers = questBoard == null ? null : FrontierData.child(questBoard, "tiers_by_rank");
        if (tiers != null && tiers.has(rank) && tiers.get(rank).isJsonArray()) {
            for (JsonElement entry : tiers.getAsJsonArray(rank)) {
                if (entry.isJsonPrimitive() && entry.getAsInt() == quest.tier) {
                    return true;
                }
            }
            return false;
        }

        // Without a tiers_by_rank entry, a rank admits tiers up to one above its index.
        return quest.tier <= FrontierQuestState.rankIndex(rank) + 1;
    }

    private static boolean available(ServerLevel level, FrontierQuestData.Quest quest) {
        // Every gate must pass. The split is at the first colon, so "item:minecraft:stone" checks
        // item "minecraft:stone". A gate with no kind fails, and unrecognised kinds pass.
        for (String gate : quest.requires) {
            int separator = gate.indexOf(':');
            if (separator <= 0) {
                return false;
            }
            String kind = gate.substring(0, separator);
            String value = gate.substring(separator + 1);
            if ("item".equals(kind)) {
                if (BuiltInRegistries.ITEM.getOptional(parse(value)).isEmpty()) {
                    return false;
                }
            } else if ("entity_type".equals(kind) || "entity".equals(kind)) {
                if (BuiltInRegistries.ENTITY_TYPE.getOptional(parse(value)).isEmpty()) {
                    return false;
                }
            } else if ("structure".equals(kind)) {
                boolean exists = false;
                // A structure gate lists alternatives joined by "|". Any one registered structure
                // satisfies it.
                for (String id : value.split("\\|")) {
                    if (id.isEmpty()) {
                        continue;
                    }
                    try {
                        if (level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                                .get(ResourceKey.create(Registries.STRUCTURE, parse(id))).isPresent()) {
                            exists = true;
                            break;
                        }
                    } catch (IllegalArgumentException ignored) {
                        // an unparsable structure id is skipped
                    }
                }
                if (!exists) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Weighted draw: roll in [0, total) and subtract weights in order. Example: weights 2, 5, 3
     * give total 10. A roll of 6 becomes 4 after the first and -1 after the second, so the second
     * is chosen.
     */
    private static FrontierQuestData.Quest weighted(
            List<FrontierQuestData.Quest> bag, RandomSource random) {
        int total = 0;
        for (FrontierQuestData.Quest quest : bag) {
            total += quest.weight;
        }
        if (total <= 0) {
            return null;
        }

        int roll = random.nextInt(total);
        for (FrontierQuestData.Quest quest : bag) {
            roll -= quest.weight;
            if (roll < 0) {
                return quest;
            }
        }
        return bag.get(bag.size() - 1);
    }

    private static BlockPos locate(ServerLevel level, ServerPlayer player, FrontierQuestData.Quest quest) {
        if (quest.locate.isEmpty()) {
            return null;
        }
        // Radius is maxDistance / 16 with a floor of 8, or 48 when maxDistance is unset. Example:
        // 1600 gives 100, and 64 gives 8.
        int radius = quest.maxDistance > 0 ? Math.max(8, quest.maxDistance / 16) : 48;
        BlockPos from = player.blockPosition();
        if (quest.minDistance > 0) {
            // minDistance only moves the search origin along +X by that many blocks. It is not a
            // guaranteed minimum distance.
            from = from.offset(quest.minDistance, 0, 0);
        }

        HolderSet<Structure> set = null;
        // A leading "#" names a structure tag. Otherwise a single structure id is looked up.
        if (quest.locate.startsWith("#")) {
            Identifier tagId = parse(quest.locate.substring(1));
            Optional<HolderSet.Named<Structure>> tag = level.registryAccess()
                    .lookupOrThrow(Registries.STRUCTURE)
                    .get(TagKey.create(Registries.STRUCTURE, tagId));
            if (tag.isPresent()) {
                set = tag.get();
            }
        } else {
            Optional<Holder.Reference<Structure>> single = level.registryAccess()
                    .lookupOrThrow(Registries.STRUCTURE)
                    .get(ResourceKey.create(Registries.STRUCTURE, parse(quest.locate)));
            if (single.isPresent()) {
                set = HolderSet.direct(single.get());
            }
        }
        if (set == null) {
            return null;
        }
        // The false flag means already-found structures are not skipped. The result may be null
        // when none is in range.
        return level.findNearestMapStructure(set, from, radius, false);
    }

    private static void giveLoot(ServerPlayer player, String tableId) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Rolls the table in chest context, positioned at the player and using the player's luck,
        // and gives each resulting stack.
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, parse(tableId));
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, player.position())
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(LootContextParamSets.CHEST);
        for (ItemStack stack : table.getRandomItems(params)) {
            LoamPlay.give(player, stack);
        }
    }

    private static void giveItem(ServerPlayer player, String id, int count) {
        // Empty ids or non-positive counts give nothing. Unknown item ids are silently skipped.
        if (id == null || id.isEmpty() || count <= 0) {
            return;
        }
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(parse(id));
        item.ifPresent(value -> LoamPlay.give(player, new ItemStack(value, count)));
    }

    public static int count(ServerPlayer player, String id) {
        return count(player, id, "");
    }

    /**
     * Sums matching stacks across every inventory slot. An empty token counts all stacks of the
     * item.
     */
    public static int count(ServerPlayer player, String id, String dataToken) {
        if (id == null || id.isEmpty()) {
            return 0;
        }
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(parse(id));
        if (item.isEmpty()) {
            return 0;
        }

        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (matchesQuestItem(stack, item.get(), dataToken)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    private static void take(ServerPlayer player, String id, int count) {
        take(player, id, count, "");
    }

    /**
     * Shrinks matching stacks slot by slot until count is met. If fewer are carried, it takes what
     * is there without reporting the shortfall.
     */
    private static void take(ServerPlayer player, String id, int count, String dataToken) {
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(parse(id));
        if (item.isEmpty() || count <= 0) {
            return;
        }

        int left = count;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && left > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!matchesQuestItem(stack, item.get(), dataToken)) {
                continue;
            }
            int taken = Math.min(left, stack.getCount());
            stack.shrink(taken);
            left -= taken;
        }
    }

    /**
     * A non-empty token must equal the stack's mineversity_quest_item custom-data string. Stacks
     * without it read as "" and do not match.
     */
    private static boolean matchesQuestItem(ItemStack stack, Item item, String dataToken) {
        if (!stack.is(item)) {
            return false;
        }
        if (dataToken == null || dataToken.isEmpty()) {
            return true;
        }
        String token = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getStringOr("mineversity_quest_item", "");
        return dataToken.equals(token);
    }

    @SuppressWarnings("unchecked")
    private static boolean matches(Predicate<?> predicate, Object instance) {
        try {
            return ((Predicate<Object>) predicate).test(instance);
        } catch (ClassCastException exception) {
            return false;
        }
    }

    /** Is the player currently within the structure with the given id? */
    private static boolean inStructure(ServerPlayer player, String structureId) {
        // Checks whether the player's block position lies in a valid piece of that structure.
        // Unknown or unparsable ids give false.
        if (!(player.level() instanceof ServerLevel level) || structureId == null || structureId.isEmpty()) {
            return false;
        }
        try {
            Optional<Holder.Reference<Structure>> structure = level.registryAccess()
                    .lookupOrThrow(Registries.STRUCTURE)
                    .get(ResourceKey.create(Registries.STRUCTURE, parse(structureId)));
            if (structure.isEmpty()) {
                return false;
            }
            return level.structureManager().getStructureAt(player.blockPosition(), structure.get().value()).isValid();
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    private static boolean isKill(CriterionTrigger<?> trigger) {
        // Compares by identity with the registered vanilla player_killed_entity trigger.
        return trigger == BuiltInRegistries.TRIGGER_TYPES
                .getValue(Identifier.parse("minecraft:player_killed_entity"));
    }

    private static boolean holding(FrontierQuestState.Profile profile, String id) {
        return find(profile, id) != null;
    }

    /**
     * Returns the first active entry whose id equals either the canonical or the raw form.
     */
    private static FrontierQuestState.Active find(FrontierQuestState.Profile profile, String id) {
        String key = canonical(id);
        for (FrontierQuestState.Active active : profile.active()) {
            if (active.quest().equals(key) || active.quest().equals(id)) {
                return active;
            }
        }
        return null;
    }

    /**
     * Null becomes "", and bare ids get the mineversity namespace. Example: "foo" becomes
     * "mineversity:foo".
     */
    private static String canonical(String id) {
        if (id == null) {
            return "";
        }
        if (id.indexOf(':') < 0) {
            return "mineversity:" + id;
        }
        return id;
    }

    /**
     * The title is resolved to a string on the server. Without one, the raw id is shown.
     */
    private static String label(FrontierQuestData.Quest quest, String id) {
        if (quest != null && quest.title().isPresent()) {
            return Component.translatable(quest.title().get()).getString();
        }
        return id;
    }

    /**
     * Whole days of overworld clock time. Example: 50000 ticks is day 2.
     */
    public static int day(ServerLevel level) {
        return (int) (level.getOverworldClockTime() / 24000L);
    }

    private static int maxActive() {
        JsonObject board = FrontierData.file("quest_board");
        // Defaults to 3 when the file or key is missing, and never drops below 1.
        return board == null ? 3 : Math.max(1, FrontierData.integer(board.get("max_active"), 3));
    }

    private static int perDay() {
        JsonObject board = FrontierData.file("quest_board");
        return board == null ? 3 : Math.max(1, FrontierData.integer(board.get("quests_per_day"), 3));
    }

    private static Identifier parse(String id) {
        // Uses the same namespace default as canonical. Identifier.parse rejects malformed ids
        // with an exception.
        return Identifier.parse(id.contains(":") ? id : "mineversity:" + id);
    }

    /** Is this entity's frontier mode "sympathizer"? */
    public static boolean sympathizer(Entity entity) {
        // False for entities with no frontier data.
        FrontierState.FrontierMob data = FrontierState.mob(entity);
        return data != null && "sympathizer".equals(data.mode());
    }
}
