/*
 * Starts a timed charge when a player uses the beacon and then sends that player home. Using the
 * block on the server records the player, their health and an end time 100 ticks ahead in the
 * Beacon block entity. A server-only ticker then plays sound and particles each tick and cancels
 * the charge if the player leaves, dies, loses health or is hurt. At the end time it calls
 * PlanetTravel.home with the beacon. The beacon also keeps a landing-pad box relative to its own
 * position, and it cannot be mined on planet dimensions.
 */
package dev.anthony.mineversity.planet;

import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.station.ShipPlay;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

public class HomingBeaconBlock extends BaseEntityBlock {
	public HomingBeaconBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new Beacon(pos, state);
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
		// In planet dimensions, a destroy progress of 0 means mining never advances; elsewhere
		// normal breaking applies.
		if (level instanceof Level world && PlanetProfiles.isPlanet(world.dimension())) return 0f;
		return super.getDestroyProgress(state, player, level, pos);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Client calls, non-server players, or a missing Beacon entity return SUCCESS without
		// starting a charge.
		if (level.isClientSide() || !(player instanceof ServerPlayer server)) return InteractionResult.SUCCESS;
		if (!(level.getBlockEntity(pos) instanceof Beacon beacon)) return InteractionResult.SUCCESS;

		// Each use restarts the charge and replaces any earlier charger and their recorded health.
		beacon.begin(server);
		level.playSound(null, pos, SoundEvents.PORTAL_TRIGGER, SoundSource.BLOCKS, 0.6f, 1.2f);
		ShipPlay.tell(server, "Homing beacon charging.");
		return InteractionResult.SUCCESS;
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// The client gets no ticker, so all charge logic runs on the server.
		return level.isClientSide() ? null : createTickerHelper(type, PlanetBlocks.HOMING_BE,
				(lvl, p, s, be) -> Beacon.tick(lvl, p, s, be));
	}

	public static final class Beacon extends BlockEntity {
		/**
		 * Pad offsets are relative to the block. The defaults put the pad one block down and 8
		 * blocks toward negative Z, 5 blocks wide.
		 */
		private int padX;
		private int padY = -1;
		private int padZ = -8;
		private int padSize = 5;
		private long chargeUntil;
		private UUID charger;
		private float startHealth;

		public Beacon(BlockPos pos, BlockState state) {
			super(PlanetBlocks.HOMING_BE, pos, state);
		}

		public void setPad(int x, int y, int z, int size) {
			this.padX = x;
			this.padY = y;
			this.padZ = z;
			this.padSize = Math.max(1, size);
			setChanged();
		}

		/**
		 * Tests a box padSize wide around the pad centre and 3 blocks tall from the pad's Y. With
		 * the beacon at (100,64,100) and the defaults, x runs 98–103, z runs 90–95 and y from 63
		 * up to 66.
		 */
		public boolean inside(ServerPlayer player) {
			double cx = this.worldPosition.getX() + this.padX + 0.5;
			double cy = this.worldPosition.getY() + this.padY;
			double cz = this.worldPosition.getZ() + this.padZ + 0.5;
			double h = this.padSize / 2.0;
			return Math.abs(player.getX() - cx) <= h
					&& Math.abs(player.getZ() - cz) <= h
					&& player.getY() >= cy
					&& player.getY() < cy + 3;
		}

		public void begin(ServerPlayer player) {
			this.charger = player.getUUID();
			this.startHealth = player.getHealth();
			// 100 ticks of charge; the health snapshot above is the floor the tick checks against.
			this.chargeUntil = player.level().getGameTime() + 100L;
			setChanged();
		}

		public static void tick(Level level, BlockPos pos, BlockState state, Beacon beacon) {
			// A chargeUntil of 0 or less means no charge is running.
			if (!(level instanceof ServerLevel server) || beacon.chargeUntil <= 0) return;

			// The hum plays once every 20 game ticks; the particles below play every tick.
			if (server.getGameTime() % 20 == 0) {
				server.playSound(null, pos, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 0.35f, 1.4f);
			}
			server.sendParticles(ParticleTypes.REVERSE_PORTAL,
					pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
					4, 0.3, 0.4, 0.3, 0.01);

			Player p = beacon.charger == null ? null : server.getPlayerByUUID(beacon.charger);
			// Any of these cancels the charge: the charger is offline or dead, their health fell
			// below the snapshot, or they are in hurt time. Healing above the snapshot does not
			// cancel. The message goes out only if the player is still online.
			if (!(p instanceof ServerPlayer sp)
					|| !sp.isAlive()
					|| sp.getHealth() < beacon.startHealth
					|| sp.hurtTime > 0) {
				beacon.chargeUntil = 0;
				beacon.charger = null;
				beacon.setChanged();
				if (p instanceof ServerPlayer hurt) ShipPlay.tell(hurt, "Charge lost.");
				return;
			}

			// Still charging; checked after the cancel test so a hit in the last tick still
			// aborts.
			if (server.getGameTime() < beacon.chargeUntil) return;

			server.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.5f, 1.4f);
			server.sendParticles(ParticleTypes.END_ROD,
					pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
					12, 0.4, 0.6, 0.4, 0.02);
			// The charge is cleared only after the trip call, so it cannot fire twice.
			PlanetTravel.home(server, beacon, sp);
			beacon.chargeUntil = 0;
			beacon.charger = null;
			beacon.setChanged();
		}

		@Override
		protected void saveAdditional(ValueOutput output) {
			super.saveAdditional(output);
			output.putInt("PadX", this.padX);
			output.putInt("PadY", this.padY);
			output.putInt("PadZ", this.padZ);
			output.putInt("PadSize", this.padSize);
			// charger and startHealth are not written, so after a reload a running charge sees a
			// null charger and is dropped on its first tick, with no message.
			output.putLong("ChargeUntil", this.chargeUntil);
		}

		@Override
		protected void loadAdditional(ValueInput input) {
			super.loadAdditional(input);
			// Each pad value tries the first key, then the second key, then the same default as
			// the field initializer.
			this.padX = input.getIntOr("PadX", input.getIntOr("pad_offset_x", 0));
			this.padY = input.getIntOr("PadY", input.getIntOr("pad_offset_y", -1));
			this.padZ = input.getIntOr("PadZ", input.getIntOr("pad_offset_z", -8));
			this.padSize = input.getIntOr("PadSize", input.getIntOr("pad_size", 5));
			this.chargeUntil = input.getLongOr("ChargeUntil", 0L);
		}
	}
}
