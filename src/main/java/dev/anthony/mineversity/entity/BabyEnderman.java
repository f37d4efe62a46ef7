/*
 * Defines an enderman variant that, every 80 ticks on the server, takes one random non-empty
 * hotbar stack from a non-creative player within 3.5 blocks. It holds the stack in its main hand
 * and then tries to teleport away. The stolen stack is made a guaranteed drop and the mob is made
 * persistent, so the item can be recovered by killing it. MobTune is applied at spawn and on each
 * AI step, with the tuned flag carried between calls.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A small enderman that snatches a random hotbar item from a nearby player and then teleports away.
 */
public class BabyEnderman extends Enderman {
	private boolean tuned;

	public BabyEnderman(EntityType<? extends BabyEnderman> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Enderman.createAttributes();
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// This runs before the client and tick checks, so tuning happens every tick on both sides.
		this.tuned = MobTune.apply(this, this.tuned, 20.0, 0.32, -1.0);
		// Every 80 ticks, take a random non-empty hotbar item from a nearby non-creative player;
		// the previously held item is dropped.
		if (this.level().isClientSide() || this.tickCount % 80 != 0
			|| !(this.level() instanceof ServerLevel serverLevel)) return;
		Player target = serverLevel.getNearestPlayer(this, 3.5);
		if (target == null || target.isSpectator() || target.getAbilities().instabuild) return;
		Inventory inv = target.getInventory();
		// Each non-empty slot replaces the choice with chance 1/k, where k counts the non-empty
		// slots seen so far. With three filled slots, each ends up chosen with chance 1/3, and no
		// list is built.
		int chosen = -1;
		int seen = 0;
		int hotbar = Math.min(9, Inventory.getSelectionSize());
		for (int slot = 0; slot < hotbar; slot++) {
			if (inv.getItem(slot).isEmpty()) continue;
			seen++;
			if (this.random.nextInt(seen) == 0) chosen = slot;
		}
		// An empty hotbar means no theft, no sound and no teleport.
		if (chosen < 0) return;
		ItemStack stolen = inv.getItem(chosen);
		inv.setItem(chosen, ItemStack.EMPTY);
		ItemStack held = this.getMainHandItem();
		// The earlier haul is dropped as a copy before the new stack replaces it, so a thief holds
		// at most one stolen stack.
		if (!held.isEmpty()) this.spawnAtLocation(serverLevel, held.copy());
		this.setItemSlot(EquipmentSlot.MAINHAND, stolen);
		// The stolen item always drops on death, and the thief no longer despawns with it.
		this.setGuaranteedDrop(EquipmentSlot.MAINHAND);
		this.setPersistenceRequired();
		serverLevel.playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 1.6F);
		// Quick vanish after the theft.
		for (int i = 0; i < 12; i++) {
			// It makes up to 12 tries at a random spot within 8 blocks horizontally and from 2
			// below to 5 above. It stops at the first teleport that succeeds and stays put if all
			// of them fail.
			double tx = this.getX() + (this.random.nextDouble() - 0.5) * 16.0;
			double ty = this.getY() + this.random.nextInt(8) - 2.0;
			double tz = this.getZ() + (this.random.nextDouble() - 0.5) * 16.0;
			if (this.teleport(tx, ty, tz)) break;
		}
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
		SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
		this.tuned = MobTune.apply(this, this.tuned, 20.0, 0.32, -1.0);
		return data;
	}
}
