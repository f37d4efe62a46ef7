/*
 * Turns per-tick player activity into fitness days and fitness days into attribute perks.
 * tickPlayer keeps days, credit and last position in the LoreService flags tag and writes them
 * every tick, but saves the lore only every 100 ticks. apply rebuilds the modifiers every tick.
 * stacks is the shared days-to-multiplier curve, used by apply, fallCut and appendPhone.
 */
package dev.anthony.mineversity.player;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Activity tracking. Active ticks earn two credit and idle ticks lose one; a full
 * day's worth of credit adds a fitness day, up to fifty, and a deficit takes one away.
 * Fitness days grant speed, jump, step, fall and weapon perks.
 */
public final class Fitness {
    /**
     * Credit needed for one day; at +2 per active tick that is 24000 active ticks.
     */
    private static final int DAY = 48000;
    private static final int CAP = 50;

    /**
     * Fixed ids let set remove the previous modifier before adding the new one, so each attribute
     * carries at most one of these.
     */
    private static final Identifier SPEED = Mineversity.id("fitness_speed");
    private static final Identifier JUMP = Mineversity.id("fitness_jump");
    private static final Identifier STEP = Mineversity.id("fitness_step");
    private static final Identifier ATTACK = Mineversity.id("fitness_attack");

    private Fitness() {}

    public static void tickPlayer(ServerPlayer player) {
        if (player.isSpectator()) return;
        LoreData lore = LoreService.get(player);
        CompoundTag tag = lore.flags();
        // Clamped on read, so a stored value outside 0..50 is treated as the nearest bound.
        int days = Math.max(0, Math.min(CAP, tag.getIntOr("fit_days", 0)));
        int progress = tag.getIntOr("fit_credit", 0);

        // Positions are kept in twentieths of a block.
        int x = (int) Math.round(player.getX() * 20.0);
        int z = (int) Math.round(player.getZ() * 20.0);
        // With no stored position the current one is used, so the first tick never counts as
        // moved.
        int px = tag.getIntOr("fit_x", x);
        int pz = tag.getIntOr("fit_z", z);
        // The squared distance must exceed 1. A shift of one unit on a single axis (0.05 blocks)
        // gives 1 and does not count; one unit on both axes gives 2 and does.
        boolean moved = (x - px) * (x - px) + (z - pz) * (z - pz) > 1;
        // Moving, swinging or holding any movement key counts as activity.
        var input = player.getLastClientInput();
        boolean active = moved || player.isSwinging() || input.forward() || input.backward()
                || input.left() || input.right() || input.jump();
        progress += active ? 2 : -1;
        // Example: 3 days and 47999 credit plus an active tick gives 48001, which becomes 4 days
        // with 1 credit. 3 days and 0 credit plus an idle tick gives -1, which becomes 2 days with
        // 47999 credit.
        if (progress >= DAY && days < CAP) {
            days++;
            progress -= DAY;
        } else if (progress < 0 && days > 0) {
            days--;
            progress += DAY;
        }
        // At zero days idle ticks cannot build up a debt.
        if (days <= 0 && progress < 0) progress = 0;
        days = Math.max(0, Math.min(CAP, days));

        tag.putInt("fit_days", days);
        tag.putInt("fit_credit", progress);
        tag.putInt("fit_x", x);
        tag.putInt("fit_z", z);
        // Step assist depends on whether forward is held on this tick.
        apply(player, days, input.forward());
        // Saved every 100 ticks.
        if (player.tickCount % 100 == 0) LoreService.save(player, lore);
    }

    public static int days(ServerPlayer player) {
        return Math.max(0, Math.min(CAP, LoreService.get(player).flags().getIntOr("fit_days", 0)));
    }

    /** Perk multiplier: none before day 5, reaching one at day 10, then a tenth per day up to five. */
    public static double stacks(int days) {
        if (days < 5) return 0;
        if (days >= CAP) return 5;
        if (days < 10) return (days - 4) / 6.0;
        return Math.min(5, 1 + (days - 10) / 10.0);
    }

    /** Fraction of fall damage removed: a quarter per stack, at most all of it. */
    public static float fallCut(ServerPlayer player) {
        // Four stacks, reached at day 40, remove all fall damage.
        return (float) Math.min(1, 0.25 * stacks(days(player)));
    }

