package dev.anthony.mineversity.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Block-state properties shared by the power blocks. */
public final class PowerBlocks {
    /** Whether the block is lit. */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    /**
     * Holds constants only and is never instantiated.
     */
    private PowerBlocks() {
    }
}
