/*
 * A flying mount with gravity off that hovers in place without a rider. With a rider it flies
 * along the rider's view, driven by the movement keys from MountControl. Only a player holding a
 * pickaxe can break it, and breaking it drops the craft as an item.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CraftedUfo extends RideMount {
	public CraftedUfo(EntityType<? extends CraftedUfo> type, Level level) {
		super(type, level);
		setNoGravity(true);
	}

	@Override
	public void tick() {
		// Gravity is switched off again on every tick and in travel, not only in the constructor.
		setNoGravity(true);
		super.tick();
		// A riderless craft is held still, so it hovers.
		if (getFirstPassenger() == null) {
			setDeltaMovement(Vec3.ZERO);
		}
	}

	@Override
	public void travel(Vec3 input) {
		setNoGravity(true);
		if (getFirstPassenger() instanceof Player rider) {
			setYRot(rider.getYRot());
			setXRot(rider.getXRot());
			Input keys = MountControl.keys(this);
			// With no movement key held it stops dead; there is no jump or sneak control.
			if (!keys.forward() && !keys.backward() && !keys.left() && !keys.right()) {
				setDeltaMovement(Vec3.ZERO);
				resetFallDistance();
				return;
			}
			Vec3 look = rider.getLookAngle();
			Vec3 wish = Vec3.ZERO;
			// Forward and back follow the full 3D look vector, so pitch decides climb or dive:
			// looking straight up and pressing forward moves 0.55 blocks per tick upward. Holding
			// forward and back together leaves 0.27 forward.
			if (keys.forward()) wish = wish.add(look.scale(0.55));
			if (keys.backward()) wish = wish.add(look.scale(-0.28));
			Vec3 flat = new Vec3(look.x, 0.0, look.z);
			// Looking almost straight up or down leaves no horizontal direction, so strafing is
			// skipped.
			if (flat.lengthSqr() > 0.0001) {
				// (-z, 0, x) turns the flat look 90 degrees; left adds this vector and right
				// subtracts it, each at 0.28.
				Vec3 side = new Vec3(-flat.z, 0.0, flat.x).normalize();
				if (keys.left()) wish = wish.add(side.scale(0.28));
				if (keys.right()) wish = wish.add(side.scale(-0.28));
			}
			setDeltaMovement(wish);
			move(MoverType.SELF, wish);
			resetFallDistance();
			return;
		}
		setDeltaMovement(Vec3.ZERO);
		resetFallDistance();
	}

	@Override
	public Vec3 getPassengerRidingPosition(Entity passenger) {
		// Seats the rider just under the top of the bounding box.
		return position().add(0.0, getBbHeight() - 0.05, 0.0);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Damage from anything but a player is ignored, as is a player without a pickaxe. A
		// pickaxe is an item in the tag or one whose registry path contains "pickaxe".
		if (!(source.getEntity() instanceof Player player)) return false;
		ItemStack held = player.getMainHandItem();
		boolean pickaxe = held.is(ItemTags.PICKAXES) || BuiltInRegistries.ITEM.getKey(held.getItem()).getPath().contains("pickaxe");
		if (!pickaxe) return false;
		// Removed with discard rather than killed, so the item is spawned here and
		// dropCustomDeathLoot does not run on this path.
		ejectPassengers();
		spawnAtLocation(level, new ItemStack(dropItem()));
		discard();
		return true;
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		// Covers deaths that go through the normal death path.
		spawnAtLocation(level, new ItemStack(dropItem()));
	}

	@Override
	protected Item dropItem() {
		return ModItems.CRAFTED_UFO;
	}
}
