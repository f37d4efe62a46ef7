// Stand-in for Minecraft's Mob: keeps its goal selectors, controls, navigation, target and spawn flags, and runs them in its AI step.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired, noAi, aggressive, baby;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<PathType, Float> pathfindingMalus = new HashMap<>();
    private BlockPos homePos = BlockPos.ZERO;
    private int homeRadius = -1;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = this.createNavigation(level);
        this.sensing = new Sensing(this);
        this.registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    // Spawn rules: a block to stand on.
    public static boolean checkMobSpawnRules(EntityType<?> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Any non-air block below passes in this stub, whereas Minecraft asks the block below
        // whether it is a valid spawn for the entity type.
        return reason == EntitySpawnReason.SPAWNER || !level.getBlockState(pos.below()).isAir();
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    // The game's order: targets and goals (in full every other tick), navigation, the mob's own step, then its controls.
    @Override
    protected final void serverAiStep() {
        ServerLevel level = (ServerLevel) this.level();
        // Unlike Minecraft, which ticks the mob's Sensing at the start of this step, this stub
        // never ticks it.
        this.updateControlFlags();
        if ((this.tickCount + this.getId()) % 2 != 0 && this.tickCount > 1) {
            this.targetSelector.tickRunningGoals(false);
            this.goalSelector.tickRunningGoals(false);
        } else {
            this.targetSelector.tick();
            this.goalSelector.tick();
        }
        this.navigation.tick();
        this.customServerAiStep(level);
        this.moveControl.tick();
        this.lookControl.tick();
        this.jumpControl.tick();
    }

    // A mob steered by a rider does not move or look by its goals.
    protected void updateControlFlags() {
        boolean steered = !(this.getControllingPassenger() instanceof Mob) && this.getControllingPassenger() != null;
        this.goalSelector.setControlFlag(Goal.Flag.MOVE, !steered);
        this.goalSelector.setControlFlag(Goal.Flag.JUMP, !steered);
        this.goalSelector.setControlFlag(Goal.Flag.LOOK, !steered);
    }

    @Override
    protected boolean isEffectiveAi() {
        return super.isEffectiveAi() && !this.isNoAi();
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        this.setZza(speed);
    }

    public MoveControl getMoveControl() {
        return this.moveControl;
    }

    // In reach when its box, widened by the arm's reach, touches the target's.
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return this.getBoundingBox().inflate(0.83, 0.0, 0.83).intersects(target.getBoundingBox());
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt) this.playAttackSound();
        return hurt;
    }

    public GoalSelector getGoalSelector() {
        return this.goalSelector;
    }

    public LookControl getLookControl() {
        return this.lookControl;
    }

    public JumpControl getJumpControl() {
        return this.jumpControl;
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public Sensing getSensing() {
        return this.sensing;
    }

    public void setPathfindingMalus(PathType type, float malus) {
        this.pathfindingMalus.put(type, malus);
    }

    public LivingEntity getTarget() {
        return this.target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isAggressive() {
        return this.aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    @Override
    public boolean isBaby() {
        return this.baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    public boolean isSaddled() {
        return this.hasItemInSlot(EquipmentSlot.SADDLE);
    }

    // A player on a saddled mob steers it.
    @Override
    public LivingEntity getControllingPassenger() {
        return !this.isNoAi() && this.isSaddled() && this.getFirstPassenger() instanceof Player player ? player : null;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return this.persistenceRequired;
    }

    public boolean removeWhenFarAway(double distanceSquared) {
        return true;
    }

    /**
     * Empty in this stub, so a mob is never despawned; Minecraft discards a mob that is far from
     * every player when removeWhenFarAway allows it.
     */
    public void checkDespawn() {
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return this.noAi;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        this.dropChances.put(slot, chance);
    }

    public void setGuaranteedDrop(EquipmentSlot slot) {
        this.dropChances.put(slot, 2.0F);
    }

    // Equipment set as a guaranteed drop (a chance above 1) falls with the death loot; lesser chances are not rolled.
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.getItemBySlot(slot);
            if (stack.isEmpty() || this.dropChances.getOrDefault(slot, 0.0F) <= 1.0F) continue;
            this.spawnAtLocation(level, stack);
            this.setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    public boolean skipDropExperience() {
        return false;
    }

    public void setHomeTo(BlockPos pos, int radius) {
        this.homePos = pos;
        this.homeRadius = radius;
    }

    // A one-slot container over the mob's equipment slot.
    public Container createEquipmentSlotContainer(EquipmentSlot slot) {
        Mob mob = this;
        return new Container() {
            public int getContainerSize() { return 1; }
            public boolean isEmpty() { return mob.getItemBySlot(slot).isEmpty(); }
            public ItemStack getItem(int index) { return index == 0 ? mob.getItemBySlot(slot) : ItemStack.EMPTY; }
            public ItemStack removeItem(int index, int count) { return index == 0 ? mob.getItemBySlot(slot).split(count) : ItemStack.EMPTY; }
            public ItemStack removeItemNoUpdate(int index) {
                ItemStack old = this.getItem(index);
                if (index == 0) mob.setItemSlot(slot, ItemStack.EMPTY);
                return old;
            }
            public void setItem(int index, ItemStack stack) { if (index == 0) mob.setItemSlot(slot, stack); }
            public void setChanged() { }
            public boolean stillValid(Player player) { return mob.isAlive(); }
            public void clearContent() { mob.setItemSlot(slot, ItemStack.EMPTY); }
        };
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        // Returns the data untouched; Minecraft also gives the follow range a random bonus here
        // and may make the mob left-handed.
        return data;
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
        return true;
    }

    public boolean checkSpawnObstruction(LevelReader level) {
        // Always true in this stub, while Minecraft returns whether the level reports the mob as
        // unobstructed.
        return true;
    }

    public int getMaxSpawnClusterSize() {
        return 4;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return this.mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    /**
     * Plays nothing in this stub, whereas Minecraft plays the sound from getAmbientSound when that
     * is not null.
     */
    public void playAmbientSound() {
    }

    public void playAttackSound() {
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return this.xpReward;
    }
}
