/*
 * Runs the per-step logic of the Last Light arena controllers, keyed on each arena's fightState
 * string and lair id. step takes one controller, registers its position in a shared static set,
 * and routes to the gate, activation, active-fight or defeated-rearm branch. The per-lair handlers
 * (horizon for lair_1, twins for lair_2, gallery for lair_3, throne for sunswallow) change the
 * controller's LastLightTune runtime fields and the world. Tiles, veil blocks and plates they
 * change are recorded as Cells, so victory and reset can put them back. Static horizon fields
 * carry the latest horizon tick to pull, and restore enters from a pedestal to repaint gallery
 * tiles.
 */
package dev.anthony.mineversity.lastlight;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.planet.PlanetProfiles;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Drives the Last Light Loam arena controllers.  This class reads each
 * controller's tune data and writes the runtime state back to the block entity.
 */
public final class LastLightArena {
	/**
	 * Positions of every controller stepped and not yet unloaded. The set is static and shared
	 * across levels, so gallery and gateReady re-check the block entity in the given level before
	 * trusting an entry.
	 */
	private static final Set<BlockPos> CONTROLLERS = new HashSet<>();

	/**
	 * Snapshot of the latest horizon tick, written by horizon and read by pull. A horizonSeen more
	 * than 40 ticks old, or one zeroed by victory or reset, switches the pull off.
	 */
	private static ResourceKey<Level> horizonDim;
	private static Vec3 horizonCentre;
	private static double horizonReach;
	private static double horizonInner = 5.0D;
	private static double horizonBase = 0.015D;
	private static double horizonPer = 0.0035D;
	private static double horizonMax = 0.11D;
	private static long horizonSeen;

	private LastLightArena() {}

	/**
	 * Branch order matters: gate mode is handled before gate_open, so a gate controller runs only
	 * the gate logic until it opens. After that it only keeps its bar hidden.
	 */
	public static void step(ServerLevel level, LoamArena arena) {
		// Stored as an immutable copy so that a mutable position passed in cannot change after it
		// is hashed into the set.
		CONTROLLERS.add(arena.controllerPos().immutable());
		LastLightTune tune = arena.lastLightTune();
		long tick = level.getGameTime();
		String fightState = arena.fightState();

		if ("gate".equals(tune.mode) && !"gate_open".equals(fightState)) {
			gate(level, arena, tune, tick);
			return;
		}
		if ("gate_open".equals(fightState)) {
			arena.cantaraHide();
			return;
		}

		List<ServerPlayer> present = present(level, arena, tune);
		// Each present player's presence score grows by 10 per step. victory later treats anyone
		// with a positive score as a winner, even if they have since left.
		for (ServerPlayer player : present) arena.presence().merge(player.getUUID(), 10, Integer::sum);

		if ("defeated".equals(fightState)) {
			arena.cantaraHide();
			// Rearm: once rearmTicks have passed since the defeat, the first present player
			// without the arena advancement triggers a full reset to dormant. For example, with
			// rearmTicks 1200 and a defeat at tick 5000, the earliest reset is at 6200. If every
			// present player already holds the advancement, the arena stays defeated.
			if (tick - arena.defeatedTick() >= tune.rearmTicks) {
				for (ServerPlayer player : present) {
					if (!LoamArena.has(player, arena.advancementId())) {
						reset(level, arena, tune, false);
						return;
					}
				}
			}
			return;
		}

		// Any other state, such as dormant, is a waiting state. A fight starts only when the gate
		// requirement is met and at least one player is present.
		if (!"active".equals(fightState)) {
			if (tune.requiresGate && !gateReady(level, arena, tune)) return;
			if (present.isEmpty()) return;
			activate(level, arena, tune, present, tick);
			return;
		}

		if (present.isEmpty()) {
			// away grows by 10 per empty step, so 600 means 60 empty steps in a row. The twins
			// lair only respawns and re-links its twins and keeps the fight active; every other
			// lair resets fully.
			tune.away += 10;
			if (tune.away >= 600) {
				if (arena.lairId().contains("lair_2")) resetFight(level, arena, tune);
				else reset(level, arena, tune, true);
			}
			arena.touch();
			return;
		}
		// A single present player zeroes the counter, so the absence must be unbroken to trigger a
		// reset.
		tune.away = 0;
		fight(level, arena, tune, present, tick);
		arena.touch();
	}

	public static void unload(LoamArena arena) {
		CONTROLLERS.remove(arena.controllerPos());
	}

	/** Pulls a player toward the horizon centre while the horizon fight was recently ticked. */
	public static void pull(ServerLevel level, ServerPlayer player) {
		// The pull only applies in the dimension of the last horizon tick, and only within 40
		// ticks of it.
		if (horizonCentre == null || horizonDim != level.dimension() || level.getGameTime() - horizonSeen > 40L) return;
		// Y is zeroed, so the pull is purely horizontal and leaves jumping and falling alone.
		Vec3 towards = new Vec3(
			horizonCentre.x - player.getX(),
			0.0D,
			horizonCentre.z - player.getZ()
		);
		double distance = towards.length();
		// Players beyond the arena radius or inside the inner safe ring feel nothing. The 0.01
		// guard avoids normalising a near-zero vector.
		if (distance > horizonReach || distance < horizonInner || distance < 0.01D) return;
		// Speed grows linearly with distance and is capped. With base 0.015, per 0.0035 and max
		// 0.11, a player 20 blocks out gets 0.085 per call, while one 30 blocks out would get
		// 0.12, which is capped to 0.11.
		double speed = Math.min(horizonMax, horizonBase + horizonPer * distance);
		player.setDeltaMovement(player.getDeltaMovement().add(towards.normalize().scale(speed)));
		player.syncVelocity = true;
	}

	/** Restores erased or fading tiles near the pedestal; returns whether any were restored. */
	public static boolean restore(ServerLevel level, BlockPos pedestal) {
		LoamArena arena = gallery(level, pedestal);
		if (arena == null) return false;
		LastLightTune tune = arena.lastLightTune();
		LastLightTune.Cell nearest = nearest(tune, pedestal);
		if (nearest == null) return false;
		// The tile pitch is clamped to at least 1 so the division in bring never divides by zero.
		// The radius is half of restoreSize rounded down: a restoreSize of 3 gives radius 1, which
		// is the nearest tile plus one pitch each way.
		int tile = Math.max(1, tune.tile);
		int radius = Math.max(0, tune.restoreSize / 2);
		boolean any = false;
		// Uses |= rather than || so the fading list is still processed when erased tiles were
		// already restored.
		any |= bring(level, tune, tune.erased, nearest, tile, radius);
		any |= bring(level, tune, tune.fading, nearest, tile, radius);
		if (any) {
			LastLightBlocks.play(level, pedestal, "event.last_light.tile_restore");
			arena.touch();
		}
		return any;
	}

