/*
 * Declares one ModelLayerLocation per remodeled entity and binds each to its model's
 * createBodyLayer definition. The constants are built when the class loads; register must run
 * before SewerClient's renderer factories bake these locations, because bakeLayer resolves a
 * location only after its definition was registered. Adding an entity needs both a constant here
 * and a matching register line.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;

/**
 * Model layers for every remodeled entity.
 */
public final class SewerLayers {
	/**
	 * Only static constants and registration, so it is never instantiated.
	 */
	private SewerLayers() {
	}

	/**
	 * Each name matches the id SewerClient uses for the same entity's texture paths.
	 */
	public static final ModelLayerLocation FLY = layer("fly");
	public static final ModelLayerLocation INFECTED_BAT = layer("infected_bat");
	public static final ModelLayerLocation SLUG = layer("slug");
	public static final ModelLayerLocation GLURK = layer("glurk");
	public static final ModelLayerLocation METAL_GUARDIAN = layer("metal_guardian");
	public static final ModelLayerLocation TUNNELCLAW = layer("tunnelclaw");
	public static final ModelLayerLocation PURGATORY_BEAST = layer("purgatory_beast");
	public static final ModelLayerLocation PURGATORY_SCREECH = layer("purgatory_screech");

	/**
	 * These are the layers for the phase-switching mobs listed in SewerClient's PHASE set.
	 */
	public static final ModelLayerLocation CYCLONE_EYE = layer("cyclone_eye");
	public static final ModelLayerLocation CINDER_DRAKE = layer("cinder_drake");
	public static final ModelLayerLocation PRISM_ROC = layer("prism_roc");
	public static final ModelLayerLocation VOID_STAR = layer("void_star");
	public static final ModelLayerLocation GLACIER_KING = layer("glacier_king");
	public static final ModelLayerLocation BARREL_BRUISER = layer("barrel_bruiser");
	public static final ModelLayerLocation RINGMASTER = layer("ringmaster");
	public static final ModelLayerLocation THORN_ENGINE = layer("thorn_engine");
	public static final ModelLayerLocation CROWN_BRUTE = layer("crown_brute");
	public static final ModelLayerLocation RED_MAGUS = layer("red_magus");
	public static final ModelLayerLocation BEE_MONARCH = layer("bee_monarch");

	/**
	 * Boss layers, baked by SewerClient's dedicated bilgemaw and oilsteel renderers.
	 */
	public static final ModelLayerLocation BILGEMAW = layer("bilgemaw");
	public static final ModelLayerLocation OILSTEEL_BOSS = layer("oilsteel_boss");

	/**
	 * Binds each location to its model's layer definition; a location missing here fails when its
	 * renderer bakes it.
	 */
	public static void register() {
		ModelLayerRegistry.registerModelLayer(FLY, FlyModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(INFECTED_BAT, InfectedBatModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(SLUG, SlugModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(GLURK, GlurkModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(METAL_GUARDIAN, MetalGuardianModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(TUNNELCLAW, TunnelclawModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(PURGATORY_BEAST, PurgatoryBeastModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(PURGATORY_SCREECH, PurgatoryScreechModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(CYCLONE_EYE, CycloneEyeModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(CINDER_DRAKE, CinderDrakeModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(PRISM_ROC, PrismRocModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(VOID_STAR, VoidStarModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(GLACIER_KING, GlacierKingModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(BARREL_BRUISER, BarrelBruiserModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(RINGMASTER, RingmasterModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(THORN_ENGINE, ThornEngineModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(CROWN_BRUTE, CrownBruteModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(RED_MAGUS, RedMagusModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(BEE_MONARCH, BeeMonarchModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(BILGEMAW, BilgemawModel::createBodyLayer);
		ModelLayerRegistry.registerModelLayer(OILSTEEL_BOSS, OilsteelBossModel::createBodyLayer);
	}

	/**
	 * Every layer is named "main" under the location from Mineversity.id, so the id string alone
	 * distinguishes entries.
	 */
	private static ModelLayerLocation layer(String id) {
		// Two calls with the same id would produce equal locations, so each constant must use a
		// distinct id.
		return new ModelLayerLocation(Mineversity.id(id), "main");
	}
}
