/*
 * Builds a giant mushroom from a preset name, three block states and a ground tag, all decoded
 * through CODEC. The place method picks stem height, cap radius and stem width from the preset. It
 * then checks every stem column before writing anything, builds the full square stem, and lays a
 * domed cap and a flat gill ring around the stem's top. Block states are read as a registry id
 * plus an optional map of property strings. Property names or values that do not parse are
 * skipped, so the block's defaults stay.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

// One feature covering the small, medium and large presets.
public final class GiantMushroomFeature implements Feature {
	/**
	 * Each of the three provider fields is one block-state object in the id-and-properties form
	 * defined by stateCodec, and can_place_on names a block tag that every stem column must stand
	 * on.
	 */
	public static final MapCodec<GiantMushroomFeature> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			Codec.STRING.fieldOf("preset").forGetter(feature -> feature.preset),
			stateCodec().fieldOf("cap_provider").forGetter(feature -> feature.cap),
			stateCodec().fieldOf("stem_provider").forGetter(feature -> feature.stem),
			stateCodec().fieldOf("gill_provider").forGetter(feature -> feature.gill),
			TagKey.hashedCodec(Registries.BLOCK).fieldOf("can_place_on").forGetter(feature -> feature.ground)
	).apply(instance, GiantMushroomFeature::new));

	private final String preset;
	private final BlockState cap;
	private final BlockState stem;
	private final BlockState gill;
	private final TagKey<Block> ground;

	public GiantMushroomFeature(String preset, BlockState cap, BlockState stem, BlockState gill, TagKey<Block> ground) {
		this.preset = preset;
		this.cap = cap;
		this.stem = stem;
		this.gill = gill;
		this.ground = ground;
	}

	public MapCodec<? extends Feature> codec() {
		return CODEC;
	}

	@Override
	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource rand, BlockPos pos) {
		// Stem dims come from the preset; the cap is a dome right above it.
		int stemMinHeight;
		int stemMaxHeight;
		int capRadius;
		int capSize;
		switch (preset) {
			case "small" -> {
				stemMinHeight = 20;
				stemMaxHeight = 30;
				capRadius = 6;
				capSize = 2;
			}
			case "large" -> {
				stemMinHeight = 60;
				stemMaxHeight = 80;
				capRadius = 12;
				capSize = 3;
			}
			default -> {
				stemMinHeight = 40;
				stemMaxHeight = 60;
				capRadius = 9;
				capSize = 2;
			}
		}
		// The range includes both ends: nextInt(11) gives 0 to 10, so a small stem is 20 to 30
		// blocks tall.
		int stemHeight = stemMinHeight + rand.nextInt(stemMaxHeight - stemMinHeight + 1);
		// A 3-wide stem starts one block back so its columns sit at -1, 0 and +1 around pos. A
		// 2-wide stem uses 0 and +1.
		int stemOffset = capSize == 3 ? -1 : 0;

		// Validate the whole footprint before writing so a giant mushroom never leaves a half-built stem behind.
		for (int sx = 0; sx < capSize; sx++) {
			for (int sz = 0; sz < capSize; sz++) {
				BlockPos base = pos.offset(stemOffset + sx, -1, stemOffset + sz);
				// The block under each stem column is checked, and one column off the tag rejects
				// the whole mushroom.
				if (!level.getBlockState(base).is(this.ground)) return false;
				for (int sy = 0; sy < stemHeight; sy++) {
					BlockPos p = pos.offset(stemOffset + sx, sy, stemOffset + sz);
					BlockState at = level.getBlockState(p);
					if (!at.isAir() && !at.canBeReplaced()) return false;
				}
			}
		}

		for (int sx = 0; sx < capSize; sx++) {
			for (int sz = 0; sz < capSize; sz++) {
				for (int sy = 0; sy < stemHeight; sy++) {
					level.setBlock(pos.offset(stemOffset + sx, sy, stemOffset + sz), this.stem, Block.UPDATE_CLIENTS);
				}
			}
		}

		// Integer halving centres the cap. For capSize 3: -1 + 1 = 0, so the centre is on pos. For
		// capSize 2: 0 + 1, so the centre is on the +x/+z column of the 2x2 stem.
		int capCenterX = pos.getX() + stemOffset + capSize / 2;
		int capCenterZ = pos.getZ() + stemOffset + capSize / 2;
		// The cap's lowest layer is level with the stem's top block, so isInsideStem must skip
		// those cells.
		int capBaseY = pos.getY() + stemHeight - 1;
		// Gives 4, 7 and 10 for cap radii 6, 9 and 12.
		int gillRadius = Math.max(1, capRadius - 2);

		for (int dx = -capRadius; dx <= capRadius; dx++) {
			for (int dz = -capRadius; dz <= capRadius; dz++) {
				for (int dy = 0; dy <= capRadius; dy++) {
					int distSq = dx * dx + dz * dz + dy * dy;
					// ring is the dome shell whose 3D distance lies between gillRadius and
					// capRadius. top fills the upper three layers as solid discs. For the small
					// preset, dy 4 to 6 with dx*dx + dz*dz up to 36.
					boolean ring = distSq <= capRadius * capRadius && distSq >= gillRadius * gillRadius;
					boolean top = dy >= (capRadius - 2) && dx * dx + dz * dz <= capRadius * capRadius;
					if (!ring && !top) continue;

					BlockPos p = new BlockPos(capCenterX + dx, capBaseY + dy, capCenterZ + dz);
					if (isInsideStem(p, pos, stemOffset, capSize, stemHeight)) continue;
					BlockState at = level.getBlockState(p);
					// Cap cells are not pre-checked like the stem, so solid blocks already in the
					// way stay and leave gaps in the cap.
					if (at.isAir() || at.canBeReplaced()) level.setBlock(p, this.cap, Block.UPDATE_CLIENTS);
				}

				// Gill ring one block below the cap.
				int flat = dx * dx + dz * dz;
				// The gill ring sits one layer below capBaseY, beside the stem's second-highest
				// block. For small, cells with flat distance squared from 16 to 36 qualify.
				if (flat >= gillRadius * gillRadius && flat <= capRadius * capRadius) {
					BlockPos gillPos = new BlockPos(capCenterX + dx, capBaseY - 1, capCenterZ + dz);
					if (isInsideStem(gillPos, pos, stemOffset, capSize, stemHeight)) continue;
					BlockState at = level.getBlockState(gillPos);
					if (at.isAir() || at.canBeReplaced()) level.setBlock(gillPos, this.gill, Block.UPDATE_CLIENTS);
				}
			}
		}

		// Reports success once the stem is written, even if some cap or gill cells were skipped.
		return true;
	}

	/**
	 * True when candidate lies in the capSize by capSize stem box, from origin's Y up to
	 * stemHeight - 1.
	 */
	private static boolean isInsideStem(BlockPos candidate, BlockPos origin, int stemOffset, int capSize, int stemHeight) {
		int dx = candidate.getX() - (origin.getX() + stemOffset);
		int dz = candidate.getZ() - (origin.getZ() + stemOffset);
		int dy = candidate.getY() - origin.getY();
		return dx >= 0 && dz >= 0 && dx < capSize && dz < capSize && dy >= 0 && dy < stemHeight;
	}

	/**
	 * Encoding writes the block's registry key and every current property. Decoding goes through
	 * state, so a missing properties map yields the default state.
	 */
	private static Codec<BlockState> stateCodec() {
		return RecordCodecBuilder.create(instance -> instance.group(
				Identifier.CODEC.fieldOf("id").forGetter(state -> BuiltInRegistries.BLOCK.getKey(state.getBlock())),
				Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("properties", Map.of()).forGetter(GiantMushroomFeature::properties)
		).apply(instance, GiantMushroomFeature::state));
	}

	/**
	 * LinkedHashMap keeps the state's own property order in the encoded map.
	 */
	private static Map<String, String> properties(BlockState state) {
		Map<String, String> values = new LinkedHashMap<>();
		for (Property<?> property : state.getProperties()) values.put(property.getName(), name(state, property));
		return values;
	}

	/**
	 * The type parameter binds one T so getValue and getName line up, which a wildcard Property<?>
	 * would not allow.
	 */
	private static <T extends Comparable<T>> String name(BlockState state, Property<T> property) {
		return property.getName(state.getValue(property));
	}

	private static BlockState state(Identifier id, Map<String, String> properties) {
		Block block = BuiltInRegistries.BLOCK.getValue(id);
		BlockState state = block.defaultBlockState();
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
			// A property name the block does not define returns null and is ignored.
			if (property != null) state = apply(state, property, entry.getValue());
		}
		return state;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static BlockState apply(BlockState state, Property property, String value) {
		Optional parsed = property.getValue(value);
		if (parsed.isEmpty()) return state;
		return state.setValue(property, (Comparable) parsed.get());
	}
}
