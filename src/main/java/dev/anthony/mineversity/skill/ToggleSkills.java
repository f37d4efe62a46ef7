/*
 * Runs a player's toggle skills, which are kept as boolean flags in the player's LoreData under
 * keys made by onKey(). use() turns one toggle on after switching off any other that is active,
 * and it first checks a minimum mana level for that toggle. tick() runs each active toggle once
 * per second through tickOne(), which charges upkeep with pay() and applies the toggle's effect.
 * When mana runs out, turnOff() clears the flag, the sanctuary aura and the imposter effect.
 * Methods reload LoreData from LoreService after any call that may save it, so a stale local copy
 * never overwrites newer flags.
 */
package dev.anthony.mineversity.skill;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Toggle skills: sanctuary, imposter, innovation, mana repair and mana eat, plus the race toggles.
 */
public final class ToggleSkills {

    public static final String SANCTUARY = "mineversity:sanctuary";
    public static final String IMPOSTER = "mineversity:imposter";
    public static final String INNOVATION = "mineversity:innovation";
    public static final String MANA_REPAIR = "mineversity:mana_repair";
    public static final String MANA_EAT = "mineversity:mana_eat";

    /**
     * The order here matters: anyOn() and announceOn() stop at the first active entry, and tick()
     * upkeeps toggles in this order, with the five core ids before the race toggles.
     */
    private static final List<String> ALL = Stream.concat(
            Stream.of(SANCTUARY, IMPOSTER, INNOVATION, MANA_REPAIR, MANA_EAT),
            RaceSkills.TOGGLES.stream()
    ).toList();
    /**
     * Forty ticks is two seconds, twice the upkeep interval, so effects renewed every second don't
     * lapse while the toggle stays on; stripAbsorption() also uses it as its duration limit.
     */
    private static final int ABSORPTION_TICKS = 40;

    private ToggleSkills() {}

    public static boolean isToggle(String id) {
        return ALL.contains(id);
    }

