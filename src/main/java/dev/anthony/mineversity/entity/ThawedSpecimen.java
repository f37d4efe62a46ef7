/*
 * A hostile monster whose size depends on a race name, kept as a synced index into
 * StationSites.RACES so clients size its hitbox the same way. The race comes from the station
 * structure it spawns in, is re-applied on the first tick for ship-tagged specimens, and is saved
 * by name. On each server tick aiStep counts down a bite cooldown and runs fight(). fight() picks
 * a player target, turns to face it, and bites within reach; farther off, it paths or drifts
 * toward the target.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.station.ShipPlay;
import dev.anthony.mineversity.station.StationSites;
import dev.anthony.mineversity.station.StationWorld;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ThawedSpecimen extends Monster {
    private static final EntityDataAccessor<Integer> RACE = SynchedEntityData.defineId(ThawedSpecimen.class, EntityDataSerializers.INT);
    private static final String[] RACES = StationSites.RACES;
    /**
     * Ticks left before the next bite may land. fight() sets it to 16 and aiStep lowers it by one
     * per server tick.
     */
    private int bite;

    public ThawedSpecimen(EntityType<? extends ThawedSpecimen> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 75.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.ATTACK_DAMAGE, 7.0D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    public String race() {
        int index = entityData.get(RACE);
        // An index outside RACES falls back to the name "thrumm" rather than throwing.
        return index >= 0 && index < RACES.length ? RACES[index] : "thrumm";
    }

    public void setRace(String race) {
        // Accepts either a RACES entry or its ShipPlay.textureRace form and stores the first
        // matching index. A name matching neither stores index 0.
        int index = 0;
        for (int i = 0; i < RACES.length; i++) {
            if (RACES[i].equals(race) || ShipPlay.textureRace(RACES[i]).equals(race)) {
                index = i;
                break;
            }
        }
        entityData.set(RACE, index);
        // Needed because getDefaultDimensions reads race(); without it the bounding box keeps the
        // previous race's size.
        refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RACE, 0);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Width and height in blocks per race. Unmatched names, including the "thrumm" fallback,
        // get 1.0 by 2.3.
        return switch (race()) {
            case "kilnborn" -> EntityDimensions.scalable(1.4F, 2.5F);
            case "drownlit" -> EntityDimensions.scalable(0.8F, 3.1F);
            case "chorai" -> EntityDimensions.scalable(0.7F, 2.6F);
            case "skitterwake" -> EntityDimensions.scalable(1.0F, 2.3F);
            case "vael", "vael_drift" -> EntityDimensions.scalable(1.0F, 2.4F);
            case "umbrine" -> EntityDimensions.scalable(0.7F, 3.0F);
            case "hourless" -> EntityDimensions.scalable(0.6F, 2.2F);
            default -> EntityDimensions.scalable(1.0F, 2.3F);
        };
    }

    @Override
    protected void registerGoals() {
        // The goal closes in on the target; fight() lands every bite, on its own 16-tick cooldown.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, true) {
            @Override
            protected void checkAndPerformAttack(LivingEntity target) {
            }
        });
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // fight() runs every server tick and replaces any target that is not a non-spectator,
        // non-creative player, so a mob chosen by HurtByTargetGoal is dropped.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason spawnType, SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        if (level instanceof ServerLevel world) {
            // Only specimens spawned inside a station structure get a race here; elsewhere they
            // keep index 0.
            StructureStart start = StationWorld.stationAt(world, blockPosition());
            if (start != null) {
                StationSites sites = StationSites.get(world);
                sites.ensure(world, start);
                // The chunk's ship race wins. Otherwise the race rolled for the "cryo_a" slot is
                // used, then the "overseer" slot, and if both are empty the race stays unchanged.
                String ship = sites.shipRace(start.getChunkPos().pack());
                if (!ship.isEmpty()) {
                    setRace(ship);
                } else {
                    String rolled = sites.slotRace(world, start, "cryo_a");
                    if (rolled == null || rolled.isEmpty()) rolled = sites.slotRace(world, start, "overseer");
                    if (rolled != null && !rolled.isEmpty()) setRace(rolled);
                }
            }
        }
        return result;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide()) {
            if (bite > 0) bite--;
            fight();
        }
        // Runs only on tick 1 and only for entities tagged "mineversity_ship". It repeats the ship
        // lookup from finalizeSpawn but never falls back to slot races.
        if (level().isClientSide() || tickCount != 1 || !(level() instanceof ServerLevel level)) return;
        if (!entityTags().contains("mineversity_ship")) return;
        StructureStart start = StationWorld.stationAt(level, blockPosition());
        if (start == null) return;
        StationSites sites = StationSites.get(level);
        sites.ensure(level, start);
        String ship = sites.shipRace(start.getChunkPos().pack());
        if (ship != null && !ship.isEmpty()) setRace(ship);
    }

    private void fight() {
        LivingEntity target = getTarget();
        // A missing, dead or non-hostile target is swapped for the nearest player within 24
        // blocks, or cleared if that player is not hostile either.
        if (target == null || !target.isAlive() || !hostile(target)) {
            Player nearest = level().getNearestPlayer(this, 24.0D);
            target = nearest != null && hostile(nearest) ? nearest : null;
            setTarget(target);
        }
        if (target == null) return;
        Vec3 aim = target.getEyePosition().subtract(getEyePosition());
        // Turns the body and head straight at the target's eyes. 57.2957763671875 is degrees per
        // radian; for an aim along +z, atan2 gives 90, so the yaw is 0.
        float yaw = (float)(Mth.atan2(aim.z, aim.x) * 57.2957763671875D) - 90.0F;
        setYRot(yaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
        getLookControl().setLookAt(target, 30.0F, 30.0F);
        // 14.44 is 3.8 squared, so bites land within 3.8 blocks. Inside that range the pathing
        // below is skipped, even while the cooldown runs.
        if (distanceToSqr(target) <= 14.44D) {
            if (bite <= 0 && level() instanceof ServerLevel level) {
                bite = 16;
                doHurtTarget(level, target);
            }
            return;
        }
        // The path is recomputed every 8 ticks. When navigation is idle, the specimen is pushed at
        // 0.18 blocks per tick toward a point 35% up the target's height, unless it is within 0.6
        // blocks of that point.
        if (tickCount % 8 == 0) getNavigation().moveTo(target, 1.1D);
        if (getNavigation().isDone()) {
            Vec3 delta = target.position().add(0.0D, target.getBbHeight() * 0.35D, 0.0D).subtract(position());
            if (delta.lengthSqr() > 0.36D) setDeltaMovement(delta.normalize().scale(0.18D));
        }
    }

    private boolean hostile(LivingEntity living) {
        // Only living players outside spectator and creative mode count.
        if (!living.isAlive() || living == this) return false;
        if (living instanceof Player player) {
            return !player.isSpectator() && !player.isCreative();
        }
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Stores the name, not the index. On load, setRace maps it back: an unknown name becomes
        // index 0, and a missing one reads as "thrumm".
        output.putString("Race", race());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setRace(input.getStringOr("Race", "thrumm"));
    }
}
