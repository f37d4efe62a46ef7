/*
 * Registers the mod's two structure processor codecs and one loot function codec under the mod
 * namespace. register must run before any data that names these ids is loaded, because those
 * codecs are resolved through these registered ids.
 */
package dev.anthony.mineversity.station;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class StationProcessors {

    private StationProcessors() {
    }

    /** Registers the station processors and loot functions. */
    public static void register() {
        Registry.register(BuiltInRegistries.STRUCTURE_PROCESSOR, Mineversity.id("block_upgrade"), BlockUpgradeProcessor.CODEC);
        Registry.register(BuiltInRegistries.STRUCTURE_PROCESSOR, Mineversity.id("station_condition"), StationConditionProcessor.CODEC);
        Registry.register(BuiltInRegistries.LOOT_FUNCTION_TYPE, Mineversity.id("roll_transponder"), RollTransponderFunction.CODEC);
    }
}