	private static void activate(
		ServerLevel level, LoamArena arena, LastLightTune tune, List<ServerPlayer> present, long tick
	) {
		// The twins lair spawns a sun and a moon at their own markers. Through at(), a missing
		// marker falls back to one block above the controller centre.
		if (arena.lairId().contains("lair_2")) {
			Entity sunMarker = marker(level, arena, tune, tune.spawnMarker);
			Entity moonMarker = marker(level, arena, tune, tune.moonMarker);
			LastLightMob sun = LastLightMobs.spawn(
				LastLightMobs.Kind.SUN, level,
				at(sunMarker, arena).x, at(sunMarker, arena).y, at(sunMarker, arena).z
			);
			LastLightMob moon = LastLightMobs.spawn(
				LastLightMobs.Kind.MOON, level,
				at(moonMarker, arena).x, at(moonMarker, arena).y, at(moonMarker, arena).z
			);
			// Never keep only one of the pair.
			if (sun == null || moon == null) {
				if (sun != null) sun.discard();
				if (moon != null) moon.discard();
				return;
			}
			// Runtime state is cleared first, then the new moon id and swap clock are written into
			// it.
			tune.clearRuntime();
			tune.moonId = moon.getUUID().toString();
			tune.swapAt = tick;
			sun.shield(false);
			moon.shield(false);
			sun.linkPartner(moon);
			moon.linkPartner(sun);
			sun.openTwinBar();
			moon.openTwinBar();
			// Only the sun's UUID becomes the tracked boss; the moon is followed through the
			// tune.moonId string.
			arm(arena, present, sun.getUUID());
			watchTwins(level, arena, tune, sun, moon, present);
			return;
		}

		// Other lairs get their boss kind from bossKey or the lair name. No match means no fight
		// starts, and the state stays waiting.
		LastLightMobs.Kind kind = boss(arena);
		if (kind == null) return;
		Entity marker = tune.spawnMarker.isEmpty() ? null : marker(level, arena, tune, tune.spawnMarker);
		Vec3 at = at(marker, arena);
		LastLightMob mob = LastLightMobs.spawn(kind, level, at.x, at.y, at.z);
		// A failed spawn leaves the state unchanged, so the next step tries again.
		if (mob == null) return;
		tune.clearRuntime();
		mob.phase(1);
		arm(arena, present, mob.getUUID());
		// The horizon pull warning is guarded by told and is sent only while it is false.
		if (kind == LastLightMobs.Kind.SENTINEL && !tune.told) {
			tune.told = true;
			for (ServerPlayer player : present) {
				LoamPlay.tell(player, "mineversity.last_light.horizon.pull");
			}
		}
		if (kind == LastLightMobs.Kind.NOCTHALIS) {
			for (ServerPlayer player : present) {
				LoamPlay.tell(player, "mineversity.last_light.nocthalis.court");
			}
		}
		bar(level, arena, tune, mob, present);
	}

	/**
	 * Presence is cleared and reseeded at 10 for the players present now, so winners are counted
	 * from this fight's start. fightAge restarts at 0.
	 */
	private static void arm(LoamArena arena, List<ServerPlayer> present, UUID boss) {
		arena.presence().clear();
		for (ServerPlayer player : present) arena.presence().put(player.getUUID(), 10);
		arena.trackedBoss(boss);
		arena.fightState("active");
		arena.fightAge(0);
		arena.touch();
	}

	private static void fight(
		ServerLevel level, LoamArena arena, LastLightTune tune, List<ServerPlayer> present, long tick
	) {
		String lair = arena.lairId();
		if (lair.contains("lair_2")) {
			twins(level, arena, tune, present, tick);
			return;
		}

		// A tracked boss that is not loaded pauses the fight rather than counting as a win. A
		// loaded entity that is dead, or is not a LastLightMob, ends the fight in victory.
		if (arena.trackedBoss() == null) return;
		Entity entity = level.getEntity(arena.trackedBoss());
		if (!(entity instanceof LastLightMob mob) || !mob.isAlive()) {
			if (entity == null) return;
			victory(level, arena, tune, present);
			return;
		}
		bar(level, arena, tune, mob, present);
		// Lair ids are matched by substring in this order, so the first matching name picks the
		// handler.
		if (lair.contains("lair_1")) horizon(level, arena, tune, mob, present, tick);
		else if (lair.contains("lair_3")) gallery(level, arena, tune, mob, present, tick);
		else if (lair.contains("sunswallow")) throne(level, arena, tune, mob, present, tick);
	}

	private static void horizon(
		ServerLevel level, LoamArena arena, LastLightTune tune, LastLightMob mob,
		List<ServerPlayer> present, long tick
	) {
		Entity centreMarker = marker(level, arena, tune, tune.centreMarker);
		// Without a centre marker, the centre of the controller block is used.
		Vec3 centre = centreMarker == null ? Vec3.atCenterOf(arena.controllerPos()) : centreMarker.position();
		// These values feed pull for the next 40 ticks, until horizon runs again.
		horizonDim = level.dimension();
		horizonCentre = centre;
		horizonReach = arena.arenaRadius();
		horizonInner = tune.innerSafe;
		horizonBase = tune.pullBase;
		horizonPer = tune.pullPer;
		horizonMax = tune.pullMax;
		horizonSeen = tick;
		mob.rim(centre);
		boolean erasing = false;
		for (ServerPlayer player : present) {
			// The horizontal distance comes from using the player's own Y as the centre's Y.
			double distance = Math.sqrt(player.distanceToSqr(centre.x, player.getY(), centre.z));
			erasing |= distance > 12.0D;
			// A single edgeAt per arena throttles the edge warning to one message every 60 ticks
			// across all players. With discRadius 30, it fires beyond 26 blocks.
			if (distance > tune.discRadius - 4.0D && tick - tune.edgeAt > 60L) {
				tune.edgeAt = tick;
				LoamPlay.tell(player, "mineversity.last_light.horizon.edge");
			}
		}
		// The Sentinel erases while any player is more than twelve blocks from the centre.
		mob.erasing(erasing);
	}

