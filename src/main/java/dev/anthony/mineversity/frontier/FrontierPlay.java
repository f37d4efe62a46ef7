package dev.anthony.mineversity.frontier;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * The Frontier's play hooks.
 * <p>
 * Each hook is wired in just one place, {@link #init()}; the pieces own
 * their own logic. This class is the only thing that knows about them all.
 */
public final class FrontierPlay {

	private FrontierPlay() {
	}

	/**
	 * Config is loaded before any sub-system is set up or any hook is registered.
	 */
	public static void init() {
		FrontierConfig.load();
		FrontierTriggers.init();
		FrontierQuestTriggers.init();
		FrontierState.init();
		FrontierQuestState.init();
		FrontierData.init();
		FrontierQuestData.init();
		FrontierWildlife.addSpawns();
		FrontierCommands.init();

		// ─── the world turning on ───
		// Every loaded chunk is handed to FrontierPopulation.
		ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generate) -> FrontierPopulation.onChunk(level, chunk));
		// This runs at the end of every level's tick, in every dimension. tickLevel itself limits
		// most work to the overworld.
		ServerTickEvents.END_LEVEL_TICK.register(FrontierPlay::tickLevel);

		// ─── the house rules ───
		// A mob hurting a player is reported to FrontierAttitude, which may also
		// cancel the damage outright.
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((victim, source, amount) -> {
			// The bandit report runs before blockDamage, so it is made even when the damage is
			// then cancelled. Returning false cancels the damage.
			if (victim instanceof ServerPlayer player && source.getEntity() instanceof Mob attacker)
				FrontierAttitude.hurtByBandit(player, attacker);
			return !FrontierAttitude.blockDamage(victim, source);
		});

		// ─── deaths ───
		ServerLivingEntityEvents.AFTER_DEATH.register(FrontierAmbush::onDeath);
		// Fabric calls these listeners in the order they are registered.
		ServerLivingEntityEvents.AFTER_DEATH.register(FrontierTownServices::onDeath);
		ServerLivingEntityEvents.AFTER_DEATH.register(FrontierTrain::onDeath);
		ServerLivingEntityEvents.AFTER_DEATH.register(KingpinArena::onDeath);
		// A dead mob may clear a bandit site, vacate a mine guard post or leave its employer's hires.
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			// Only mobs in a server level can clear a bandit site, vacate a guard post or leave a hire list.
			if (entity.level() instanceof ServerLevel level && entity instanceof Mob mob) {
				FrontierBanditSites.cleared(level, mob);
				FrontierMines.onGuardDeath(level, mob, source);
				FrontierHiring.died(mob);
			}
		});

		// ─── respawn ───
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			FrontierAmbush.collected(newPlayer);
			FrontierState.FrontierPlayer state = FrontierState.player(newPlayer);
			// Every respawn starts a fresh ambush grace window.
			state.ambushGraceUntil(newPlayer.level().getGameTime() + FrontierConfig.graceTicks());

			// Saved after the grace deadline is set, so the new window is stored.
			FrontierState.save(newPlayer);
		});

		// Hirelings follow the player across dimensions.
		ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register(FrontierHiring::followDimension);

		// The mines may refuse a block break.
		PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> player instanceof ServerPlayer serverPlayer
				&& level instanceof ServerLevel serverLevel
						? FrontierMines.allowBreak(serverLevel, serverPlayer, pos)
						: true);

		// ─── the mines ───
		// A broken shackle is handled by the mines; any other break is noted by
		// FrontierAttitude.
		PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
			// Breaks by non-server players or in non-server levels are ignored.
			if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
				// A shackle break returns early, so FrontierAttitude never sees it.
				if (FrontierMines.brokeShackle(serverLevel, serverPlayer, pos))
					return;
				FrontierAttitude.onBlockBreak(serverLevel, serverPlayer, pos);
			}
		});

		// Main-hand block use is offered to each handler in turn; the first one
		// that doesn't pass decides the result.
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
			// The off hand is ignored, so each handler runs at most once per click. Client-side
			// and non-server calls pass through untouched.
			if (hand != InteractionHand.MAIN_HAND || !(player instanceof ServerPlayer serverPlayer)
					|| !(world instanceof ServerLevel serverLevel))
				return InteractionResult.PASS;
			InteractionResult mine = FrontierMines.useBlock(serverLevel, serverPlayer, hit.getBlockPos());
			if (mine != InteractionResult.PASS)
				return mine;
			InteractionResult train = FrontierTrain.useBlock(serverLevel, serverPlayer, hit.getBlockPos());
			if (train != InteractionResult.PASS)
				return train;
			// The vault is checked before the summon, so a block both handlers claim goes to
			// useVault.
			InteractionResult vault = KingpinSummon.useVault(serverLevel, serverPlayer, hit.getBlockPos());
			if (vault != InteractionResult.PASS)
				return vault;
			InteractionResult summon = KingpinSummon.useBlock(serverLevel, serverPlayer, hit.getBlockPos(),
					serverPlayer.getMainHandItem());
			if (summon != InteractionResult.PASS)
				return summon;
			InteractionResult town = FrontierTownServices.useBlock(serverLevel, serverPlayer, hit);
			if (town != InteractionResult.PASS)
				return town;
			// Nothing claimed the use: let FrontierAttitude see it.
			FrontierAttitude.onUse(serverLevel, serverPlayer, hit.getBlockPos(), serverLevel.getBlockState(hit.getBlockPos()));
			// PASS lets vanilla handle the use after FrontierAttitude has seen it.
			return InteractionResult.PASS;
		});

		// Main-hand entity use on the server: mines, then the broker, then town
		// services, and finally hiring.
		UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
			// Off-hand and client-side uses pass untouched.
			if (hand != InteractionHand.MAIN_HAND || world.isClientSide() || !(player instanceof ServerPlayer serverPlayer))
				return InteractionResult.PASS;
			InteractionResult key = FrontierMines.useEntity(serverPlayer, entity);
			if (key != InteractionResult.PASS)
				return key;
			InteractionResult broker = FrontierBanditSites.useBroker(serverPlayer, entity);
			if (broker != InteractionResult.PASS)
				return broker;
			InteractionResult town = FrontierTownServices.useEntity(serverPlayer, entity);
			if (town != InteractionResult.PASS)
				return town;
			// Hiring has the last word. Its result is returned as-is, including PASS.
			return FrontierHiring.use(player, entity);
		});
	}

	private static void tickLevel(ServerLevel level) {
		FrontierAttitude.tick(level);
		// Only players in this level are remembered, and this happens in every dimension.
		for (ServerPlayer player : level.players())
			FrontierHiring.remember(player);
		if (level.dimension() != Level.OVERWORLD)
			return;
		FrontierMines.tick(level);
		FrontierWildlife.tick(level);
		FrontierHerds.tick(level);
		FrontierPopulation.get(level.getServer()).tick(level.getServer());
		KingpinArena.tick(level);
		FrontierTownServices.tickLevel(level);
		// Per-player work runs once a second.
		if (level.getGameTime() % 20 != 0)
			return;

		// This covers every online player, in any dimension. Because only the overworld tick gets
		// this far, each player is handled once per second, not once per dimension.
		for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
			FrontierDebt.watch(player);
			FrontierWanted.decay(player, level);
			FrontierHiring.tick(player);
			FrontierAmbush.tick(player);
			FrontierAttitude.takeTick(player);
			FrontierQuests.tick(player);
			FrontierTownServices.tickPlayer(player);
			FrontierTrain.approach(player);
			FrontierBanditSites.tripwire(player);
		}
	}

}
