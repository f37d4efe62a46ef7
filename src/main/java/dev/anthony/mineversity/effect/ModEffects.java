/*
 * Registers the mod's status effects in the game's mob effect registry and exposes each one as a
 * Holder. Most fields go through register, which turns a ModMobEffect.Kind into a registry path
 * with path and builds a ModMobEffect. Six more are plain anonymous MobEffect instances, each with
 * at most one attribute modifier. All registration happens in static initializers while the class
 * initializes; init triggers that and then starts the other effect groups. byCrystal maps a
 * crystal item path back to a registered effect under the same path rules.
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
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** All custom status effects of the mod, registered in one place. */
public final class ModEffects {

	private ModEffects() {
	}

	/**
	 * Static initializers run top to bottom the first time the class is used, so each line calls
	 * register at once. The third argument is the color passed to the MobEffect constructor, and
	 * the category is the vanilla harmful, beneficial or neutral grouping.
	 */
	public static final Holder<MobEffect> TINY            = register(ModMobEffect.Kind.TINY,            MobEffectCategory.HARMFUL,     0xB7E3FF);
	public static final Holder<MobEffect> GIANT           = register(ModMobEffect.Kind.GIANT,           MobEffectCategory.HARMFUL,     0xC25A16);
	public static final Holder<MobEffect> ICY             = register(ModMobEffect.Kind.ICY,             MobEffectCategory.HARMFUL,     0xA7F0FF);
	public static final Holder<MobEffect> FROZEN          = register(ModMobEffect.Kind.FROZEN,          MobEffectCategory.HARMFUL,     0xD8F6FF);
	public static final Holder<MobEffect> BURNING         = register(ModMobEffect.Kind.BURNING,         MobEffectCategory.HARMFUL,     0xFF6A2A);
	public static final Holder<MobEffect> STATIC          = register(ModMobEffect.Kind.STATIC,          MobEffectCategory.HARMFUL,     0xF4E04D);
	public static final Holder<MobEffect> WET             = register(ModMobEffect.Kind.WET,             MobEffectCategory.NEUTRAL,     0x3D7DFF);
	public static final Holder<MobEffect> HEAVY           = register(ModMobEffect.Kind.HEAVY,           MobEffectCategory.HARMFUL,     0x6B6258);
	public static final Holder<MobEffect> ROOTED          = register(ModMobEffect.Kind.ROOTED,          MobEffectCategory.HARMFUL,     0x3E7A32);
	public static final Holder<MobEffect> IRRADIATED      = register(ModMobEffect.Kind.IRRADIATED,      MobEffectCategory.HARMFUL,     0xB6FF4A);
	public static final Holder<MobEffect> BLOODTHIRSTY    = register(ModMobEffect.Kind.BLOODTHIRSTY,    MobEffectCategory.BENEFICIAL,  0x8B1020);
	public static final Holder<MobEffect> TRUE_LOVE       = register(ModMobEffect.Kind.TRUE_LOVE,       MobEffectCategory.BENEFICIAL,  0xFF7AB5);
	public static final Holder<MobEffect> GLITCHED        = register(ModMobEffect.Kind.GLITCHED,        MobEffectCategory.NEUTRAL,     0xC8FF3A);
	public static final Holder<MobEffect> DIZZY           = register(ModMobEffect.Kind.DIZZY,           MobEffectCategory.HARMFUL,     0xC9B6FF);
	public static final Holder<MobEffect> BLIND           = register(ModMobEffect.Kind.BLIND,           MobEffectCategory.HARMFUL,     0x1B1B1B);
	public static final Holder<MobEffect> HOLY            = register(ModMobEffect.Kind.HOLY,            MobEffectCategory.BENEFICIAL,  0xFFF2A8);
	public static final Holder<MobEffect> DIVINE          = register(ModMobEffect.Kind.DIVINE,          MobEffectCategory.BENEFICIAL,  0xFFD76A);
	public static final Holder<MobEffect> BLESSED         = register(ModMobEffect.Kind.BLESSED,         MobEffectCategory.BENEFICIAL,  0xFFE9B0);
	public static final Holder<MobEffect> FEAR            = register(ModMobEffect.Kind.FEAR,            MobEffectCategory.HARMFUL,     0x3A2A55);
	public static final Holder<MobEffect> DROWN           = register(ModMobEffect.Kind.DROWN,           MobEffectCategory.HARMFUL,     0x1E4E8C);
	public static final Holder<MobEffect> WEIGHT          = register(ModMobEffect.Kind.WEIGHT,          MobEffectCategory.HARMFUL,     0x4E463E);
	public static final Holder<MobEffect> STONED          = register(ModMobEffect.Kind.STONED,          MobEffectCategory.HARMFUL,     0x8D8D8D);
	public static final Holder<MobEffect> DRUNK           = register(ModMobEffect.Kind.DRUNK,           MobEffectCategory.HARMFUL,     0xC45C26);
	public static final Holder<MobEffect> ICARUS          = register(ModMobEffect.Kind.ICARUS,          MobEffectCategory.NEUTRAL,     0xF2C14E);
	public static final Holder<MobEffect> BLACK_PLAGUE    = register(ModMobEffect.Kind.BLACK_PLAGUE,    MobEffectCategory.HARMFUL,     0x2A1E28);
	public static final Holder<MobEffect> GOONED          = register(ModMobEffect.Kind.GOONED,          MobEffectCategory.HARMFUL,     0xE7A0C4);
	/**
	 * PRIDE through GREED take their paths from explicit cases in path, so PRIDE's key path is
	 * essence_of_pride, not pride.
	 */
	public static final Holder<MobEffect> PRIDE           = register(ModMobEffect.Kind.PRIDE,           MobEffectCategory.BENEFICIAL,  0xF4D35E);
	public static final Holder<MobEffect> WRATH           = register(ModMobEffect.Kind.WRATH,           MobEffectCategory.BENEFICIAL,  0xD7263D);
	public static final Holder<MobEffect> SLOTH           = register(ModMobEffect.Kind.SLOTH,           MobEffectCategory.HARMFUL,     0x6C8C6A);
	public static final Holder<MobEffect> ENVY            = register(ModMobEffect.Kind.ENVY,            MobEffectCategory.NEUTRAL,     0x3DDC97);
	public static final Holder<MobEffect> LUST            = register(ModMobEffect.Kind.LUST,            MobEffectCategory.NEUTRAL,     0xFF5D8F);
	public static final Holder<MobEffect> GLUTTONY        = register(ModMobEffect.Kind.GLUTTONY,        MobEffectCategory.NEUTRAL,     0xE07A3D);
	public static final Holder<MobEffect> GREED           = register(ModMobEffect.Kind.GREED,           MobEffectCategory.BENEFICIAL,  0xC9A227);
	public static final Holder<MobEffect> IMPOSTER        = register(ModMobEffect.Kind.IMPOSTER,        MobEffectCategory.BENEFICIAL,  0x9AA0A6);
	/**
	 * PURGATORY_SICKNESS and DEMON_FIRE are ticked by ModMobEffect through Purgatory rather than
	 * through EffectBehavior.
	 */
	public static final Holder<MobEffect> PURGATORY_SICKNESS = register(ModMobEffect.Kind.PURGATORY_SICKNESS, MobEffectCategory.HARMFUL, 0x6A2CA0);
	public static final Holder<MobEffect> DEMON_FIRE      = register(ModMobEffect.Kind.DEMON_FIRE,      MobEffectCategory.HARMFUL,     0xD7A6FF);
	public static final Holder<MobEffect> HOTFLASH        = register(ModMobEffect.Kind.HOTFLASH,        MobEffectCategory.HARMFUL,     0xFF4A2A);
	public static final Holder<MobEffect> BLIZZARD        = register(ModMobEffect.Kind.BLIZZARD,        MobEffectCategory.HARMFUL,     0xC8E8FF);
	public static final Holder<MobEffect> BLEED            = register(ModMobEffect.Kind.BLEED,           MobEffectCategory.HARMFUL,     0x8B1020);
	public static final Holder<MobEffect> GALACTIC_OMEN   = register(ModMobEffect.Kind.GALACTIC_OMEN,   MobEffectCategory.HARMFUL,     0x3DDC6A);
	/** Mark effect with no behavior of its own. */
	public static final Holder<MobEffect> MARKED = Registry.registerForHolder(
			BuiltInRegistries.MOB_EFFECT,
			ResourceKey.create(Registries.MOB_EFFECT, Mineversity.id("marked")),
			new MobEffect(MobEffectCategory.HARMFUL, 0xFFC45C26) {});

