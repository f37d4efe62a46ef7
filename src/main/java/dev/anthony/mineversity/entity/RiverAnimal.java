package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.Lake;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * Logic shared by the river animals: they don't drown, path over water and land alike with
 * amphibious navigation, and can be bred.
 */
public abstract class RiverAnimal extends Animal {

    protected RiverAnimal(EntityType<?> type, Level level) {
        // Subclasses must pass an entity type whose entities are Animals, or this unchecked cast
        // misleads.
        super((EntityType<? extends Animal>) type, level);
        // With no water penalty, paths cross water as readily as land.
        this.setPathfindingMalus(PathType.WATER, 0.0f);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0f);
        this.getNavigation().setCanFloat(true);
    }

    /**
     * Natural spawns only in Overworld river biomes (or the Lake), within a couple of blocks of
     * the surface, in or over water or on solid ground. Item, command and dispenser spawns are
     * always allowed.
     */
    public static boolean surfaceRiver(EntitySpawnReason reason, ServerLevelAccessor level, BlockPos pos) {
        // These reasons skip every biome, height and ground check below.
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE
                || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.DISPENSER) return true;
        // Any other dimension is refused, even if it contains a Lake biome.
        if (level.getLevel().dimension() != Level.OVERWORLD) return false;
        Holder<Biome> biome = level.getBiome(pos);
        // Ocean is checked first, so a biome tagged as both ocean and river is refused.
        if (biome.is(BiomeTags.IS_OCEAN)) return false;
        // accept the river tag as well as the river biomes themselves
        boolean riverBiome = biome.is(BiomeTags.IS_RIVER)
                || biome.is(Biomes.RIVER) || biome.is(Biomes.FROZEN_RIVER)
                || biome.is(Lake.KEY);
        if (!riverBiome) return false;
        // For example, with surfaceY 63 only y 61 to 64 is accepted.
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        // keep it within a couple of blocks of the surface
        if (pos.getY() < surfaceY - 2 || pos.getY() > surfaceY + 1) return false;
        // this block is water, or there's water or solid ground just below
        boolean water = level.getFluidState(pos).is(FluidTags.WATER)
                || level.getFluidState(pos.below()).is(FluidTags.WATER);
        // Without water here or below, the block underneath must be solid-rendering.
        return water || level.getBlockState(pos.below()).isSolidRender();
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        // Only checks collisions with other entities, so water filling the bounding box doesn't
        // block a spawn.
        return level.isUnobstructed(this);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new AmphibiousPathNavigation(this, level);
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    protected boolean shouldTakeDrowningDamage() {
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority: panic beats breeding, breeding beats following food, and
        // idle swimming and strolling come last.
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.1, this::isFood, false));
        this.goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0, 40));
        this.goalSelector.addGoal(5, new RandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void travelInWater(Vec3 movementInput, double speed, boolean falling, double gravity) {
        // Ignores the passed speed and gravity. It accelerates by 0.1 and damps speed by 0.9 per
        // tick, and sinks 0.005 per tick only while it has no target.
        this.moveRelative(0.1f, movementInput);
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 motion = this.getDeltaMovement().scale(0.9);
        if (this.getTarget() == null) {
            motion = motion.add(0.0, -0.005, 0.0);
        }
        this.setDeltaMovement(motion);
    }

    /** The baby form for breeding — subclass constructs its species. */
    protected abstract RiverAnimal newBaby(ServerLevel level);

    /** The loot dropped on death. */
    protected abstract void dropRiverLoot(ServerLevel level, DamageSource source);

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return this.newBaby(level);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        this.dropRiverLoot(level, source);
    }
}
