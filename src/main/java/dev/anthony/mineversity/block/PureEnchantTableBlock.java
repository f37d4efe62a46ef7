/*
 * Registers one glowing enchanting-table block and keeps it in TABLE for other code to read once
 * register() has run. If the block registry already holds an entry under the same id, that entry
 * is cast and stored instead of a new block being built. A second call therefore leaves TABLE
 * pointing at the same block, and the cast throws if the existing entry is not an
 * EnchantingTableBlock.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

/**
 * The pure enchantment table: a glowing, quartz-coloured enchanting table.
 */
public final class PureEnchantTableBlock extends EnchantingTableBlock {
    /**
     * The registered table, or the one already in the registry.
     */
    public static EnchantingTableBlock TABLE;

    /**
     * Private, so the only way to build an instance is the constructor reference passed to
     * ModBlocks.register below.
     */
    private PureEnchantTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static void register() {
        var id = Mineversity.id("pure_enchant_table");

        // Lets repeated calls reuse the existing entry instead of registering the id a second
        // time.
        if (BuiltInRegistries.BLOCK.containsKey(id)) {
            TABLE = (EnchantingTableBlock) BuiltInRegistries.BLOCK.getValue(id);
            return;
        }

        // Hardness 5.0 and blast resistance 1200; the light lambda ignores the state, so every
        // state glows at level 7.
        TABLE = (EnchantingTableBlock) ModBlocks.register("pure_enchant_table", PureEnchantTableBlock::new,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.QUARTZ)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .strength(5.0f, 1200.0f)
                .lightLevel(state -> 7)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops());
    }
}
