/*
 * Keeps an immutable per-player list of recipe names in a player attachment. get reads the list
 * and returns an empty list when none is attached, with returns a copy that has one more name, and
 * save writes a list back. with does not store anything, so its result must be passed to save for
 * the change to persist.
 */
package dev.anthony.mineversity.lore;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public record RecipeScripts(List<String> recipes) {
    public static final RecipeScripts EMPTY = new RecipeScripts(List.of());

    /**
     * A missing "recipes" key decodes to an empty list, so data saved without it still loads.
     */
    public static final Codec<RecipeScripts> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.listOf().optionalFieldOf("recipes", List.of()).forGetter(RecipeScripts::recipes)
    ).apply(instance, RecipeScripts::new));

    public boolean has(String recipe) {
        return recipes.contains(recipe);
    }

    /**
     * A recipe that is already present returns this unchanged, which keeps the list free of
     * duplicates.
     */
    public RecipeScripts with(String recipe) {
        if (has(recipe)) {
            return this;
        }
        List<String> next = new ArrayList<>(recipes);
        next.add(recipe);
        // The result is an unmodifiable copy, so later callers cannot change a stored list in
        // place.
        return new RecipeScripts(List.copyOf(next));
    }

    public static RecipeScripts get(ServerPlayer player) {
        if (!player.hasAttached(ModAttachments.SCRIPTS)) {
            return EMPTY;
        }
        RecipeScripts scripts = player.getAttached(ModAttachments.SCRIPTS);
        return scripts == null ? EMPTY : scripts;
    }

    public static void save(ServerPlayer player, RecipeScripts scripts) {
        player.setAttached(ModAttachments.SCRIPTS, scripts);
    }
}
