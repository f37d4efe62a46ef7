/*
 * Routes player interactions in frontier towns to quests, shops, the law and blessings, and reacts
 * to mob deaths, vault robberies and the passing of game time. useBlock and useEntity open quest
 * boards, shops or the arrest menu through ShopMenu, and shopClick and arrestClick then handle
 * that menu's button ids: 401 closes, 400 confirms, and a line index changes which lines are
 * selected. tickLevel scans the population rows every 200 ticks and uses the static RAIDS and
 * BELLS maps, keyed by ledger id, to ring a town bell once a day or to schedule bandit raids.
 * Tuning values come from FrontierData JSON files, and each has a hard-coded fallback.
 */
package dev.anthony.mineversity.frontier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.menu.ShopMenu;
import dev.anthony.mineversity.menu.TradeCheckout;
import dev.anthony.mineversity.menu.TradeLine;
import dev.anthony.mineversity.money.Payments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.BlockHitResult;

public final class FrontierTownServices {

    /**
     * Menu kinds passed to ShopMenu.openLines, so a reopened view comes back to the matching click
     * handler.
     */
    public static final int SHOP = -3;
    public static final int ARREST = -4;

    /**
     * Ledger id to the day number on or after which the next raid spawns. It lives only in memory
     * and is shared by all levels, so a restart drops every pending schedule.
     */
    private static final Map<String, Integer> RAIDS = new HashMap<>();
    /**
     * Ledger id to the last day the bell was rung while a sheriff was alive, which limits ringing
     * to once per day per town.
     */
    private static final Map<String, Integer> BELLS = new HashMap<>();

    private FrontierTownServices() {
    }