	/** Plain armor lowering (−4 per level). */
	public static final Holder<MobEffect> CORRODED = Registry.registerForHolder(
			BuiltInRegistries.MOB_EFFECT,
			ResourceKey.create(Registries.MOB_EFFECT, Mineversity.id("corroded")),
			new MobEffect(MobEffectCategory.HARMFUL, 0xFF9DFF4A) {}
					.addAttributeModifier(Attributes.ARMOR,
							Mineversity.id("effect.corroded"), -4.0,
							AttributeModifier.Operation.ADD_VALUE));

	/** Target can't move on its own. */
	public static final Holder<MobEffect> HYPNOTIZED = Registry.registerForHolder(
			BuiltInRegistries.MOB_EFFECT,
			ResourceKey.create(Registries.MOB_EFFECT, Mineversity.id("hypnotized")),
			new MobEffect(MobEffectCategory.HARMFUL, 0xFFCFF7FF) {}
					.addAttributeModifier(Attributes.MOVEMENT_SPEED,
							Mineversity.id("effect.hypnotized"), -1.0,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

	/** Time stopped: no movement for the duration. */
	public static final Holder<MobEffect> TIME_STOPPED = Registry.registerForHolder(
			BuiltInRegistries.MOB_EFFECT,
			ResourceKey.create(Registries.MOB_EFFECT, Mineversity.id("time_stopped")),
			new MobEffect(MobEffectCategory.HARMFUL, 0xFFF6EBC8) {}
					.addAttributeModifier(Attributes.MOVEMENT_SPEED,
							Mineversity.id("effect.time_stopped"), -1.0,
							AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

	/** Wanted marker with no behavior of its own. */
	public static final Holder<MobEffect> WANTED = Registry.registerForHolder(
			BuiltInRegistries.MOB_EFFECT,
			ResourceKey.create(Registries.MOB_EFFECT, Mineversity.id("wanted")),
			new MobEffect(MobEffectCategory.HARMFUL, 0xFFB42318) {});

	/** Oiled marker with no behavior of its own. */
	public static final Holder<MobEffect> OILED = Registry.registerForHolder(
			BuiltInRegistries.MOB_EFFECT,
			ResourceKey.create(Registries.MOB_EFFECT, Mineversity.id("oiled")),
			new MobEffect(MobEffectCategory.HARMFUL, 0xFF22202A) {});

	/** Forces class loading so every effect is registered, then registers the other effect groups. */
	public static void init() {
		// Reading any static field forces this class to initialize, and that runs every field
		// initializer above, registering all effects; the unwrapKey result is discarded.
		TINY.unwrapKey();
		// Class initialization runs only once, so these further reads register nothing a second
		// time.
		MARKED.unwrapKey();
		CORRODED.unwrapKey();
		HYPNOTIZED.unwrapKey();
		TIME_STOPPED.unwrapKey();
		WANTED.unwrapKey();
		OILED.unwrapKey();
		// These groups start only after every holder of this class exists, because the calls come
		// after the field reads.
		MarkEffects.init();
		DiseaseEffect.init();
		HeatEffects.register();
	}

	/** Registers one effect and returns its holder. */
	private static Holder<MobEffect> register(ModMobEffect.Kind kind, MobEffectCategory category, int color) {
		// path applies the sin-essence renames, so this key matches what byCrystal later derives
		// from a crystal id.
		String path = path(kind);
		// The key pairs the mob effect registry with Mineversity.id(path), so two kinds mapping to
		// the same path would collide on one key.
		ResourceKey<MobEffect> key = ResourceKey.create(Registries.MOB_EFFECT, Mineversity.id(path));
		// Each call builds a new ModMobEffect, whose constructor attaches that kind's fixed
		// attribute modifiers before the instance is registered.
		return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, key, new ModMobEffect(kind, category, color));
	}

	/** Registry path of an effect kind. */
	public static String path(ModMobEffect.Kind kind) {
		// Kinds with no case here fall through to the lower-cased enum name.
		return switch (kind) {
			case PRIDE -> "essence_of_pride";
			case WRATH -> "essence_of_wrath";
			case SLOTH -> "essence_of_sloth";
			case ENVY -> "essence_of_envy";
			case LUST -> "essence_of_lust";
			case GLUTTONY -> "essence_of_gluttony";
			case GREED -> "essence_of_greed";
			// BLACK_PLAGUE and TRUE_LOVE spell out the same value the default would produce.
			case BLACK_PLAGUE -> "black_plague";
			case TRUE_LOVE -> "true_love";
			// Locale.ROOT keeps the lower-casing the same on every system locale; for example,
			// PURGATORY_SICKNESS becomes purgatory_sickness and GALACTIC_OMEN becomes
			// galactic_omen.
			default -> kind.name().toLowerCase(java.util.Locale.ROOT);
		};
	}

	/** Effect holder for a given crystal item id path (e.g. "icy_crystal" -> icy effect), or null. */
	public static Holder<MobEffect> byCrystal(String itemId) {
		// Crystal item ids are "<effect>_crystal"; derive the effect path directly.
		String effect = itemId.endsWith("_crystal") ? itemId.substring(0, itemId.length() - "_crystal".length()) : itemId;
		// The lookup goes through Mineversity.id, so only effects registered under that id can
		// match. For example, icy_crystal strips to icy and finds ICY, essence_of_greed_crystal
		// finds GREED, and a path with no registered effect yields null. An id without the suffix
		// is looked up unchanged, and a null id throws at endsWith.
		return BuiltInRegistries.MOB_EFFECT.get(Mineversity.id(effect)).orElse(null);
	}
}
