/*
 * Occasionally spawns an elemental spirit near an Overworld player whose surroundings suit at
 * least one spirit kind. tickPlayer rate-limits per player, then asks fits for each kind index
 * from 0 up to ElementSpirit.COUNT and drops kinds that already have two spirits nearby. It picks
 * one surviving kind at random and hands it to summon, which places the spirit on a ring around
 * the player. The near helper samples random blocks for fire and water checks, so those two tests
 * can fail even when such blocks are close.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Occasionally summons elemental spirits near players whose surroundings fit an element. */
public final class ElementSpirits {
    private ElementSpirits() {
    }

    public static void tickPlayer(ServerPlayer player) {
        if (player.isSpectator() || player.level().dimension() != Level.OVERWORLD) {
            return;
        }
        // Each player passes only on ticks where tickCount mod 120 equals its id mod 120, so
        // players are spread across different ticks. floorMod keeps that phase in 0..119 even for
        // a negative id.
        if (player.tickCount % 120 != Math.floorMod(player.getId(), 120)) {
            return;
        }
        // After the phase gate, a one-in-six roll means an attempt about every 720 ticks per
        // player on average.
        if (player.getRandom().nextInt(6) != 0) {
            return;
        }
        ServerLevel level = player.level();
        // Holds the kinds that passed both checks, packed at the front; only the first count
        // entries are valid.
        int[] ok = new int[ElementSpirit.COUNT];
        int count = 0;
        for (int k = 0; k < ElementSpirit.COUNT; k++) {
            if (!fits(level, player, k)) {
                continue;
            }
            if (nearby(level, player, k) >= 2) {
                continue;
            }
            ok[count++] = k;
        }
        if (count == 0) {
            return;
        }
        // Each eligible kind has the same chance, regardless of how many conditions it met.
        summon(level, player, ok[player.getRandom().nextInt(count)]);
    }

    private static int nearby(ServerLevel level, ServerPlayer player, int kind) {
        EntityType<ElementSpirit> type = ModEntities.spirit(kind);
        if (type == null) {
            // An unregistered kind reports the cap value, so tickPlayer skips it as if it were
            // already full.
            return 2;
        }
        return level.getEntities(type, player.getBoundingBox().inflate(48),
                entity -> entity.kind() == kind).size();
    }

    private static boolean fits(ServerLevel level, ServerPlayer player, int kind) {
        BlockPos pos = player.blockPosition();
        Holder<Biome> biome = level.getBiome(pos);
        return switch (kind) {
            case ElementSpirit.FIRE -> near(level, pos, true);
            case ElementSpirit.WATER -> player.isInWater() || near(level, pos, false)
                    || biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER);
            case ElementSpirit.LIGHTNING -> level.isThundering();
            // Below half health: with 20 max health, 9 health gives 18 < 20 and passes, while 10
            // gives 20 < 20 and fails.
            case ElementSpirit.LIFE -> player.getHealth() * 2 < player.getMaxHealth()
                    || !level.getEntitiesOfClass(Animal.class, player.getBoundingBox()
                    .inflate(12), LivingEntity::isAlive).isEmpty();
            case ElementSpirit.NATURE -> biome.is(BiomeTags.IS_FOREST) || biome.is(BiomeTags.IS_JUNGLE);
            case ElementSpirit.EARTH -> player.getY() < 48
                    && (level.getBlockState(pos.below()).is(Blocks.STONE)
                    || level.getBlockState(pos.below()).is(Blocks.DEEPSLATE));
            case ElementSpirit.LIGHT -> level.isBrightOutside() && player.getY() > 48 && level.canSeeSky(pos);
            case ElementSpirit.DARK -> !level.isBrightOutside() && player.getY() < 40;
            case ElementSpirit.WIND -> player.getY() > 96
                    || (biome.is(BiomeTags.IS_MOUNTAIN) && player.getY() > 80);
            default -> false;
        };
    }

    /**
     * Fire mode matches fire, soul fire, lava, campfire or magma blocks; water mode matches any
     * block whose fluid is tagged water.
     */
    private static boolean near(ServerLevel level, BlockPos origin, boolean fire) {
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 16; i++) {
            // Probes a random offset of -5..5 on x and z and -2..2 on y; 16 samples cannot cover
            // that 11x5x11 box, so a true result is likely but not certain.
            probe.set(origin.offset(level.getRandom().nextInt(11) - 5,
                    level.getRandom().nextInt(5) - 2, level.getRandom().nextInt(11) - 5));
            BlockState state = level.getBlockState(probe);
            if (fire && (state.is(Blocks.FIRE) || state.is(Blocks.LAVA) || state.is(Blocks.SOUL_FIRE)
                    || state.is(Blocks.CAMPFIRE) || state.is(Blocks.MAGMA_BLOCK))) {
                return true;
            }
            if (!fire && state.getFluidState().is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }

    private static void summon(ServerLevel level, ServerPlayer player, int kind) {
        EntityType<ElementSpirit> type = ModEntities.spirit(kind);
        if (type == null) {
            return;
        }
        ElementSpirit spirit = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (spirit == null) {
            return;
        }
        double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
        // Horizontal distance is uniform in 8..16 blocks at a random angle around the player.
        double distance = 8.0 + player.getRandom().nextDouble() * 8.0;
        int x = (int) Math.round(player.getX() + Math.cos(angle) * distance);
        int z = (int) Math.round(player.getZ() + Math.sin(angle) * distance);
        // Default height is two blocks above the top motion-blocking block at that column,
        // ignoring leaves.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 2;
        if (kind == ElementSpirit.EARTH || kind == ElementSpirit.DARK) {
            // Earth and Dark spawn at the player's own height, kept at least four blocks above the
            // world floor, so they stay underground with the player.
            y = Math.max(level.getMinY() + 4, (int) player.getY());
        }
        // During thunder, Lightning starts 16 blocks above the player with gravity on and a
        // downward push of 0.55, so it falls.
        if (kind == ElementSpirit.LIGHTNING && level.isThundering()) {
            y = (int) player.getY() + 16;
            spirit.setNoGravity(false);
            spirit.setDeltaMovement(0.0, -0.55, 0.0);
        }
        spirit.setKind(kind);
        spirit.snapTo(x + 0.5, y, z + 0.5, player.getRandom().nextFloat() * 360.0F, 0.0F);
        // If the chosen spot collides with blocks, the attempt is dropped with no retry.
        if (level.noCollision(spirit)) level.addFreshEntity(spirit);
    }
}
