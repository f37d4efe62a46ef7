/*
 * A zombie bound to one player that fights for that player and keeps the gear the player hands it.
 * Every tenth server tick, aiStep picks a target in order: the mob the owner hurt recently, then
 * the nearest villager. With no living target it follows or teleports to the owner. Right-clicking
 * with gear swaps it into a slot, and sneaking with an empty hand calls FaithPlay.blessSummon. The
 * binding fields survive saves, and death drops nothing, because every slot is emptied first and
 * the loot hooks are empty.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.faith.FaithPlay;
import dev.anthony.mineversity.faith.ItemMarks;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class CorpseZombie extends Zombie {
	private UUID ownerId;
	/**
	 * -1 marks an unbound summon; readAdditionalSaveData falls back to the same value.
	 */
	private int index = -1;
	private int kills;
	private boolean blessed;
	/**
	 * Starts true, and a save without the key also reads back as true.
	 */
	private boolean cursed = true;

	public CorpseZombie(EntityType<? extends CorpseZombie> type, Level level) {
		super(type, level);
		// Zero drop chance in all six slots keeps vanilla equipment drops from handing out gear;
		// persistence stops the summon from despawning.
		for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)) {
			setDropChance(slot, 0.0F);
		}
		setPersistenceRequired();
	}

	/**
	 * Sets the whole binding in one call; until an owner is given, ownerPlayer returns null and
	 * aiStep neither follows nor copies the owner's targets.
	 */
	public void bind(UUID owner, int index, int kills, boolean blessed, boolean cursed) {
		this.ownerId = owner;
		this.index = index;
		this.kills = kills;
		this.blessed = blessed;
		this.cursed = cursed;
	}

	public UUID ownerId() {
		return ownerId;
	}

	public int index() {
		return index;
	}

	public int kills() {
		return kills;
	}

	public void addKill() {
		kills++;
	}

	public boolean blessed() {
		return blessed;
	}

	public void setBlessed(boolean blessed) {
		this.blessed = blessed;
	}

	public boolean cursed() {
		return cursed;
	}

	public ServerPlayer ownerPlayer() {
		// Yields null on the client, when unbound, or when the owner is not online.
		if (ownerId != null && level() instanceof ServerLevel level) return level.getServer().getPlayerList().getPlayer(ownerId);
		return null;
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true));
		goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
		goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
		goalSelector.addGoal(9, new RandomLookAroundGoal(this));
		targetSelector.addGoal(1, new HurtByTargetGoal(this));
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// Target and follow logic runs server-side only, once every 10 ticks.
		if (!(level() instanceof ServerLevel level) || tickCount % 10 != 0) return;
		LivingEntity owner = ownerPlayer();
		// Retaliation can pick the owner, so that target is dropped here.
		if (getTarget() == owner) {
			setTarget(null);
		}
		LivingEntity target = null;
		if (owner != null) {
			LivingEntity last = owner.getLastHurtMob();
			// the hurt-mob timestamp is taken from the owner's own tick counter
			if (last != null && last.isAlive() && last != this && last != owner && owner.tickCount - owner.getLastHurtMobTimestamp() < 100L) {
				target = last;
			}
		}
		if (target == null) {
			AbstractVillager villager = null;
			// 256 is 16 squared, so only villagers closer than 16 blocks count, not the corners of
			// the inflated box.
			double best = 256.0;
			for (AbstractVillager candidate : level.getEntitiesOfClass(AbstractVillager.class, getBoundingBox().inflate(16.0), LivingEntity::isAlive)) {
				double dist = distanceToSqr(candidate);
				if (dist < best) {
					best = dist;
					villager = candidate;
				}
			}
			target = villager;
		}
		// A null result keeps whatever target is already set.
		if (target != null && target != owner) {
			setTarget(target);
		}
		// Follows only while idle. At 30 blocks away the squared distance is 900: above 64 it
		// walks, and past 2304 (48 blocks) it teleports.
		if (owner != null && (getTarget() == null || !getTarget().isAlive())) {
			double away = distanceToSqr(owner);
			if (away > 48.0 * 48.0) {
				teleportTo(owner.getX(), owner.getY(), owner.getZ());
			} else if (away > 8.0 * 8.0) {
				getNavigation().moveTo(owner, 1.15);
			}
		}
		placeTorch(level);
	}

	private void placeTorch(ServerLevel level) {
		ItemStack held = getMainHandItem();
		if (!held.is(Items.TORCH) && !held.is(Items.SOUL_TORCH)) return;
		// This runs on ticks that are multiples of 10, so the check lets a torch go down at most
		// once every 40 ticks.
		if (tickCount % 40 != 0) return;
		BlockPos at = blockPosition();
		if (level.getMaxLocalRawBrightness(at) > 7) return;
		// Needs air at its own feet and a sturdy top face below. One torch is used from the held
		// stack per placement.
		if (level.getBlockState(at).isAir() && level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) {
			level.setBlock(at, held.is(Items.SOUL_TORCH) ? Blocks.SOUL_TORCH.defaultBlockState() : Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);
			held.shrink(1);
		}
	}

	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Only the owner, as a server player, can interact; everyone else gets PASS.
		if (!(player instanceof ServerPlayer owner) || ownerId == null || !ownerId.equals(player.getUUID())) return InteractionResult.PASS;
		ItemStack held = player.getItemInHand(hand);
		// Name tags fall through with PASS instead of being equipped.
		if (held.is(Items.NAME_TAG)) return InteractionResult.PASS;
		if (owner.isShiftKeyDown() && held.isEmpty()) {
			FaithPlay.blessSummon(owner, this);
			return InteractionResult.SUCCESS;
		}
		EquipmentSlot slot = slotFor(held);
		if (slot == null) return InteractionResult.PASS;
		ItemStack previous = getItemBySlot(slot);
		// Exactly one item is equipped, and whatever was in that slot goes back to the player: into
		// the hand when it is now empty, otherwise into the inventory.
		ItemStack taken = held.copyWithCount(1);
		setItemSlot(slot, taken);
		// Keeps the slot at zero drop chance after the new item goes in.
		setDropChance(slot, 0.0F);
		// The shrink must come before the emptiness check: with a stack of one the hand is now
		// empty, so the old item goes straight into it.
		held.shrink(1);
		if (!previous.isEmpty()) {
			if (held.isEmpty()) {
				player.setItemInHand(hand, previous);
			} else if (!player.getInventory().add(previous)) {
				player.drop(previous, false);
			}
		}
		// A blessed item sets the flag, but taking it off later does not clear it.
		if (ItemMarks.blessed(taken)) {
			blessed = true;
		}
		FaithPlay.store(this, true);
		return InteractionResult.SUCCESS;
	}

	private EquipmentSlot slotFor(ItemStack stack) {
		// Torches and items CitizenJobs.melee accepts go to the main hand. Other items must be
		// equippable in an armor slot or the offhand, or they are refused.
		if (stack.isEmpty()) return null;
		if (stack.is(Items.TORCH) || stack.is(Items.SOUL_TORCH) || CitizenJobs.melee(stack)) return EquipmentSlot.MAINHAND;
		Equippable equip = stack.get(DataComponents.EQUIPPABLE);
		if (equip == null) return null;
		EquipmentSlot slot = equip.slot();
		if (slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET || slot == EquipmentSlot.OFFHAND) {
			return slot;
		}
		return null;
	}

	@Override
	public void die(DamageSource source) {
		// Stored while the gear is still on, then every slot is cleared so super.die has nothing
		// to drop.
		FaithPlay.store(this, false);
		for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)) {
			setItemSlot(slot, ItemStack.EMPTY);
		}
		super.die(source);
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
	}

	@Override
	protected void dropEquipment(ServerLevel level) {
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// A missing owner is written as an empty string, which the reader skips.
		output.putString("Owner", ownerId == null ? "" : ownerId.toString());
		output.putInt("Summon", index);
		output.putInt("Kills", kills);
		output.putBoolean("Blessed", blessed);
		output.putBoolean("Cursed", cursed);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		String owner = input.getStringOr("Owner", "");
		// An empty string leaves ownerId as it is; a malformed one clears it.
		if (!owner.isEmpty()) {
			try {
				ownerId = UUID.fromString(owner);
			} catch (IllegalArgumentException ignored) {
				ownerId = null;
			}
		}
		index = input.getIntOr("Summon", -1);
		kills = input.getIntOr("Kills", 0);
		blessed = input.getBooleanOr("Blessed", false);
		cursed = input.getBooleanOr("Cursed", true);
	}
}
