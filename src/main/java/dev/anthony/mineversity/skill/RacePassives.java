/*
 * Applies race-specific passive effects to a server player, with most state kept in the LoreData
 * flags compound under string keys that LoreService reads and saves. tick first turns off toggle
 * skills the player's race may not use, gives a fairy a random form if it has none, then reapplies
 * attribute modifiers and runs the flight, race, forge, polymorph and spirit helpers in a fixed
 * order. Helpers re-read the data rather than share one copy, so a value saved by one step is seen
 * by the next. Every ten ticks the race state is pushed to the client as a HUD payload.
 */
package dev.anthony.mineversity.skill;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.PlayerPerks;
import dev.anthony.mineversity.network.ModPayloads;
import dev.anthony.mineversity.network.RaceHudPayload;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

public final class RacePassives {
	private static final Identifier DWARF_MINE = Mineversity.id("dwarf_mine");
	private static final Identifier GIANT_MINE = Mineversity.id("giant_mine");
	private static final Identifier GIANT_SCALE = Mineversity.id("giant_scale");
	private static final Identifier GIANT_HEALTH = Mineversity.id("giant_health");
	private static final Identifier PERK_HEALTH = Mineversity.id("perk_hearts");
	private static final Identifier ORC_KNOCKBACK = Mineversity.id("orc_knockback");
	private static final Identifier ORC_ARMOR = Mineversity.id("orc_iron_armor");
	private static final String POLY_TEAM = "mineversity_poly";
	/**
	 * Cap on stored bonus hearts; attributes adds 15 base hearts and caps the total at 250, so 15
	 * + 235 reaches that limit exactly.
	 */
	private static final int GIANT_HEART_CAP = 235;

	private RacePassives() {}

	/**
	 * Runs once per player tick; race-restricted toggles are forced off before attributes runs, so
	 * the modifiers applied below reflect the corrected toggle state.
	 */
	public static void tick(ServerPlayer player) {
		LoreData data = LoreService.get(player);
		// A missing race becomes the empty string, which matches no branch, so every race-only
		// toggle is forced off and any race flight is cleared.
		String race = data.race() == null ? "" : data.race();

		if (!"fairy".equals(race) && ToggleSkills.isOn(data, "polymorph")) {
			ToggleSkills.forceOff(player, "polymorph");
			// Re-read so later checks see whatever forceOff stored instead of a stale copy.
			data = LoreService.get(player);
		}

		if (!"giant".equals(race)) {
			if (ToggleSkills.isOn(data, "heavy_metal")) ToggleSkills.forceOff(player, "heavy_metal");
			if (ToggleSkills.isOn(data, "condense")) ToggleSkills.forceOff(player, "condense");
			data = LoreService.get(player);
		}

		if (!"dwarf".equals(race) && ToggleSkills.isOn(data, "moving_forge")) {
			ToggleSkills.forceOff(player, "moving_forge");
			data = LoreService.get(player);
		}

		// A fairy always ends up with a saved form here; polymorph still falls back to fox if the
		// stored value is empty.
		if ("fairy".equals(race) && (data.polymorph() == null || data.polymorph().isEmpty())) {
			data = data.withPolymorph(RaceSkills.rollForm(player.getRandom()));
			LoreService.save(player, data);
			data = LoreService.get(player);
		}

		attributes(player, data, race);

		if ("fairy".equals(race) || "angel".equals(race)) {
			feathers(player, data);
			data = LoreService.get(player);
		} else {
			clearFly(player, data);
		}
		if ("dwarf".equals(race)) nightVision(player);
		if ("angel".equals(race)) angel(player);
		if ("demon".equals(race)) {
			demon(player, data);
			data = LoreService.get(player);
		}
		// Reads fresh data because the checks above may have changed the toggle; the anvil sound
		// plays every 40 ticks while heavy_metal is on.
		if ("giant".equals(race) && ToggleSkills.isOn(LoreService.get(player), "heavy_metal") && player.tickCount % 40 == 0) {
			player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.35F, 0.8F);
		}

		// These three run for every race; each reads its own data and checks its own conditions.
		forge(player);
		polymorph(player, race);
		spirit(player);

