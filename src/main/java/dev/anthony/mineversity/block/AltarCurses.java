package dev.anthony.mineversity.block;

import dev.anthony.mineversity.faith.FaithPlay;
import dev.anthony.mineversity.item.EssenceItem;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.TaglockItem;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The invocation: items on the Altar, blood in the vessel or in hand — either the cast
 * consumes the blood, or it does not happen.
 */
public final class AltarCurses {

    private AltarCurses() {
    }

    /** The name of the curse the present ingredients spell, or empty. */
    public static String preview(List<ItemStack> present) {
        Curse curse = match(present);
        return curse == null ? "" : curse.name;
    }

    /**
     * Tries a faith ritual, then a curse; true means something happened, false means
     * nothing moved — blood missing, no matching curse, or no reachable target.
     */
    public static boolean cast(ServerLevel level, ServerPlayer caster, AltarBlockEntity altar) {
        // A faith ritual runs first and, when it takes, ends the cast before any blood is checked
        // or spent.
        if (FaithPlay.tryAltar(level, caster, altar)) {
            return true;
        }

        ItemStack altarBlood = altar.bloodStack();
        boolean bloodInSlot = altarBlood.is(ModItems.BLOOD);
        ItemStack bloodStack = caster.getMainHandItem();
        // Blood in the altar slot wins; hand blood counts only while the slot holds none, so
        // exactly one source is charged later.
        boolean heldBlood = !bloodInSlot && bloodStack.is(ModItems.BLOOD);
        // The offhand is looked at only when neither the slot nor the main hand holds blood.
        if (!bloodInSlot && !heldBlood && caster.getOffhandItem().is(ModItems.BLOOD)) {
            bloodStack = caster.getOffhandItem();
            heldBlood = true;
        }
        if (!bloodInSlot && !heldBlood) {
            bar(caster, "The altar needs blood.");
            return false;
        }

        List<ItemStack> present = altar.ingredients();
        // Matching needs the exact item count, so one stray item on the board means no curse.
        Curse curse = match(present);
        if (curse == null) {
            bar(caster, "The altar is not ready.");
            return false;
        }

        // The taglock names the target.
        ItemStack taglock = find(present, AltarCurses::isTaglock);
        if (taglock == null || !TaglockItem.isBound(taglock)) {
            bar(caster, "No target.");
            return false;
        }
        UUID target = TaglockItem.boundId(taglock);
        LivingEntity bound = findTarget(level, target, curse.crossDimension);

        // Players of divine faith are immune to curses.
        if (bound instanceof ServerPlayer victim) {
            // Checked before the null test, and only for player targets; a divine player costs the
            // caster nothing.
            if ("divine".equals(LoreService.get(victim).faith())) {
                bar(caster, "Divine faith rejects the curse.");
                return false;
            }
        }

        // The offline message needs all three: a player taglock, no such player on the server, and
        // a cross-dimension curse. A same-level curse on an offline player reports "Target
        // unreachable".
        if (bound == null) {
            // A player bound cross-dimension could have logged off — name it, if so.
            if (TaglockItem.boundPlayer(taglock)
                    && level.getServer().getPlayerList().getPlayer(target) == null
                    && curse.crossDimension) {
                bar(caster, "Player Offline Curse Failed");
            } else {
                bar(caster, "Target unreachable");
            }
            return false;
        }
        // A spell that returns false leaves the board and the blood untouched.
        if (!curse.apply(level, caster, bound, present, altar)) {
            bar(caster, "Target unreachable");
            return false;
        }

        // The toll: the blood is spent and every catalyst laid on the board is consumed.
        for (Predicate<ItemStack> ingredient : curse.ingredients) altar.shrinkMatching(ingredient);
        // Charges the same source chosen above: the altar slot, or the main- or offhand stack.
        if (bloodInSlot) altar.shrinkBlood();
        else bloodStack.consume(1, caster);

        bar(caster, curse.name);
        // Only a completed cast turns the caster evil.
        turnEvil(caster);
        // A null player sends the sound to everyone nearby, the caster included.
        level.playSound(null, altar.getBlockPos(), SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.BLOCKS, 0.8F, 0.7F);
        return true;
    }

    /**
     * A cross-dimension curse reaches any loaded copy of the uuid; otherwise only
     * targets in the same level count. An offline player is not found.
     */
    private static LivingEntity findTarget(ServerLevel level, UUID id, boolean crossDimension) {
        // Players are found through the player list first. A player in another level counts only
        // for cross-dimension curses.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
        if (player != null) return crossDimension || player.level() == level ? player : null;
        // An offline player has no entity, so this lookup also comes back empty.
        Entity entity = crossDimension ? level.getEntityInAnyDimension(id) : level.getEntity(id);
        return entity instanceof LivingEntity living
                && (crossDimension || living.level() == level) ? living : null;
    }

    /** Casting a curse turns the caster's faith to evil and resets their faith points. */
    private static void turnEvil(ServerPlayer player) {
        LoreData lore = LoreService.get(player);
        // Already evil keeps its faith points; any other faith has its points reset to 0.
        if ("evil".equals(lore.faith())) return;
        LoreService.save(player, lore.withFaith("evil").withFaithPoints(0));
        bar(player, "Your faith is now Evil.");
    }

    private static void bar(ServerPlayer player, String text) {
        // true sends the text to the action bar, not to chat.
        player.sendSystemMessage(Component.literal(text), true);
    }

    private static boolean isTaglock(ItemStack stack) {
        return stack.getItem() instanceof TaglockItem;
    }

    private static boolean isEssence(ItemStack stack) {
        return stack.getItem() instanceof EssenceItem;
    }

    /**
     * Returns the first stack that passes, or null when none does.
     */
    private static ItemStack find(List<ItemStack> present, Predicate<ItemStack> test) {
        for (ItemStack stack : present) if (test.test(stack)) return stack;
        return null;
    }