    /**
     * Blessing is tried first and only while sneaking; if bless returns false, the click falls
     * through to the loom and quest-board checks. A loom counts only inside a town place, but a
     * quest-board block counts anywhere.
     */
    public static InteractionResult useBlock(ServerLevel level, ServerPlayer player, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        if (player.isShiftKeyDown() && bless(level, player, pos)) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockState(pos).is(Blocks.LOOM)
                && FrontierTowns.inPlace(level, pos)) {
            FrontierQuests.open(player, pos, false);
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockState(pos).is(FrontierTags.QUEST_BOARDS)) {
            FrontierQuests.open(player, pos, false);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /**
     * The lawman check comes before any role match, so a lawman never opens a shop. A mob without
     * frontier data gets an empty role, which leaves only its entity type id to match the tavern
     * keeper or the bartender fallback in shopFor.
     */
    public static InteractionResult useEntity(ServerPlayer player, Entity entity) {
        if (!(player.level() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        if (!(entity instanceof Mob mob)) {
            return InteractionResult.PASS;
        }
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        String role = data == null ? "" : data.role();
        if (FrontierState.isLawman(mob)) {
            return lawman(player, role);
        }
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        if ("tavern_keeper".equals(role) || "mineversity:tavern_keeper".equals(id)) {
            FrontierQuests.open(player, mob.blockPosition(), FrontierQuests.sympathizer(mob));
            return InteractionResult.SUCCESS;
        }
        String file = shopFor(role, BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString());
        if (file != null) {
            return openShop(player, file);
        }
        return InteractionResult.PASS;
    }

    /**
     * Acts only when the killer is a ServerPlayer. Any bounty on the mob is credited first,
     * whatever its role, and the early returns then make only one penalty branch apply. Killing a
     * tavern keeper freezes quests until today plus frozenDays; for example, on day 10 with the
     * default of 3, quests stay frozen until day 13.
     */
    public static void onDeath(Entity entity, DamageSource source) {
        if (!(entity instanceof Mob mob)
                || !(source.getEntity() instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        String role = data == null ? "" : data.role();
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        dataBounty(player, data);
        if ("tavern_keeper".equals(role) || "mineversity:tavern_keeper".equals(id)) {
            FrontierQuests.addRep(player, penalty("kill_tavern_keeper", -50));
            FrontierWanted.add(player, sourceStars("keeper"));
            FrontierQuestState.Profile profile = FrontierQuestState.get(player);
            profile.frozenUntil(FrontierQuests.day(level) + frozenDays());
            FrontierQuestState.save(player, profile);
            return;
        }
        if ("bartender".equals(role) || "mineversity:bartender".equals(id)) {
            FrontierQuests.addRep(player, penalty("kill_bartender", -50));
            return;
        }
        if ("sheriff".equals(role) || "mineversity:sheriff".equals(id)) {
            FrontierWanted.add(player, sourceStars("kill_sheriff"));
            return;
        }
        // Townsfolk are matched only by entity type id, not by role.
        if ("mineversity:townsfolk".equals(id)) {
            FrontierQuests.addRep(player, penalty("kill_townsfolk", -50));
            FrontierWanted.add(player, sourceStars("kill_townsfolk"));
        }
    }

    /**
     * Only containers that are block entities inside a town count. Stars are raised to the vault
     * level and never lowered: with the default of 3, a player at 1 star goes to 3 and one at 4
     * stays at 4.
     */
    public static void robbed(ServerPlayer player, RandomizableContainer container) {
        if (!(player.level() instanceof ServerLevel level)
                || !(container instanceof BlockEntity block)
                || !FrontierTowns.isTown(level, block.getBlockPos())) {
            return;
        }
        int stars = Math.max(FrontierWanted.stars(player), sourceStars("rob_bank_vault"));
        FrontierWanted.set(player, stars);
        player.sendSystemMessage(Component.translatable("frontier.mineversity.bank.vault_alarm"));
        ringNear(level, block.getBlockPos(), 32);
    }

    /**
     * A jailUntil of zero or less means the player is not jailed. Once game time reaches it, the
     * jail is cleared, the player is no longer wanted and is told so; until then they are pulled
     * back whenever they stand more than 4 blocks (distance squared 16) from the cell.
     */
    public static void tickPlayer(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        if (profile.jailUntil() <= 0L) {
            return;
        }
        if (level.getGameTime() >= profile.jailUntil()) {
            profile.jailUntil(0L);
            FrontierQuestState.save(player, profile);
            FrontierWanted.set(player, 0);
            player.sendSystemMessage(Component.translatable("frontier.mineversity.law.jailed"));
            return;
        }
        BlockPos cell = new BlockPos(profile.jailX(), profile.jailY(), profile.jailZ());
        if (player.blockPosition().distSqr(cell) > 16.0) {
            // Adds 0.5 on x and z to land in the middle of the cell block, and keeps the current
            // view rotation.
            player.teleportTo(level, cell.getX() + 0.5, cell.getY(), cell.getZ() + 0.5,
                    Set.of(), player.getYRot(), player.getXRot(), true);
        }
    }

    public static void tickLevel(ServerLevel level) {
        // Every 200 ticks, so each level does this scan ten times per in-game minute of real-time
        // ticking.
        if (level.getGameTime() % 200L != 0L) {
            return;
        }
        int today = FrontierQuests.day(level);
        FrontierPopulation population = FrontierPopulation.get(level.getServer());
        String dim = level.dimension().identifier().toString();
        for (String row : population.rows()) {
            // The unit-separator split with limit -1 keeps trailing empty fields, so the field
            // count checked below stays reliable. Ledger rows hold the id at 1, the dimension at
            // 2, the structure at 3, and two corners at 4..6 and 7..9.
            String[] parts = row.split("\u001f", -1);
            if (parts.length < 10
                    || !"L".equals(parts[0])
                    || !dim.equals(parts[2])
                    || !parts[3].contains("frontier_town")) {
                continue;
            }
            String id = parts[1];
            // A living sheriff cancels any pending raid. It also rings a bell near the centre of
            // the ledger bounds once per day; for example, corners (0,60,0) and (31,70,41) give a
            // centre of (15,65,20).
            boolean sheriff = sheriffAlive(level, population, id);
            if (sheriff) {
                RAIDS.remove(id);
                if (BELLS.getOrDefault(id, -1) != today) {
                    BELLS.put(id, today);
                    int cx = (Integer.parseInt(parts[4]) + Integer.parseInt(parts[7])) / 2;
                    int cy = (Integer.parseInt(parts[5]) + Integer.parseInt(parts[8])) / 2;
                    int cz = (Integer.parseInt(parts[6]) + Integer.parseInt(parts[9])) / 2;
                    ringNear(level, new BlockPos(cx, cy, cz), 48);
                }
                continue;
            }
            // Raids need the bandit structure tag, the gunslinger mob type, and an indebted player
            // within 128 blocks of the town.
            if (!raidReady(level) || !debtorNear(level, parts)) {
                continue;
            }
            // On the first eligible check, the raid is only scheduled 3 or 4 days ahead, since
            // nextInt(2) yields 0 or 1. For example, day 5 gives day 8 or 9. Later checks spawn
            // once today reaches that day, then reschedule the same way.
            int next = RAIDS.getOrDefault(id, -1);
            if (next < 0) {
                RAIDS.put(id, today + 3 + level.getRandom().nextInt(2));
                continue;
            }
            if (today < next) {
                continue;
            }
            spawnRaid(level, parts);
            RAIDS.put(id, today + 3 + level.getRandom().nextInt(2));
        }
    }

    /**
     * Every id is consumed, so this always returns true.
     */
    public static boolean shopClick(ServerPlayer player, ShopMenu.ShopView view, int id) {
        if (id == 401) {
            player.closeContainer();
            return true;
        }
        if (id == 400) {
            // Tab 1 is the sell tab opened for the undertaker; the menu closes only if the sale
            // succeeds.
            if (view.tab() == 1) {
                if (TradeCheckout.sell(player, view.lines())) {
                    player.closeContainer();
                }
                return true;
            }
            List<TradeLine> goods = new ArrayList<>();
            for (TradeLine line : view.lines()) {
                // A bed_night line buys a respawn point at the player's current position instead
                // of goods. It costs price times qty, and the confirmation is sent as an overlay
                // message. If the charge fails, nothing happens and the line is still kept out of
                // the goods list.
                if ("bed_night".equals(line.item())) {
                    if (line.qty() > 0
                            && Payments.charge(player, line.price() * line.qty())) {
                        player.setRespawnPosition(new ServerPlayer.RespawnConfig(
                                LevelData.RespawnData.of(player.level().dimension(), player.blockPosition(),
                                        player.getYRot(), player.getXRot()), true), true);
                        player.sendSystemMessage(Component.literal("The room is yours for the night."), true);
                    }
                    continue;
                }
                goods.add(line);
            }
            // Checkout runs only when the remaining goods cost something, so a basket holding only
            // a bed night never reaches TradeCheckout.buy.
            if (TradeLine.coins(goods) > 0) {
                TradeCheckout.buy(player, goods);
            }
            return true;
        }
        // Clicking a line flips its qty between 0 and 1 and reopens the menu on the same tab. For
        // example, quantities [0,1,0] with id 0 become [1,1,0].
        if (id >= 0 && id < view.lines().size()) {
            List<TradeLine> lines = new ArrayList<>();
            for (int i = 0; i < view.lines().size(); i++) {
                TradeLine line = view.lines().get(i);
                lines.add(i == id ? line.withQty(line.qty() > 0 ? 0 : 1) : line);
            }
            ShopMenu.openLines(player, SHOP, view.tab(), lines);
            return true;
        }
        return true;
    }

    /**
     * Unlike shopClick, selection here is exclusive: the clicked line gets qty 1 and every other
     * line gets 0. Ids other than 401, a valid index or 400 are ignored.
     */
    public static boolean arrestClick(ServerPlayer player, ShopMenu.ShopView view, int id) {
        if (id == 401) {
            player.closeContainer();
            return true;
        }
        if (id >= 0 && id < view.lines().size()) {
            List<TradeLine> lines = new ArrayList<>();
            for (int i = 0; i < view.lines().size(); i++) {
                TradeLine line = view.lines().get(i);
                lines.add(line.withQty(i == id ? 1 : 0));
            }
            ShopMenu.openLines(player, ARREST, 0, lines);
            return true;
        }
        if (id != 400) {
            return true;
        }
        for (TradeLine line : view.lines()) {
            if (line.qty() <= 0) {
                continue;
            }
            if ("frontier:bail".equals(line.item())) {
                // A non-positive price falls back to 40 bail. If the charge fails, the player
                // stays wanted and the menu stays open.
                int bail = line.price() > 0 ? line.price() : 40;
                if (Payments.charge(player, bail)) {
                    FrontierWanted.set(player, 0);
                    player.sendSystemMessage(Component.translatable("frontier.mineversity.law.bail_paid"));
                    player.closeContainer();
                }
                continue;
            }
            if ("frontier:cell".equals(line.item())
                    && player.level() instanceof ServerLevel level) {
                // Uses the nearest jail row within 256 blocks. If there is none, the player is
                // refused and no later line is processed.
                BlockPos cell = nearestCell(level, player.blockPosition());
                if (cell == null) {
                    player.sendSystemMessage(Component.translatable("frontier.mineversity.law.refuse"));
                    return true;
                }
                FrontierQuestState.Profile profile = FrontierQuestState.get(player);
                profile.jail(cell.getX(), cell.getY(), cell.getZ());
                // 24000 ticks is one full in-game day, which matches the "1 day" text on the menu
                // line.
                profile.jailUntil(level.getGameTime() + 24000L);
                FrontierQuestState.save(player, profile);
                player.teleportTo(level, cell.getX() + 0.5, cell.getY(), cell.getZ() + 0.5,
                        Set.of(), player.getYRot(), player.getXRot(), true);
                player.closeContainer();
                player.sendSystemMessage(Component.translatable("frontier.mineversity.law.arrest"));
            }
        }
        return true;
    }

    /**
     * A player with no stars gets PASS, so the interaction goes on as normal. Exactly two stars
     * opens the bail-or-cell menu. Any other positive count is refused, but still returns SUCCESS
     * so the interaction is consumed.
     */
    private static InteractionResult lawman(ServerPlayer player, String role) {
        int stars = FrontierWanted.stars(player);
        if (stars <= 0) {
            return InteractionResult.PASS;
        }
        if (stars == 2) {
            int bail = 40;
            // Bail comes from town_services.jail.bail, with a default of 40, and is shown in the
            // line label as well as the price.
            JsonObject services = FrontierData.file("town_services");
            JsonObject jail = services == null ? null : FrontierData.child(services, "jail");
            if (jail != null) {
                bail = FrontierData.integer(jail.get("bail"), 40);
            }
            List<TradeLine> lines = List.of(
                    new TradeLine("frontier:bail", 1, bail, 0, 0, "frontier.board.Pay $" + bail + " bail", 0, false),
                    new TradeLine("frontier:cell", 1, 0, 0, 0, "frontier.board.Serve 1 day in a cell", 0, false));
            player.sendSystemMessage(Component.translatable("frontier.mineversity.law.arrest"));
            ShopMenu.openLines(player, ARREST, 0, lines);
            return InteractionResult.SUCCESS;
        }
        player.sendSystemMessage(Component.translatable("frontier.mineversity.law.refuse"));
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult openShop(ServerPlayer player, String file) {
        JsonObject shop = FrontierData.file("shops/" + file);
        // The undertaker always gets an item list, even an empty one, so its sell menu can still
        // open with only the undertaker_buys line.
        if ("undertaker".equals(file) && (shop == null || !shop.has("items"))) {
            shop = new JsonObject();
            shop.add("items", new JsonArray());
        }
        if (shop == null || !shop.has("items") || !shop.get("items").isJsonArray()) {
            return InteractionResult.PASS;
        }
        String min = FrontierData.text(shop.get("min_rank"), "");
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        // Rank gating compares rank indices, so the player must be at or above min_rank; locked
        // players get a message and SUCCESS rather than PASS.
        if (!min.isEmpty() && FrontierQuestState.rankIndex(profile.rank()) < FrontierQuestState.rankIndex(min)) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.board.rank_locked"));
            return InteractionResult.SUCCESS;
        }
        boolean sell = "undertaker".equals(file);
        double discount = sell ? 0.0 : FrontierQuestState.discount(profile.rank());
        List<TradeLine> lines = new ArrayList<>();
        for (JsonElement element : shop.getAsJsonArray("items")) {
            if (!element.isJsonArray()) {
                continue;
            }
            JsonArray row = element.getAsJsonArray();
            if (row.size() < 3) {
                continue;
            }
            String item = row.get(0).getAsString();
            int count = row.get(1).getAsInt();
            // The rank discount is applied and the price is rounded, with a minimum of 1. For
            // example, a base of 10 with a 0.15 discount gives 8.5, which rounds to 9, and a base
            // of 1 with any discount stays 1. The undertaker gets no discount.
            int price = Math.max(1, (int) Math.round(row.get(2).getAsDouble() * (1.0 - discount)));
            // Rows shorter than three entries are skipped. Names without a namespace are looked up
            // under mineversity, and unregistered items are dropped, except the bed_night service.
            if ("bed_night".equals(item)
                    || BuiltInRegistries.ITEM.getOptional(Identifier.parse(item.contains(":")
                    ? item
                    : "mineversity:" + item)).isPresent()) {
                lines.add(TradeLine.item(item, count, price));
            }
        }
        // The undertaker opens on tab 1, the sell tab, and adds the single buy-back item from
        // town_services.undertaker_buys, priced at 5 by default, if that item is registered.
        if ("undertaker".equals(file) || sell) {
            JsonObject buy = FrontierData.child(FrontierData.file("town_services"), "undertaker_buys");
            if (buy != null) {
                String item = FrontierData.text(buy.get("item"), "");
                if (!item.isEmpty()
                        && BuiltInRegistries.ITEM.getOptional(Identifier.parse(item)).isPresent()) {
                    lines.add(TradeLine.item(item, 1, FrontierData.integer(buy.get("price"), 5)));
                }
            }
            ShopMenu.openLines(player, SHOP, 1, lines);
            return InteractionResult.SUCCESS;
        }
        ShopMenu.openLines(player, SHOP, 0, lines);
        return InteractionResult.SUCCESS;
    }

    /**
     * The role decides first; the bartender entity type maps to the saloon bar only when the role
     * is unrecognised or empty. Null means the mob has no shop.
     */
    private static String shopFor(String role, String type) {
        return switch (role) {
            case "store_clerk" -> "general_store";
            case "bank_teller" -> "bank";
            case "gunsmith" -> "gunsmith";
            case "hotel_clerk" -> "hotel";
            case "stable_hand" -> "stable";
            case "undertaker" -> "undertaker";
            default -> "mineversity:bartender".equals(type) ? "saloon_bar" : null;
        };
    }

    /**
     * Only divine players within 4 blocks of an altar row qualify, measured from the player's own
     * position rather than the clicked block. A false result, including while on cooldown, lets
     * useBlock handle the click normally. A blessing removes the drunk effect and starts a
     * cooldown of 1200 ticks by default.
     */
    private static boolean bless(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (!FrontierHooks.isDivine(player)) {
            return false;
        }
        BlockPos altar = nearest(level, player.blockPosition(), "B", 4);
        if (altar == null) {
            return false;
        }
        FrontierQuestState.Profile profile = FrontierQuestState.get(player);
        if (level.getGameTime() < profile.blessingReady()) {
            return false;
        }
        int cooldown = 1200;
        JsonObject services = FrontierData.file("town_services");
        JsonObject blessing = services == null ? null : FrontierData.child(services, "blessing");
        if (blessing != null) {
            cooldown = FrontierData.integer(blessing.get("cooldown_ticks"), 1200);
        }
        player.removeEffect(ModEffects.DRUNK);
        profile.blessingReady(level.getGameTime() + cooldown);
        FrontierQuestState.save(player, profile);
        player.sendSystemMessage(Component.translatable("frontier.mineversity.church.blessing"));
        return true;
    }

    private static BlockPos nearestCell(ServerLevel level, BlockPos pos) {
        // Jail rows of kind J, searched within 256 blocks.
        return nearest(level, pos, "J", 256);
    }

    /**
     * Rows of kind B hold coordinates at fields 2..4, while other kinds hold them at 3..5. Field 1
     * must name a ledger in this dimension. The limit is compared squared, so a range of 4 means
     * 16. Because the test is <=, a later row wins a tie, and null means nothing was in range.
     */
    private static BlockPos nearest(ServerLevel level, BlockPos pos, String kind, int range) {
        String dim = level.dimension().identifier().toString();
        FrontierPopulation population = FrontierPopulation.get(level.getServer());
        BlockPos best = null;
        double bestDist = (double) range * range;
        for (String row : population.rows()) {
            String[] parts = row.split("\u001f", -1);
            if (parts.length < 5 || !kind.equals(parts[0]) || !ledgerHere(population, parts[1], dim)) {
                continue;
            }
            int x;
            int y;
            int z;
            if ("B".equals(kind)) {
                x = Integer.parseInt(parts[2]);
                y = Integer.parseInt(parts[3]);
                z = Integer.parseInt(parts[4]);
            } else {
                if (parts.length < 6) {
                    continue;
                }
                x = Integer.parseInt(parts[3]);
                y = Integer.parseInt(parts[4]);
                z = Integer.parseInt(parts[5]);
            }
            double dist = pos.distSqr(new BlockPos(x, y, z));
            if (dist <= bestDist) {
                bestDist = dist;
                best = new BlockPos(x, y, z);
            }
        }
        return best;
    }

    /**
     * The first ledger row with this id decides the answer; an id with no ledger row counts as
     * elsewhere.
     */
    private static boolean ledgerHere(FrontierPopulation population, String id, String dim) {
        for (String row : population.rows()) {
            String[] parts = row.split("\u001f", -1);
            if (parts.length > 2 && "L".equals(parts[0]) && id.equals(parts[1])) {
                return dim.equals(parts[2]);
            }
        }
        return false;
    }

    /**
     * Sheriff rows match either by role at field 4 or by type at field 5, and carry a UUID at
     * field 9. Only entities currently loaded in this level count, so a sheriff in unloaded chunks
     * reads as dead. A malformed UUID ends the search with false instead of checking the remaining
     * rows.
     */
    private static boolean sheriffAlive(ServerLevel level, FrontierPopulation population, String id) {
        for (String row : population.rows()) {
            String[] parts = row.split("\u001f", -1);
            if (parts.length < 10
                    || !"S".equals(parts[0])
                    || !id.equals(parts[1])
                    || (!"sheriff".equals(parts[4]) && !"mineversity:sheriff".equals(parts[5]))
                    || parts[9].isEmpty()) {
                continue;
            }
            try {
                Entity entity = level.getEntity(UUID.fromString(parts[9]));
                if (entity instanceof Mob mob && mob.isAlive()) {
                    return true;
                }
            } catch (IllegalArgumentException ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * The horizontal centre comes from the ledger corners, and 16384 is 128 squared; height is
     * ignored.
     */
    private static boolean debtorNear(ServerLevel level, String[] ledger) {
        int cx = (Integer.parseInt(ledger[4]) + Integer.parseInt(ledger[7])) / 2;
        int cz = (Integer.parseInt(ledger[6]) + Integer.parseInt(ledger[9])) / 2;
        for (ServerPlayer player : level.players()) {
            if (!FrontierDebt.isInDebt(player)) {
                continue;
            }
            double dx = player.getX() - cx;
            double dz = player.getZ() - cz;
            if (dx * dx + dz * dz <= 16384.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both the bandit structure tag must resolve to a non-empty set and the gunslinger mob type
     * must exist; otherwise no raid is scheduled or spawned.
     */
    private static boolean raidReady(ServerLevel level) {
        Registry<Structure> registry =
                level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Optional<HolderSet.Named<Structure>> tagged =
                registry.get(TagKey.create(Registries.STRUCTURE,
                        Identifier.parse("mineversity:frontier/bandit_structures")));
        return !tagged.isEmpty()
                && tagged.get().size() != 0
                && FrontierMobs.type("mineversity:bandit_gunslinger").isPresent();
    }

    private static void spawnRaid(ServerLevel level, String[] ledger) {
        JsonObject file = FrontierData.file("town_raids");
        // The default party has four roles. A roles array in town_raids.party replaces them
        // completely, non-string entries are skipped, and an empty array spawns nobody.
        List<String> roles = new ArrayList<>(List.of("gunslinger", "gunslinger", "brawler", "rider"));
        if (file != null) {
            JsonObject party = FrontierData.child(file, "party");
            if (party != null && party.has("roles") && party.get("roles").isJsonArray()) {
                roles.clear();
                for (JsonElement element : party.getAsJsonArray("roles")) {
                    if (element.isJsonPrimitive()) {
                        roles.add(element.getAsString());
                    }
                }
            }
        }
        // Bandits spawn at the ledger's first corner, not its centre, and each one is tagged with
        // the ledger as its home.
        int x = Integer.parseInt(ledger[4]);
        int y = Integer.parseInt(ledger[5]);
        int z = Integer.parseInt(ledger[6]);
        String home = "ledger:" + ledger[1];
        int index = 0;
        for (String role : roles) {
            String entity = FrontierMobs.entityFor("bandit", role);
            FrontierState.FrontierMob data = FrontierState.FrontierMob.create(home, "RAID");
            data.role(role);
            data.home(x, y, z);
            // Spacing is 2 blocks along x, so four bandits stand at x offsets 0.5, 2.5, 4.5 and
            // 6.5.
            FrontierMobs.spawn(level, entity, x + 0.5 + index, y, z + 0.5, 0.0F, data, false);
            index += 2;
        }
    }

    // Rings the first bell found on a coarse grid around the position.
    private static void ringNear(ServerLevel level, BlockPos pos, int radius) {
        // With steps of 4 on x and z and 2 on y from -8 to +16, a radius of 32 checks up to 17 ×
        // 13 × 17 = 3757 positions, so a bell sitting between grid points is missed.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx += 4) {
            for (int dy = -8; dy <= 16; dy += 2) {
                for (int dz = -radius; dz <= radius; dz += 4) {
                    cursor.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    if (level.getBlockEntity(cursor) instanceof BellBlockEntity bell) {
                        bell.onHit(Direction.UP);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Credits the bounty only when the mob carries a non-empty bounty id.
     */
    private static boolean dataBounty(ServerPlayer player, FrontierState.FrontierMob data) {
        if (data == null || data.bountyId().isEmpty()) {
            return false;
        }
        FrontierQuests.onBountyKill(player, data.bountyId());
        return true;
    }

    /**
     * Reads reputation.penalties.<key>, and the caller's fallback is used when the file or section
     * is absent.
     */
    private static int penalty(String key, int fallback) {
        JsonObject file = FrontierData.file("reputation");
        JsonObject penalties = file == null ? null : FrontierData.child(file, "penalties");
        return penalties == null ? fallback : FrontierData.integer(penalties.get(key), fallback);
    }

    /**
     * The keeper key reads reputation.keeper_killed.wanted_stars, with a default of 2. Every other
     * key reads wanted.sources, defaulting to 3 for a vault robbery and 2 otherwise.
     */
    private static int sourceStars(String key) {
        if ("keeper".equals(key)) {
            JsonObject file = FrontierData.file("reputation");
            JsonObject killed = file == null ? null : FrontierData.child(file, "keeper_killed");
            return killed == null ? 2 : FrontierData.integer(killed.get("wanted_stars"), 2);
        }
        JsonObject file = FrontierData.file("wanted");
        JsonObject sources = file == null ? null : FrontierData.child(file, "sources");
        if (sources == null) {
            return "rob_bank_vault".equals(key) ? 3 : 2;
        }
        return FrontierData.integer(sources.get(key), "rob_bank_vault".equals(key) ? 3 : 2);
    }

    /**
     * Days of quest freeze after killing a tavern keeper, 3 by default.
     */
    private static int frozenDays() {
        JsonObject file = FrontierData.file("reputation");
        JsonObject killed = file == null ? null : FrontierData.child(file, "keeper_killed");
        return killed == null ? 3 : FrontierData.integer(killed.get("quests_frozen_days"), 3);
    }
}
