/*
 * A general creature whose behaviour is chosen by its entity type's MobCategory. Monster, water
 * creature and underground water creature types get melee attacks, retaliation and player
 * targeting; other categories only wander, watch players and look around. checkSpawn applies a
 * water or monster rule by category, and summon creates, places and adds an instance.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class PlanetCritter extends PathfinderMob {

    private final boolean hostile;

    public PlanetCritter(EntityType<? extends PlanetCritter> type, Level level) {
        super(type, level);
        MobCategory category = type.getCategory();
        this.hostile = category == MobCategory.MONSTER
                || category == MobCategory.WATER_CREATURE
                || category == MobCategory.UNDERGROUND_WATER_CREATURE;
    }

    /**
     * creep selects 16 health, 3 attack damage and 24 follow range; otherwise 10, 0 and 12. Speed
     * is 0.25 either way, and the base is the living set rather than the monster set.
     */
    public static AttributeSupplier.Builder attributes(boolean creep) {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, creep ? 16.0 : 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, creep ? 3.0 : 0.0)
                .add(Attributes.FOLLOW_RANGE, creep ? 24.0 : 12.0);
    }

    /**
     * Water categories, including the non-hostile WATER_AMBIENT, spawn only where the fluid at pos
     * is water. Monsters use the standard monster rules through a raw cast, and every other
     * category always passes.
     */
    public static boolean checkSpawn(EntityType<PlanetCritter> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        MobCategory category = type.getCategory();
        if (category == MobCategory.WATER_CREATURE
                || category == MobCategory.WATER_AMBIENT
                || category == MobCategory.UNDERGROUND_WATER_CREATURE) {
            return level.getFluidState(pos).is(FluidTags.WATER);
        }
        if (category == MobCategory.MONSTER) {
            return Monster.checkMonsterSpawnRules((EntityType) type, level, reason, pos, random);
        }
        return true;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // Runs from the base constructor before the hostile field is set, so read the category here.
        MobCategory category = this.getType().getCategory();
        if (category != MobCategory.MONSTER
                && category != MobCategory.WATER_CREATURE
                && category != MobCategory.UNDERGROUND_WATER_CREATURE) {
            return;
        }
        // Priority 1 lets attacking pre-empt strolling at priority 2; targets come from
        // retaliation or the nearest visible player.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, false));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Returns null for a null type, or when create yields null or something other than a
     * PlanetCritter. Otherwise it places the creature facing a random yaw from 0 to 360 and adds
     * it to the level.
     */
    public static PlanetCritter summon(EntityType<?> type, ServerLevel level, double x, double y, double z) {
        if (type == null) {
            return null;
        }
        Entity entity = type.create(level, EntitySpawnReason.TRIGGERED);
        if (entity instanceof PlanetCritter creature) {
            creature.snapTo(x, y, z, level.getRandom().nextFloat() * 360.0F, 0.0F);
            level.addFreshEntity(creature);
            return creature;
        }
        return null;
    }
}
