/*
 * Keeps a count of the vibrations this block hears within 12 blocks. At 3 it chimes, and at 5 it
 * shatters and spawns shardlings. The vanilla vibration system calls the inner Ear with each event
 * it picks up, and Ear passes it through hear into gain. Other code can raise the count directly
 * through addResonance, which also ends in gain. Sneaking players are never heard, and the count
 * is saved with the block under "Resonance".
 */
package dev.anthony.mineversity.planet;

import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.cantara.CantaraBlocks;
import dev.anthony.mineversity.cantara.CantaraMob;
import dev.anthony.mineversity.cantara.CantaraPlay;
import dev.anthony.mineversity.entity.PlanetMobs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.GameEventTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.BlockPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ChoirglassListener extends BlockEntity implements VibrationSystem, GameEventListener.Provider {
	/**
	 * Vibration queue state returned by getVibrationData; when it changes, Ear.onDataChanged marks
	 * this block entity dirty so it gets saved.
	 */
	private final VibrationSystem.Data data = new VibrationSystem.Data();
	private final VibrationSystem.User user = new Ear();
	private final VibrationSystem.Listener listener = new VibrationSystem.Listener(this);
	/**
	 * Resonance gathered since the last shatter; every gain call ends with it below 5, because
	 * reaching 5 resets it to 0.
	 */
	private int resonance;

	public ChoirglassListener(BlockPos pos, BlockState state) {
		super(PlanetBlocks.CHOIR_BE, pos, state);
	}

	@Override
	public VibrationSystem.Data getVibrationData() {
		return this.data;
	}

	@Override
	public VibrationSystem.User getVibrationUser() {
		return this.user;
	}

	@Override
	public GameEventListener getListener() {
		return this.listener;
	}

	public int resonance() {
		return this.resonance;
	}

	/**
	 * Clamps n to at least 1, so zero or negative input still adds one and never lowers the count;
	 * extra is passed on as the shard count, with no source entity.
	 */
	public void addResonance(ServerLevel level, int n, int extra) {
		gain(level, null, Math.max(1, n), extra);
	}

	/**
	 * A player within 48 blocks of a pylon adds 2 and bumps their echo by 2, so a block at 3 jumps
	 * straight to 5 and shatters; other players add 1, and non-player sources add 1 without any
	 * echo bump.
	 */
	private void hear(ServerLevel level, Entity source) {
		int n = 1;
		if (source instanceof ServerPlayer player && CantaraBlocks.nearPylon(level, player.blockPosition(), 48.0)) {
			n = 2;
			CantaraPlay.bumpEcho(player, n);
		} else if (source instanceof ServerPlayer player) {
			CantaraPlay.bumpEcho(player, n);
		}
		gain(level, source, n, -1);
	}

	private void gain(ServerLevel level, Entity source, int n, int extra) {
		// The old value is kept so the chime fires only on the step that crosses 3: 2→3 and 2→4
		// chime, but 3→4 does not.
		int before = this.resonance;
		this.resonance += n;

		if (before < 3 && this.resonance >= 3) {
			level.playSound(null, this.worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1f, 1f);
			level.sendParticles(ParticleTypes.END_ROD,
					this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.6, this.worldPosition.getZ() + 0.5,
					8, 0.3, 0.3, 0.3, 0.02);
		}

		// Below 5 the new count only needs saving; 5 or more falls through to the shatter.
		if (this.resonance < 5) {
			setChanged();
			return;
		}

		// Clears the count, then removes the block without drops; the shardlings below appear at
		// its centre.
		this.resonance = 0;
		BlockPos pos = this.worldPosition.immutable();
		level.playSound(null, pos, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1f, 1.2f);
		level.destroyBlock(pos, false);

		EntityType<?> type = PlanetMobs.type("shardling");
		// With no shardling type found, the block is still gone but nothing spawns.
		if (type == null) return;

		// A positive extra sets the count exactly; otherwise nextInt(2) gives 0 or 1, so 2 or 3
		// shardlings spawn.
		int count = extra > 0 ? extra : 2 + level.getRandom().nextInt(2);
		for (int i = 0; i < count; i++) {
			Entity spawned = type.create(level, EntitySpawnReason.TRIGGERED);
			// Each spawn is centred 0.2 above the block base with a random yaw; CantaraMob
			// instances also get scaleIn first, and a null create result is skipped.
			if (spawned instanceof CantaraMob cantaraMob) {
				cantaraMob.scaleIn();
				cantaraMob.snapTo(pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5,
						level.getRandom().nextFloat() * 360f, 0f);
				level.addFreshEntity(cantaraMob);
			} else if (spawned != null) {
				spawned.snapTo(pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5,
						level.getRandom().nextFloat() * 360f, 0f);
				level.addFreshEntity(spawned);
			}
		}
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("Resonance", this.resonance);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// A block with no saved tag starts at 0.
		this.resonance = input.getIntOr("Resonance", 0);
	}

	/**
	 * Hears events in the vanilla VIBRATIONS tag within 12 blocks of this block's position and
	 * forwards each one to hear.
	 */
	private final class Ear implements VibrationSystem.User {
		@Override
		public int getListenerRadius() {
			return 12;
		}

		@Override
		public PositionSource getPositionSource() {
			return new BlockPositionSource(ChoirglassListener.this.worldPosition);
		}

		@Override
		public boolean canReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, GameEvent.Context context) {
			Entity source = context.sourceEntity();
			// Non-player sources and standing players pass; only a player holding sneak is
			// filtered out.
			return !(source instanceof Player player) || !player.isShiftKeyDown();
		}

		@Override
		public void onReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, Entity source, Entity projectile, float distance) {
			hear(level, source);
		}

		@Override
		public TagKey<GameEvent> getListenableEvents() {
			return GameEventTags.VIBRATIONS;
		}

		@Override
		public void onDataChanged() {
			ChoirglassListener.this.setChanged();
		}
	}
}
