package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Sleeter — an icy creeper. Instead of exploding it releases an icy burst: damages (6) and
 * freezes every living entity within 4.5 blocks, scatters a few snow piles, then kills itself.
 * If that damage doesn't kill it, it drops its burst loot (0-3 ice cream, 0-4 snowballs and
 * sometimes an ice essence) and is discarded. The burst never runs twice.
 */
public class Sleeter extends Creeper {
    public static final TagKey<Biome> COLD = TagKey.create(Registries.BIOME, Mineversity.id("sleeter_cold"));

    /** Run-once latch for the burst. */
    private boolean burst;

    public Sleeter(EntityType<? extends Sleeter> type, Level level) {
        super(type, level);
    }

    /** The icy burst; only runs once and only on the server. */
    public void icyBurst() {
        // The latch is set before the level check, so the burst is never attempted again, even if
        // the server cast fails.
        if (burst || level().isClientSide()) return;
        burst = true;
        if (!(level() instanceof ServerLevel server)) return;
        // A null player means every nearby player hears the sound.
        server.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.0F, 0.85F);
        // The area is the bounding box grown by 4.5 per side, so it is a box and reaches further
        // at its corners.
        AABB area = this.getBoundingBox().inflate(4.5);
        for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != this && e.isAlive())) {
            // Clears hurt immunity so that an entity hit a moment ago still takes the 6 damage.
            living.setInvulnerableTime(0);
            living.hurtServer(server, server.damageSources().magic(), 6.0F);
            // Only entities that survive the damage are frozen, for 200 ticks (10 seconds).
            if (living.isAlive()) {
                living.addEffect(new MobEffectInstance(ModEffects.ICY, 200, 0));
            }
        }
        // Snow piles of random thickness: scan each column down for a spot a snow layer can rest on.
        BlockPos origin = this.blockPosition();
        for (int pile = 0; pile < 6; pile++) {
            // Offsets range from -4 to 4 on each axis.
            int dx = server.getRandom().nextInt(9) - 4;
            int dz = server.getRandom().nextInt(9) - 4;
            // Scans from 2 above down to 2 below and stops at the first spot that works, so the
            // highest valid spot wins.
            for (int dy = 2; dy >= -2; dy--) {
                BlockPos at = origin.offset(dx, dy, dz);
                // Skips positions at or beyond the world's height limits.
                if (at.getY() <= server.getMinY() || at.getY() >= server.getMaxY()) continue;
                BlockState there = server.getBlockState(at);
                // Existing snow is replaced with a fresh random thickness, which can be thinner
                // than before.
                if (there.isAir() || there.is(Blocks.SNOW)) {
                    int layers = 1 + server.getRandom().nextInt(6);
                    BlockState snow = Blocks.SNOW.defaultBlockState()
                            .setValue(SnowLayerBlock.LAYERS, layers);
                    if (snow.canSurvive(server, at)) {
                        // Flag 3 updates neighbours and sends the change to clients.
                        server.setBlock(at, snow, Block.UPDATE_ALL);
                        break;
                    }
                }
            }
        }
        // Kill itself; if that fails, drop the burst loot and remove it anyway.
        if (!this.hurtServer(server, this.damageSources().generic(), this.getMaxHealth() * 10.0F) || isAlive()) {
            dropBurstLoot(server);
            this.discard();
        }
    }

    /** 0-3 ice cream, 0-4 snowballs and an 8% chance of an ice essence. */
    private void dropBurstLoot(ServerLevel server) {
        int cream = server.getRandom().nextInt(4);
        int balls = server.getRandom().nextInt(5);
        Item iceCream = ModItems.BY_ID.get("ice_cream");
        Item essence = ModItems.BY_ID.get("ice_essence");
        // An item id that is missing from ModItems.BY_ID is skipped silently.
        if (cream > 0 && iceCream != null) {
            this.spawnAtLocation(server, new ItemStack(iceCream, cream));
        }
        if (balls > 0) {
            this.spawnAtLocation(server, new ItemStack(Items.SNOWBALL, balls));
        }
        if (essence != null && server.getRandom().nextFloat() < 0.08f) {
            this.spawnAtLocation(server, new ItemStack(essence));
        }
    }
}
