// Stand-in for Minecraft's EffectCommands: /effect clear [player], /effect give <player> <effect> [seconds [amplifier]] | infinite [amplifier].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EffectCommands {
    /** The executors are methods named as javac names the game's lambdas here (mixins target them by name). */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        dispatcher.register(Commands.literal("effect").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("clear").executes(EffectCommands::lambda$register$0)
                        .then(Commands.argument("targets", EntityArgument.player()).executes(EffectCommands::lambda$register$1)))
                .then(Commands.literal("give").then(Commands.argument("targets", EntityArgument.player())
                        .then(Commands.argument("effect", ResourceArgument.resource(context, Registries.MOB_EFFECT))
                                .executes(EffectCommands::lambda$register$3)
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000))
                                        .executes(EffectCommands::lambda$register$4)
                                        .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(EffectCommands::lambda$register$5)))
                                .then(Commands.literal("infinite")
                                        .executes(EffectCommands::lambda$register$7)
                                        .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(EffectCommands::lambda$register$8)))))));
    }

    private static int lambda$register$0(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return clearEffects(c.getSource(), List.of(c.getSource().getPlayerOrException()));
    }

    private static int lambda$register$1(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return clearEffects(c.getSource(), targets(c));
    }

    private static int lambda$register$3(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return giveEffect(c.getSource(), targets(c), ResourceArgument.getMobEffect(c, "effect"), null, 0, true);
    }

    private static int lambda$register$4(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return giveEffect(c.getSource(), targets(c), ResourceArgument.getMobEffect(c, "effect"),
                IntegerArgumentType.getInteger(c, "seconds"), 0, true);
    }

    private static int lambda$register$5(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return giveEffect(c.getSource(), targets(c), ResourceArgument.getMobEffect(c, "effect"),
                IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier"), true);
    }

    private static int lambda$register$7(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return giveEffect(c.getSource(), targets(c), ResourceArgument.getMobEffect(c, "effect"), -1, 0, true);
    }

    private static int lambda$register$8(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return giveEffect(c.getSource(), targets(c), ResourceArgument.getMobEffect(c, "effect"), -1,
                IntegerArgumentType.getInteger(c, "amplifier"), true);
    }

    private static Collection<? extends Entity> targets(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return List.of(EntityArgument.getPlayer(c, "targets"));
    }

    private static int clearEffects(CommandSourceStack source, Collection<? extends Entity> targets) throws CommandSyntaxException {
        int cleared = 0;
        for (Entity target : targets) {
            if (target instanceof LivingEntity living && living.removeAllEffects()) cleared++;
        }
        if (cleared == 0) throw new CommandSyntaxException("Target has no effects to remove");
        int count = cleared;
        source.sendSuccess(() -> Component.literal("Removed every effect from " + count + " targets"), true);
        return cleared;
    }

    /** seconds: null for 30 seconds, -1 for infinite. */
    private static int giveEffect(CommandSourceStack source, Collection<? extends Entity> targets, Holder<MobEffect> effect,
                                  Integer seconds, int amplifier, boolean showParticles) throws CommandSyntaxException {
        // Instant effects get no special case, unlike the game, where they default to one tick and
        // take seconds as ticks.
        int duration = seconds == null ? 600 : seconds == -1 ? -1 : seconds * 20;
        int given = 0;
        for (Entity target : targets) {
            if (target instanceof LivingEntity living
                    && living.addEffect(new MobEffectInstance(effect, duration, amplifier, false, showParticles), source.getEntity())) {
                given++;
            }
        }
        if (given == 0) throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        int count = given;
        source.sendSuccess(() -> Component.literal("Applied effect " + BuiltInRegistries.MOB_EFFECT.getKey(effect.value()) + " to " + count + " targets"), true);
        return given;
    }
}
