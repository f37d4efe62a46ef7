package dev.anthony.mineversity.permission;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** Who may do what beyond their own data: looking at another player's lore needs gamemaster rights. */
public final class ModPermissions {
    /** Set by init(); until then nobody may view others. */
    private static Predicate<CommandSourceStack> viewOthers = source -> false;

    private ModPermissions() {
    }

    public static void init() {
        viewOthers = Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);
    }

    /** Whether the source may open another player's lore sheet. */
    public static boolean mayViewOthers(CommandSourceStack source) {
        return viewOthers.test(source);
    }
}
