// Stand-in for Minecraft's ShapedRecipe: a pattern of keyed items, anywhere in the grid (or mirrored), makes a result.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Each key symbol here names exactly one item id, while Minecraft's keys take ingredients, which
 * may be tags or several items. Rows of unequal length and symbols missing from the key pass the
 * codec unchecked, while Minecraft rejects such a pattern.
 */
public class ShapedRecipe implements CraftingRecipe {
    public static final MapCodec<ShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.listOf().fieldOf("pattern").forGetter(r -> r.pattern),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("key").forGetter(r -> r.key),
            ItemStack.OPTIONAL_CODEC.fieldOf("result").forGetter(r -> r.result)
    ).apply(i, ShapedRecipe::new));

    private final List<String> pattern;
    private final Map<String, String> key;
    private final ItemStack result;

    public ShapedRecipe(List<String> pattern, Map<String, String> key, ItemStack result) {
        this.pattern = pattern;
        this.key = key;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        int width = pattern.get(0).length(), height = pattern.size();
        for (int x = 0; x + width <= input.width(); x++)
            for (int y = 0; y + height <= input.height(); y++)
                if (matches(input, x, y, false) || matches(input, x, y, true)) return true;
        return false;
    }

    /** Every grid slot holds what the pattern puts there (nothing outside the pattern). */
    private boolean matches(CraftingInput input, int left, int top, boolean mirrored) {
        int width = pattern.get(0).length();
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int px = x - left, py = y - top;
                char symbol = px < 0 || py < 0 || px >= width || py >= pattern.size() ? ' '
                        : pattern.get(py).charAt(mirrored ? width - 1 - px : px);
                ItemStack stack = input.getItem(x + y * input.width());
                if (symbol == ' ' ? !stack.isEmpty()
                        : !stack.is(BuiltInRegistries.ITEM.getValue(Identifier.parse(key.get(String.valueOf(symbol)))))) return false;
            }
        }
        return true;
    }

    @Override public ItemStack assemble(CraftingInput input) { return result.copy(); }
    @Override public RecipeSerializer<ShapedRecipe> getSerializer() { return RecipeSerializer.SHAPED_RECIPE; }
}
