/*
 * Maps a player's stored faith id from LoreService to the Faith enum. Only ServerPlayer instances
 * are looked up. Any other player, a null id or an unknown id yields NONE.
 */
package dev.anthony.mineversity.entity.disciple;

import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class FaithHelper {

    public enum Faith { NONE, DIVINE, SCIENCE, MAGIC, EVIL }

    private FaithHelper() {}

    public static Faith get(Player player) {
        if (player instanceof ServerPlayer sp) {
            String id = LoreService.get(sp).faith();
            if (id == null) return Faith.NONE;
            // Matching is exact, so ids differing in case or spacing fall to NONE.
            return switch (id) {
                case "divine"  -> Faith.DIVINE;
                case "science" -> Faith.SCIENCE;
                case "magic"   -> Faith.MAGIC;
                case "evil"    -> Faith.EVIL;
                default        -> Faith.NONE;
            };
        }
        return Faith.NONE;
    }

    public static boolean is(Player player, Faith faith) {
        return get(player) == faith;
    }
}
