/*
 * Keeps one Open record per living backpack in the overworld's saved data, keyed by the UUID
 * parsed from the record's id string. The records are written back as a list under "open". put and
 * remove mark the data dirty so that the change is saved.
 */
package dev.anthony.mineversity.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class LivingBackpackData extends SavedData {
	public static final Codec<LivingBackpackData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Open.CODEC.listOf().fieldOf("open").forGetter(LivingBackpackData::entries)
	).apply(instance, LivingBackpackData::new));

	public static final SavedDataType<LivingBackpackData> TYPE = new SavedDataType<>(
			Mineversity.id("living_backpacks"),
			LivingBackpackData::new,
			CODEC,
			null
	);

	private final Map<UUID, Open> open = new HashMap<>();

	public LivingBackpackData() {
	}

	/**
	 * Drops entries whose id is not a valid UUID. When ids repeat, the later entry replaces the
	 * earlier one.
	 */
	public LivingBackpackData(List<Open> entries) {
		for (Open entry : entries) {
			try {
				open.put(UUID.fromString(entry.id), entry);
			} catch (IllegalArgumentException ignored) {
			}
		}
	}

	/**
	 * When nothing is stored yet, creates empty data through the no-argument constructor.
	 */
	public static LivingBackpackData get(ServerLevel overworld) {
		return overworld.getDataStorage().computeIfAbsent(TYPE);
	}

	public Open get(UUID id) {
		return open.get(id);
	}

	/**
	 * Returns the live map, so edits made through it do not call setDirty.
	 */
	public Map<UUID, Open> open() {
		return open;
	}

	/**
	 * Throws IllegalArgumentException when the id is not a UUID string.
	 */
	public void put(Open entry) {
		open.put(UUID.fromString(entry.id), entry);
		setDirty();
	}

	public void remove(UUID id) {
		if (open.remove(id) != null) setDirty();
	}

	private List<Open> entries() {
		return new ArrayList<>(open.values());
	}

	public record Open(String id, String dimension, double x, double y, double z, float yaw, float pitch) {
		public static final Codec<Open> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.fieldOf("id").forGetter(Open::id),
				Codec.STRING.fieldOf("dimension").forGetter(Open::dimension),
				Codec.DOUBLE.fieldOf("x").forGetter(Open::x),
				Codec.DOUBLE.fieldOf("y").forGetter(Open::y),
				Codec.DOUBLE.fieldOf("z").forGetter(Open::z),
				Codec.FLOAT.fieldOf("yaw").forGetter(Open::yaw),
				Codec.FLOAT.fieldOf("pitch").forGetter(Open::pitch)
		).apply(instance, Open::new));
	}
}