    public static boolean anyOn(LoreData data) {
        for (String id : ALL) {
            if (isOn(data, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends only the first active toggle's name, as an action-bar message.
     */
    public static void announceOn(ServerPlayer player, LoreData data) {
        for (String id : ALL) {
            if (isOn(data, id)) {
                player.sendSystemMessage(Component.literal(ModSkills.displayName(id) + " is on."), true);
                return;
            }
        }
    }

    /** Presses a toggle: turns it on (only one at a time) or off. */
    public static void use(ServerPlayer player, String id) {
        LoreData data = LoreService.get(player);
        // Pressing an active toggle turns it off with no mana check, so a player can always stop a
        // toggle.
        if (isOn(data, id)) {
            turnOff(player, id);
            return;
        }
        double required = minimumMana(id);
        if (data.mana() < required) {
            player.sendSystemMessage(Component.translatable("skill.mineversity.mana"), true);
            return;
        }
        // Other toggles are switched off here rather than through turnOff(), so the player gets no
        // "off" message for them, only the "on" message for the new toggle.
        for (String other : ALL) {
            if (!other.equals(id) && isOn(data, other)) {
                data.flags().putBoolean(onKey(other), false);
                // The flag is saved before clearAura(), because clearAura() reloads LoreData and
                // saves it again.
                LoreService.save(player, data);
                if (SANCTUARY.equals(other)) {
                    clearAura(player);
                }
                if (IMPOSTER.equals(other)) {
                    player.removeEffect(ModEffects.IMPOSTER);
                }
                RacePassives.onToggleOff(player, other);
                // Reloads LoreData because clearAura() and onToggleOff() may have saved newer
                // flags that the local copy lacks.
                data = LoreService.get(player);
            }
        }
        // Both step counters reset on every activation, so innovation and mana eat start their
        // cadence from zero, and moving_forge also restarts forge_age.
        data.flags().putBoolean(onKey(id), true);
        data.flags().putInt("innovation_step", 0);
        data.flags().putInt("mana_eat_step", 0);
        if ("moving_forge".equals(id)) {
            data.flags().putInt("forge_age", 0);
        }
        LoreService.save(player, data);
        player.sendSystemMessage(Component.literal(ModSkills.displayName(id) + " on."), true);
        // openForge runs after the save, so it sees the toggle already on.
        if ("moving_forge".equals(id)) {
            RaceSkills.openForge(player);
        }
    }

    public static void forceOff(ServerPlayer player, String id) {
        turnOff(player, id);
    }

    public static boolean isOn(LoreData data, String id) {
        // A missing flag reads as off.
        return data.flags().getBooleanOr(onKey(id), false);
    }

    /**
     * The thresholds follow the upkeep in tickOne(): polymorph 2, heavy_metal 5, imposter 10,
     * condense 0.01. Mana repair needs only 0.01 to activate, though each repair costs 10.
     * moving_forge needs none, and every other id needs 1.
     */
    private static double minimumMana(String id) {
        if (IMPOSTER.equals(id)) {
            return 10;
        }
        if (MANA_REPAIR.equals(id) || "condense".equals(id)) {
            return 0.01;
        }
        if ("heavy_metal".equals(id)) {
            return 5;
        }
        if ("polymorph".equals(id)) {
            return 2;
        }
        if ("moving_forge".equals(id)) {
            return 0;
        }
        return 1;
    }

    /** Per-second upkeep and effects for this player's toggles. */
    public static void tick(ServerPlayer player) {
        // Only every twentieth tick does work, which is once a second at the standard 20 ticks per
        // second.
        if (player.tickCount % 20 != 0) {
            return;
        }
        LoreData data = LoreService.get(player);
        for (String id : ALL) {
            if (isOn(data, id)) {
                tickOne(player, id);
                // tickOne() may save or turn off flags, so the next isOn() check reads fresh data.
                data = LoreService.get(player);
            }
        }
    }

    /** Grants toggle skills as the player reaches faith milestones. */
    public static void tryUnlock(ServerPlayer player) {
        // The checks are independent, so a magic player who crosses several thresholds gets all
        // the matching skills in one call, and grant() skips skills the player already knows.
        LoreData data = LoreService.get(player);
        String faith = data.faith();
        double points = data.faithPoints();
        if ("divine".equals(faith) && points >= 15) {
            grant(player, SANCTUARY);
        }
        if ("evil".equals(faith) && points >= 20) {
            grant(player, IMPOSTER);
        }
        if ("science".equals(faith) && points >= 200) {
            grant(player, INNOVATION);
        }
        if ("magic".equals(faith) && points >= 10) {
            grant(player, MANA_EAT);
        }
        if ("magic".equals(faith) && points >= 30) {
            grant(player, MANA_REPAIR);
        }
        if ("magic".equals(faith) && points >= FaithSkills.STORAGE_POINTS) {
            grant(player, "mineversity:magic_storage");
        }
    }

    private static void tickOne(ServerPlayer player, String id) {
        // Ids with no case here, such as moving_forge, get no upkeep or effect from this method.
        switch (id) {
            case SANCTUARY -> sanctuary(player);
            case IMPOSTER -> imposter(player);
            case INNOVATION -> innovation(player);
            case MANA_REPAIR -> manaRepair(player);
            case MANA_EAT -> manaEat(player);
            case "polymorph" -> pay(player, id, 2);
            case "heavy_metal" -> heavyMetal(player);
            case "condense" -> pay(player, id, 0.01);
            default -> {
            }
        }
    }

    /** Heavy metal: resistance while mana lasts. */
    private static void heavyMetal(ServerPlayer player) {
        if (!pay(player, "heavy_metal", 5)) {
            return;
        }
        // Resistance amplifier 2 (level III) lasts 40 ticks, is not ambient, shows no particles
        // and shows its icon.
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, 2, false, false, true));
    }

    /** Sanctuary: shield nearby non-evil players with a little absorption each second. */
    private static void sanctuary(ServerPlayer player) {
        if (!pay(player, SANCTUARY, 1)) {
            return;
        }
        // Mana is already spent at this point, even if the check below returns early.
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        player.getBoundingBox().inflate(3);
        Set<ServerPlayer> shielded = new HashSet<>();
        for (ServerPlayer ally : level.players()) {
            if (ally != player && ally.isAlive() && ally.distanceTo(player) <= 3
                    && !"evil".equals(LoreService.get(ally).faith())) {
                shielded.add(ally);
                ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, ABSORPTION_TICKS, 0, false, true, true));
            }
        }
        rememberAura(player, shielded);
        // For example, with exactly 1 mana left, pay() succeeds and leaves 0, so the aura applies
        // once more and then turns off.
        if (LoreService.get(player).mana() <= 0) {
            turnOff(player, SANCTUARY);
        }
    }

