package dev.anthony.mineversity.block;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** Burn times for the power machines: the furnace's own fuel values. */
public final class FurnaceFuel {
    private FurnaceFuel() {
    }

    /** Ticks one item of the stack burns for in the given machine; 0 when it is no fuel. */
    public static int burnTicks(ServerLevel level, PowerBlockEntity machine, ItemStack stack) {
        if (stack.isEmpty() || !machine.stores()) return 0;
        return level.fuelValues().burnDuration(stack);
    }
}
