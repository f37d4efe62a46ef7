/*
 * A Pillager-based boss that fights in melee with a fixed axe and pumpkin head and keeps itself
 * mounted on a Nightmare. On each live server tick it remounts or spawns its horse, calls
 * Eclipse.clearWither, copies targets between rider and horse, and strikes a nearby target while
 * riding. Every hit, from the goal or the mounted strike, passes through doHurtTarget, whose
 * axeWait cooldown spaces them out. The horse is linked by UUID, which is saved with the entity,
 * and on death each linked Nightmare is told through markLeaderDead.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.world.Eclipse;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class HeadlessHorseman extends Pillager {

    /**
     * UUID of the linked Nightmare, set only by remember or on load; while it is null, stayMounted
     * spawns a new horse.
     */
    private UUID horseId;
    /**
     * Ticks left before another hit may land; counted down once per tick on both client and
     * server.
     */
    private int axeWait;

    public HeadlessHorseman(EntityType<? extends HeadlessHorseman> type, Level level) {
        super(type, level);
        // Gear is also applied in populateDefaultEquipmentSlots, finalizeSpawn and after loading,
        // so the spawn or load path that runs last still leaves the axe and pumpkin in place.
        this.arm();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Pillager.createAttributes()
                .add(Attributes.MAX_HEALTH, 85.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    /**
     * Refuses natural spawning only; every other spawn reason passes with no light, block or
     * difficulty check.
     */
    public static boolean checkSpawn(EntityType<HeadlessHorseman> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return reason != EntitySpawnReason.NATURAL;
    }

    public void remember(Nightmare horse) {
        this.horseId = horse.getUUID();
    }

    private void arm() {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        // Drop chance 0 keeps the axe and pumpkin out of the death drops.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
        this.setDropChance(EquipmentSlot.HEAD, 0.0F);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, false));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(Nightmare.class));
        // Each target goal filters candidates through Eclipse.hunt; lower numbers take priority,
        // so players are chosen before villagers, tamable animals and horses.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true, Eclipse::hunt));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true, Eclipse::hunt));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, TamableAnimal.class, true, Eclipse::hunt));
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, AbstractHorse.class, true, Eclipse::hunt));
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        this.arm();
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        this.arm();
        // Reapplies the base health of 85 after the inherited spawn setup, then fills health so a
        // fresh spawn starts full.
        if (this.getAttribute(Attributes.MAX_HEALTH) != null) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(85.0);
            this.setHealth(this.getMaxHealth());
        }
        return result;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage that Eclipse.ignores accepts is dropped, reported as no hit, and never reaches
        // the inherited handling.
        if (Eclipse.ignores(source)) {
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // While cooling down the attack fails without touching the target; the wait resets to 16
        // only when a hit lands, so misses cost nothing.
        if (this.axeWait > 0) {
            return false;
        }
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            this.axeWait = 16;
        }
        return hit;
    }

    @Override
    public void tick() {
        super.tick();
        // Counted down before the client and death checks, so a hit landing now blocks further
        // hits until about 16 ticks have passed.
        if (this.axeWait > 0) {
            this.axeWait--;
        }
        if (this.level().isClientSide() || !this.isAlive()) {
            return;
        }
        this.stayMounted();
        Eclipse.clearWither(this);
        this.share();
        // While riding, a living target within a squared distance of 12 (about 3.46 blocks) is
        // struck from here; this still goes through doHurtTarget, so the same cooldown covers it
        // and the melee goal together.
        if (this.isPassenger() && this.getTarget() instanceof LivingEntity target
                && target.isAlive() && this.distanceToSqr(target) <= 12.0
                && this.level() instanceof ServerLevel server) {
            this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            this.doHurtTarget(server, target);
        }
    }

    // Remounts the remembered horse, or spawns and binds a new one if none was ever remembered.
    private void stayMounted() {
        // Skips the first two ticks and does nothing while already riding any Nightmare.
        if (this.tickCount < 2 || this.getVehicle() instanceof Nightmare) {
            return;
        }
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // Once an id is linked, only that horse is remounted, and only when loaded and alive;
        // otherwise the rider stays on foot and no replacement is spawned.
        if (this.horseId != null) {
            Entity found = level.getEntity(this.horseId);
            if (found instanceof Nightmare horse && horse.isAlive()) {
                this.startRiding(horse, true, true);
            }
            return;
        }
        if (ModEntities.NIGHTMARE == null) {
            return;
        }
        // The horse is placed at the rider's position and facing, added, and only then finalized
        // with local difficulty; if adding or mounting fails it is discarded so no riderless horse
        // remains.
        Nightmare horse = ModEntities.NIGHTMARE.create(level, EntitySpawnReason.EVENT);
        if (horse == null) {
            return;
        }
        horse.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
        if (!level.addFreshEntity(horse)) {
            horse.discard();
            return;
        }
        horse.finalizeSpawn(level, level.getCurrentDifficultyAt(horse.blockPosition()), EntitySpawnReason.EVENT, null);
        if (!this.startRiding(horse, true, true)) {
            horse.discard();
            return;
        }
        horse.bind(this);
        horse.setPersistenceRequired();
        this.setPersistenceRequired();
    }

    private void share() {
        // Targets only fill an empty slot: whichever of rider and horse has none takes the
        // other's, and if both have targets neither changes.
        if (!(this.getVehicle() instanceof Nightmare horse)) {
            return;
        }
        if (horse.getTarget() == null && this.getTarget() != null) {
            horse.setTarget(this.getTarget());
        } else if (this.getTarget() == null && horse.getTarget() != null) {
            this.setTarget(horse.getTarget());
        }
    }

    @Override
    public void die(DamageSource source) {
        this.freeHorse();
        super.die(source);
    }

    private void freeHorse() {
        // Both the ridden and the remembered Nightmare are told; if they are the same horse,
        // markLeaderDead runs on it twice.
        if (this.getVehicle() instanceof Nightmare riding) {
            riding.markLeaderDead();
        }
        if (this.horseId == null || !(this.level() instanceof ServerLevel level)) {
            return;
        }
        Entity found = level.getEntity(this.horseId);
        if (found instanceof Nightmare horse) {
            horse.markLeaderDead();
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Replaces the inherited custom death loot: one Nightmare heart drops only when that item
        // is registered.
        if (ModItems.NIGHTMARE_HEART != null) {
            this.spawnAtLocation(level, new ItemStack(ModItems.NIGHTMARE_HEART));
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (this.horseId != null) {
            output.putString("Nightmare", this.horseId.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key yields an empty string and leaves horseId unchanged; a malformed string
        // sets it to null, so stayMounted will spawn a fresh horse.
        String horse = input.getStringOr("Nightmare", "");
        if (!horse.isEmpty()) {
            try {
                this.horseId = UUID.fromString(horse);
            } catch (IllegalArgumentException ignored) {
                this.horseId = null;
            }
        }
        // Rebuilt after loading so the saved equipment cannot replace the axe and pumpkin.
        this.arm();
    }
}
