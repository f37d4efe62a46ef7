/*
 * Spawns a CraftedUfo entity on the block face a player clicks with this item, then uses up one
 * item.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.CraftedUfo;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

public final class CraftedUfoItem extends Item {
	public CraftedUfoItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		// The client only reports success. The entity is created and the item consumed only on the
		// server.
		if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
		CraftedUfo craft = ModEntities.CRAFTED_UFO.create((ServerLevel) context.getLevel(), EntitySpawnReason.SPAWN_ITEM_USE);
		// If the entity type returns no entity, PASS is returned and the item is kept.
		if (craft == null) return InteractionResult.PASS;
		Vec3 place = Vec3.atCenterOf(context.getClickedPos().relative(context.getClickedFace()));
		// X and Z come from the center of the block beside the clicked face, while Y is always one
		// above the clicked block, even for side faces. Yaw falls back to 0 when the context has
		// no player.
		craft.snapTo(place.x, context.getClickedPos().getY() + 1.0, place.z, context.getPlayer() == null ? 0.0F : context.getPlayer().getYRot(), 0.0F);
		context.getLevel().addFreshEntity(craft);
		context.getItemInHand().consume(1, context.getPlayer());
		return InteractionResult.SUCCESS;
	}
}
