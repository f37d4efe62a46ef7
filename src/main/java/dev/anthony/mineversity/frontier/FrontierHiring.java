package dev.anthony.mineversity.frontier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.ShopMenu;
import dev.anthony.mineversity.menu.TradeLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

/**
 * Mercenary hiring: the hire menu, paying for and spawning hires, and the
 * follow / guard / dismiss orders a player gives them. Hires leave when the
 * purchased days run out, quit while the employer is in debt, and walk off
 * once dismissed.
 */
public final class FrontierHiring {

    /** Last known position of each player, used to bring nearby hires along. */
    private static final Map<UUID, double[]> LAST = new ConcurrentHashMap<>();

    private FrontierHiring() {
    }

    /** Opens the hire ledger to {@code player}, or explains the refusal. */
    public static void openHireMenu(ServerPlayer player, String homeKey) {
        if (FrontierDebt.isInDebt(player)) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.hire.refuse_debt"));
            return;
        }
        if (homeKey != null && FrontierGrudges.has(player.level(), homeKey, player)) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.hire.refuse_grudge"));
            return;
        }
        // living() counts only the hires that are loaded and alive.
        if (living(player).size() >= FrontierConfig.maxHires()) {
            player.sendSystemMessage(Component.translatable(
                    "frontier.mineversity.hire.refuse_max", FrontierConfig.maxHires()));
            return;
        }
        FrontierState.FrontierPlayer state = FrontierState.player(player);
        // Remembered for checkout, which re-checks the grudge against this home. An empty string
        // means no home, and checkout skips the grudge check in that case.
        state.hireHome(homeKey == null ? "" : homeKey);
        FrontierState.save(player);

        List<TradeLine> lines = new ArrayList<>();
        // Keys starting with "_" and non-object values are not roles and get no menu line.
        // checkout skips exactly the same entries so that line indexes stay aligned.
        JsonObject roles = FrontierData.child(FrontierData.file("hire_roles"), "roles");
        if (roles != null) {
            for (Map.Entry<String, JsonElement> entry : roles.entrySet()) {
                if (entry.getKey().startsWith("_") || !entry.getValue().isJsonObject()) {
                    continue;
                }
                JsonObject role = entry.getValue().getAsJsonObject();
                int days = FrontierData.integer(role.get("max_prepaid_days"), 1);
                int perDay = discounted(player, FrontierData.integer(role.get("cost_per_day"), 1));
                // For example, a perDay of 7 over 3 prepaid days costs 21. The result is never
                // below 1, even when days is 0 or negative.
                int cost = Math.max(1, perDay * days);
                lines.add(new TradeLine("minecraft:emerald", perDay, cost, 0, 0,
                        "frontier.mineversity.hire.role." + entry.getKey(), days, false));
            }
        }
        ShopMenu.openFrontier(player, lines);
    }

    /**
     * Pays for and spawns each mercenary the player picked in the menu,
     * stopping at the hire limit or when the money runs short.
     */
    public static boolean checkout(ServerPlayer player, List<TradeLine> lines) {
        // The debt and grudge checks are repeated because either may have changed since the menu
        // was opened.
        if (FrontierDebt.isInDebt(player)) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.hire.refuse_debt"));
            return false;
        }
        FrontierState.FrontierPlayer state = FrontierState.player(player);
        if (!state.hireHome().isEmpty() && FrontierGrudges.has(player.level(), state.hireHome(), player)) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.hire.refuse_grudge"));
            return false;
        }
        boolean bought = false;
        JsonObject roles = FrontierData.child(FrontierData.file("hire_roles"), "roles");
        if (roles == null) {
            return false;
        }
        int index = 0;
        // Menu lines are matched to roles by position, so this filter must stay identical to the
        // one in openHireMenu. Gson keeps object keys in insertion order, so both loops see the
        // same role order.
        for (Map.Entry<String, JsonElement> entry : roles.entrySet()) {
            if (entry.getKey().startsWith("_") || !entry.getValue().isJsonObject()) {
                continue;
            }
            if (index >= lines.size()) {
                break;
            }
            TradeLine line = lines.get(index++);
            // The index is still consumed for unselected lines. Any positive quantity hires
            // exactly one mercenary for the role.
            if (line.qty() <= 0) {
                continue;
            }
            // The limit is re-checked before every purchase, so a large order stops partway at the
            // cap.
            if (living(player).size() >= FrontierConfig.maxHires()) {
                player.sendSystemMessage(Component.translatable(
                        "frontier.mineversity.hire.refuse_max", FrontierConfig.maxHires()));
                break;
            }
            LoreData lore = LoreService.get(player);
            // The balance is re-read for each line, and the first line that cannot be afforded
            // ends the order.
            if (lore.money() < line.price()) {
                player.sendSystemMessage(Component.translatable("frontier.mineversity.hire.refuse_cash"));
                break;
            }
            JsonObject role = entry.getValue().getAsJsonObject();
            String entity = FrontierData.text(role.get("entity"), "");
            // A role with an unknown entity type is skipped before any money is taken, and no
            // message is sent.
            if (FrontierMobs.type(entity).isEmpty()) {
                continue;
            }
            LoreService.save(player, lore.withMoney(lore.money() - line.price()));
            // The role's own value wins, and the menu line's duration is only the fallback.
            int days = FrontierData.integer(role.get("max_prepaid_days"), line.duration());
            if (spawn(player, entry.getKey(), entity, days)) {
                bought = true;
                player.sendSystemMessage(Component.translatable("frontier.mineversity.hire.hired",
                        Component.translatable("frontier.mineversity.hire.role." + entry.getKey()), days));
            }
        }
        return bought;
    }

    /** Contract expiry, quitting over debt, and walking off once released. */
    public static void tick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        long now = serverLevel.getGameTime();
        // This is the whole overworld day number; for example, a clock time of 50000 gives day 2.
        int day = (int) (serverLevel.getOverworldClockTime() / 24000L);
        FrontierState.FrontierPlayer state = FrontierState.player(player);
        List<String> gone = new ArrayList<>();
        // The loop runs over a copy, and removals are collected in gone and applied only after it
        // finishes.
        for (String id : new ArrayList<>(state.hires())) {
            // a hire left in another dimension is checked there
            Mob mob = findAnywhere(serverLevel, id);
            // A hire in an unloaded area stays on the list, so these checks reach it once its
            // chunk loads again. A hire that dies is taken off the list by died().
            if (mob == null) {
                continue;
            }
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            // A mob without frontier data stays on the list untouched.
            if (data == null) {
                continue;
            }
            // Only active hires face the debt and expiry checks; the other modes skip to the
            // walk-off step.
            boolean follow = "follow".equals(data.mode()) || "guard".equals(data.mode());
            if (follow) {
                if (data.seenDay() < 0) {
                    // Start the daily debt check from today.
                    data.seenDay(day);
                } else if (day > data.seenDay() && FrontierDebt.isInDebt(player)) {
                    data.seenDay(day);
                    data.mode("quit");
                    data.expires(now);
                    // 200 ticks later, about ten seconds at 20 ticks per second.
                    data.quitAt(now + 200L);
                    player.sendSystemMessage(Component.translatable("frontier.mineversity.hire.quit_debt"));
                } else if (now >= data.expires()) {
                    // The mode change makes this branch, with its sound and message, fire only
                    // once.
                    data.mode("leaving");
                    FrontierSounds.play(serverLevel, mob.getX(), mob.getY(), mob.getZ(),
                            "minecraft:entity.villager.yes", 0.8F);
                    player.sendSystemMessage(Component.translatable(
                            "frontier.mineversity.hire.contract_end", mob.getName()));
                }
                FrontierState.setMob(mob, data);
            }
            if (("leaving".equals(data.mode()) || "dismiss".equals(data.mode()))
                    && mob instanceof PathfinderMob pathfinder) {
                // Walk them out, and forget them once they are out of sight.
                pathfinder.getNavigation().moveTo(mob.getX() + 8.0, mob.getY(), mob.getZ(), 0.7D);
                // The mob re-targets a point 8 blocks along +X every tick, so it keeps walking. It
                // is removed only once no player within 48 blocks (48² = 2304) has line of sight
                // to it.
                boolean seen = false;
                for (ServerPlayer watcher : serverLevel.players()) {
                    if (watcher.distanceToSqr(mob) < 2304.0D && watcher.hasLineOfSight(mob)) {
                        seen = true;
                    }
                }
                if (!seen) {
                    mob.discard();
                    gone.add(id);
                }
            }
        }
        if (!gone.isEmpty()) {
            state.hires().removeAll(gone);
            FrontierState.save(player);
        }
    }

    /** Interacting with a hire cycles its order: follow, guard, dismiss. */
    public static InteractionResult use(Player player, Entity entity) {
        if (!(player instanceof ServerPlayer sp) || !(entity instanceof Mob mob)) {
            return InteractionResult.PASS;
        }
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        // Only the recorded employer can give orders, and never to a betrayed hire.
        if (data == null || !sp.getStringUUID().equals(data.employer()) || data.betrayed()) {
            return InteractionResult.PASS;
        }
        // These modes are final, and interacting with the mob no longer changes them.
        if ("leaving".equals(data.mode()) || "quit".equals(data.mode()) || "dismiss".equals(data.mode())) {
            return InteractionResult.PASS;
        }
        String next = switch (data.mode()) {
            case "follow" -> "guard";
            case "guard" -> "dismiss";
            // Any other mode, including an empty one, restarts the cycle at follow.
            default -> "follow";
        };
        data.mode(next);
        if ("guard".equals(next)) {
            // The guard post is the block the mob stands on when the order is given.
            data.guard(mob.getBlockX(), mob.getBlockY(), mob.getBlockZ());
        }
        FrontierState.setMob(mob, data);
        sp.sendSystemMessage(Component.translatable("frontier.mineversity.hire.mode." + next));
        return InteractionResult.SUCCESS;
    }

    /** Records the player's position ahead of a dimension change. */
    public static void remember(ServerPlayer player) {
        LAST.put(player.getUUID(), new double[]{player.getX(), player.getY(), player.getZ()});
    }

    /** Dimension travel: hires within 16 blocks of the old position come with you. */
    public static void followDimension(ServerPlayer player, ServerLevel from, ServerLevel to) {
        double[] last = LAST.get(player.getUUID());
        // This does nothing unless remember() ran for this player, or when the level did not
        // change.
        if (last == null || from == to) {
            return;
        }
        for (String id : FrontierState.player(player).hires()) {
            Mob mob = find(from, id);
            if (mob == null) {
                continue;
            }
            double dx = mob.getX() - last[0];
            double dy = mob.getY() - last[1];
            double dz = mob.getZ() - last[2];
            // 256 is 16², so hires within 16 blocks in a straight line qualify.
            if (dx * dx + dy * dy + dz * dz <= 256.0D) {
                mob.teleportTo(to, player.getX(), player.getY(), player.getZ(),
                        Set.of(), mob.getYRot(), mob.getXRot(), true);
            }
        }
    }

    /** The hiring player of {@code mob}, if they are still online. */
    public static ServerPlayer employer(Mob mob) {
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        // Returns null when the employer is offline, the employer string is empty, or the mob is
        // not on a server level.
        if (data == null || data.employer().isEmpty() || !(mob.level() instanceof ServerLevel level)) {
            return null;
        }
        try {
            return level.getServer().getPlayerList().getPlayer(UUID.fromString(data.employer()));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** A hire that dies leaves its employer's list, if the employer is online. */
    public static void died(Mob mob) {
        ServerPlayer employer = employer(mob);
        if (employer != null && FrontierState.player(employer).hires().remove(mob.getStringUUID())) {
            FrontierState.save(employer);
        }
    }

    private static boolean spawn(ServerPlayer player, String role, String entity, int days) {
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        FrontierState.FrontierPlayer state = FrontierState.player(player);
        // An unbound key for now; rebound to the mob's own UUID once it exists.
        FrontierState.FrontierMob data = FrontierState.FrontierMob.create("hire:" + UUID.randomUUID(), "HIRE");
        data.employer(player.getStringUUID());
        data.role(role);
        data.mode("follow");
        // For example, 3 days is 3 × 24000 = 72000 ticks from now.
        data.expires(serverLevel.getGameTime() + days * 24000L);
        data.originHome(state.hireHome());
        // Starting at today means the first debt check can only happen on a later day.
        data.seenDay((int) (serverLevel.getOverworldClockTime() / 24000L));
        BlockPos anchor = FrontierPopulation.get(serverLevel.getServer())
                .entrance(state.hireHome(), player);
        // At the home's entrance, or beside the player when there is none.
        double x = anchor == null ? player.getX() + 1.0D : anchor.getX() + 0.5D;
        double y = anchor == null ? player.getY() : anchor.getY();
        double z = anchor == null ? player.getZ() : anchor.getZ() + 0.5D;
        Mob mob = FrontierMobs.spawn(serverLevel, entity, x, y, z, player.getYRot(), data, true);
        if (mob == null) {
            return false;
        }
        data.homeKey("hire:" + mob.getStringUUID());
        FrontierState.setMob(mob, data);
        // Riders are always mounted. Lancers are mounted only when hired from a bandit camp home.
        if ("rider".equals(role) || ("lancer".equals(role)
                && state.hireHome().contains("bandit_camp"))) {
            FrontierMobs.mount(serverLevel, mob);
        }
        // Hires are tracked by the mob's UUID string, the same form find() parses.
        state.hires().add(mob.getStringUUID());
        FrontierState.save(player);
        return true;
    }

    private static int discounted(ServerPlayer player, int perDay) {
        double price = perDay * FrontierConfig.hireCostMultiplier();
        // The discounts stack multiplicatively. For example, a base of 10 with a multiplier of 1.0
        // becomes 10 × 0.9 × 0.75 = 6.75, which rounds to 7.
        if (FrontierState.player(player).frontierRep() >= 300) {
            price *= 0.9D;
        }
        if (carriesDiscount(player)) {
            price *= 0.75D;
        }
        // The price never drops below 1 per day.
        return Math.max(1, (int) Math.round(price));
    }

    private static boolean carriesDiscount(ServerPlayer player) {
        // Equipped slots are checked first, then every inventory slot; one tagged item anywhere is
        // enough.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (player.getItemBySlot(slot).is(FrontierTags.HIRE_DISCOUNT)) {
                return true;
            }
        }
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(FrontierTags.HIRE_DISCOUNT)) {
                return true;
            }
        }
        return false;
    }

    private static List<Mob> living(ServerPlayer player) {
        List<Mob> alive = new ArrayList<>();
        if (!(player.level() instanceof ServerLevel serverLevel)) {
            return alive;
        }
        FrontierState.FrontierPlayer state = FrontierState.player(player);
        for (String id : state.hires()) {
            // A hire that is not found, in an unloaded area or dead, is not counted. It stays on
            // the saved list, as in tick(), until it is found again or died() takes it off.
            Mob mob = findAnywhere(serverLevel, id);
            if (mob != null) {
                alive.add(mob);
            }
        }
        return alive;
    }

    /** The hire in the given level, else in any other; null where no level holds it alive. */
    private static Mob findAnywhere(ServerLevel level, String id) {
        Mob mob = find(level, id);
        if (mob == null) {
            // after a dimension travel they are waiting on the far side
            for (ServerLevel other : level.getServer().getAllLevels()) {
                mob = find(other, id);
                if (mob != null) {
                    break;
                }
            }
        }
        return mob;
    }

    private static Mob find(ServerLevel level, String id) {
        try {
            Entity entity = level.getEntity(UUID.fromString(id));
            // A dead entity, or one that is not a Mob, counts as absent, and so does an id that is
            // not a valid UUID.
            return entity instanceof Mob mob && mob.isAlive() ? mob : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
