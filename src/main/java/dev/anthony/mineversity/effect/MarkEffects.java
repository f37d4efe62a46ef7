/*
 * Registers a set of QuietEffect markers in the built-in mob effect registry as a side effect of
 * class initialization. Each static field calls mark, so all of them are registered, in
 * declaration order, the first time the class is touched. init exists only to trigger that
 * loading, and calling it again does nothing more, because class initialization runs once. Each
 * entry pairs a path with a category and an RGB colour.
 */
package dev.anthony.mineversity.effect;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Marker effects registered as {@link QuietEffect}s.
 */
public final class MarkEffects {
	/**
	 * These fields are final and set at class load, so unlike the fields in HeatEffects, the
	 * holders are never null once any of them can be read.
	 */
	public static final Holder<MobEffect> WASP_MARK = mark("wasp_mark", MobEffectCategory.HARMFUL, 0xE6C15A);
	public static final Holder<MobEffect> PETAL_CUT = mark("petal_cut", MobEffectCategory.HARMFUL, 0xF2A0C0);
	public static final Holder<MobEffect> GAME_FAVOR = mark("game_favor", MobEffectCategory.BENEFICIAL, 0xE8A040);
	public static final Holder<MobEffect> GAME_FOUL = mark("game_foul", MobEffectCategory.HARMFUL, 0x8A4A28);
	public static final Holder<MobEffect> REFLECT_READY = mark("reflect_ready", MobEffectCategory.BENEFICIAL, 0x7EE8F2);
	public static final Holder<MobEffect> MIRAGE_VEIL = mark("mirage_veil", MobEffectCategory.BENEFICIAL, 0x9B6AD6);
	public static final Holder<MobEffect> ASHEN_BURN = mark("ashen_burn", MobEffectCategory.HARMFUL, 0xE85A2A);
	public static final Holder<MobEffect> RIME_CHILL = mark("rime_chill", MobEffectCategory.HARMFUL, 0xB7E8FF);
	public static final Holder<MobEffect> VENOM_QUILL = mark("venom_quill", MobEffectCategory.HARMFUL, 0x3EBF8A);
	public static final Holder<MobEffect> SCAR_FRENZY = mark("scar_frenzy", MobEffectCategory.BENEFICIAL, 0xC43A3A);
	public static final Holder<MobEffect> HOWL_SHOCK = mark("howl_shock", MobEffectCategory.HARMFUL, 0x8E8E96);
	public static final Holder<MobEffect> BLOODMEND = mark("bloodmend", MobEffectCategory.BENEFICIAL, 0xF4F4F4);
	public static final Holder<MobEffect> MISFORTUNE = mark("misfortune", MobEffectCategory.HARMFUL, 0xC4A24A);
	public static final Holder<MobEffect> FORTUNE_TILT = mark("fortune_tilt", MobEffectCategory.BENEFICIAL, 0xF2D56A);
	public static final Holder<MobEffect> DOSE_STACK = mark("dose_stack", MobEffectCategory.HARMFUL, 0x4EC8C0);
	public static final Holder<MobEffect> DREAD_AURA = mark("dread_aura", MobEffectCategory.HARMFUL, 0x3A2428);
	public static final Holder<MobEffect> IRON_BODY = mark("iron_body", MobEffectCategory.BENEFICIAL, 0xC8C2B0);
	public static final Holder<MobEffect> DOUBT_MARK = mark("doubt_mark", MobEffectCategory.HARMFUL, 0xD8D2E8);
	public static final Holder<MobEffect> STAR_STACK = mark("star_stack", MobEffectCategory.BENEFICIAL, 0xF4E6A0);
	public static final Holder<MobEffect> ARMOR_PIERCE = mark("armor_pierce", MobEffectCategory.BENEFICIAL, 0x7EE0E8);
	public static final Holder<MobEffect> OVERKILL_RAMP = mark("overkill_ramp", MobEffectCategory.BENEFICIAL, 0xE23A3A);
	public static final Holder<MobEffect> MIRACLE_SAVE = mark("miracle_save", MobEffectCategory.BENEFICIAL, 0xFFE9A8);
	public static final Holder<MobEffect> VANISH_BURST = mark("vanish_burst", MobEffectCategory.BENEFICIAL, 0xC8C8C8);
	public static final Holder<MobEffect> SWAPSCAR_READY = mark("swapscar_ready", MobEffectCategory.BENEFICIAL, 0xB07AE0);

	private MarkEffects() {}

	/**
	 * Call this during mod setup, before the game freezes its built-in registries, since
	 * registration happens only on this first touch.
	 */
	public static void init() {
		// Touching the holders loads the class so the static registrations above run.
		WASP_MARK.unwrapKey();
		MISFORTUNE.unwrapKey();
	}

	/**
	 * The path becomes the effect's id under this mod's namespace, so paths must not repeat among
	 * the mod's effects, melting and heat included.
	 */
	private static Holder<MobEffect> mark(String path, MobEffectCategory category, int color) {
		ResourceKey<MobEffect> key = ResourceKey.create(Registries.MOB_EFFECT, Mineversity.id(path));
		return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, key, new QuietEffect(category, color));
	}
}
