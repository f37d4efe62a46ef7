/*
 * Registers two Brigadier command trees through Fabric's command registration callback.
 * "/frontier" gives players their status, quest and reputation actions. "/frontieradmin" is
 * limited to gamemaster permission and covers debt tier, ambush, grudge, ledger and wanted-level
 * administration. Each handler is a thin wrapper that delegates to the other Frontier classes and
 * reports back either to the player or to the command source. Handlers return 1, except ledger,
 * which returns 0 when no ledger applies.
 */
package dev.anthony.mineversity.frontier;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FrontierCommands {
    private FrontierCommands() {
    }

    /**
     * Commands exist only once the callback fires, so init has to run before the server builds its
     * command tree.
     */
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // A bare "/frontier" shows the caller's status, and getPlayerOrException makes every
            // branch fail for a non-player source such as the console. Quest ids use greedyString,
            // so they may contain spaces. "quest complete" and "rep set" additionally need
            // gamemaster permission, and rep amounts below 0 are rejected by the parser.
            dispatcher.register(Commands.literal("frontier")
                    .executes(ctx -> status(ctx.getSource().getPlayerOrException()))
                    .then(Commands.literal("quest")
                            .then(Commands.literal("list")
                                    .executes(ctx -> FrontierQuests.list(ctx.getSource().getPlayerOrException())))
                            .then(Commands.literal("abandon")
                                    .then(Commands.argument("id", StringArgumentType.greedyString())
                                            .executes(ctx -> FrontierQuests.abandon(ctx.getSource().getPlayerOrException(),
                                                    StringArgumentType.getString(ctx, "id")))))
                            .then(Commands.literal("complete")
                                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                    .then(Commands.argument("id", StringArgumentType.greedyString())
                                            .executes(ctx -> FrontierQuests.complete(ctx.getSource().getPlayerOrException(),
                                                    StringArgumentType.getString(ctx, "id"))))))
                    .then(Commands.literal("rep")
                            .then(Commands.literal("get")
                                    .executes(ctx -> FrontierQuests.repGet(ctx.getSource().getPlayerOrException())))
                            .then(Commands.literal("set")
                                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                    .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                            .executes(ctx -> FrontierQuests.repSet(ctx.getSource().getPlayerOrException(),
                                                    IntegerArgumentType.getInteger(ctx, "amount")))))));
            // The permission check on the root covers every subcommand. "ambush" without a tier
            // passes -1 to trySpawn, explicit tiers are limited to 0–4, and wanted stars to 0–3.
            // The ledger subcommands act at the executing player's own position, not at a named
            // player's.
            dispatcher.register(Commands.literal("frontieradmin")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(Commands.literal("tier")
                            .then(Commands.argument("player", EntityArgument.player())
                                    .executes(ctx -> tier(EntityArgument.getPlayer(ctx, "player"), ctx.getSource()))))
                    .then(Commands.literal("ambush")
                            .then(Commands.argument("player", EntityArgument.player())
                                    .executes(ctx -> ambush(EntityArgument.getPlayer(ctx, "player"), -1, ctx.getSource()))
                                    .then(Commands.argument("tier", IntegerArgumentType.integer(0, 4))
                                            .executes(ctx -> ambush(EntityArgument.getPlayer(ctx, "player"),
                                                    IntegerArgumentType.getInteger(ctx, "tier"), ctx.getSource())))))
                    .then(Commands.literal("grudge")
                            .then(Commands.literal("list")
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(ctx -> grudges(EntityArgument.getPlayer(ctx, "player"),
                                                    false, ctx.getSource()))))
                            .then(Commands.literal("clear")
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .executes(ctx -> grudges(EntityArgument.getPlayer(ctx, "player"),
                                                    true, ctx.getSource())))))
                    .then(Commands.literal("ledger")
                            .then(Commands.literal("info")
                                    .executes(ctx -> ledger(ctx.getSource().getPlayerOrException(), "info", ctx.getSource())))
                            .then(Commands.literal("refill")
                                    .executes(ctx -> ledger(ctx.getSource().getPlayerOrException(), "refill", ctx.getSource())))
                            .then(Commands.literal("clear")
                                    .executes(ctx -> ledger(ctx.getSource().getPlayerOrException(), "clear", ctx.getSource()))))
                    .then(Commands.literal("wanted")
                            .then(Commands.literal("set")
                                    .then(Commands.argument("player", EntityArgument.player())
                                            .then(Commands.argument("stars", IntegerArgumentType.integer(0, 3))
                                                    .executes(ctx -> {
                                                        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                        FrontierWanted.set(player, IntegerArgumentType.getInteger(ctx, "stars"));
                                                        // Passing true broadcasts the confirmation to other
                                                        // operators as well as the sender.
                                                        ctx.getSource().sendSuccess(() -> Component.translatable("frontier.mineversity.admin.done"), true);
                                                        return 1;
                                                    }))))));
        });
    }

    /**
     * Messages go straight to the player rather than the command source. The tier is read once and
     * appended to a translation key, so tier 2 shows "frontier.mineversity.tier.2".
     */
    private static int status(ServerPlayer player) {
        int tier = FrontierDebt.tier(player);
        player.sendSystemMessage(Component.translatable("frontier.mineversity.status.header"));
        player.sendSystemMessage(Component.translatable("frontier.mineversity.status.debt",
                Component.translatable("frontier.mineversity.tier." + tier), FrontierDebt.owed(player)));
        player.sendSystemMessage(Component.translatable("frontier.mineversity.status.wanted", FrontierWanted.stars(player)));
        List<String> grudges = FrontierGrudges.list(player);
        player.sendSystemMessage(Component.translatable("frontier.mineversity.status.grudges",
                grudges.isEmpty() ? "none" : String.join(", ", grudges)));
        player.sendSystemMessage(Component.translatable("frontier.mineversity.status.hires",
                FrontierState.player(player).hires().size(), FrontierConfig.maxHires()));
        player.sendSystemMessage(Component.translatable("frontier.mineversity.status.reputation",
                FrontierState.player(player).frontierRep()));
        return 1;
    }

    /**
     * Unlike status, this sends the debt line to the command source without broadcasting, so an
     * admin can inspect another player.
     */
    private static int tier(ServerPlayer player, CommandSourceStack source) {
        int tier = FrontierDebt.tier(player);
        source.sendSuccess(() -> Component.translatable("frontier.mineversity.status.debt",
                Component.translatable("frontier.mineversity.tier." + tier), FrontierDebt.owed(player)), false);
        return 1;
    }

    private static int ambush(ServerPlayer player, int tier, CommandSourceStack source) {
        // A null result means the ambush spawned. Any other value is a reason string shown
        // verbatim, and the command still returns 1.
        String reason = FrontierAmbush.trySpawn(player, tier);
        if (reason == null) {
            source.sendSuccess(() -> Component.translatable("frontier.mineversity.admin.done"), true);
        } else {
            source.sendSuccess(() -> Component.literal(reason), false);
        }
        return 1;
    }

    private static int grudges(ServerPlayer player, boolean clear, CommandSourceStack source) {
        // Clearing broadcasts its confirmation, while listing replies only to the sender.
        if (clear) {
            FrontierGrudges.clear(player);
            source.sendSuccess(() -> Component.translatable("frontier.mineversity.admin.done"), true);
            return 1;
        }
        List<String> homes = FrontierGrudges.list(player);
        source.sendSuccess(() -> Component.translatable("frontier.mineversity.status.grudges",
                homes.isEmpty() ? "none" : String.join(", ", homes)), false);
        return 1;
    }

    private static int ledger(ServerPlayer player, String action, CommandSourceStack source) {
        // A non-server level and a missing ledger both produce the same no_ledger failure and
        // return 0.
        if (!(player.level() instanceof ServerLevel level)) {
            source.sendFailure(Component.translatable("frontier.mineversity.admin.no_ledger"));
            return 0;
        }
        FrontierPopulation data = FrontierPopulation.get(level.getServer());
        FrontierPopulation.Ledger found = data.ledgerAt(level, player.blockPosition());
        if (found == null) {
            source.sendFailure(Component.translatable("frontier.mineversity.admin.no_ledger"));
            return 0;
        }
        // Any action other than "refill" or "clear" falls through to the describe branch, which
        // returns before the done message is sent.
        if ("refill".equals(action)) {
            data.forceRefill(level.getServer(), found);
        } else if ("clear".equals(action)) {
            data.clear(level.getServer(), found);
        } else {
            source.sendSuccess(() -> Component.literal(data.describe(found)), false);
            return 1;
        }
        source.sendSuccess(() -> Component.translatable("frontier.mineversity.admin.done"), true);
        return 1;
    }
}
