// Stand-in for Minecraft's Foods: the vanilla food values the mod reuses.
package net.minecraft.world.food;

public final class Foods {
    public static final FoodProperties BEEF = food(3, 0.3F);
    public static final FoodProperties COOKED_BEEF = food(8, 0.8F);
    public static final FoodProperties PORKCHOP = food(3, 0.3F);
    public static final FoodProperties ROTTEN_FLESH = food(4, 0.1F);

    private Foods() {
    }

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }
}
