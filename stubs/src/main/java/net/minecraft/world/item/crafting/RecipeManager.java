// Stand-in for Minecraft's RecipeManager: keeps recipes by id and finds the first that matches an input.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public void add(RecipeHolder<?> recipe) {
        recipes.put(recipe.id(), recipe);
    }

    /** Reads each data/<namespace>/recipe file by the serializer registered for its "type". */
    public void load(Map<Identifier, JsonObject> files) {
        for (Map.Entry<Identifier, JsonObject> file : files.entrySet()) {
            Identifier type = Identifier.parse(file.getValue().get("type").getAsString());
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
            if (serializer == null) {
                LOGGER.error("Recipe {} has an unknown type {}", file.getKey(), type);
                continue;
            }
            serializer.codec().codec().parse(JsonOps.INSTANCE, file.getValue())
                .resultOrPartial(error -> LOGGER.error("Recipe {} can't be read: {}", file.getKey(), error))
                .ifPresent(recipe -> add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, file.getKey()), recipe)));
        }
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
                                                                                               Level level) {
        for (RecipeHolder<?> holder : recipes.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    /**
     * This check remembers nothing and scans every recipe on each call, while Minecraft's version
     * first tries the recipe it matched last time.
     */
    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return (input, level) -> level.recipeAccess().getRecipeFor(type, input, level);
    }

    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level);
    }
}
