/*
 * Captures a mob into a single item stack and later releases it. Capturing writes the mob's saved
 * data, plus its entity type id, under a Mob key with a Ride flag in the stack's custom data,
 * renames the stack after the mob and removes the mob from the world. Releasing rebuilds the
 * entity from that data, places it on the block in front of the player, and clears both keys and
 * the name. A stack counts as filled only when the Mob key is present. Server-side helpers hand a
 * player an empty or pre-filled cage and drop it when the inventory will not take it.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.Companion;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Mob capture: stores a mob in the item's custom data and releases it in front of the player.
 */
public final class CageItem extends Item {
	public CageItem(Properties properties) {
		super(properties);
	}

	/**
	 * Looks the cage item up by its registry id and returns ItemStack.EMPTY when it is not
	 * registered; callers treat that as nothing to give.
	 */
	public static ItemStack empty() {
		Item item = ModItems.BY_ID.get("cage");
		return item == null ? ItemStack.EMPTY : new ItemStack(item);
	}

	public static void giveEmpty(ServerPlayer player) {
		give(player, empty());
	}

	/**
	 * Stops early when no cage item is registered, so store never writes into ItemStack.EMPTY.
	 * Unlike a capture by interaction, the mob is not discarded here.
	 */
	public static void giveFilled(ServerPlayer player, Mob mob, boolean ride) {
		ItemStack cage = empty();
		if (cage.isEmpty()) {
			return;
		}
		store(player.level(), cage, mob, ride);
		give(player, cage);
	}

	/**
	 * Rules in order: players, AdvancedCitizen, non-Mob entities and the three boss types are
	 * refused; a tamed mob is cageable only by its owner; otherwise only mobs implementing
	 * NeutralMob pass, so a hostile monster that is not neutral fails, and so does a passive
	 * non-neutral mob.
	 */
	public static boolean canCage(LivingEntity entity, Player owner) {
		if (entity instanceof Player || entity instanceof AdvancedCitizen || !(entity instanceof Mob mob)
			|| mob.getType() == EntityTypes.ENDER_DRAGON
			|| mob.getType() == EntityTypes.WITHER
			|| mob.getType() == EntityTypes.WARDEN) {
			return false;
		}
		if (Companion.isTamed(mob)) {
			return Companion.isOwnedBy(mob, owner);
		}
		if (mob.getType().getCategory() == MobCategory.MONSTER && !(mob instanceof NeutralMob)) {
			return false;
		}
		return mob instanceof NeutralMob;
	}

	@Override
	public InteractionResult interactLivingEntity(
		ItemStack stack,
		Player player,
		LivingEntity entity,
		InteractionHand hand
	) {
		// The client only predicts: it answers SUCCESS when the server would act and leaves the
		// stack unchanged.
		if (player.level().isClientSide()) {
			return filled(stack) || canCage(entity, player) ? InteractionResult.SUCCESS : InteractionResult.PASS;
		}
		if (!(player instanceof ServerPlayer serverPlayer) || !(player.level() instanceof ServerLevel level)) {
			return InteractionResult.PASS;
		}
		// A filled cage releases its mob on any entity click instead of capturing, so a cage holds
		// at most one mob.
		if (filled(stack)) {
			return release(serverPlayer, level, stack) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
		}
		if (entity instanceof Mob mob && canCage(mob, player)) {
			// The mob is then removed with discard, leaving only the saved copy in the stack's
			// custom data.
			store(level, stack, mob, false);
			mob.discard();
			return InteractionResult.SUCCESS;
		}
		serverPlayer.sendSystemMessage(Component.literal("That mob will not go in the cage."), true);
		return InteractionResult.FAIL;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Using the cage in the air only acts when it is filled; an empty cage passes.
		if (!filled(stack)) {
			return InteractionResult.PASS;
		}
		if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
			return release(serverPlayer, serverLevel, stack) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
		}
		// Client side answers SUCCESS for a filled cage; the release itself happens in the server
		// branch.
		return InteractionResult.SUCCESS;
	}

	private static boolean release(ServerPlayer player, ServerLevel level, ItemStack stack) {
		CompoundTag root = tag(stack);
		// Each failure below returns false before the stack is changed, so a failed release leaves
		// the mob stored.
		Optional<CompoundTag> stored = root.getCompound("Mob");
		if (stored.isEmpty()) {
			return false;
		}
		CompoundTag mobTag = stored.get();
		ValueInput input = TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), mobTag);
		// The type comes from the id string written by store; a missing or unparsable id gives
		// null here and aborts the release.
		Identifier id = Identifier.tryParse(mobTag.getStringOr("id", ""));
		EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
		if (type == null) {
			return false;
		}
		Optional<Entity> spawned = EntityType.create(type, input, level, EntitySpawnReason.MOB_SUMMONED);
		if (spawned.isEmpty()) {
			return false;
		}
		Entity entity = spawned.get();
		// Spawn spot is the block next to the player's feet in the facing direction, centered on x
		// and z but at the player's exact height; for example, a player in block (10, 64, 5)
		// facing east releases at (11.5, y, 5.5).
		BlockPos front = player.blockPosition().relative(player.getDirection());
		entity.snapTo(front.getX() + 0.5, player.getY(), front.getZ() + 0.5, player.getYRot(), 0.0F);
		// First tries adding the entity with its passengers, then just the entity; the release is
		// abandoned only if both fail.
		if (!level.tryAddFreshEntityWithPassengers(entity) && !level.addFreshEntity(entity)) {
			return false;
		}
		// The Ride flag is honored only when the player is not already riding something.
		if (root.getBooleanOr("Ride", false) && entity instanceof Mob mount && !player.isPassenger()) {
			player.startRiding(mount);
		}
		// Keys are removed through CustomData.update on the stack itself, because the tag returned
		// by tag is a copy and editing it would not change the stack.
		CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> {
			data.remove("Mob");
			data.remove("Ride");
		});
		stack.remove(DataComponents.CUSTOM_NAME);
		return true;
	}

	private static void store(ServerLevel level, ItemStack stack, Mob mob, boolean ride) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
		// saveWithoutId leaves out the type, so the id is written separately for release to
		// resolve the EntityType.
		mob.saveWithoutId(output);
		output.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString());
		CompoundTag saved = output.buildResult();
		CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> {
			data.put("Mob", saved);
			data.putBoolean("Ride", ride);
		});
		// The label prefers the mob's custom name over its type name.
		String name = mob.hasCustomName() ? mob.getCustomName().getString() : mob.getName().getString();
		stack.set(DataComponents.CUSTOM_NAME, Component.literal("Cage: " + name));
	}

	private static boolean filled(ItemStack stack) {
		return tag(stack).getCompound("Mob").isPresent();
	}

	private static CompoundTag tag(ItemStack stack) {
		return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}

	/**
	 * Empty stacks are ignored; whatever the inventory does not take is dropped at the player.
	 */
	private static void give(ServerPlayer player, ItemStack stack) {
		if (!stack.isEmpty() && !player.getInventory().add(stack)) {
			player.drop(stack, false, Prediction.SERVER_ONLY);
		}
	}
}
