/*
 * Registers Purgatory's blocks in a fixed order, storing each in a public static field. Every
 * block goes through block(), which returns any entry already registered under the same id, so
 * register() can run more than once. Each property helper returns a fresh builder, so changes
 * chained onto one call, such as noOcclusion(), never leak into another block. The stair classes
 * read SANDSTONE and SMOOTH_SANDSTONE when they are constructed, so those fields must be set
 * before their stairs are built.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SandBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Purgatory's blocks: black sand, the sandstone family, stone, demon fire and the pure magic
 * table. A block already present in the registry is reused instead of registered again.
 */
public final class PurgatoryBlocks {
    public static Block SAND;
    public static Block SANDSTONE;
    public static Block SANDSTONE_STAIRS;
    public static Block SANDSTONE_SLAB;
    public static Block SANDSTONE_WALL;
    public static Block CUT_SANDSTONE;
    public static Block CUT_SANDSTONE_SLAB;
    public static Block CHISELED_SANDSTONE;
    public static Block SMOOTH_SANDSTONE;
    public static Block SMOOTH_SANDSTONE_STAIRS;
    public static Block SMOOTH_SANDSTONE_SLAB;
    public static Block STONE;
    public static Block DEMON_FIRE;
    public static Block PURE_MAGIC_TABLE;

    private PurgatoryBlocks() {}

    public static void register() {
        // The ColorRGBA is the dust colour handed to SandBlock; the block otherwise uses the black
        // sand properties.
        SAND = block("purgatory_sand",
            properties -> new SandBlock(new ColorRGBA(0xFF1A1A1E), properties), sand());

        // Must come before SANDSTONE_STAIRS, whose constructor reads this field.
        SANDSTONE = block("purgatory_sandstone", Block::new, rock());
        // noOcclusion on stairs, slabs and walls stops them hiding neighbouring faces they do not
        // fully cover.
        SANDSTONE_STAIRS = block("purgatory_sandstone_stairs", SandstoneStairs::new,
            rock().noOcclusion());
        SANDSTONE_SLAB = block("purgatory_sandstone_slab", SlabBlock::new, rock().noOcclusion());
        SANDSTONE_WALL = block("purgatory_sandstone_wall", WallBlock::new, rock().noOcclusion());

        CUT_SANDSTONE = block("cut_purgatory_sandstone", Block::new, rock());
        CUT_SANDSTONE_SLAB = block("cut_purgatory_sandstone_slab", SlabBlock::new,
            rock().noOcclusion());
        CHISELED_SANDSTONE = block("chiseled_purgatory_sandstone", Block::new, rock());
        SMOOTH_SANDSTONE = block("smooth_purgatory_sandstone", Block::new, rock());
        // Placed after SMOOTH_SANDSTONE, which SmoothStairs reads on construction.
        SMOOTH_SANDSTONE_STAIRS = block("smooth_purgatory_sandstone_stairs", SmoothStairs::new,
            rock().noOcclusion());
        SMOOTH_SANDSTONE_SLAB = block("smooth_purgatory_sandstone_slab", SlabBlock::new,
            rock().noOcclusion());

        // Later builder calls replace earlier ones, so this stone has strength 0.5 and netherrack
        // sound in place of rock()'s 0.8 and stone sound.
        STONE = block("purgatory_stone", Block::new,
            rock().strength(0.5f, 0.5f).sound(SoundType.NETHERRACK));
        // The fire properties make it replaceable, walk-through, instantly broken, popped by
        // pistons and lit at level 15.
        DEMON_FIRE = block("demon_fire", DemonFireBlock::new, fire());
        PURE_MAGIC_TABLE = block("pure_magic_table", PureMagicTableBlock::new, table());
    }

    private static BlockBehaviour.Properties sand() {
        return BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_BLACK).strength(0.5f).sound(SoundType.SAND);
    }

    private static BlockBehaviour.Properties rock() {
        return BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY).strength(0.8f).sound(SoundType.STONE)
            .requiresCorrectToolForDrops();
    }

    private static BlockBehaviour.Properties fire() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
            .replaceable().noCollision().instabreak()
            .lightLevel(state -> 15).sound(SoundType.WOOL)
            .pushReaction(PushReaction.POPPED).noOcclusion();
    }

    private static BlockBehaviour.Properties table() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
            .strength(5.0f, 1200.0f).sound(SoundType.STONE).lightLevel(state -> 7)
            .requiresCorrectToolForDrops();
    }

    /**
     * Returns the existing block when the id is registered; in that case the factory and
     * properties are not used.
     */
    private static Block block(String name, Function<BlockBehaviour.Properties, Block> factory,
                               BlockBehaviour.Properties properties) {
        var id = Mineversity.id(name);

        if (BuiltInRegistries.BLOCK.containsKey(id)) {
            return BuiltInRegistries.BLOCK.getValue(id);
        }

        return ModBlocks.register(name, factory, properties);
    }

    /**
     * Uses SANDSTONE's default state as its base, so SANDSTONE must be non-null before this
     * constructor runs.
     */
    public static final class SandstoneStairs extends StairBlock {
        public SandstoneStairs(BlockBehaviour.Properties properties) {
            super(PurgatoryBlocks.SANDSTONE.defaultBlockState(), properties);
        }
    }

    /**
     * Same rule as SandstoneStairs, with SMOOTH_SANDSTONE as the base.
     */
    public static final class SmoothStairs extends StairBlock {
        public SmoothStairs(BlockBehaviour.Properties properties) {
            super(PurgatoryBlocks.SMOOTH_SANDSTONE.defaultBlockState(), properties);
        }
    }
}