		if (player.tickCount % 10 == 0) {
			sync(player, ToggleSkills.isOn(LoreService.get(player), "moving_forge"));
		}
	}

	public static void sync(ServerPlayer player) {
		sync(player, ToggleSkills.isOn(LoreService.get(player), "moving_forge"));
	}

	public static void sync(ServerPlayer player, boolean forge) {
		LoreData data = LoreService.get(player);
		String race = data.race() == null ? "" : data.race();
		boolean flyer = "fairy".equals(race) || "angel".equals(race);
		// Non-flyers send -1 as the feather count; flyers default to 5, the same maximum feathers
		// uses.
		int feathers = flyer ? data.flags().getIntOr("feathers", 5) : -1;
		boolean demon = "demon".equals(race);
		String active = data.activeSkill() == null ? "" : data.activeSkill();
		ModPayloads.raceHud(player, new RaceHudPayload(race, feathers, demon, demon ? data.darkness() : 0.0, forge, active));
	}

	/**
	 * True only for a server-side demon player with darkness above zero; non-players and
	 * client-side entities give false.
	 */
	public static boolean demonLocked(LivingEntity entity) {
		if (!(entity instanceof ServerPlayer player) || player.level().isClientSide()) return false;
		LoreData data = LoreService.get(player);
		return "demon".equals(data.race()) && data.darkness() > 0.0;
	}

	public static boolean mightyStone(BlockState state) {
		return state.is(Blocks.STONE)
				|| state.is(Blocks.COBBLESTONE)
				|| state.is(Blocks.DEEPSLATE)
				|| state.is(Blocks.ANDESITE)
				|| state.is(Blocks.DIORITE)
				|| state.is(Blocks.GRANITE);
	}

	public static void eatCobble(ServerPlayer player) {
		// Restores 2 hunger with a saturation modifier of 0.1.
		player.getFoodData().eat(2, 0.1F);
		player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_EAT.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	public static void eatDiamondBlock(ServerPlayer player) {
		LoreData data = LoreService.get(player);
		// At 235 stored hearts next stays 235 and nothing is saved, but the giant attributes are
		// still reapplied and the sound still plays.
		int next = Math.min(GIANT_HEART_CAP, data.giantHearts() + 1);
		if (next != data.giantHearts()) LoreService.save(player, data.withGiantHearts(next));
		attributes(player, LoreService.get(player), "giant");
		player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_EAT.value(), SoundSource.PLAYERS, 1.0F, 0.7F);
	}

	/**
	 * Cleans up after a toggle skill ends; resetting forge_age gives the next moving_forge
	 * activation a fresh 10-tick window.
	 */
	public static void onToggleOff(ServerPlayer player, String skill) {
		if ("polymorph".equals(skill)) endPolymorph(player);
		if ("heavy_metal".equals(skill)) player.removeEffect(MobEffects.RESISTANCE);
		if ("moving_forge".equals(skill)) {
			LoreData data = LoreService.get(player);
			data.flags().putInt("forge_age", 0);
			LoreService.save(player, data);
		}
	}

	/**
	 * Each modifier is removed by its id whenever its condition is false, so a race change clears
	 * bonuses from the old race on the next call.
	 */
	private static void attributes(ServerPlayer player, LoreData data, String race) {
		boolean dwarf = "dwarf".equals(race);
		boolean giant = "giant".equals(race);
		boolean condensed = giant && ToggleSkills.isOn(data, "condense");
		boolean orc = "orc".equals(race);
		mod(player, Attributes.BLOCK_BREAK_SPEED, DWARF_MINE, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, dwarf);
		mod(player, Attributes.BLOCK_BREAK_SPEED, GIANT_MINE, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, giant);
		// Adding 1.0 with ADD_MULTIPLIED_TOTAL doubles the scale; condense removes it while the
		// other giant bonuses stay.
		mod(player, Attributes.SCALE, GIANT_SCALE, 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, giant && !condensed);
		mod(player, Attributes.KNOCKBACK_RESISTANCE, ORC_KNOCKBACK, 1.0, AttributeModifier.Operation.ADD_VALUE, orc);

		if (giant) {
			// Example: 10 stored hearts gives 25 hearts, a +30 health modifier (50 - 20); a
			// negative count counts as 0, giving 15 hearts and +10.
			int hearts = Math.min(250, 15 + Math.max(0, data.giantHearts()));
			float before = player.getMaxHealth();
			mod(player, Attributes.MAX_HEALTH, GIANT_HEALTH, (hearts * 2.0) - 20.0, AttributeModifier.Operation.ADD_VALUE, true);
			float after = player.getMaxHealth();
			// Heals by the amount the maximum grew so new hearts arrive full; the 0.01 margin
			// skips float noise, and a lower maximum never heals.
			if (after > before + 0.01F) player.heal(after - before);
		} else {
			mod(player, Attributes.MAX_HEALTH, GIANT_HEALTH, 0.0, AttributeModifier.Operation.ADD_VALUE, false);
		}

		if (orc) {
			// Cancels half of the worn iron armor points, e.g. a full iron set counts 15 and gets
			// -7.5; with no iron worn the modifier is removed.
			mod(player, Attributes.ARMOR, ORC_ARMOR, -ironArmor(player) * 0.5, AttributeModifier.Operation.ADD_VALUE, ironArmor(player) > 0.0);
		} else {
			mod(player, Attributes.ARMOR, ORC_ARMOR, 0.0, AttributeModifier.Operation.ADD_VALUE, false);
		}

		applyPerkHearts(player, data);
	}

	public static void applyPerkHearts(ServerPlayer player) {
		applyPerkHearts(player, LoreService.get(player));
	}

	private static void applyPerkHearts(ServerPlayer player, LoreData data) {
		int hearts = PlayerPerks.hearts(data);
		float before = player.getMaxHealth();
		// Two health points per perk heart; at zero hearts the modifier is removed and no healing
		// happens.
		mod(player, Attributes.MAX_HEALTH, PERK_HEALTH, hearts * 2.0, AttributeModifier.Operation.ADD_VALUE, hearts > 0);
		float after = player.getMaxHealth();
		if (hearts > 0 && after > before + 0.01F) player.heal(after - before);
	}

	/**
	 * Counts only iron pieces, using their base armor values 2, 6, 5 and 2.
	 */
	private static double ironArmor(ServerPlayer player) {
		double points = 0.0;
		if (player.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET)) points += 2.0;
		if (player.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE)) points += 6.0;
		if (player.getItemBySlot(EquipmentSlot.LEGS).is(Items.IRON_LEGGINGS)) points += 5.0;
		if (player.getItemBySlot(EquipmentSlot.FEET).is(Items.IRON_BOOTS)) points += 2.0;
		return points;
	}

	/**
	 * Adding or updating by id means calling this every tick replaces the old modifier instead of
	 * stacking; a missing attribute is skipped.
	 */
	private static void mod(ServerPlayer player, Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation, boolean on) {
		AttributeInstance instance = player.getAttribute(attribute);
		if (instance == null) return;
		if (!on) {
			instance.removeModifier(id);
			return;
		}
		instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
	}

	/**
	 * Creative, spectator and elytra gliding skip feather handling entirely.
	 */
	private static void feathers(ServerPlayer player, LoreData data) {
		if (player.gameMode() == GameType.CREATIVE || player.gameMode() == GameType.SPECTATOR) return;
		if (player.isFallFlying()) return;
		int feathers = data.flags().getIntOr("feathers", 5);
		boolean airborne = !player.onGround() || player.getAbilities().flying;
		int mode = airborne ? 1 : 0;
		if (data.flags().getIntOr("feather_mode", -1) != mode) {
			data.flags().putInt("feather_mode", mode);
			data.flags().putInt("feather_cd", 0);
		}
		// The counter advances each tick and resets when the player switches between ground and
		// air, so each change of state waits a full 60 ticks before the first feather changes.
		int cd = data.flags().getIntOr("feather_cd", 0) + 1;
		boolean broke = false;
		if (cd >= 60) {
			cd = 0;
			// Airborne drains one feather per 60 ticks and grounded restores one, bounded to 0..5;
			// five feathers last 300 airborne ticks.
			int next = airborne ? Math.max(0, feathers - 1) : Math.min(5, feathers + 1);
			// True only on the step that drops from a positive count to zero.
			broke = airborne && feathers > 0 && next == 0;
			feathers = next;
			data.flags().putInt("feathers", feathers);
		}
		data.flags().putInt("feather_cd", cd);
		LoreService.save(player, data);

		double ground = groundY(player);
		double height = player.getY() - ground;
		// Flight needs a feather, ground within the 8-block ray below, and a height of at most
		// 3.05; no ground gives negative infinity, which disables flight.
		boolean allow = feathers > 0 && ground > Double.NEGATIVE_INFINITY && height <= 3.05;
		Abilities abilities = player.getAbilities();
		boolean fly = allow;
		// Abilities are rewritten and sent only when the wanted state differs from the current
		// one.
		if (abilities.mayfly != fly || (fly && airborne && !abilities.flying) || (!fly && abilities.flying)) {
			abilities.mayfly = fly;
			abilities.flying = fly && airborne;
			player.onUpdateAbilities();
		}
		data.flags().putBoolean("race_fly", fly);
		// Flight stays allowed up to 3.05 but anything above 3.0 is pulled down, e.g. a height of
		// 3.04 is teleported to exactly 3.0 above ground, and upward speed is zeroed.
		if (fly && height > 3.0) {
			player.teleportTo(player.getX(), ground + 3.0, player.getZ());
			var motion = player.getDeltaMovement();
			player.setDeltaMovement(motion.x, Math.min(0.0, motion.y), motion.z);
			player.syncVelocity = true;
		}
		// Running out of feathers in the air drops flight and gives 20 ticks of slow falling.
		if (broke) {
			abilities.mayfly = false;
			abilities.flying = false;
			player.onUpdateAbilities();
			player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20, 0));
		}
	}

	private static void clearFly(ServerPlayer player, LoreData data) {
		// Acts only if race flight was granted earlier.
		if (!data.flags().getBooleanOr("race_fly", false)) return;
		// Outside creative and spectator the granted flight is removed; in those modes only the
		// flag is cleared, since those modes handle flight themselves.
		if (player.gameMode() != GameType.CREATIVE && player.gameMode() != GameType.SPECTATOR) {
			player.getAbilities().mayfly = false;
			player.getAbilities().flying = false;
			player.onUpdateAbilities();
			data.flags().putBoolean("race_fly", false);
			LoreService.save(player, data);
			return;
		}
		data.flags().putBoolean("race_fly", false);
		LoreService.save(player, data);
	}

	/**
	 * Casts 8 blocks straight down from the feet against collision shapes, ignoring fluids, and
	 * returns the hit height or negative infinity.
	 */
	private static double groundY(ServerPlayer player) {
		Vec3 start = player.position();
		Vec3 end = start.subtract(0.0, 8.0, 0.0);
		BlockHitResult hit = player.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (hit.getType() != HitResult.Type.BLOCK) return Double.NEGATIVE_INFINITY;
		return hit.getLocation().y;
	}

	private static void nightVision(ServerPlayer player) {
		// Checked every 20 ticks; the 220-tick effect is refreshed long before it runs out.
		if (player.tickCount % 20 != 0) return;
		BlockPos pos = player.blockPosition();
		// Underground means no sky view and a raw brightness of 7 or less; below y 32 always
		// counts.
		boolean underground = !player.level().canSeeSky(pos) && player.level().getMaxLocalRawBrightness(pos) <= 7;
		boolean active = player.getY() < 32.0 || underground;
		if (active) {
			player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, false, false, true));
			return;
		}
		MobEffectInstance effect = player.getEffect(MobEffects.NIGHT_VISION);
		// Removes only a non-ambient night vision effect with at most 230 ticks left, which covers
		// the one applied above and leaves longer effects alone.
		if (effect != null && effect.getDuration() <= 230 && !effect.isAmbient()) {
			player.removeEffect(MobEffects.NIGHT_VISION);
		}
	}

	private static void angel(ServerPlayer player) {
		// Angels keep full hunger and saturation every tick.
		player.getFoodData().setFoodLevel(20);
		player.getFoodData().setSaturation(20.0F);
		// Once a second, an angel in the Nether is sent to the centre of the overworld respawn
		// block.
		if (player.level().dimension() != Level.NETHER || player.tickCount % 20 != 0) return;
		ServerLevel overworld = player.level().getServer().getLevel(Level.OVERWORLD);
		if (overworld == null) return;
		BlockPos spawn = overworld.getRespawnData().pos();
		player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), true);
		player.sendSystemMessage(Component.literal("Angels cannot enter the Nether."), true);
	}

	private static void demon(ServerPlayer player, LoreData data) {
		// Every 20 ticks: at 1 health or less darkness drops by 1, and at full health it rises by
		// 0.05 up to darknessMax, so going from 0 to 1 takes 20 checks, or 400 ticks.
		if (player.tickCount % 20 == 0) {
			double darkness = data.darkness();
			if (player.getHealth() <= 1.0F && player.getHealth() > 0.0F) {
				if (darkness > 0.0) LoreService.save(player, data.withDarkness(Math.max(0.0, darkness - 1.0)));
			} else if (player.getHealth() >= player.getMaxHealth() - 0.05F && darkness < data.darknessMax()) {
				LoreService.save(player, data.withDarkness(Math.min(data.darknessMax(), darkness + 0.05)));
			}
		}
		// Every 100 ticks a non-creative, non-spectator demon takes 1 magic damage if a living
		// player of divine faith is within 8 blocks; the return limits this to one hit per check.
		if (player.tickCount % 100 != 0 || !(player.level() instanceof ServerLevel level)) return;
		if (player.isCreative() || player.isSpectator()) return;
		for (ServerPlayer other : level.players()) {
			if (other == player || !other.isAlive()) continue;
			if (other.distanceTo(player) > 8.0) continue;
			if (!"divine".equals(LoreService.get(other).faith())) continue;
			player.hurt(level.damageSources().magic(), 1.0F);
			return;
		}
	}

	private static void forge(ServerPlayer player) {
		LoreData data = LoreService.get(player);
		if (!ToggleSkills.isOn(data, "moving_forge")) return;
		// Counts ticks while the forge is on; after 10 ticks it stays on only while an anvil menu
		// is open.
		int age = data.flags().getIntOr("forge_age", 0) + 1;
		data.flags().putInt("forge_age", age);
		LoreService.save(player, data);
		if (age > 10 && !(player.containerMenu instanceof AnvilMenu)) {
			ToggleSkills.forceOff(player, "moving_forge");
		}
	}

	private static void polymorph(ServerPlayer player, String race) {
		LoreData data = LoreService.get(player);
		boolean on = "fairy".equals(race) && ToggleSkills.isOn(data, "polymorph");
		// Cleanup runs once after the toggle ends, triggered by the poly_was flag.
		if (!on) {
			if (data.flags().getBooleanOr("poly_was", false)) endPolymorph(player);
			return;
		}
		data.flags().putBoolean("poly_was", true);
		player.setInvisible(true);
		hideName(player, true);
		String form = data.polymorph() == null || data.polymorph().isEmpty() ? "fox" : data.polymorph();
		// Effects last 40 ticks and are renewed every 20, so they do not lapse while the form
		// holds; unknown forms get strength like the fox.
		if (player.tickCount % 20 == 0) {
			MobEffectInstance effect = switch (form) {
				case "chicken" -> new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false, true);
				case "rabbit" -> new MobEffectInstance(MobEffects.SPEED, 40, 0, false, false, true);
				case "pig" -> new MobEffectInstance(MobEffects.SATURATION, 40, 0, false, false, true);
				default -> new MobEffectInstance(MobEffects.STRENGTH, 40, 0, false, false, true);
			};
			player.addEffect(effect);
		}
		if (player.level() instanceof ServerLevel level) keepDisguise(player, level, form);
	}

	/**
	 * Keeps one disguise mob per player, tracked by the UUID string in poly_entity; an unparsable
	 * UUID is treated as no mob.
	 */
	private static void keepDisguise(ServerPlayer player, ServerLevel level, String form) {
		LoreData data = LoreService.get(player);
		UUID id = null;
		String raw = data.flags().getStringOr("poly_entity", "");
		if (!raw.isEmpty()) {
			try {
				id = UUID.fromString(raw);
			} catch (IllegalArgumentException ignored) {
			}
		}

		Entity found = id == null ? null : level.getEntity(id);
		Mob mob = found instanceof Mob living && living.isAlive() ? living : null;
		// A stored entity that is dead or not a Mob is discarded and replaced by a new one.
		if (mob == null) {
			if (found != null) found.discard();
			else if (id != null) {
				// The mob may have been left behind in another dimension.
				for (ServerLevel world : level.getServer().getAllLevels()) {
					Entity old = world.getEntity(id);
					if (old != null) old.discard();
				}
			}
			Mob created = spawnForm(level, form);
			// If no mob can be created nothing is stored, so the next tick tries again.
			if (created == null) return;
			created.setPos(player.getX(), player.getY(), player.getZ());
			level.addFreshEntity(created);
			data.flags().putString("poly_entity", created.getStringUUID());
			LoreService.save(player, data);
			mob = created;
		}

		// The disguise is made inert and pinned to the player's position and rotation every tick.
		mob.noPhysics = true;
		mob.setNoGravity(true);
		mob.setPermanentlyInvulnerable(true);
		mob.setSilent(true);
		mob.setNoAi(true);
		mob.setCustomNameVisible(false);
		mob.teleportTo(player.getX(), player.getY(), player.getZ());
		mob.setYRot(player.getYRot());
		mob.setXRot(player.getXRot());
		mob.setYHeadRot(player.getYHeadRot());
	}

	private static Mob spawnForm(ServerLevel level, String form) {
		// Unknown forms map to fox.
		EntityType<?> type = switch (form) {
			case "chicken" -> EntityTypes.CHICKEN;
			case "rabbit" -> EntityTypes.RABBIT;
			case "pig" -> EntityTypes.PIG;
			default -> EntityTypes.FOX;
		};
		Entity created = type.create(level, EntitySpawnReason.EVENT);
		return created instanceof Mob mob ? mob : null;
	}

	private static void endPolymorph(ServerPlayer player) {
		// Flags are cleared and saved before the world changes, so a repeated call finds no mob
		// id.
		LoreData data = LoreService.get(player);
		String raw = data.flags().getStringOr("poly_entity", "");
		data.flags().putString("poly_entity", "");
		data.flags().putBoolean("poly_was", false);
		LoreService.save(player, data);

		player.setInvisible(false);
		hideName(player, false);
		// Removes all four form effects, including any of these effects the player got elsewhere.
		player.removeEffect(MobEffects.STRENGTH);
		player.removeEffect(MobEffects.SLOW_FALLING);
		player.removeEffect(MobEffects.SPEED);
		player.removeEffect(MobEffects.SATURATION);
		// The mob is looked up in every level, since it may be in another dimension; a malformed
		// UUID is ignored.
		if (raw.isEmpty() || !(player.level() instanceof ServerLevel level)) return;
		try {
			UUID id = UUID.fromString(raw);
			for (ServerLevel world : level.getServer().getAllLevels()) {
				Entity entity = world.getEntity(id);
				if (entity != null) entity.discard();
			}
		} catch (IllegalArgumentException ignored) {
		}
	}

	/**
	 * A shared scoreboard team with nametags set to never hides the name; the team is created on
	 * demand and left in place when the player leaves it.
	 */
	private static void hideName(ServerPlayer player, boolean hide) {
		Scoreboard board = player.level().getScoreboard();
		if (!hide) {
			PlayerTeam team = board.getPlayerTeam(POLY_TEAM);
			if (team != null) board.removePlayerFromTeam(player.getScoreboardName(), team);
			return;
		}
		PlayerTeam team = board.getPlayerTeam(POLY_TEAM);
		if (team == null) team = board.addPlayerTeam(POLY_TEAM);
		team.setNameTagVisibility(Team.Visibility.NEVER);
		board.addPlayerToTeam(player.getScoreboardName(), team);
	}

	/**
	 * spirit_left counts down one per tick and restores the saved game mode when it reaches zero.
	 */
	private static void spirit(ServerPlayer player) {
		LoreData data = LoreService.get(player);
		int left = data.flags().getIntOr("spirit_left", 0);
		if (left <= 0) {
			// A spectator with no time left but a saved mode is restored as well.
			if (player.gameMode() == GameType.SPECTATOR && !data.flags().getStringOr("spirit_mode", "").isEmpty()) {
				restoreSpirit(player, data);
			}
			return;
		}
		int next = left - 1;
		data.flags().putInt("spirit_left", next);
		LoreService.save(player, data);
		if (next == 0) restoreSpirit(player, LoreService.get(player));
	}

	private static void restoreSpirit(ServerPlayer player, LoreData data) {
		// Keys are cleared and saved before the mode switch; a missing or unknown mode name falls
		// back to survival.
		String name = data.flags().getStringOr("spirit_mode", "survival");
		data.flags().putString("spirit_mode", "");
		data.flags().putInt("spirit_left", 0);
		LoreService.save(player, data);
		player.setGameMode(GameType.byName(name, GameType.SURVIVAL));
		// Amplifier 3 is Weakness IV, for 200 ticks (ten seconds).
		player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 3));
	}
}
