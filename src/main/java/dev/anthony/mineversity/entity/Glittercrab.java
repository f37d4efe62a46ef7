/*
 * A small water-breathing crab of the prism biome that only wanders and flees when hurt. Its spawn
 * check limits it to that biome. The obstruction override lets it appear inside water. On death it
 * drops crab meat and zero to two amethyst shards.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.FabledLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;

/** A glittering shore crab of the prism biome's shallows. It breathes water and sheds amethyst. */
public class Glittercrab extends PathfinderMob {
    public Glittercrab(EntityType<? extends Glittercrab> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.ARMOR, 4.0);
    }

    /** Prism biome only, in water or on the ground beside it. */
    public static boolean checkSpawn(EntityType<Glittercrab> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The biome test comes first, so every other check is skipped outside the prism biome.
        if (!level.getBiome(pos).is(FabledLayout.PRISM)) return false;
        // Any one condition is enough: water at the spot, water directly below, or a solid block
        // below. Outside water, ordinary solid ground in the biome therefore also qualifies.
        return level.getFluidState(pos).is(FluidTags.WATER) || level.getFluidState(pos.below()).is(FluidTags.WATER)
                || level.getBlockState(pos.below()).isSolidRender();
    }

    /** Only other entities can block the spawn, so it may appear inside water. */
    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.isUnobstructed(this);
    }

    @Override
    protected void registerGoals() {
        // The crab has no attack goals. Panic at speed 1.4 after taking damage outranks strolling.
        this.goalSelector.addGoal(0, new PanicGoal(this, 1.4));
        this.goalSelector.addGoal(1, new RandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(2, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean canBreatheUnderwater() {
        // Returning true keeps its air supply from draining while submerged, so it never drowns.
        return true;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        BestiaryDrops.meat(this, level, source, "raw_crab", "cooked_crab", 1, 1);
        // nextInt(3) yields 0, 1 or 2, each equally likely. Shards therefore drop two times in
        // three.
        int shards = this.random.nextInt(3);
        // A roll of 0 spawns nothing, which avoids creating an empty stack.
        if (shards > 0) this.spawnAtLocation(level, new ItemStack(Items.AMETHYST_SHARD, shards));
    }
}
