/*
 * Registers three plain blocks with fixed properties and then hands over to BloodLiquidBlock for
 * the blood liquid. The two grass blocks share the stone() helper and differ only in map colour.
 */
package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** Skystone and cloud grass blocks, crimson obsidian and the blood liquid. */
public final class SkyGrassAndBloodBlocks {
    public static Block SKYSTONE_GRASS_BLOCK;
    public static Block CLOUD_GRASS_BLOCK;
    public static Block CRIMSON_OBSIDIAN;

    private SkyGrassAndBloodBlocks() {}

    public static void register() {
        // Plain Block instances, so these two have no grass behaviour beyond their look and
        // properties.
        SKYSTONE_GRASS_BLOCK = ModBlocks.register("skystone_grass_block", Block::new,
            stone(MapColor.COLOR_LIGHT_BLUE));
        CLOUD_GRASS_BLOCK = ModBlocks.register("cloud_grass_block", Block::new,
            stone(MapColor.SNOW));
        // Hardness 50 and blast resistance 1200, light level 10 in every state, and immovable by
        // pistons.
        CRIMSON_OBSIDIAN = ModBlocks.register("crimson_obsidian", CrimsonObsidianBlock::new,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_RED)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .strength(50.0f, 1200.0f)
                .sound(SoundType.STONE)
                .lightLevel(state -> 10)
                .requiresCorrectToolForDrops()
                .pushReaction(PushReaction.IMMOVEABLE));
        // Runs after the three blocks above are registered.
        BloodLiquidBlock.register();
    }

    /**
     * Returns a new builder each call, so the two grass blocks never share one instance.
     */
    private static BlockBehaviour.Properties stone(MapColor color) {
        return BlockBehaviour.Properties.of()
            .mapColor(color)
            .instrument(NoteBlockInstrument.BASEDRUM)
            .strength(1.5f, 6.0f)
            .sound(SoundType.STONE)
            .requiresCorrectToolForDrops();
    }
}
