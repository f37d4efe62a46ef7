/*
 * Registers three lake plants into static fields: cattail, duckweed and algae. All three share one
 * property set: instant break, no collision or occlusion, wet grass sound and random ticks. block
 * returns any existing registry entry for an id instead of registering it again.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class LakeBlocks {
	private LakeBlocks() {}

	public static Block CATTAIL;
	public static Block DUCKWEED;
	public static Block ALGAE;

	public static void register() {
		CATTAIL = block("cattail", LakePlants.Cattail::new, plant(true));
		DUCKWEED = block("duckweed", LakePlants.Duckweed::new, plant(true).sound(net.minecraft.world.level.block.SoundType.WET_GRASS));
		ALGAE = block("algae", properties -> new WaterPlants.CrossPlant(properties, true), plant(true));
	}

	private static BlockBehaviour.Properties plant(boolean ticks) {
		BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
				.mapColor(net.minecraft.world.level.material.MapColor.COLOR_LIGHT_GREEN)
				.instabreak()
				.noCollision()
				.noOcclusion()
				.sound(net.minecraft.world.level.block.SoundType.WET_GRASS);
		// With ticks false the same properties come back without random ticking; every caller here
		// passes true.
		return ticks ? properties.randomTicks() : properties;
	}

	private static Block block(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
		Identifier id = Mineversity.id(name);
		// A block already registered under this id is returned unchanged, and the factory and
		// properties are ignored.
		if (BuiltInRegistries.BLOCK.containsKey(id)) return BuiltInRegistries.BLOCK.getValue(id);
		return ModBlocks.register(name, factory, properties);
	}
}