	private static void twins(
		ServerLevel level, LoamArena arena, LastLightTune tune, List<ServerPlayer> present, long tick
	) {
		// The sun is resolved through trackedBoss, the moon through the parsed moonId; each is
		// null if dead or missing.
		LastLightMob sun = living(level, arena.trackedBoss());
		LastLightMob moon = living(level, id(tune.moonId));
		// The fight waits while neither twin is loaded; a twin missing beside a loaded one has died
		// and its body is gone.
		if (arena.trackedBoss() != null && level.getEntity(arena.trackedBoss()) == null
			&& entity(level, tune.moonId) == null) return;
		boolean sunDown = sun == null;
		boolean moonDown = moon == null;
		if (sunDown && moonDown) {
			// With both twins down, victory needs a recorded sun and moon id, so a fight that
			// never paired them does not count as won.
			if (arena.trackedBoss() != null && tune.moonId != null && !tune.moonId.isEmpty()) {
				victory(level, arena, tune, present);
			}
			return;
		}

		// A swapAt of 0 means the swap clock is unset, so it starts now.
		if (tune.swapAt == 0L) tune.swapAt = tick;
		// A swap needs both twins alive and swapSeconds elapsed. For example, 15 seconds is 300
		// ticks after the last swap.
		if (sun != null && moon != null && tick - tune.swapAt >= tune.swapSeconds * 20L) {
			// swap toggles between 0 and 1: 0 announces Sun with light, 1 announces Moon with
			// shade.
			tune.swap = tune.swap == 0 ? 1 : 0;
			tune.swapAt = tick;
			// Exchange the twins' positions and guard both after the swap.
			double sx = sun.getX();
			double sy = sun.getY();
			double sz = sun.getZ();
			sun.teleportTo(moon.getX(), moon.getY(), moon.getZ());
			moon.teleportTo(sx, sy, sz);
			sun.swapGuard();
			moon.swapGuard();
			sun.voice("swap");
			moon.voice("swap");
			String lit = tune.swap == 0 ? "Sun" : "Moon";
			String mark = tune.swap == 0 ? "light" : "shade";
			for (ServerPlayer player : present) {
				LoamPlay.tell(player, "mineversity.last_light.twins.swap", lit, mark);
			}
			level.playSound(null, arena.controllerPos(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.6F, 1.4F);
		}

		heat(level, arena, tune, present, tick);
		watchTwins(level, arena, tune, sun, moon, present);
	}

	private static void heat(
		ServerLevel level, LoamArena arena, LastLightTune tune, List<ServerPlayer> present, long tick
	) {
		// Heat applies once every 20 game ticks, that is once per second.
		if (tick % 20L != 0L) return;
		Entity sun = marker(level, arena, tune, tune.spawnMarker);
		Entity moon = marker(level, arena, tune, tune.moonMarker);
		// The midpoint uses the two markers rather than the mobs, so the dividing line stays fixed
		// when the twins swap places.
		Vec3 mid = sun != null && moon != null
			? sun.position().add(moon.position()).scale(0.5D)
			: Vec3.atCenterOf(arena.controllerPos());
		// sunSide is +1 when the sun marker lies at higher X than the midpoint and -1 otherwise. A
		// missing marker or a zero offset also gives -1.
		double sunSide = sun == null ? -1.0D : Math.signum(sun.getX() - mid.x);
		if (sunSide == 0.0D) sunSide = -1.0D;
		PlanetProfiles.Profile profile = PlanetProfiles.byDimension(level.dimension());
		// Without a planet profile, a unit vector 30 degrees above the -X axis is used as the star
		// direction.
		Vec3 sunLine = profile == null ? new Vec3(-0.866, 0.5, 0.0) : new Vec3(profile.starX, profile.starY, profile.starZ);
		// A near-zero star vector cannot be normalised, so no heat is applied that second.
		if (sunLine.lengthSqr() < 0.01D) return;
		sunLine = sunLine.normalize();
		for (ServerPlayer player : present) {
			// Only players within dialRadius of the midpoint, measured horizontally, are
			// considered.
			if (player.distanceToSqr(mid.x, player.getY(), mid.z) > tune.dialRadius * tune.dialRadius) continue;
			// Only players on the sun marker's side, past the wall, with a clear line to the star burn.
			double side = (player.getX() - mid.x) * sunSide;
			if (side <= tune.wallHalf) continue;
			Vec3 eye = player.getEyePosition();
			// A 48-block ray from the eye toward the star that hits no collider block (MISS)
			// counts as open sky.
			BlockHitResult clear = level.clip(new ClipContext(
				eye, eye.add(sunLine.scale(48.0D)),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player
			));
			if (clear.getType() == HitResult.Type.MISS) {
				player.hurtServer(level, level.damageSources().onFire(), (float) tune.sunHeat);
			}
		}
	}

	private static void gallery(
		ServerLevel level, LoamArena arena, LastLightTune tune, LastLightMob mob,
		List<ServerPlayer> present, long tick
	) {
		// The boss shows as erasing while any tile is still fading.
		mob.erasing(!tune.fading.isEmpty());
		// Fades finish every tick, independent of the 120-tick erase cadence, so tiles vanish on
		// time.
		finishFade(level, tune, tick);
		// One erase every 120 ticks, and only once the tile grid origin is known.
		if (tick % 120L != 0L || present.isEmpty()) return;
		if (!grid(level, arena, tune)) return;
		ServerPlayer target = present.get(level.getRandom().nextInt(present.size()));
		int pitch = Math.max(1, tune.tile);
		// Snaps the target's position to the tile grid; floorDiv keeps negative offsets correct.
		// With gridX 10 and pitch 3, x 16 gives 10 + 2*3 = 16, and x 8 gives 10 + (-1)*3 = 7.
		int x = tune.gridX + Math.floorDiv(target.getBlockX() - tune.gridX, pitch) * pitch;
		int z = tune.gridZ + Math.floorDiv(target.getBlockZ() - tune.gridZ, pitch) * pitch;
		// If that tile is not solid, the four neighbours one pitch away are tried in the order +X,
		// -X, +Z, -Z. If none is solid, this round erases nothing.
		if (!solid(level, tune, x, tune.gridY, z)) {
			int[][] around = {{pitch, 0}, {-pitch, 0}, {0, pitch}, {0, -pitch}};
			boolean moved = false;
			for (int[] offset : around) {
				if (solid(level, tune, x + offset[0], tune.gridY, z + offset[1])) {
					x += offset[0];
					z += offset[1];
					moved = true;
					break;
				}
			}
			if (!moved) return;
		}

		LastLightTune.Cell cell = new LastLightTune.Cell();
		cell.x = x;
		cell.y = tune.gridY;
		cell.z = z;
		// extra holds the game tick at which the fade completes and finishFade turns the tile to
		// air.
		cell.extra = tick + tune.fadeTicks;
		paint(level, cell, LastLightBlocks.TILE.defaultBlockState().setValue(LastLightBlocks.PHASE, LastLightBlocks.Phase.FADING));
		tune.fading.add(cell);
		mob.voice("erase");
		LastLightBlocks.play(level, new BlockPos(x, tune.gridY, z), "event.last_light.tile_erase");
		LoamPlay.tell(target, "mineversity.last_light.gallery.erase");
	}

	private static void throne(
		ServerLevel level, LoamArena arena, LastLightTune tune, LastLightMob mob,
		List<ServerPlayer> present, long tick
	) {
		float health = mob.getHealth();
		// Phase 2 starts when health is at most 1400 and above 700. A single drop from above 1400
		// to 700 or below skips phase 2, so no veil is torn and no singularities spawn, and phase
		// 3 begins directly.
		if (mob.phase() < 2 && health <= 1400.0F && health > 700.0F) {
			mob.phase(2);
			mob.skin(1);
			mob.voice("tear_veil");
			tear(level, arena, tune);
			orbit(level, arena, tune, mob);
			for (ServerPlayer player : present) LoamPlay.tell(player, "mineversity.last_light.nocthalis.orbit");
			level.playSound(null, mob.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.8F, 1.0F);
		}
		if (health <= 700.0F && mob.phase() < 3) {
			mob.phase(3);
			mob.skin(2);
			// phaseAt starts the ring clock, and ring 1 is the first to fall.
			tune.phaseAt = tick;
			tune.nextRing = 1;
			mob.voice("swallow");
			level.playSound(null, mob.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.8F, 0.7F);
		}
		// From phase 2 on, singularities keep orbiting; rings fall only in phase 3.
		if (mob.phase() >= 2) spin(level, tune, mob);
		if (mob.phase() == 3) rings(level, arena, tune, mob, present, tick);
	}

	private static void tear(ServerLevel level, LoamArena arena, LastLightTune tune) {
		if (LastLightBlocks.VEIL == null) return;
		BlockPos centre = arena.controllerPos();
		// Scans a 93x49x93 box around the controller. Each veil block removed is recorded so
		// restoreVeil can refill it.
		for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-46, -24, -46), centre.offset(46, 24, 46))) {
			if (!level.getBlockState(pos).is(LastLightBlocks.VEIL)) continue;
			LastLightTune.Cell cell = new LastLightTune.Cell();
			cell.x = pos.getX();
			cell.y = pos.getY();
			cell.z = pos.getZ();
			tune.veil.add(cell);
			level.removeBlock(pos, false);
		}
		LastLightBlocks.play(level, centre, "event.last_light.veil_tear");
	}

	private static void orbit(ServerLevel level, LoamArena arena, LastLightTune tune, LastLightMob boss) {
		List<Entity> markers = markers(level, arena, tune, tune.orbitMarker);
		// At least four singularities spawn, or one per orbit marker if there are more. Spawns
		// without a marker sit on a 4.5-block circle around the boss at angle i radians, 1.2
		// blocks up.
		int count = Math.max(4, markers.size());
		for (int i = 0; i < count; i++) {
			Vec3 at = i < markers.size()
				? markers.get(i).position()
				: boss.position().add(Math.cos(i) * 4.5D, 1.2D, Math.sin(i) * 4.5D);
			LastLightMob sing = LastLightMobs.spawn(LastLightMobs.Kind.SINGULARITY, level, at.x, at.y, at.z);
			if (sing == null) continue;
			sing.orbit(boss.position(), i, 1.0D);
			tune.sings.add(sing.getUUID().toString());
		}
	}

	private static void spin(ServerLevel level, LastLightTune tune, LastLightMob boss) {
		int index = 0;
		// index advances for every stored id, alive or not, so each survivor keeps its original
		// orbit slot. Singularities rendered larger than 1.2 orbit with mergePull instead of 1.0.
		for (String raw : tune.sings) {
			Entity entity = entity(level, raw);
			if (entity instanceof LastLightMob sing && sing.isAlive()) {
				double pull = sing.renderScale() > 1.2F ? tune.mergePull : 1.0D;
				sing.orbit(boss.position(), index, sing.renderScale() > 1.2F ? pull : 1.0D);
			}
			index++;
		}
	}

	private static void rings(
		ServerLevel level, LoamArena arena, LastLightTune tune, LastLightMob mob,
		List<ServerPlayer> present, long tick
	) {
		// Only rings 1 to 3 fall, and only after phase 3 has set phaseAt.
		if (tune.phaseAt == 0L || tune.nextRing > 3 || LastLightBlocks.PLATE == null) return;
		long age = tick - tune.phaseAt;
		int ring = tune.nextRing;
		// Ring n falls n times ringFallSeconds after phase 3 began. With 10 seconds, ring 1 falls
		// at 200 ticks, and its warning flames show from 160 to 199.
		long due = (long) ring * tune.ringFallSeconds * 20L;
		// Show the affected ring during the two seconds before it falls.
		if (age >= due - 40L && age < due) {
			for (Entity marker : markers(level, arena, tune, tune.ringMarker)) {
				// Markers with ring 0 or no ring value flame before every ring.
				int number = (int) LastLightData.num(marker, "ring", 0.0D);
				if (number != 0 && number != ring) continue;
				level.sendParticles(ParticleTypes.FLAME, marker.getX(), marker.getY() + 0.5D, marker.getZ(), 4, 0.4D, 0.2D, 0.4D, 0.01D);
			}
		}
		if (age < due) return;
		// nextRing advances right after the drop, so each ring falls exactly once.
		dropRing(level, arena, tune, ring);
		tune.nextRing++;
		mob.voice("swallow");
		level.playSound(null, mob.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 0.9F, 0.6F);
		LastLightBlocks.play(level, arena.controllerPos(), "event.last_light.ring_fall");
		for (ServerPlayer player : present) LoamPlay.tell(player, "mineversity.last_light.nocthalis.swallow");
	}

	private static void dropRing(ServerLevel level, LoamArena arena, LastLightTune tune, int ring) {
		BlockPos centre = arena.controllerPos();
		// Positions are copied and collected first because betweenClosed reuses one mutable
		// position, and the plates are only converted after the scan.
		List<BlockPos> real = new ArrayList<>();
		for (BlockPos pos : BlockPos.betweenClosed(
			centre.offset(-40, -24, -40), centre.offset(40, 30, 40)
		)) {
			BlockState state = level.getBlockState(pos);
			if (state.is(LastLightBlocks.PLATE) && state.getValue(LastLightBlocks.RING) == ring) {
				real.add(pos.immutable());
			}
		}
		for (BlockPos pos : real) {
			BlockState state = level.getBlockState(pos);
			LastLightTune.Cell cell = new LastLightTune.Cell();
			cell.x = pos.getX();
			cell.y = pos.getY();
			cell.z = pos.getZ();
			// extra keeps the ring number so restorePlates can rebuild the plate with the right
			// ring.
			cell.extra = ring;
			tune.plates.add(cell);
			// Falling plates neither drop items nor hurt entities.
			FallingBlockEntity falling = FallingBlockEntity.fall(level, pos, state);
			falling.disableDrop();
			falling.dropItem = false;
			falling.setHurtsEntities(0.0F, 0);
		}
	}

	/**
	 * The gate has two stages: it first waits for enough filled sockets, then runs a parting
	 * animation until partUntil, and then opens.
	 */
	private static void gate(ServerLevel level, LoamArena arena, LastLightTune tune, long tick) {
		if (tune.partUntil > 0L) {
			if (tick < tune.partUntil) {
				// The angle completes a circle every 40 ticks, so particles orbit at radius 3, two
				// blocks above the controller.
				double angle = (tick % 40L) / 40.0D * Math.PI * 2.0D;
				Vec3 core = Vec3.atCenterOf(arena.controllerPos()).add(0.0, 2.0, 0.0);
				level.sendParticles(
					ParticleTypes.END_ROD,
					core.x + Math.cos(angle) * 3.0D, core.y, core.z + Math.sin(angle) * 3.0D,
					4, 0.1, 0.1, 0.1, 0.0
				);
				return;
			}
			removeSeals(level, arena, tune);
			// The gate is marked in LastLightPlay, which gateReady checks first for gated lairs.
			LastLightPlay.markGate(level);
			arena.fightState("gate_open");
			LastLightBlocks.play(level, arena.controllerPos(), "event.last_light.halo_gate_open");
			level.playSound(null, arena.controllerPos(), SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 1.0F, 1.0F);
			for (ServerPlayer player : level.players()) {
				// 196 is 14 squared, so players within 14 blocks of the controller centre are
				// rewarded.
				if (player.distanceToSqr(Vec3.atCenterOf(arena.controllerPos())) <= 196.0D) {
					// A blank advancement id falls back to the halo gate advancement.
					LoamArena.grant(player, arena.advancementId().isBlank()
						? "mineversity:last_light/halo_gate"
						: arena.advancementId());
					LoamPlay.tell(player, "mineversity.last_light.gate.open");
				}
			}
			arena.touch();
			return;
		}
		// Filled sockets are recounted each step; reaching the required number starts the parting
		// timer once, since partUntil is then positive.
		if (filled(level, arena) >= tune.sockets) {
			tune.partUntil = tick + tune.partTicks;
			arena.touch();
		}
	}

	private static void victory(
		ServerLevel level, LoamArena arena, LastLightTune tune, List<ServerPlayer> present
	) {
		// Zeroing horizonSeen stops the horizon pull at once.
		horizonSeen = 0L;
		// Winners are the present players plus anyone in the level with a positive presence score.
		// The Set prevents duplicate rewards.
		Set<ServerPlayer> winners = new HashSet<>(present);
		for (ServerPlayer player : level.players()) {
			if (arena.presence().getOrDefault(player.getUUID(), 0) > 0) winners.add(player);
		}
		String advancement = arena.advancementId();
		String sigil = strip(tune.sigil);
		// Only sunswallow lairs whose id does not also contain halo_gate give the relic and eject
		// reliquaries.
		boolean opensGate = arena.lairId().contains("sunswallow") && !arena.lairId().contains("halo_gate");
		for (ServerPlayer player : winners) {
			// first is read before the grant, so the sigil item and the relic are given only on a
			// player's first win.
			boolean first = !LoamArena.has(player, advancement);
			if (first && !sigil.isEmpty()) {
				// The sigil id is stripped of any namespace and looked up in the mod namespace. An
				// id that resolves to air gives nothing.
				Item icon = BuiltInRegistries.ITEM.getValue(Mineversity.id(sigil));
				if (icon != null && icon != Items.AIR) LoamPlay.give(player, new ItemStack(icon));
			}
			LoamArena.grant(player, advancement);
			if (first && opensGate) {
				LastLightPlay.giveRelic(player);
				eject(level, arena, player);
			}
		}

		restoreFloor(level, tune);
		removeSeals(level, arena, tune);
		discardSings(level, tune);
		arena.fightState("defeated");
		// defeatedTick feeds the rearm check in step.
		arena.defeatedTick(level.getGameTime());
		arena.cantaraHide();
		arena.touch();
	}

	/**
	 * Respawns whichever twin is missing, restores and re-links both, and restarts the swap clock.
	 * fightState stays active.
	 */
	private static void resetFight(ServerLevel level, LoamArena arena, LastLightTune tune) {
		tune.away = 0;
		tune.swap = 0;
		tune.swapAt = level.getGameTime();
		LastLightMob sun = living(level, arena.trackedBoss());
		LastLightMob moon = living(level, id(tune.moonId));
		if (sun == null) {
			Entity marker = marker(level, arena, tune, tune.spawnMarker);
			Vec3 at = at(marker, arena);
			sun = LastLightMobs.spawn(LastLightMobs.Kind.SUN, level, at.x, at.y, at.z);
			// A newly spawned sun becomes the tracked boss, and a new moon's id replaces moonId,
			// so later lookups find them.
			if (sun != null) arena.trackedBoss(sun.getUUID());
		}
		if (moon == null) {
			Entity marker = marker(level, arena, tune, tune.moonMarker);
			Vec3 at = at(marker, arena);
			moon = LastLightMobs.spawn(LastLightMobs.Kind.MOON, level, at.x, at.y, at.z);
			if (moon != null) tune.moonId = moon.getUUID().toString();
		}
		if (sun != null) {
			sun.recoverTwin();
			sun.openTwinBar();
		}
		if (moon != null) {
			moon.recoverTwin();
			moon.openTwinBar();
		}
		if (sun != null && moon != null) {
			sun.linkPartner(moon);
			moon.linkPartner(sun);
		}
		arena.cantaraHide();
		arena.touch();
	}

	private static void watchTwins(
		ServerLevel level, LoamArena arena, LastLightTune tune,
		LastLightMob sun, LastLightMob moon, List<ServerPlayer> present
	) {
		// The audience is the crowd within the arena radius plus 16, falling back to the present
		// players when that is empty.
		List<ServerPlayer> watching = new ArrayList<>(
			arena.crowd(level, arena.arenaRadius() + 16.0D, tune.yAbove + 16.0D)
		);
		if (watching.isEmpty()) watching.addAll(present);
		if (sun != null) sun.syncTwinBar(watching);
		if (moon != null) moon.syncTwinBar(watching);
		arena.cantaraHide();
	}

	/**
	 * Discards the tracked boss, the moon and the singularities. It then sweeps the box for any
	 * Last Light boss or singularity, catching copies no longer tracked.
	 */
	private static void reset(ServerLevel level, LoamArena arena, LastLightTune tune, boolean keepArmed) {
		horizonSeen = 0L;
		Entity boss = arena.trackedBoss() == null ? null : level.getEntity(arena.trackedBoss());
		if (boss != null) boss.discard();
		Entity moon = entity(level, tune.moonId);
		if (moon != null) moon.discard();
		discardSings(level, tune);
		List<LastLightMob> generated = level.getEntitiesOfClass(
			LastLightMob.class,
			box(arena, tune),
			mob -> {
				LastLightMobs.Kind kind = mob.kind();
				return kind == LastLightMobs.Kind.SENTINEL
					|| kind == LastLightMobs.Kind.SUN
					|| kind == LastLightMobs.Kind.MOON
					|| kind == LastLightMobs.Kind.CARTOGRAPHER
					|| kind == LastLightMobs.Kind.NOCTHALIS
					|| kind == LastLightMobs.Kind.SINGULARITY;
			}
		);
		for (LastLightMob mob : generated) mob.discard();
		// The restores read the recorded cell lists, so they run before clearRuntime.
		restoreFloor(level, tune);
		restoreVeil(level, tune);
		restorePlates(level, tune);
		clearPedestals(level, arena);
		tune.clearRuntime();
		arena.trackedBoss(null);
		arena.presence().clear();
		// Dormant sends the next step with players present straight back to activation, subject to
		// the gate check.
		arena.fightState("dormant");
		arena.cantaraHide();
		arena.touch();
		if (!keepArmed) return;
	}

	private static void restoreFloor(ServerLevel level, LastLightTune tune) {
		// Without a registered tile block, the recorded cells are just dropped.
		if (LastLightBlocks.TILE == null) {
			tune.fading.clear();
			tune.erased.clear();
			return;
		}
		BlockState solid = LastLightBlocks.solidTile();
		for (LastLightTune.Cell cell : tune.fading) paint(level, cell, solid);
		for (LastLightTune.Cell cell : tune.erased) paint(level, cell, solid);
		tune.fading.clear();
		tune.erased.clear();
	}

	private static void restoreVeil(ServerLevel level, LastLightTune tune) {
		if (LastLightBlocks.VEIL == null) {
			tune.veil.clear();
			return;
		}
		BlockState veil = LastLightBlocks.VEIL.defaultBlockState();
		for (LastLightTune.Cell cell : tune.veil) {
			BlockPos pos = new BlockPos(cell.x, cell.y, cell.z);
			// Only refill spots that are still air, leaving anything placed since.
			if (level.getBlockState(pos).isAir()) level.setBlock(pos, veil, Block.UPDATE_ALL);
		}
		tune.veil.clear();
	}

	private static void restorePlates(ServerLevel level, LastLightTune tune) {
		if (LastLightBlocks.PLATE == null) {
			tune.plates.clear();
			return;
		}
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int minZ = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		int maxZ = Integer.MIN_VALUE;
		boolean any = false;
		for (LastLightTune.Cell cell : tune.plates) {
			any = true;
			minX = Math.min(minX, cell.x);
			minY = Math.min(minY, cell.y);
			minZ = Math.min(minZ, cell.z);
			maxX = Math.max(maxX, cell.x);
			maxY = Math.max(maxY, cell.y);
			maxZ = Math.max(maxZ, cell.z);
			BlockPos pos = new BlockPos(cell.x, cell.y, cell.z);
			// The ring is clamped to the range 1 to 3 before it is set on the RING property.
			int ring = (int) Math.max(1L, Math.min(3L, cell.extra));
			level.setBlock(
				pos,
				LastLightBlocks.PLATE.defaultBlockState().setValue(LastLightBlocks.RING, ring),
				Block.UPDATE_ALL
			);
		}
		tune.plates.clear();
		if (any) {
			// The box spans every restored plate, grown by 8 blocks. Falling plates still in
			// flight are discarded so they do not land on the rebuilt ring.
			AABB area = new AABB(minX, minY, minZ, maxX + 1.0D, maxY + 1.0D, maxZ + 1.0D).inflate(8.0D);
			for (FallingBlockEntity falling : level.getEntitiesOfClass(FallingBlockEntity.class, area)) {
				falling.discard();
			}
		}
	}

	private static void clearPedestals(ServerLevel level, LoamArena arena) {
		if (LastLightBlocks.PEDESTAL == null) return;
		BlockPos centre = arena.controllerPos();
		// Empties every filled pedestal in a 113x45x113 box around the controller.
		for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-56, -20, -56), centre.offset(56, 24, 56))) {
			BlockState state = level.getBlockState(pos);
			if (state.is(LastLightBlocks.PEDESTAL) && state.getValue(LoamBlocks.FILLED)) {
				level.setBlock(pos, state.setValue(LoamBlocks.FILLED, false), Block.UPDATE_ALL);
			}
		}
	}

	private static void finishFade(ServerLevel level, LastLightTune tune, long tick) {
		// Finished cells are collected first so the fading list is not modified while it is being
		// iterated.
		List<LastLightTune.Cell> done = new ArrayList<>();
		for (LastLightTune.Cell cell : tune.fading) {
			if (tick >= cell.extra) done.add(cell);
		}
		for (LastLightTune.Cell cell : done) {
			paint(level, cell, Blocks.AIR.defaultBlockState());
			tune.fading.remove(cell);
			tune.erased.add(cell);
		}
	}

	/**
	 * Distance is measured in whole tiles on each axis. With tile 3, radius 1 and root x 10, a
	 * cell at x 13 gives 1 and is restored, while x 16 gives 2 and is not. Truncation means a cell
	 * 5 blocks off also counts as 1.
	 */
	private static boolean bring(
		ServerLevel level, LastLightTune tune, List<LastLightTune.Cell> cells,
		LastLightTune.Cell root, int tile, int radius
	) {
		List<LastLightTune.Cell> done = new ArrayList<>();
		for (LastLightTune.Cell cell : cells) {
			int dx = Math.abs(cell.x - root.x) / tile;
			int dz = Math.abs(cell.z - root.z) / tile;
			if (dx <= radius && dz <= radius) done.add(cell);
		}
		BlockState solid = LastLightBlocks.solidTile();
		for (LastLightTune.Cell cell : done) {
			paint(level, cell, solid);
			cells.remove(cell);
		}
		return !done.isEmpty();
	}

	/**
	 * Returns null when both lists are empty. Erased cells are scanned first and the comparison is
	 * strict, so ties go to erased cells.
	 */
	private static LastLightTune.Cell nearest(LastLightTune tune, BlockPos pedestal) {
		LastLightTune.Cell best = null;
		double score = Double.MAX_VALUE;
		for (LastLightTune.Cell cell : tune.erased) {
			double value = pedestal.distSqr(new BlockPos(cell.x, cell.y, cell.z));
			if (value < score) {
				score = value;
				best = cell;
			}
		}
		for (LastLightTune.Cell cell : tune.fading) {
			double value = pedestal.distSqr(new BlockPos(cell.x, cell.y, cell.z));
			if (value < score) {
				score = value;
				best = cell;
			}
		}
		return best;
	}

	/**
	 * Looks at cached controllers within 80 blocks first; only if none is a lair_3 arena does it
	 * scan a 97x33x97 box of block entities.
	 */
	private static LoamArena gallery(ServerLevel level, BlockPos pedestal) {
		// Check the cached controllers first.
		for (BlockPos pos : CONTROLLERS) {
			if (pos.distSqr(pedestal) > 80.0D * 80.0D) continue;
			if (!(level.getBlockEntity(pos) instanceof LoamArena arena)) continue;
			if (arena.lairId().contains("lair_3")) return arena;
		}

		// Fall back to scanning nearby block entities when no cached controller matches.
		for (BlockPos pos : BlockPos.betweenClosed(pedestal.offset(-48, -16, -48), pedestal.offset(48, 16, 48))) {
			if (level.getBlockEntity(pos) instanceof LoamArena arena && arena.lairId().contains("lair_3")) {
				return arena;
			}
		}
		return null;
	}

	private static boolean grid(ServerLevel level, LoamArena arena, LastLightTune tune) {
		// Integer.MIN_VALUE in gridX marks an unknown grid. The origin is the smallest X and Z of
		// any tile block found, and Y is the height of the last tile seen. If no tile is found, it
		// returns false and tries again next time.
		if (tune.gridX == Integer.MIN_VALUE && LastLightBlocks.TILE != null) {
			BlockPos centre = arena.controllerPos();
			int minX = Integer.MAX_VALUE;
			int minZ = Integer.MAX_VALUE;
			int y = centre.getY();
			boolean any = false;
			for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-56, -16, -56), centre.offset(56, 8, 56))) {
				if (!level.getBlockState(pos).is(LastLightBlocks.TILE)) continue;
				any = true;
				minX = Math.min(minX, pos.getX());
				minZ = Math.min(minZ, pos.getZ());
				y = pos.getY();
			}
			if (!any) return false;
			tune.gridX = minX;
			tune.gridY = y;
			tune.gridZ = minZ;
			return true;
		}
		return tune.gridX != Integer.MIN_VALUE;
	}

	private static boolean solid(ServerLevel level, LastLightTune tune, int x, int y, int z) {
		BlockPos pos = new BlockPos(x, y, z);
		BlockState state = level.getBlockState(pos);
		// The block type is checked first, so the PHASE property is read only on tile states that
		// have it.
		return state.is(LastLightBlocks.TILE) && state.getValue(LastLightBlocks.PHASE) == LastLightBlocks.Phase.SOLID;
	}

	/**
	 * Paints a fixed 3x3 square at root.y, anchored at the cell's lowest X and Z corner.
	 */
	private static void paint(ServerLevel level, LastLightTune.Cell root, BlockState state) {
		int tile = 3;
		for (int dx = 0; dx < tile; dx++) {
			for (int dz = 0; dz < tile; dz++) {
				level.setBlock(new BlockPos(root.x + dx, root.y, root.z + dz), state, Block.UPDATE_ALL);
			}
		}
	}

	private static int filled(ServerLevel level, LoamArena arena) {
		if (LastLightBlocks.SOCKET == null) return 0;
		int count = 0;
		BlockPos centre = arena.controllerPos();
		// Counts filled sockets in a 49x17x49 box around the controller.
		for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-24, -8, -24), centre.offset(24, 8, 24))) {
			BlockState state = level.getBlockState(pos);
			if (state.is(LastLightBlocks.SOCKET) && state.getValue(LoamBlocks.FILLED)) count++;
		}
		return count;
	}

	private static void eject(ServerLevel level, LoamArena arena, ServerPlayer player) {
		BlockPos centre = arena.controllerPos();
		// Every Reliquary in a 129x121x129 box around the controller ejects for this player.
		for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-64, -80, -64), centre.offset(64, 40, 64))) {
			if (level.getBlockEntity(pos) instanceof LoamBlocks.Reliquary reliquary) {
				reliquary.eject(player, level.getBlockState(pos));
			}
		}
	}

	private static void removeSeals(ServerLevel level, LoamArena arena, LastLightTune tune) {
		if (LastLightBlocks.SEAL == null) return;
		// Seals are searched in a cube of gateRadius, at least 1. They are collected first, the
		// sound plays once if any exist, and then they are removed.
		int radius = Math.max(1, tune.gateRadius);
		BlockPos centre = arena.controllerPos();
		List<BlockPos> seals = new ArrayList<>();
		for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-radius, -radius, -radius), centre.offset(radius, radius, radius))) {
			if (level.getBlockState(pos).is(LastLightBlocks.SEAL)) seals.add(pos.immutable());
		}
		if (!seals.isEmpty()) {
			LastLightBlocks.play(level, centre, "event.last_light.halo_seal_open");
		}
		for (BlockPos seal : seals) level.removeBlock(seal, false);
	}

	private static void discardSings(ServerLevel level, LastLightTune tune) {
		for (String raw : tune.sings) {
			Entity sing = entity(level, raw);
			if (sing != null) sing.discard();
		}
		tune.sings.clear();
	}

	private static void bar(
		ServerLevel level, LoamArena arena, LastLightTune tune, LastLightMob mob, List<ServerPlayer> present
	) {
		// A non-positive max health gives 0 instead of dividing by zero.
		float pct = mob.getMaxHealth() <= 0.0F ? 0.0F : mob.getHealth() / mob.getMaxHealth();
		BossEvent.BossBarColor color = switch (mob.kind()) {
			case CARTOGRAPHER -> BossEvent.BossBarColor.BLUE;
			case NOCTHALIS -> BossEvent.BossBarColor.PURPLE;
			default -> BossEvent.BossBarColor.YELLOW;
		};
		show(level, arena, tune, mob.getType().getDescriptionId(), color, pct, present);
	}

	private static void barTwins(
		ServerLevel level, LoamArena arena, LastLightTune tune,
		LastLightMob sun, LastLightMob moon, List<ServerPlayer> present
	) {
		// One bar for the summed health of both twins.
		float sunHealth = sun == null ? 0.0F : sun.getHealth();
		float moonHealth = moon == null ? 0.0F : moon.getHealth();
		// A missing twin counts 380 toward the max with 0 health. For example, a sun at 190/380
		// with the moon gone shows 190/760 = 0.25.
		float max = (sun == null ? 380.0F : sun.getMaxHealth()) + (moon == null ? 380.0F : moon.getMaxHealth());
		float pct = max <= 0.0F ? 0.0F : (sunHealth + moonHealth) / max;
		show(level, arena, tune, "Eclipse Twins", BossEvent.BossBarColor.YELLOW, pct, present);
	}

	private static void show(
		ServerLevel level, LoamArena arena, LastLightTune tune,
		String rawName, BossEvent.BossBarColor color, float pct, List<ServerPlayer> present
	) {
		// Names beginning with entity. or mineversity. are treated as translation keys; anything
		// else is shown literally.
		Component name = rawName.startsWith("entity.") || rawName.startsWith("mineversity.")
			? Component.translatable(rawName)
			: Component.literal(rawName);
		List<ServerPlayer> audience = new ArrayList<>(
			arena.crowd(level, arena.arenaRadius() + 16.0D, tune.yAbove + 16.0D)
		);
		if (audience.isEmpty()) audience.addAll(present);
		arena.cantaraBar(
			name,
			color,
			Math.clamp(pct, 0.0F, 1.0F),
			audience
		);
		arena.bossMusic(true);
	}

	/**
	 * The world-level gate flag wins first. Otherwise, a cached controller within gateSearch
	 * blocks whose lair id contains the wanted name and is gate_open satisfies the gate.
	 */
	private static boolean gateReady(ServerLevel level, LoamArena arena, LastLightTune tune) {
		if (LastLightPlay.gateOpen(level)) return true;
		String wanted = tune.gateLair.isEmpty() ? "halo_gate" : tune.gateLair;
		for (BlockPos pos : CONTROLLERS) {
			// Casting gateSearch to double before squaring keeps large values from overflowing
			// int.
			if (pos.distSqr(arena.controllerPos()) > (double) tune.gateSearch * tune.gateSearch) continue;
			if (!(level.getBlockEntity(pos) instanceof LoamArena other)) continue;
			if (other.lairId().contains(wanted) && "gate_open".equals(other.fightState())) return true;
		}
		return false;
	}

	private static List<ServerPlayer> present(ServerLevel level, LoamArena arena, LastLightTune tune) {
		List<ServerPlayer> present = new ArrayList<>();
		for (ServerPlayer player : arena.crowd(level, arena.arenaRadius(), tune.yAbove + 4.0D)) {
			double relative = player.getY() - arena.controllerPos().getY();
			// The crowd query is looser, so height is rechecked against the controller. For
			// example, with controller Y 64, yBelow 4 and yAbove 10, players from Y 59 to 75
			// count.
			if (relative < -tune.yBelow - 1.0D || relative > tune.yAbove + 1.0D) continue;
			present.add(player);
		}
		return present;
	}

	private static LastLightMobs.Kind boss(LoamArena arena) {
		// bossKey is matched against Kind ids without its namespace; lair-name fallbacks apply
		// only when nothing matches.
		String requested = strip(arena.bossKey());
		for (LastLightMobs.Kind kind : LastLightMobs.Kind.values()) {
			if (kind.id.equals(requested)) return kind;
		}
		String lair = arena.lairId();
		if (lair.contains("lair_1")) return LastLightMobs.Kind.SENTINEL;
		if (lair.contains("lair_3")) return LastLightMobs.Kind.CARTOGRAPHER;
		if (lair.contains("sunswallow")) return LastLightMobs.Kind.NOCTHALIS;
		return null;
	}

	private static String strip(String value) {
		if (value == null) return "";
		// "mineversity:sun" becomes "sun"; a value without a colon is returned as is, and null
		// gives "".
		int colon = value.indexOf(':');
		return colon >= 0 ? value.substring(colon + 1) : value;
	}

	private static Vec3 at(Entity marker, LoamArena arena) {
		if (marker != null) return marker.position();
		return Vec3.atCenterOf(arena.controllerPos()).add(0.0D, 1.0D, 0.0D);
	}

	private static LastLightMob living(ServerLevel level, UUID id) {
		if (id == null) return null;
		Entity entity = level.getEntity(id);
		// Returns null for an unloaded, dead, or non-LastLightMob entity, so callers treat all
		// three as down.
		return entity instanceof LastLightMob mob && mob.isAlive() ? mob : null;
	}

	private static UUID id(String raw) {
		if (raw == null || raw.isEmpty()) return null;
		try {
			// A malformed id yields null instead of throwing.
			return UUID.fromString(raw);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static Entity marker(ServerLevel level, LoamArena arena, LastLightTune tune, String tag) {
		// Returns the first tagged marker in the list, or null if none.
		for (Entity marker : markers(level, arena, tune, tag)) return marker;
		return null;
	}

	private static List<Entity> markers(ServerLevel level, LoamArena arena, LastLightTune tune, String tag) {
		List<Entity> result = new ArrayList<>();
		if (tag == null || tag.isEmpty()) return result;
		for (Entity entity : level.getEntitiesOfClass(Entity.class, box(arena, tune),
			candidate -> candidate.getType() == EntityTypes.MARKER && candidate.entityTags().contains(tag))) {
			result.add(entity);
		}
		return result;
	}

	/**
	 * Inflates the controller block by the arena radius plus 8 horizontally and by at least 48
	 * vertically. With radius 30 and yAbove 20, that is 38 horizontally and max(48, 36) = 48
	 * vertically.
	 */
	private static AABB box(LoamArena arena, LastLightTune tune) {
		double vertical = Math.max(48.0D, tune.yAbove + 16.0D);
		return new AABB(arena.controllerPos()).inflate(arena.arenaRadius() + 8.0D, vertical, arena.arenaRadius() + 8.0D);
	}

	private static Entity entity(ServerLevel level, String raw) {
		UUID id = id(raw);
		return id == null ? null : level.getEntity(id);
	}
}