    /** The first curse whose ingredients fit the present items exactly, or null. */
    private static Curse match(List<ItemStack> present) {
        // Declaration order decides which curse wins when two would fit the same board.
        for (Curse curse : Curse.values()) if (curse.fits(present)) return curse;
        return null;
    }

    /** Moves the caster to the target, keeping the caster's rotation. */
    private static boolean teleport(ServerLevel level, ServerPlayer caster, LivingEntity target) {
        if (!(target.level() instanceof ServerLevel destination)) return false;
        boolean moved = caster.teleportTo(destination, target.getX(), target.getY(), target.getZ(), Set.of(),
                caster.getYRot(), caster.getXRot(), true);
        // Clears fall distance gathered before the jump, so it does not land as damage on arrival.
        caster.resetFallDistance();
        return moved;
    }

    /** Brings the target to where the caster stands. */
    private static boolean recall(ServerPlayer caster, LivingEntity target) {
        if (!(caster.level() instanceof ServerLevel destination)) return false;
        // Keeps the target's own rotation. A refused move returns false, so the cast costs
        // nothing.
        boolean moved = target.teleportTo(destination, caster.getX(), caster.getY(), caster.getZ(),
                Set.of(), target.getYRot(), target.getXRot(), true);
        target.resetFallDistance();
        return moved;
    }

    @FunctionalInterface
    private interface Spell {
        /**
         * Every curse gets the full context, and each lambda ignores what it does not use.
         */
        boolean cast(ServerLevel level, ServerPlayer caster, LivingEntity target,
                     List<ItemStack> present, AltarBlockEntity altar);
    }

    private enum Curse {

        // name, crossDimension, ingredients as written on the board
        TELEPORT("Curse of Teleportation", true, List.of(AltarCurses::isTaglock, stack -> stack.is(Items.ENDER_PEARL)),
                (level, caster, target, present, altar) -> teleport(level, caster, target)),
        RECALL("Curse of Recall", true, List.of(AltarCurses::isTaglock, stack -> stack.is(Items.ENDER_EYE)),
                (level, caster, target, present, altar) -> recall(caster, target)),
        REGENERATION("Curse of Regeneration", false, List.of(AltarCurses::isTaglock, stack -> stack.is(Items.GHAST_TEAR)),
                (level, caster, target, present, altar) -> {
                    // 300 ticks is 15 seconds; amplifier 0 is level I. The same holds for poison
                    // and slowness.
                    target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 300, 0));
                    return true;
                }),
        POISON("Curse of Poison", false, List.of(AltarCurses::isTaglock, stack -> stack.is(Items.SPIDER_EYE)),
                (level, caster, target, present, altar) -> {
                    target.addEffect(new MobEffectInstance(MobEffects.POISON, 300, 0));
                    return true;
                }),
        /**
         * Three ingredients, so the board must hold exactly three items: taglock, sugar and
         * fermented spider eye.
         */
        SLOWNESS("Curse of Slowness", false,
                List.of(AltarCurses::isTaglock, stack -> stack.is(Items.SUGAR), stack -> stack.is(Items.FERMENTED_SPIDER_EYE)),
                (level, caster, target, present, altar) -> {
                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 300, 0));
                    return true;
                }),
        CLEANSING("Curse of Cleansing", false, List.of(AltarCurses::isTaglock, stack -> stack.is(Items.MILK_BUCKET)),
                (level, caster, target, present, altar) -> {
                    // Strips every effect, helpful ones included.
                    target.removeAllEffects();
                    // The milk is used up; the empty bucket goes back to the caster.
                    ItemStack bucket = new ItemStack(Items.BUCKET);
                    // With a full inventory, the bucket drops at the caster.
                    if (!caster.getInventory().add(bucket)) caster.drop(bucket, false, Prediction.SERVER_ONLY);
                    return true;
                }),
        ESSENCE("Curse of Essence", false, List.of(AltarCurses::isTaglock, AltarCurses::isEssence),
                (level, caster, target, present, altar) -> {
                    // The essence item on the board applies its own curse.
                    ItemStack essenceStack = find(present, AltarCurses::isEssence);
                    Item item = essenceStack.getItem();
                    if (item instanceof EssenceItem essence) {
                        essence.applyCurse(level, caster, target);
                        return true;
                    }
                    return false;
                });

        private final String name;
        private final boolean crossDimension;
        private final List<Predicate<ItemStack>> ingredients;
        private final Spell spell;

        Curse(String name, boolean crossDimension, List<Predicate<ItemStack>> ingredients,
              Spell spell) {
            this.name = name;
            this.crossDimension = crossDimension;
            this.ingredients = ingredients;
            this.spell = spell;
        }

        /** Greedy match: the counts must be equal and each ingredient takes the first unused item it fits. */
        private boolean fits(List<ItemStack> present) {
            // An empty board fails here, since every curse needs at least two items.
            if (present.size() != ingredients.size()) return false;
            boolean[] used = new boolean[present.size()];
            // Greedy seating is exact only while no single item passes two ingredients of one
            // curse. Overlapping tests could reject a board that has a valid assignment.
            for (Predicate<ItemStack> ingredient : ingredients) {
                boolean seated = false;
                for (int i = 0; i < present.size(); i++) {
                    if (used[i] || !ingredient.test(present.get(i))) continue;
                    used[i] = true;
                    seated = true;
                    break;
                }
                if (!seated) return false;
            }
            return true;
        }

        private boolean apply(ServerLevel level, ServerPlayer caster, LivingEntity target,
                              List<ItemStack> present, AltarBlockEntity altar) {
            return spell.cast(level, caster, target, present, altar);
        }
    }
}
