/*
 * Registers client renderers for the mod's entities, mostly through the shared
 * OverworldMobRenderer, each built from a model baked from a SewerLayers location and a texture
 * path derived from a string id. register routes simple mobs through one or the two kind
 * overloads, which all end in body; the Bilgemaw and Oilsteel boss get hand-written renderers with
 * their own state callbacks. Each callback copies entity data into the RemodelState: targeting,
 * phase, texture and eye-texture paths. The layers must already be registered through
 * SewerLayers.register, or bakeLayer has no definition to find when a factory runs.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.client.AnchorHarpoonRenderer;
import dev.anthony.mineversity.client.DepthChargeRenderer;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.boss.Bilgemaw;
import dev.anthony.mineversity.entity.boss.OilsteelBoss;
import dev.anthony.mineversity.entity.HostileFamilies;
import dev.anthony.mineversity.entity.HostileSpecies;

import java.util.Set;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Registers the remodeled renderers for the mod's entities.
 */
public final class SewerClient {
	// Mobs that switch to a second-phase look once at or below half health.
	private static final Set<String> PHASE = Set.of("cyclone_eye", "cinder_drake", "prism_roc", "void_star",
			"glacier_king", "barrel_bruiser", "ringmaster", "thorn_engine", "crown_brute", "red_magus",
			"bee_monarch");

	/**
	 * Holds only static registration code, so it is never instantiated.
	 */
	private SewerClient() {
	}

	/**
	 * Each registration stores a factory lambda; models are baked only when the registry invokes
	 * that factory with a context, not during this call.
	 */
	public static void register() {
			// The trailing boolean controls whether body passes an "_e" eye texture path or null;
			// the float is the shadow size passed to the renderer.
			one(ModEntities.FLY, SewerLayers.FLY, FlyModel::new, "fly", 0.25F, false);
			one(ModEntities.INFECTED_BAT, SewerLayers.INFECTED_BAT, InfectedBatModel::new, "infected_bat", 0.3F, true);
			one(ModEntities.SLUG, SewerLayers.SLUG, SlugModel::new, "slug", 0.3F, true);
			one(ModEntities.GLURK, SewerLayers.GLURK, GlurkModel::new, "glurk", 0.5F, true);
			// Families and species each expose their own entity type and id, so these calls go
			// through the matching kind overload instead of naming a ModEntities field and an id
			// string.
			kind(HostileFamilies.Kind.METAL_GUARDIAN, SewerLayers.METAL_GUARDIAN, MetalGuardianModel::new, 0.4F, true);
			kind(HostileSpecies.Kind.TUNNELCLAW, SewerLayers.TUNNELCLAW, TunnelclawModel::new, 0.3F, true);

			one(ModEntities.PURGATORY_BEAST, SewerLayers.PURGATORY_BEAST, PurgatoryBeastModel::new, "purgatory_beast", 0.6F, true);
			one(ModEntities.PURGATORY_SCREECH, SewerLayers.PURGATORY_SCREECH, PurgatoryScreechModel::new, "purgatory_screech", 0.4F, true);

			// Every id from here through bee_monarch is also in PHASE, so body gives these mobs
			// the half-health second look.
			kind(HostileSpecies.Kind.CYCLONE_EYE, SewerLayers.CYCLONE_EYE, CycloneEyeModel::new, 0.8F, false);
			kind(HostileSpecies.Kind.CINDER_DRAKE, SewerLayers.CINDER_DRAKE, CinderDrakeModel::new, 0.9F, true);
			kind(HostileSpecies.Kind.PRISM_ROC, SewerLayers.PRISM_ROC, PrismRocModel::new, 0.8F, true);
			kind(HostileSpecies.Kind.VOID_STAR, SewerLayers.VOID_STAR, VoidStarModel::new, 0.8F, true);
			kind(HostileSpecies.Kind.GLACIER_KING, SewerLayers.GLACIER_KING, GlacierKingModel::new, 0.6F, false);
			kind(HostileSpecies.Kind.BARREL_BRUISER, SewerLayers.BARREL_BRUISER, BarrelBruiserModel::new, 0.6F, true);
			kind(HostileSpecies.Kind.RINGMASTER, SewerLayers.RINGMASTER, RingmasterModel::new, 0.5F, false);
			kind(HostileSpecies.Kind.THORN_ENGINE, SewerLayers.THORN_ENGINE, ThornEngineModel::new, 0.9F, true);
			kind(HostileSpecies.Kind.CROWN_BRUTE, SewerLayers.CROWN_BRUTE, CrownBruteModel::new, 0.7F, true);
			kind(HostileSpecies.Kind.RED_MAGUS, SewerLayers.RED_MAGUS, RedMagusModel::new, 0.5F, true);
			// Bee monarch goes through one rather than kind, but PHASE is checked by id string, so
			// it still switches phases.
			one(ModEntities.BEE_MONARCH, SewerLayers.BEE_MONARCH, BeeMonarchModel::new, "bee_monarch", 0.6F, false);

		// Both bosses supply their own phase logic instead of using the half-health rule in body.
		bilgemaw();
		oilsteel();

		EntityRendererRegistry.register(ModEntities.ANCHOR_HARPOON, AnchorHarpoonRenderer::new);
		EntityRendererRegistry.register(ModEntities.DEPTH_CHARGE, DepthChargeRenderer::new);
	}

