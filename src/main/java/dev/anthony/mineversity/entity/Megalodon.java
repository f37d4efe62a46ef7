/*
 * Makes a larger, tougher Shark that keeps the parent's behaviour but replaces its attributes,
 * spawn test, loot and experience. Its spawn rule checks difficulty, biome and water depth before
 * an extra random gate that applies only to natural spawns.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** The ancient giant of the sharks: it hunts, rams boats and bites like a {@link Shark}, three times the size. */
public class Megalodon extends Shark {
    public Megalodon(EntityType<? extends Megalodon> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The builder starts from the monster base, not from Shark's own attributes, so only the
        // values listed here change it; a knockback resistance of 1.0 means hits do not push it
        // back.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120)
                .add(Attributes.MOVEMENT_SPEED, 0.45)
                .add(Attributes.ATTACK_DAMAGE, 16)
                .add(Attributes.FOLLOW_RANGE, 40)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /**
     * Ocean biomes only, in water at least four blocks deep, never on Peaceful. Natural spawns also
     * pass only one time in eight.
     */
    public static boolean oceanSpawn(EntityType<Megalodon> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Cheap checks run first, so Peaceful worlds and non-ocean biomes return before any fluid
        // lookups.
        if (level.getDifficulty() == Difficulty.PEACEFUL || !level.getBiome(pos).is(BiomeTags.IS_OCEAN)) return false;
        // Checks the spawn block and the three blocks above it (i from 0 to 3); if any of them is
        // not water, the spawn fails.
        for (int i = 0; i < 4; i++) {
            if (!level.getFluidState(pos.above(i)).is(FluidTags.WATER)) return false;
        }
        // Spawn eggs, spawners and other non-natural reasons pass here, while natural spawns need
        // nextInt(8) to return 0, a one in eight chance.
        return reason != EntitySpawnReason.NATURAL || random.nextInt(8) == 0;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        // The helper receives the damage source and both raw and cooked item names, with 3 and 6
        // as the range arguments.
        BestiaryDrops.meat(this, level, damageSource, "raw_shark", "cooked_shark", 3, 6);
        // 1 plus nextInt(3) gives one to three teeth.
        BestiaryDrops.drop(this, level, "shark_tooth", 1 + random.nextInt(3));
        BestiaryDrops.drop(this, level, "shark_fin", 1);
        // Water essence drops on about 30 percent of deaths.
        if (random.nextFloat() < 0.3f) BestiaryDrops.drop(this, level, "water_essence", 1);
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 30;
    }
}
