// Stand-in for Minecraft's SmeltingRecipe: one input item cooks into a result.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * This stub's ingredient is a single item and it has no cooking time, group or category, while
 * Minecraft's ingredient may be a tag and its cooking time defaults to 200 ticks.
 */
public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
    public static final MapCodec<SmeltingRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("ingredient").forGetter(r -> BuiltInRegistries.ITEM.getKey(r.input).toString()),
            ItemStack.OPTIONAL_CODEC.fieldOf("result").forGetter(r -> r.result),
            Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(SmeltingRecipe::experience)
    ).apply(i, (input, result, experience) -> new SmeltingRecipe(BuiltInRegistries.ITEM.getValue(Identifier.parse(input)), result, experience)));

    private final Item input;
    private final ItemStack result;
    private final float experience;

    public SmeltingRecipe(Item input, ItemStack result, float experience) {
        this.input = input;
        this.result = result;
        this.experience = experience;
    }

    public float experience() { return experience; }

    @Override public boolean matches(SingleRecipeInput in, Level level) { return in.item().is(input); }
    @Override public ItemStack assemble(SingleRecipeInput in) { return result.copy(); }
    @Override public RecipeSerializer<SmeltingRecipe> getSerializer() { return RecipeSerializer.SMELTING_RECIPE; }
    @Override public RecipeType<SmeltingRecipe> getType() { return RecipeType.SMELTING; }
}
