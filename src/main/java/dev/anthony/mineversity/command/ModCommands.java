/*
 * Registers the player and admin chat commands and routes each one to the faith, lore and wallet
 * services. init adds a callback that builds every command tree when commands are registered. Leaf
 * handlers either call a service directly and return 1, or go through openSelf, openNamed, setText
 * and setNumber, which return 1 on success and 0 after sending a failure message. Handlers that
 * need a player get the caller through getPlayerOrException, so a non-player source raises a
 * command syntax error before any service runs. Admin edits load the target's LoreData, derive an
 * updated record with its with methods and save that back through LoreService.
 */
package dev.anthony.mineversity.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.anthony.mineversity.faith.FaithPlay;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.RaceFaith;
import dev.anthony.mineversity.money.Wallet;
import dev.anthony.mineversity.permission.ModPermissions;
import dev.anthony.mineversity.skill.RaceSkills;

import java.util.Arrays;
import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ModCommands {
    /**
     * Suggests the LoreService.username of everyone on the player list at the time of typing.
     * Suggestions only help completion and do not limit what the argument accepts.
     */
    private static final SuggestionProvider<CommandSourceStack> ONLINE_PLAYERS = (context, builder) -> SharedSuggestionProvider.suggest(
            context.getSource().getServer().getPlayerList().getPlayers().stream().map(LoreService::username), builder);

    private ModCommands() {
    }

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(Commands.literal("group")
                    .then(Commands.literal("join").executes(ctx -> {
                        FaithPlay.accept(ctx.getSource().getPlayerOrException());
                        return 1;
                    })));
            dispatcher.register(Commands.literal("lore")
                    .executes(ctx -> openSelf(ctx.getSource()))
                    .then(Commands.argument("username", StringArgumentType.word())
                            .suggests(ONLINE_PLAYERS)
                            .executes(ctx -> openNamed(ctx.getSource(), StringArgumentType.getString(ctx, "username")))));
            // A bare /deposit hands everything to Wallet.depositAll. With an amount, integer(1)
            // makes Brigadier reject 0 or negative values before deposit is called.
            dispatcher.register(Commands.literal("deposit")
                    .executes(ctx -> {
                        Wallet.depositAll(ctx.getSource().getPlayerOrException());
                        return 1;
                    })
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> {
                                Wallet.deposit(ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "amount"));
                                return 1;
                            })));
            // Withdraw has no bare form, so an amount of at least 1 is always required.
            dispatcher.register(Commands.literal("withdraw")
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> {
                                Wallet.withdraw(ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "amount"));
                                return 1;
                            })));
            // Everything under loreadmin needs permission level 2 (gamemasters), and
            // Commands.hasPermission also hides the branch from players below that level. Race,
            // sin and faith suggestions come from the LoreData arrays, but any single word is
            // accepted and handed to setText. Mana is bounded to 0..500 by its argument type,
            // while money and debt are only bounded below by 0.
            dispatcher.register(Commands.literal("loreadmin")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(Commands.literal("set")
                            .then(Commands.argument("player", EntityArgument.player())
                                    .then(Commands.literal("race").then(Commands.argument("value", StringArgumentType.word())
                                            .suggests((c, b) -> SharedSuggestionProvider.suggest(Arrays.asList(LoreData.RACES), b))
                                            .executes(ctx -> setText(EntityArgument.getPlayer(ctx, "player"), "race", StringArgumentType.getString(ctx, "value"), ctx.getSource()))))
                                    .then(Commands.literal("sin").then(Commands.argument("value", StringArgumentType.word())
                                            .suggests((c, b) -> SharedSuggestionProvider.suggest(Arrays.asList(LoreData.SINS), b))
                                            .executes(ctx -> setText(EntityArgument.getPlayer(ctx, "player"), "sin", StringArgumentType.getString(ctx, "value"), ctx.getSource()))))
                                    .then(Commands.literal("faith").then(Commands.argument("value", StringArgumentType.word())
                                            .suggests((c, b) -> SharedSuggestionProvider.suggest(Arrays.asList(LoreData.FAITHS), b))
                                            .executes(ctx -> setText(EntityArgument.getPlayer(ctx, "player"), "faith", StringArgumentType.getString(ctx, "value"), ctx.getSource()))))
                                    .then(Commands.literal("mana").then(Commands.argument("value", IntegerArgumentType.integer(0, 500))
                                            .executes(ctx -> setNumber(EntityArgument.getPlayer(ctx, "player"), "mana", IntegerArgumentType.getInteger(ctx, "value"), ctx.getSource()))))
                                    .then(Commands.literal("money").then(Commands.argument("value", IntegerArgumentType.integer(0))
                                            .executes(ctx -> setNumber(EntityArgument.getPlayer(ctx, "player"), "money", IntegerArgumentType.getInteger(ctx, "value"), ctx.getSource()))))
                                    .then(Commands.literal("debt").then(Commands.argument("value", IntegerArgumentType.integer(0))
                                            .executes(ctx -> setNumber(EntityArgument.getPlayer(ctx, "player"), "debt", IntegerArgumentType.getInteger(ctx, "value"), ctx.getSource()))))))
                            .then(Commands.literal("grant")
                            .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.argument("skillId", StringArgumentType.greedyString())
                            .suggests((c, b) -> SharedSuggestionProvider.suggest(new String[] {
                                    "dash", "sky_step", "critical_focus", "mineversity:meditate", "mineversity:debug_pulse" }, b))
                            .executes(ctx -> {
                                    // skillId is a greedy string, so it takes the rest of the
                                    // input, spaces included. The five suggestions are only hints;
                                    // any text reaches grantSkill from here. Passing true to
                                    // sendSuccess also broadcasts the message to other operators.
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    String skill = StringArgumentType.getString(ctx, "skillId");
                                    LoreService.grantSkill(target, skill);
                                    ctx.getSource().sendSuccess(() -> Component.translatable("command.loreadmin.granted", skill,
                                            LoreService.username(target)), true);
                                    return 1;
                            })))));
        });
    }

    /**
     * Opens the caller's own lore with the caller as both viewer and subject, so no permission
     * check is needed.
     */
    private static int openSelf(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer self = source.getPlayerOrException();
        LoreService.openLore(self, self);
        return 1;
    }

    /**
     * The target must be online and is found by exact player name, otherwise the command fails
     * with command.lore.offline. Naming yourself passes because the UUIDs match. Only viewing
     * someone else consults ModPermissions.mayViewOthers.
     */
    private static int openNamed(CommandSourceStack source, String username) throws CommandSyntaxException {
        ServerPlayer self = source.getPlayerOrException();
        ServerPlayer target = source.getServer().getPlayerList().getPlayerByName(username);
        if (target == null) {
            source.sendFailure(Component.translatable("command.lore.offline", username));
            return 0;
        }
        if (!self.getUUID().equals(target.getUUID()) && !ModPermissions.mayViewOthers(source)) {
            source.sendFailure(Component.translatable("command.lore.no_permission"));
            return 0;
        }
        LoreService.openLore(self, target);
        return 1;
    }

    /**
     * Race and faith are lowercased and validated before saving. Sin is stored exactly as typed.
     * Any other field name saves the record unchanged but still reports success.
     */
    private static int setText(ServerPlayer target, String field, String value, CommandSourceStack source) {
        LoreData data = LoreService.get(target);
        if ("race".equals(field)) {
            String race = value.toLowerCase(Locale.ROOT);
            if (!RaceSkills.valid(race)) {
                source.sendFailure(Component.literal("Unknown race."));
                return 0;
            }
            LoreData changed = data.withRace(race);
            // A fairy gets a polymorph form rolled from the target's random source when the new
            // record has none or an empty one. An existing form is kept.
            if ("fairy".equals(race) && (changed.polymorph() == null || changed.polymorph().isEmpty())) {
                changed = changed.withPolymorph(RaceSkills.rollForm(target.getRandom()));
            }
            // Clear the kit flag so the new race's kit is handed out again
            changed.flags().putBoolean("race_kit", false);
            // applyKit receives only the player, not the changed record. The new race and the
            // cleared race_kit flag therefore have to be saved first for it to see them.
            LoreService.save(target, changed);
            RaceSkills.applyKit(target);
            source.sendSuccess(() -> Component.translatable("command.loreadmin.set", field, race, LoreService.username(target)), true);
            return 1;
        }
        if ("faith".equals(field)) {
            String faith = value.toLowerCase(Locale.ROOT);
            // Faith is checked against the race already stored for the target. To change both, set
            // race first, then faith.
            if (!RaceFaith.allowed(data.race(), faith)) {
                source.sendFailure(Component.literal("Your race cannot follow that faith."));
                return 0;
            }
            LoreData changed = data.withFaith(faith);
            LoreService.save(target, changed);
            source.sendSuccess(() -> Component.translatable("command.loreadmin.set", field, faith, LoreService.username(target)), true);
            return 1;
        }
        LoreData next = switch (field) {
            case "sin" -> data.withSin(value);
            default -> data;
        };
        LoreService.save(target, next);
        source.sendSuccess(() -> Component.translatable("command.loreadmin.set", field, value, LoreService.username(target)), true);
        return 1;
    }

    private static int setNumber(ServerPlayer target, String field, int value, CommandSourceStack source) {
        LoreData data = LoreService.get(target);
        LoreData next = switch (field) {
            // Capacity is raised to fit the new mana but never lowered. With capacity 100, setting
            // 250 gives capacity 250 and mana 250, while setting 50 keeps capacity 100 and sets
            // mana to 50.
            case "mana" -> data.withCapacity(Math.max(data.manaCapacity(), value)).withMana(value);
            case "money" -> data.withMoney(value);
            case "debt" -> data.withDebt(value);
            default -> data;
        };
        LoreService.save(target, next);
        source.sendSuccess(() -> Component.translatable("command.loreadmin.set", field, Integer.toString(value), LoreService.username(target)), true);
        return 1;
    }
}
