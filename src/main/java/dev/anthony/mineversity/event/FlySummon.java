/*
 * Periodically spawns a hostile fly near players who carry bait items. tick counts server ticks in
 * a static counter and, on every 200th call, gives each non-spectator player a 1 in 12 chance. A
 * bait carrier with no fly nearby then goes to trySpawn, which searches random spots around them
 * and spawns a fly already angered at that player.
 */
package dev.anthony.mineversity.event;

import dev.anthony.mineversity.entity.Fly;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A player carrying fly bait (disease_essence or plastic) occasionally has a fly spawn nearby, already
 * angry at them, unless a fly is already within 32 blocks.
 */
public final class FlySummon {

	private FlySummon() {}

	/**
	 * Shared by all players, so the 200-tick period is global rather than per player.
	 */
	private static int cooldown;

	public static void tick(MinecraftServer server) {
		if (++cooldown < 200) return;
		cooldown = 0;
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player.isSpectator() || player.getRandom().nextInt(12) != 0) continue;
			if (!carriesBait(player)) continue;
			ServerLevel level = player.level();
			// Any fly within the player's bounding box grown by 32 blocks on every side blocks a
			// new one.
			if (!level.getEntities(ModEntities.FLY, player.getBoundingBox().inflate(32), f -> true).isEmpty())
				continue;
			trySpawn(level, player);
		}
	}

	private static boolean carriesBait(ServerPlayer player) {
		// Both items are looked up by id on every check; either one in any inventory slot counts.
		Item disease = ModItems.BY_ID.get("disease_essence");
		Item plastic = ModItems.BY_ID.get("plastic");
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(disease) || stack.is(plastic)) return true;
		}
		return false;
	}

	private static void trySpawn(ServerLevel level, ServerPlayer player) {
		// Up to 10 random columns are tried; if none yields a spot, no fly spawns this round.
		for (int attempt = 0; attempt < 10; attempt++) {
			double angle = player.getRandom().nextDouble() * Math.PI * 2;
			// Each candidate column lies on a ring 4 to 20 blocks from the player.
			double dist = 4 + player.getRandom().nextDouble() * 16;
			int x = Mth.floor(player.getX() + Math.cos(angle) * dist);
			int z = Mth.floor(player.getZ() + Math.sin(angle) * dist);
			// Walk down from above the start height to find a spawnable spot with solid ground beneath.
			int y = Math.min(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), player.getBlockY() + 8);
			BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
			// Tests 15 heights, from 6 above the start down to 8 below; the first one that passes
			// both checks wins.
			for (int dy = 6; dy >= -8; dy--) {
				pos.set(x, y + dy, z);
				if (!SpawnPlacements.isSpawnPositionOk(ModEntities.FLY, level, pos)) continue;
				BlockPos below = pos.below();
				if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) continue;
				Fly fly = ModEntities.FLY.create(level, EntitySpawnReason.MOB_SUMMONED);
				// If creation fails, the whole search stops rather than trying further spots.
				if (fly == null) return;
				fly.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getRandom().nextFloat() * 360F, 0F);
				fly.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.MOB_SUMMONED, null);
				fly.angerAt(player);
				level.addFreshEntity(fly);
				return;
			}
		}
	}
}
