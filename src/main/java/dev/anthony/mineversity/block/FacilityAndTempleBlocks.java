/*
 * Creates the facility's metal blocks and the temple's stone blocks, storing each in a public
 * static field when register() runs. metal() and stone() return a fresh property set per call,
 * which callers extend with light, occlusion or sound. block() returns an existing registry entry
 * for the id or else delegates to ModBlocks.register. No factory here reads another field, so the
 * statements in register() can be reordered without breaking construction.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * The facility's metal palette and the temple's stone palette.
 *
 * <p>Metal blocks use {@link MapColor#COLOR_GREEN} with {@link SoundType#COPPER}; temple stone
 * uses {@link SoundType#DEEPSLATE}. Both require the correct tool for drops.
 */
public final class FacilityAndTempleBlocks {
    // Facility entrance
    public static Block FACILITY_HATCH;
    public static Block FACILITY_LADDER;
    public static Block FACILITY_CATWALK;
    // Panels and pipes
    public static Block WARNING_STRIPE;
    public static Block CONTROL_PANEL;
    public static Block CONTROL_PANEL_ALT;
    public static Block PIPE_STRAIGHT;
    public static Block PIPE_ELBOW;
    public static Block PIPE_JUNCTION;
    // Neon trim and glass
    public static Block NEON_TRIM_CYAN;
    public static Block NEON_TRIM_PINK;
    public static Block NEON_TRIM_LIME;
    public static Block CLEARTECH_REINFORCED_PANE;
    // Hangar
    public static Block HANGAR_MARKER_PAD;
    // Reactor core + locker decorations
    public static Block REACTOR_CORE;
    public static Block FACILITY_LOCKER;
    // Ancient Temple
    public static Block ANCIENT_TEMPLE_PEDESTAL;
    public static Block MOSSY_BRICKS_VINES;
    public static Block MOSS_CARPET_ANCIENT;
    public static Block TEMPLE_MUD_VEIN;

    private FacilityAndTempleBlocks() {}

    /**
     * No entry here reads another field of this class, unlike the DeeperCavesBlocks and
     * VolcanoAndSkyBlocks sets.
     */
    public static void register() {
        // Hatch, warning stripe and reactor core share the top hardness of 5.0; the locker uses
        // 4.0.
        FACILITY_HATCH = block("facility_hatch", Block::new, metal(5.0F));
        // sound(LADDER) overrides the COPPER sound from metal(). noCollision lets entities pass
        // into the block space, which LadderBlock relies on for climbing.
        FACILITY_LADDER = block("facility_ladder", LadderBlock::new,
                metal(0.4F).noOcclusion().noCollision().sound(SoundType.LADDER));
        FACILITY_CATWALK = block("facility_catwalk", Block::new, metal(3.0F).noOcclusion());

        WARNING_STRIPE = block("warning_stripe_block", Block::new, metal(5.0F));
        // Both panel variants have identical properties and emit light level 4 in every state.
        CONTROL_PANEL = block("control_panel", Block::new, metal(3.5F).lightLevel(state -> 4));
        CONTROL_PANEL_ALT = block("control_panel_alt", Block::new,
                metal(3.5F).lightLevel(state -> 4));
        // All three pipe shapes are RotatedPillarBlock with the same properties, so each carries
        // an axis property and differs only by id.
        PIPE_STRAIGHT = block("machine_pipe_straight", RotatedPillarBlock::new,
                metal(3.0F).noOcclusion());
        PIPE_ELBOW = block("machine_pipe_elbow", RotatedPillarBlock::new, metal(3.0F).noOcclusion());
        PIPE_JUNCTION = block("machine_pipe_junction", RotatedPillarBlock::new,
                metal(3.0F).noOcclusion());

        // The three neon trims are identical apart from the id: hardness 2.0, light 12, no
        // occlusion.
        NEON_TRIM_CYAN = block("neon_trim_cyan", Block::new,
                metal(2.0F).lightLevel(state -> 12).noOcclusion());
        NEON_TRIM_PINK = block("neon_trim_pink", Block::new,
                metal(2.0F).lightLevel(state -> 12).noOcclusion());
        NEON_TRIM_LIME = block("neon_trim_lime", Block::new,
                metal(2.0F).lightLevel(state -> 12).noOcclusion());
        // This is a plain Block, not a pane class. It has the glass sound replacing copper and no
        // occlusion.
        CLEARTECH_REINFORCED_PANE = block("cleartech_glass_reinforced_pane", Block::new,
                metal(2.0F).noOcclusion().sound(SoundType.GLASS));

        // The marker pad emits light 9, below the 12 of the neon trims and the reactor core.
        HANGAR_MARKER_PAD = block("hangar_marker_pad", Block::new,
                metal(3.0F).lightLevel(state -> 9));
        REACTOR_CORE = block("reactor_core", Block::new, metal(5.0F).lightLevel(state -> 12));
        FACILITY_LOCKER = block("facility_locker", Block::new, metal(4.0F));

        ANCIENT_TEMPLE_PEDESTAL = block("ancient_temple_pedestal", Block::new, stone(3.5F));
        MOSSY_BRICKS_VINES = block("mossy_ancient_rock_bricks_vines", Block::new, stone(3.5F));
        // Built inline rather than through stone(), so it has no tool requirement and hardness 0.1
        // with the default resistance.
        MOSS_CARPET_ANCIENT = block("moss_carpet_ancient", CarpetBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN).strength(0.1F)
                        .sound(SoundType.MOSS_CARPET).noOcclusion());
        TEMPLE_MUD_VEIN = block("temple_mud_vein", Block::new, stone(3.0F));
    }

    /**
     * Resistance is fixed at 6.0; only hardness varies, from 0.4 for the ladder to 5.0.
     */
    private static BlockBehaviour.Properties metal(float hardness) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN)
                .strength(hardness, 6.0F).sound(SoundType.COPPER).requiresCorrectToolForDrops();
    }

    /**
     * This has the same resistance rule as metal() but gray color and deepslate sound. It is used
     * only by the temple entries.
     */
    private static BlockBehaviour.Properties stone(float hardness) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY)
                .strength(hardness, 6.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops();
    }

    /** Registers the block, or returns the one already registered under the same id. */
    private static Block block(String name,
            Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties props) {
        // An id that is already registered returns the existing block, and neither factory nor
        // props is used.
        Identifier id = Mineversity.id(name);
        if (BuiltInRegistries.BLOCK.containsKey(id)) {
            return BuiltInRegistries.BLOCK.getValue(id);
        }
        return ModBlocks.register(name, factory, props);
    }
}
