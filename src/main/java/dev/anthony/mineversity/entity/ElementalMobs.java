/*
 * Creates and registers the six custom entity types once and stores them in public static fields.
 * The entity classes compare their own type against these fields to choose their behaviour, and
 * the fields stay null until register() runs. Each living type also gets default attributes and a
 * spawn rule, while the two bolt types get neither. Each helper first looks its id up in the
 * entity registry and hands back any type already there.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ElementalMobs {
	public static EntityType<ElementalWalker> FROST_WALKER;
	public static EntityType<ElementalWalker> CHARRED;
	public static EntityType<ElementalFlyer> ICE_SPIRIT;
	public static EntityType<ElementalFlyer> LEAVZE;
	public static EntityType<ElementalBolt> ICE_BOLT;
	public static EntityType<ElementalBolt> POLLEN_BOLT;

	private ElementalMobs() {
	}

	public static void register() {
		// The boolean picks the attribute set and the spawn predicate. It must agree with the
		// field the type lands in, because ElementalWalker and ElementalFlyer test identity
		// against these fields.
		FROST_WALKER = walker("frost_walker", 0.6F, 1.95F, true);
		CHARRED = walker("charred", 0.6F, 1.95F, false);
		ICE_SPIRIT = flyer("ice_spirit", 0.5F, 0.95F, true);
		LEAVZE = flyer("leavze", 0.7F, 1.9F, false);
		ICE_BOLT = bolt("ice_bolt");
		POLLEN_BOLT = bolt("pollen_bolt");
	}

	// Returns the already registered type if this id is taken, instead of registering it again.
	@SuppressWarnings("unchecked")
	private static EntityType<ElementalWalker> walker(String name, float width, float height, boolean frost) {
		Identifier id = Mineversity.id(name);
		if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
			return (EntityType<ElementalWalker>) BuiltInRegistries.ENTITY_TYPE.getValue(id);
		}
		// Walkers are tracked 8 chunks out and synced every 3 ticks; flyers use 10 and 2, and
		// bolts use 8 and 1.
		EntityType<ElementalWalker> type = register(name, EntityType.Builder.of(ElementalWalker::new, MobCategory.MONSTER)
				.sized(width, height).clientTrackingRange(8).updateInterval(3));
		FabricDefaultAttributeRegistry.register(type, ElementalWalker.attributes());
		// Ground placement on the motion-blocking heightmap; the predicate adds the dimension
		// test.
		SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				frost ? ElementalWalker::checkFrost : ElementalWalker::checkCharred);
		return type;
	}

	@SuppressWarnings("unchecked")
	private static EntityType<ElementalFlyer> flyer(String name, float width, float height, boolean spirit) {
		Identifier id = Mineversity.id(name);
		if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
			return (EntityType<ElementalFlyer>) BuiltInRegistries.ENTITY_TYPE.getValue(id);
		}
		EntityType<ElementalFlyer> type = register(name, EntityType.Builder.of(ElementalFlyer::new, MobCategory.MONSTER)
				.sized(width, height).clientTrackingRange(10).updateInterval(2));
		FabricDefaultAttributeRegistry.register(type, spirit ? ElementalFlyer.spiritAttributes() : ElementalFlyer.leavzeAttributes());
		// Flyers may be placed anywhere instead of only on the ground.
		SpawnPlacements.register(type, SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				spirit ? ElementalFlyer::checkIce : ElementalFlyer::checkLeavze);
		return type;
	}

	@SuppressWarnings("unchecked")
	private static EntityType<ElementalBolt> bolt(String name) {
		Identifier id = Mineversity.id(name);
		if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
			return (EntityType<ElementalBolt>) BuiltInRegistries.ENTITY_TYPE.getValue(id);
		}
		// Bolts are MISC with a 0.25-block cube hitbox and get no default attributes and no spawn
		// placement.
		return register(name, EntityType.Builder.of(ElementalBolt::new, MobCategory.MISC)
				.sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(1));
	}

	private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
		// The same key is passed to build() and to Registry.register, so the type's stored key
		// matches its registry entry.
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(name));
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
	}
}
