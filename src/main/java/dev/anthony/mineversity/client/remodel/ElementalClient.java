/*
 * Registers one renderer factory per elemental entity type, each building an OverworldMobRenderer
 * from the matching baked layer and model constructor.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.entity.ModEntities;

import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** Registers the renderers for the six elementals in one call. */
public final class ElementalClient {

	private ElementalClient() {}

	public static void register() {
		one(ModEntities.RIMESHARD, ElementalLayers.RIMESHARD, RimeshardModel::new, "rimeshard", 0.5F);
		one(ModEntities.LAMPLURK, ElementalLayers.LAMPLURK, LamplurkModel::new, "lamplurk", 0.5F);
		one(ModEntities.STITCHSACK, ElementalLayers.STITCHSACK, StitchsackModel::new, "stitchsack", 0.5F);
		one(ModEntities.VOLTLOP, ElementalLayers.VOLTLOP, VoltlopModel::new, "voltlop", 0.5F);
		one(ModEntities.GUSTHULL, ElementalLayers.GUSTHULL, GusthullModel::new, "gusthull", 0.5F);
		// Shadow radius is 0.5 for the other five and 0.9 for this one.
		one(ModEntities.KILNBACK, ElementalLayers.KILNBACK, KilnbackModel::new, "kilnback", 0.9F);
	}

	private static <T extends Mob> void one(EntityType<T> type, ModelLayerLocation layer,
			Function<ModelPart, EntityModel<RemodelState>> model, String id, float shadow) {
		// The factory bakes the layer each time it runs and derives both texture paths from id;
		// rimeshard gives textures/entity/rimeshard.png and textures/entity/rimeshard_e.png. The
		// final lambda marks the render state as charging whenever the mob has a target.
		EntityRendererRegistry.register(type,
				context -> new OverworldMobRenderer<>(context, model.apply(context.bakeLayer(layer)),
						null, id, null, shadow, "textures/entity/" + id + ".png", "textures/entity/" + id + "_e.png", (mob, state) -> state.charging = mob.getTarget() != null));
	}
}
