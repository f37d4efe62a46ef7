package dev.anthony.mineversity.lore;

import java.util.ArrayDeque;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Players flagged "immortal" in their lore data. A hit taken at 1 HP or less
 * marks the pending knockback to be doubled.
 */
public final class Immortal {

    private Immortal() {
    }

    public static boolean is(LivingEntity entity) {
        if (entity instanceof ServerPlayer player && player.hasAttached(ModAttachments.LORE)) {
            LoreData data = player.getAttached(ModAttachments.LORE);
            return data != null && data.flags().getBooleanOr("immortal", false);
        }
        return false;
    }

    // Push/pop of the lethal-blow verdict around each hit, so nested hits
    // each judge their own victim state instead of inheriting the caller's.
    private static final ThreadLocal<ArrayDeque<Boolean>> KNOCK =
            ThreadLocal.withInitial(ArrayDeque::new);

    /** Called when a hit begins, before damage applies. */
    public static void pushHit(LivingEntity entity) {
        // The verdict is taken before damage applies, so it reflects the health the victim had
        // when the blow landed. The threshold is 1.0 or less.
        KNOCK.get().push(is(entity) && entity.getHealth() <= 1.0F);
    }

    /** Called when the same hit ends. */
    public static void popHit() {
        ArrayDeque<Boolean> stack = KNOCK.get();
        // An unmatched pop is ignored instead of throwing on an empty stack.
        if (!stack.isEmpty()) stack.pop();
    }

    /** True while the innermost hit is a lethal blow on an immortal. */
    public static boolean doubleKnockback() {
        ArrayDeque<Boolean> stack = KNOCK.get();
        // peek() reads the innermost hit. Outside any hit this returns false.
        return !stack.isEmpty() && Boolean.TRUE.equals(stack.peek());
    }
}