    /** Rank name for a number of fitness days. */
    public static String title(int days) {
        if (days <= 0) return "unfit";
        if (days < 10) return "average";
        if (days < 20) return "outdoorsy";
        if (days < 30) return "active";
        if (days < 40) return "fit";
        if (days < 50) return "gym athlete";
        return "power lifter";
    }

    /**
     * Every line starts with "F ". Below day 5 it stops after the speed-and-jump hint. Example at
     * day 20 (2 stacks): Speed 2x, Jump 2x, Fall -50%, Fish +0.3, Sword +0.1.
     */
    public static void appendPhone(ServerPlayer player, StringBuilder body) {
        int days = days(player);
        double stacks = stacks(days);
        body.append('F').append(' ').append("Perks").append('\n');
        body.append('F').append(' ').append("Fitness: ").append(title(days)).append('\n');
        body.append('F').append(' ').append("Day ").append(days).append(" / ").append(CAP).append('\n');
        if (days >= 1) body.append('F').append(' ').append("Step assist, forward only").append('\n');
        else body.append('F').append(' ').append("Step assist after 1 day").append('\n');
        if (stacks <= 0) {
            body.append('F').append(' ').append("Speed and jump from day 5").append('\n');
            return;
        }
        body.append('F').append(' ').append("Speed ").append(trim(stacks)).append("x").append('\n');
        body.append('F').append(' ').append("Jump ").append(trim(stacks)).append("x").append('\n');
        body.append('F').append(' ').append("Fall -").append((int) Math.round(Math.min(1, 0.25 * stacks) * 100)).append("%").append('\n');
        body.append('F').append(' ').append("Fish +").append(trim(0.15 * stacks)).append('\n');
        body.append('F').append(' ').append("Sword +").append(trim(0.05 * stacks)).append('\n');
    }

    /**
     * Speed multiplies the total by 0.20 per stack (2 stacks gives +40%). Jump adds 0.10 per
     * stack. Step adds 0.6 only from day 1 and while forward is held. Attack follows the held
     * item.
     */
    private static void apply(ServerPlayer player, int days, boolean forward) {
        double stacks = stacks(days);
        set(player.getAttribute(Attributes.MOVEMENT_SPEED), SPEED,
                stacks <= 0 ? 0 : 0.20 * stacks, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        set(player.getAttribute(Attributes.JUMP_STRENGTH), JUMP,
                stacks <= 0 ? 0 : 0.10 * stacks, AttributeModifier.Operation.ADD_VALUE);
        set(player.getAttribute(Attributes.STEP_HEIGHT), STEP,
                days >= 1 && forward ? 0.6 : 0, AttributeModifier.Operation.ADD_VALUE);
        set(player.getAttribute(Attributes.ATTACK_DAMAGE), ATTACK,
                weaponBonus(player.getMainHandItem(), stacks), AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Swords add 0.05 per stack. Fish-tagged items and the fishing rod add 0.15 per stack.
     */
    private static double weaponBonus(ItemStack held, double stacks) {
        if (stacks <= 0 || held.isEmpty()) return 0;
        if (held.is(ItemTags.SWORDS)) return 0.05 * stacks;
        if (held.is(ItemTags.FISHES) || held.is(Items.FISHING_ROD)) return 0.15 * stacks;
        return 0;
    }

    /**
     * Removes the modifier before adding it again, so calling this every tick never stacks it. A
     * zero amount leaves the modifier off, and a missing attribute is skipped.
     */
    private static void set(AttributeInstance attribute, Identifier id, double amount,
            AttributeModifier.Operation operation) {
        if (attribute == null) return;
        attribute.removeModifier(id);
        if (amount != 0) attribute.addPermanentModifier(new AttributeModifier(id, amount, operation));
    }

    /**
     * Rounds to two decimals and drops ".0" from whole numbers: 2.0 gives "2" and 0.30000001 gives
     * "0.3".
     */
    private static String trim(double value) {
        double rounded = Math.round(value * 100.0) / 100.0;
        return rounded == Math.rint(rounded) ? Integer.toString((int) rounded) : Double.toString(rounded);
    }
}
