/*
 * Thin static front for arena rules: both checks pass their arguments unchanged to KingpinArena
 * and return its answer, so the behaviour lives entirely there.
 */
package dev.anthony.mineversity.frontier;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** Arena checks, delegated to {@link KingpinArena}. */
public final class FrontierArena {
    private FrontierArena() {
    }

    public static boolean isFightParticipant(Mob mob, Player player) {
        return KingpinArena.isFightParticipant(mob, player);
    }

    public static boolean blocksHire(Mob mob) {
        return KingpinArena.blocksHire(mob);
    }
}
