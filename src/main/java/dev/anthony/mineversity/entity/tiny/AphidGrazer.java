/*
 * Passive, breedable herd mob whose herding rests on the per-grazer following flag. The follow
 * goal asks findLeader for a leader, records the answer in its own flag and paths toward that
 * leader, while other grazers read the flag so that a follower is skipped as a leader candidate.
 * Leaders are chosen purely by entity id, so followers gather in one-level groups around the
 * lowest-id free member near them. When a living entity damages a grazer, it becomes the last
 * hurt-by mob of every grazer within 10 blocks, the victim included.
 */
package dev.anthony.mineversity.entity.tiny;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Aphid-grazer. Passive herd animal: members path toward a nearby leader
 * using navigation only, and alert the herd when one of them is hurt.
 */
public class AphidGrazer extends Animal {
    /**
     * Written only by FollowHerdGoal and read through isFollowing() by other grazers' findLeader,
     * so a grazer that is itself following is never picked as someone's leader.
     */
    private boolean following;

    public AphidGrazer(EntityType<? extends AphidGrazer> type, Level level) {
        super(TinyTypes.cast(type), level);
    }

    public boolean isFollowing() {
        return following;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win; FollowHerdGoal holds the MOVE flag, so while it runs the stroll goal
        // at 4 cannot move the mob, and panic or breeding can still take over.
        goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(3, new FollowHerdGoal());
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // The alert runs only when damage actually landed and the source has a living attacker;
        // environmental damage leaves the herd alone.
        if (hurt && source.getEntity() instanceof LivingEntity attacker) {
            // The inflated box is a cheap broad search; the distance check below trims its corners
            // so only grazers within 10 blocks are alerted, and the list also contains this
            // grazer.
            for (AphidGrazer m : level.getEntitiesOfClass(AphidGrazer.class,
                    getBoundingBox().inflate(10.0)))
            {
                if (distanceTo(m) <= 10.0F) m.setLastHurtByMob(attacker);
            }
        }
        return hurt;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.SUGAR);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The partner is ignored; the offspring is always a fresh grazer of this type.
        return new AphidGrazer(TinyBugs.APHID_GRAZER, level);
    }

    /** Follow the lowest-id living, non-following aphid within range whose id
     *  is lower than ours; returns null if there is none. */
    private AphidGrazer findLeader() {
        AphidGrazer leader = null;
        // Worked case for this grazer with id 12: free, living grazers with ids 5 and 9 in range
        // are both lower, so 5 is picked; a grazer with id 5 finds none lower and returns null,
        // acting as a leader. Because ids strictly decrease, following can never form a loop.
        for (AphidGrazer m : level().getEntitiesOfClass(AphidGrazer.class,
                getBoundingBox().inflate(12.0)))
        {
            if (m == this || m.isFollowing() || !m.isAlive()) continue;
            if (distanceTo(m) > 12.0F) continue;
            // only follow members that came before us (no loops)
            if (m.getId() < getId()) {
                if (leader == null || m.getId() < leader.getId()) leader = m;
            }
        }
        return leader;
    }

    private final class FollowHerdGoal extends Goal {
        private FollowHerdGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Panicking clears the flag so this grazer becomes eligible as a leader again and its
            // herd-mates do not treat it as a follower.
            if (AphidGrazer.this.isPanicking()) {
                following = false;
                return false;
            }
            AphidGrazer leader = findLeader();
            following = leader != null;
            return leader != null;
        }

        @Override
        public void tick() {
            // The leader is re-resolved every tick, so the goal switches target or stops following
            // as soon as members move, die or start following.
            AphidGrazer leader = findLeader();
            if (leader == null) {
                following = false;
                return;
            }
            following = true;
            getNavigation().moveTo(leader, 1.1);
        }

        @Override
        public void stop() {
            // Clearing the flag here lets others choose this grazer as a leader once it stops
            // following.
            following = false;
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Sounds are looked up by entity type identifier through Bug.sound, which can return null.
        return Bug.sound(this, "ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return Bug.sound(this, "hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Bug.sound(this, "death");
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Steps use the spider step sound, quiet at 0.15 volume and high at 1.6 pitch.
        this.playSound(SoundEvents.SPIDER_STEP, 0.15F, 1.6F);
    }
}