	/**
	 * Oilsteel boss renderer, whose look follows the boss's own phase counter rather than its
	 * health.
	 */
	private static void oilsteel() {
		EntityRendererRegistry.register(ModEntities.OILSTEEL_BOSS, context -> new OverworldMobRenderer<>(context,
				new OilsteelBossModel(context.bakeLayer(SewerLayers.OILSTEEL_BOSS)), null, "oilsteel_boss", null, 2.5F,
				"textures/entity/oilsteel_boss.png", "textures/entity/oilsteel_boss_e.png", (entity, state) -> {
					// The cast guard leaves the state untouched for any entity of this type that
					// is not an OilsteelBoss.
					if (entity instanceof OilsteelBoss boss) {
						int phase = boss.phase();
						state.phase = phase;
						state.working = boss.torrenting();
						state.wet = boss.isInWater();
						Vec3 motion = boss.getDeltaMovement();
						// Pitch is the climb angle of the motion vector: for motion (0.3, 0.5,
						// 0.4) the horizontal speed is 0.5, atan2(0.5, 0.5) gives 45 degrees.
						double horizontal = Math.hypot(motion.x, motion.z);
						state.swimPitch = (float) Math.toDegrees(Math.atan2(motion.y, horizontal));
						// Phase 1 keeps the base paths; phase 2 picks "_p2" and any phase of 3 or
						// more picks "_p3", so phase 3 yields
						// "textures/entity/oilsteel_boss_p3_e.png" for the eyes.
						String suffix = phase >= 3 ? "_p3" : phase == 2 ? "_p2" : "";
						state.texture = "textures/entity/oilsteel_boss" + suffix + ".png";
						state.eyes = "textures/entity/oilsteel_boss" + suffix + "_e.png";
					}
				}));
	}

	/**
	 * Bilgemaw renderer, whose second look comes from the boss's isPhase2 flag instead of a health
	 * check.
	 */
	private static void bilgemaw() {
		EntityRendererRegistry.register(ModEntities.BILGEMAW, context -> new OverworldMobRenderer<>(context,
				new BilgemawModel(context.bakeLayer(SewerLayers.BILGEMAW)), null, "bilgemaw", null, 0.975F,
				"textures/entity/bilgemaw.png", "textures/entity/bilgemaw_e.png", (entity, state) -> {
					// Charging is set for any entity of this type, before the Bilgemaw cast,
					// whenever it has a target.
					state.charging = entity.getTarget() != null;
					// When not in phase 2, phase and texture fields are left as they were.
					if (entity instanceof Bilgemaw boss && boss.isPhase2()) {
						state.phase = 2;
						state.texture = "textures/entity/bilgemaw_p2.png";
						state.eyes = "textures/entity/bilgemaw_p2_e.png";
					}
				}));
	}

	/**
	 * Registers a renderer for an entity type whose id string is given explicitly; that id picks
	 * both the texture paths and PHASE membership.
	 */
	private static <T extends Mob> void one(EntityType<T> type, ModelLayerLocation layer,
			Function<ModelPart, EntityModel<RemodelState>> model, String id, float shadow,
			boolean emissive) {
		EntityRendererRegistry.register(type,
				context -> body(context, model.apply(context.bakeLayer(layer)), id, shadow, emissive));
	}

	/**
	 * Family overload: takes the entity type and id from the Kind itself.
	 */
	private static void kind(HostileFamilies.Kind kind, ModelLayerLocation layer,
			Function<ModelPart, EntityModel<RemodelState>> model, float shadow, boolean emissive) {
		EntityRendererRegistry.register(kind.type(),
				context -> body(context, model.apply(context.bakeLayer(layer)), kind.id, shadow, emissive));
	}

	/**
	 * Species overload, identical in body to the family one but typed for HostileSpecies.Kind.
	 */
	private static void kind(HostileSpecies.Kind kind, ModelLayerLocation layer,
			Function<ModelPart, EntityModel<RemodelState>> model, float shadow, boolean emissive) {
		EntityRendererRegistry.register(kind.type(),
				context -> body(context, model.apply(context.bakeLayer(layer)), kind.id, shadow, emissive));
	}

	/**
	 * Builds the standard renderer; the base texture is "textures/entity/<id>.png" and the eye
	 * texture is "<id>_e.png" only when emissive.
	 */
	private static <T extends Mob> OverworldMobRenderer<T> body(EntityRendererProvider.Context context,
			EntityModel<RemodelState> model, String id, float shadow, boolean emissive) {
		// Looked up once per renderer and captured by the callback, so later frames skip the set
		// lookup.
		boolean phase = PHASE.contains(id);
		return new OverworldMobRenderer<>(context, model, null, id, null, shadow,
				"textures/entity/" + id + ".png", emissive ? "textures/entity/" + id + "_e.png" : null,
				(entity, state) -> {
					// Charging mirrors whether the mob currently has a target, for every id.
					state.charging = entity.getTarget() != null;
					if (!phase) {
						return;
					}
					// Half health counts as second phase: max 40 and health 20 gives phase 2,
					// health 20.5 stays phase 1; a max health of zero or less always stays phase
					// 1.
					boolean second = entity.getMaxHealth() > 0.0F
							&& entity.getHealth() <= entity.getMaxHealth() * 0.5F;
					// Phase is written on every call, so a mob healed above half drops back to
					// phase 1.
					state.phase = second ? 2 : 1;
					if (second) {
						state.texture = "textures/entity/" + id + "_p2.png";
						state.eyes = "textures/entity/" + id + "_p2_e.png";
					}
				});
	}
}
