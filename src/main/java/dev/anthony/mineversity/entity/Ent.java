package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.NatureClump;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A walking tree that emerges from an ent heart and stays near it, sprouting nature clumps as it
 * goes. It is peaceful until struck.
 */
public class Ent extends PathfinderMob {
    /** Past this distance from its heart the ent walks back. */
    private static final double LEASH = 24.0;
    /** The heart block this ent belongs to, or null for one spawned any other way. */
    private BlockPos heart;

    public Ent(EntityType<? extends Ent> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9);
    }

    /**
     * Spawns an ent for the heart at pos, on the first free spot above or beside it. Null when the
     * type is missing or no spot is free.
     */
    public static Ent spawnFor(ServerLevel level, BlockPos pos) {
        if (ModEntities.ENT == null) return null;
        BlockPos[] spots = {pos.above(2), pos.north(2), pos.south(2), pos.east(2), pos.west(2)};
        for (BlockPos spot : spots) {
            if (!level.getBlockState(spot).isAir() || !level.getBlockState(spot.above()).isAir()
                    || !level.getBlockState(spot.above(2)).isAir()) continue;
            Ent ent = ModEntities.ENT.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (ent == null) return null;
            ent.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
            ent.heart = pos.immutable();
            ent.setPersistenceRequired();
            ent.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), EntitySpawnReason.MOB_SUMMONED, null);
            return level.addFreshEntity(ent) ? ent : null;
        }
        return null;
    }

    /** The heart this ent answers to, or null. */
    public BlockPos heart() {
        return heart;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Strayed too far with nothing to fight: walk home.
        if (heart != null && this.getTarget() == null && this.tickCount % 40 == 0
                && this.blockPosition().distSqr(heart) > LEASH * LEASH) {
            this.getNavigation().moveTo(heart.getX() + 0.5, heart.getY() + 1.0, heart.getZ() + 0.5, 1.0);
        }
        // About once every 30 seconds a nature clump sprouts near it.
        if (this.random.nextInt(600) == 0) NatureClump.sprout(level, this);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (heart != null) output.putLong("Heart", heart.asLong());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        long packed = input.getLongOr("Heart", Long.MIN_VALUE);
        heart = packed == Long.MIN_VALUE ? null : BlockPos.of(packed);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        this.spawnAtLocation(level, new ItemStack(Items.OAK_LOG, 2 + this.random.nextInt(3)));
        BestiaryDrops.drop(this, level, BestiaryDrops.nature(), 1);
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 12;
    }
}
