package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.station.StationPlay;
import dev.anthony.mineversity.station.StationWorld;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The Overseer boss of the station. Above 150 health it hunts players on foot; at or below it hovers tethered inside the command bridge.
 * A red boss bar tracks its health.
 */
public class StationOverseer extends Monster {
    private final ServerBossEvent boss;
    private long stationChunk;

    /** Alarm ticks remaining once health first falls into the second phase; -1 until triggered. */
    private int alarm = -1;
    /** Melee cooldown (ticks). */
    private int bite;

    public StationOverseer(EntityType<? extends StationOverseer> type, Level level) {
        super(type, level);
        this.boss = new ServerBossEvent(getUUID(), Component.literal("Station Overseer"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    public long stationChunk() {
        return stationChunk;
    }

    public void setStationChunk(long packed) {
        stationChunk = packed;
    }

    /** Second phase after the alarm has run out. */
    public boolean venting() {
        // True only after the 60-tick alarm has counted down to 0 while health is at or below 325.
        // If one hit takes health from above 325 to 150 or below, the alarm never starts and this
        // stays false.
        return getHealth() <= 325.0f && alarm == 0;
    }

    /** Fight phase by health: 3 at or below 150, 2 at or below 325, else 1. */
    public int phase() {
        float hp = getHealth();
        if (hp <= 150.0f) return 3;
        if (hp <= 325.0f) return 2;
        return 1;
    }

    /** True while the alarm countdown runs. */
    public boolean alarmOn() {
        return alarm > 0;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The goal closes in on the target; fight() lands every bite, on its own 16-tick cooldown.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05, true) {
            @Override
            protected void checkAndPerformAttack(LivingEntity target) {
            }
        });
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        float hp = getHealth();
        boss.setProgress(Mth.clamp(hp / getMaxHealth(), 0.0f, 1.0f));

        // The alarm starts once, when health first falls into the second phase.
        if (hp <= 325.0f && hp > 150.0f && alarm < 0) alarm = 60;
        if (alarm > 0) alarm--;
        if (hp > 150.0f) {
            fight();
            return;
        }

        if (!(level() instanceof ServerLevel serverLevel)) return;
        setNoGravity(true);

        // Below 150 health: hover inside the command bridge, bobbing gently and clamped to its bounds.
        StructureStart start = StationWorld.stationAt(serverLevel, blockPosition());
        // Outside a command bridge piece there is nothing to tether to. At this health fight()
        // still does no ground pursuit.
        BoundingBox bridge = StationWorld.pieceBox(start, blockPosition(), "station/command_bridge");
        if (bridge == null) {
            fight();
            return;
        }

        // Hovers 6 blocks above the bridge floor, bobbing by 0.25 either way with a period of
        // about 78 ticks (2π / 0.08).
        double baseY = bridge.minY() + 6 + Math.sin(tickCount * 0.08) * 0.25;
        // BoundingBox max is inclusive, so maxX - 1.5 sits 2.5 blocks inside the far wall,
        // matching minX + 2.5 on the near side.
        double x = Mth.clamp(getX(), bridge.minX() + 2.5, bridge.maxX() - 1.5);
        double z = Mth.clamp(getZ(), bridge.minZ() + 2.5, bridge.maxZ() - 1.5);
        // In a bridge less than 10 blocks tall, maxY - 4 pulls the hover below its usual height.
        double y = Mth.clamp(baseY, bridge.minY() + 2, bridge.maxY() - 4);
        setPos(x, y, z);
        // Vertical speed is zeroed and horizontal speed cut to 20%, so motion does not work
        // against the position set each tick.
        setDeltaMovement(getDeltaMovement().multiply(0.2, 0.0, 0.2));

        fight();
    }

    /** Picks the nearest hostile player, faces it, and swings when in reach or closes the gap. */
    private void fight() {
        if (level().isClientSide()) return;
        if (bite > 0) bite--;

        LivingEntity target = getTarget();
        // Non-player targets, such as one picked by HurtByTargetGoal, fail hostile() and are
        // replaced here by the nearest player.
        if (target == null || !target.isAlive() || !hostile(target)) {
            Player near = level().getNearestPlayer(this, 32.0);
            // Only the nearest player within 32 blocks is tried. If that player is in creative or
            // spectator, the target is cleared.
            target = near != null && hostile(near) ? near : null;
            setTarget(target);
        }
        if (target == null) return;

        Vec3 to = target.getEyePosition().subtract(getEyePosition());
        // Minecraft yaw 0 faces +Z, so 90 degrees comes off the atan2 angle: a target straight
        // along +Z gives atan2 = 90 and yaw 0.
        float yaw = (float) (Mth.atan2(to.z, to.x) * (180.0F / (float) Math.PI)) - 90.0F;
        setYRot(yaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
        getLookControl().setLookAt(target, 30.0f, 30.0f);

        // Swing once in reach, with a cooldown between bites; else close the gap.
        if (distanceToSqr(target) <= 20.25) {
            if (bite <= 0 && level() instanceof ServerLevel server) {
                // 16 ticks between hits. bite only counts down while fight() runs.
                bite = 16;
                doHurtTarget(server, target);
            }
        } else if (getHealth() <= 150.0f) {
            // Tethered in the bridge: no ground pursuit.
        } else {
            // Re-paths every 8 ticks rather than every tick.
            if (tickCount % 8 == 0) getNavigation().moveTo(target, 1.05);
            // When pathing is done, push straight toward the target.
            if (getNavigation().isDone()) {
                Vec3 push = target.position().subtract(position());
                // 0.36 is 0.6 squared, so pushing stops within 0.6 blocks horizontally. The push
                // replaces velocity with 0.16 per tick along the full 3D line, so part of it goes
                // vertical.
                if (push.horizontalDistanceSqr() > 0.36) setDeltaMovement(push.normalize().scale(0.16));
            }
        }
    }

    private boolean hostile(LivingEntity entity) {
        if (!entity.isAlive() || entity == this) return false;
        // Only survival and adventure players count. Every other entity is never hostile.
        if (entity instanceof Player player) return !player.isSpectator() && !player.isCreative();
        return false;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        boss.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        boss.removePlayer(player);
    }

    @Override
    public void die(DamageSource source) {
        // The boss bar is cleared before the death hook and the vanilla death handling.
        boss.removeAllPlayers();
        if (level() instanceof ServerLevel serverLevel) StationPlay.onOverseerDeath(serverLevel, this);
        super.die(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Removal without death, such as unloading, also clears the bar.
        boss.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putLong("StationChunk", stationChunk);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing tag reads as 0.
        stationChunk = input.getLongOr("StationChunk", 0L);
    }
}
