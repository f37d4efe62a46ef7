// Stand-in for Minecraft's ResourceArgument: reads an id and finds it in a registry of the server.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;

public final class ResourceArgument<T> implements ArgumentType<Identifier> {
    private ResourceArgument() {
    }

    /**
     * Both arguments are ignored, so ids are checked against the registry only when getMobEffect
     * runs.
     */
    public static <T> ResourceArgument<T> resource(CommandBuildContext context, ResourceKey<? extends Registry<T>> registry) {
        return new ResourceArgument<>();
    }

    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        // Reads up to the next space, not just id characters as Minecraft's id reader does.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return Identifier.parse(reader.getString().substring(start, reader.getCursor()));
    }

    public static Holder.Reference<MobEffect> getMobEffect(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Identifier id = context.getArgument(name, Identifier.class);
        return context.getSource().getServer().registryAccess().lookupOrThrow(Registries.MOB_EFFECT).get(id)
                .orElseThrow(() -> new CommandSyntaxException("Can't find element '" + id + "' for registry 'minecraft:mob_effect'"));
    }
}