    /** Imposter: keep the imposter effect running while mana lasts. */
    private static void imposter(ServerPlayer player) {
        if (!pay(player, IMPOSTER, 10)) {
            return;
        }
        player.addEffect(new MobEffectInstance(ModEffects.IMPOSTER, ABSORPTION_TICKS, 0, false, true, true));
        if (LoreService.get(player).mana() <= 0) {
            turnOff(player, IMPOSTER);
        }
    }

    /** Innovation: every third second, consume 1 wire + iron + redstone to hand over computer parts. */
    private static void innovation(ServerPlayer player) {
        LoreData data = LoreService.get(player);
        if (data.mana() <= 0) {
            turnOff(player, INNOVATION);
            return;
        }
        // The counter goes 1 and 2 with no craft, then on the third second it resets to 0 and
        // crafts, so at most one set of parts is made every three seconds. The mana check above
        // runs every second.
        int step = data.flags().getIntOr("innovation_step", 0) + 1;
        if (step < 3) {
            data.flags().putInt("innovation_step", step);
            LoreService.save(player, data);
            return;
        }
        data.flags().putInt("innovation_step", 0);
        LoreService.save(player, data);

        Item wire = ModItems.BY_ID.get("wire");
        // All three inputs are checked before any is taken, so a missing item never costs the
        // others.
        if (wire == null || !has(player, wire) || !has(player, Items.IRON_INGOT) || !has(player, Items.REDSTONE)) {
            player.sendSystemMessage(Component.literal("Need Wire, Iron, and Redstone."), true);
            return;
        }
        if (LoreService.get(player).mana() < 1) {
            turnOff(player, INNOVATION);
            return;
        }
        take(player, wire);
        take(player, Items.IRON_INGOT);
        take(player, Items.REDSTONE);
        ItemStack parts = new ItemStack(ModItems.COMPUTER_PARTS);
        // If the inventory can't hold the parts, they are dropped at the player, server-side only.
        if (!player.getInventory().add(parts)) {
            player.drop(parts, false, Prediction.SERVER_ONLY);
        }
        // The 1 mana for a craft is charged after the items are exchanged, and the toggle turns
        // off if the charge fails or leaves mana at zero.
        if (!LoreService.spendMana(player, 1) || LoreService.get(player).mana() <= 0) {
            turnOff(player, INNOVATION);
        }
    }

    /** Mana repair: chip a point off the held item, billed 10 mana per point. */
    private static void manaRepair(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        // With nothing to repair, no mana is charged, and the toggle only turns off once mana is
        // already empty.
        if (!held.isDamageableItem() || !held.isDamaged()) {
            if (LoreService.get(player).mana() <= 0) {
                turnOff(player, MANA_REPAIR);
            }
            return;
        }
        if (LoreService.get(player).mana() < 10) {
            turnOff(player, MANA_REPAIR);
            return;
        }
        if (!LoreService.spendMana(player, 10)) {
            turnOff(player, MANA_REPAIR);
            return;
        }
        // Each 10 mana removes one damage point. For example, with 25 mana, two points are
        // repaired over two seconds; then 5 < 10 turns the toggle off on the next tick.
        held.setDamageValue(Math.max(0, held.getDamageValue() - 1));
        if (LoreService.get(player).mana() <= 0) {
            turnOff(player, MANA_REPAIR);
        }
    }

    /** Mana eat: turn mana into food every other second while the toggle holds out. */
    private static void manaEat(ServerPlayer player) {
        if (!pay(player, MANA_EAT, 1)) {
            return;
        }
        LoreData data = LoreService.get(player);
        // Upkeep is 1 mana every second. On every second pass the counter resets and the player
        // eats 3 food with a 0.2 saturation modifier, so each meal costs 2 mana.
        int step = data.flags().getIntOr("mana_eat_step", 0) + 1;
        if (step >= 2) {
            data.flags().putInt("mana_eat_step", 0);
            player.getFoodData().eat(3, 0.2F);
        } else {
            data.flags().putInt("mana_eat_step", step);
        }
        LoreService.save(player, data);
        if (LoreService.get(player).mana() <= 0) {
            turnOff(player, MANA_EAT);
        }
    }

