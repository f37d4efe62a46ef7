/*
 * builds two ore blocks through ModBlocks.register and keeps them in static fields. register must
 * run before either field is read, because both stay null until then.
 */
package dev.anthony.mineversity.block;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** the two "ancient" ore blocks. */
public final class CaveOres {
    public static DropExperienceBlock ANCIENT_DIAMOND;
    public static DropExperienceBlock ANCIENT_RUBY;

    private CaveOres() {
    }

    public static void register() {
        ANCIENT_DIAMOND = ore("ancient_diamond_ore", MapColor.COLOR_BLUE, SoundType.DEEPSLATE);
        ANCIENT_RUBY = ore("ancient_ruby_ore", MapColor.COLOR_RED, SoundType.DEEPSLATE);
    }

    /**
     * every ore built here has deepslate-style settings passed in, drops 3 to 7 experience, and
     * has hardness 4.5 and blast resistance 3.0. it only drops when mined with the correct tool.
     */
    private static DropExperienceBlock ore(String name, MapColor color, SoundType sound) {
        return (DropExperienceBlock) ModBlocks.register(name,
                properties -> new DropExperienceBlock(UniformInt.of(3, 7), properties),
                BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .strength(4.5F, 3.0F)
                        .sound(sound)
                        .requiresCorrectToolForDrops());
    }
}