    /** Spends the upkeep; switches the toggle off when mana can't cover it. */
    private static boolean pay(ServerPlayer player, String id, double cost) {
        // The balance is checked before spendMana() is tried, and a short balance or a failed
        // spend both switch the toggle off.
        if (LoreService.get(player).mana() < cost || !LoreService.spendMana(player, cost)) {
            turnOff(player, id);
            return false;
        }
        return true;
    }

    private static void turnOff(ServerPlayer player, String id) {
        LoreData data = LoreService.get(player);
        // Returns early when the toggle is already off, so repeated calls neither resend "off" nor
        // rerun the cleanup.
        if (!isOn(data, id)) {
            return;
        }
        data.flags().putBoolean(onKey(id), false);
        LoreService.save(player, data);
        if (SANCTUARY.equals(id)) {
            clearAura(player);
        }
        if (IMPOSTER.equals(id)) {
            player.removeEffect(ModEffects.IMPOSTER);
        }
        RacePassives.onToggleOff(player, id);
        player.sendSystemMessage(Component.literal(ModSkills.displayName(id) + " off."), true);
    }

    /** Remembers the current aura recipients; anyone who left loses their absorption. */
    private static void rememberAura(ServerPlayer caster, Set<ServerPlayer> inside) {
        LoreData data = LoreService.get(caster);
        // The flag holds the comma-separated UUIDs of the players who got absorption on the
        // previous pass.
        String previous = data.flags().getStringOr("sanctuary_aura", "");
        StringBuilder updated = new StringBuilder();
        for (ServerPlayer ally : inside) {
            if (!updated.isEmpty()) updated.append(',');
            updated.append(ally.getUUID());
        }
        data.flags().putString("sanctuary_aura", updated.toString());
        LoreService.save(caster, data);
        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }
        // A previous recipient who is no longer in range loses the aura's absorption, but only if
        // that player is still online.
        for (String idString : previous.split(",")) {
            if (idString.isEmpty()) continue;
            boolean stillIn = false;
            for (ServerPlayer ally : inside) {
                if (ally.getUUID().toString().equals(idString)) {
                    stillIn = true;
                    break;
                }
            }
            if (!stillIn && level.getServer().getPlayerList().getPlayer(UUID.fromString(idString)) instanceof ServerPlayer gone) {
                stripAbsorption(gone);
            }
        }
    }

    /**
     * Empties the stored recipient list and strips the aura's absorption from every listed player
     * who is online.
     */
    private static void clearAura(ServerPlayer caster) {
        LoreData data = LoreService.get(caster);
        String previous = data.flags().getStringOr("sanctuary_aura", "");
        data.flags().putString("sanctuary_aura", "");
        LoreService.save(caster, data);
        if (!(caster.level() instanceof ServerLevel level) || previous.isEmpty()) {
            return;
        }
        for (String idString : previous.split(",")) {
            if (idString.isEmpty()) continue;
            if (level.getServer().getPlayerList().getPlayer(UUID.fromString(idString)) instanceof ServerPlayer gone) {
                stripAbsorption(gone);
            }
        }
    }

    private static void stripAbsorption(ServerPlayer player) {
        var instance = player.getEffect(MobEffects.ABSORPTION);
        // Only level-I absorption with at most 50 ticks left is removed, so absorption from other
        // sources with a longer duration or higher amplifier is left in place.
        if (instance != null && instance.getAmplifier() == 0 && instance.getDuration() <= ABSORPTION_TICKS + 10) {
            player.removeEffect(MobEffects.ABSORPTION);
        }
    }

    private static boolean has(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes one item from the first matching stack in slot order.
     */
    private static void take(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                stack.shrink(1);
                return;
            }
        }
    }

    private static void grant(ServerPlayer player, String skillId) {
        if (LoreService.get(player).knows(skillId)) {
            return;
        }
        LoreService.grantSkill(player, skillId);
    }

    /**
     * For example, "mineversity:sanctuary" becomes the flag key "on_mineversity_sanctuary".
     */
    private static String onKey(String id) {
        return "on_" + id.replace(':', '_');
    }
}
