package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.sound.EntityVoices;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/** Multiphase boss. */
public final class BeeMonarch extends HoneyHostile {

    /**
     * Also the base for the phase thresholds: phase() divides this constant, not the live
     * max-health attribute.
     */
    public static final float MAX_HEALTH = 350f;

    /** Synced charged state and a slow growth scale. */
    private static final EntityDataAccessor<Boolean> CHARGED =
            SynchedEntityData.defineId(BeeMonarch.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> BULK =
            SynchedEntityData.defineId(BeeMonarch.class, EntityDataSerializers.FLOAT);

    /**
     * Counts up during both airborne phases but pauses in phase 2 and is never reset on a phase
     * change, so the first rocket after landing can come early.
     */
    private int rocketTimer;
    /**
     * Starting at 20 makes the first dart come 20 ticks in rather than 40.
     */
    private int dartTimer = 20;
    private int dartDir = 1;
    private int waveTimer;
    // Honey-waves still to come in the ground phase; -1 until that phase first starts.
    private int wavesLeft = -1;

    /** The phase last handled, so a transition can reset the timers it changes. */
    private int phaseSeen;
    /** Height the king hovers at. */
    private double hoverY;
    /**
     * Ground-phase X/Z the king is pinned to; taken afresh whenever anchored is cleared.
     */
    private double anchorX;
    private double anchorZ;
    private boolean anchored;
    /** Whether the half-health voice line has already played. */
    private boolean phaseAnnounced;

    public BeeMonarch(EntityType<? extends BeeMonarch> type, Level level) {
        super(type, level, MAX_HEALTH, 8.0f);
        // The king is never despawned mid-battle.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.animal.bee.Bee.createAttributes();
    }

    public boolean charged() {
        return this.entityData.get(CHARGED);
    }

    public float bulk() {
        return this.entityData.get(BULK);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CHARGED, false);
        builder.define(BULK, 1.0f);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData data) {
        SpawnGroupData out = super.finalizeSpawn(level, difficulty, reason, data);
        this.setCustomName(Component.literal("The Bee Monarch"));
        this.setCustomNameVisible(true);
        // hoverY is set only here and in hover(), which treats a value below 1.0 as unset.
        this.hoverY = this.getY();
        return out;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide() || !(this.level() instanceof ServerLevel level)) return;

        // The zero check keeps a zero max health from counting as half. Healing back above half
        // clears the flag, so the voice line can play again on the next drop.
        boolean half = this.getMaxHealth() > 0 && this.getHealth() <= this.getMaxHealth() * 0.5f;
        if (half && !this.phaseAnnounced) {
            this.phaseAnnounced = true;
            EntityVoices.playSlot(this, "phase");
        } else if (!half) {
            this.phaseAnnounced = false;
        }

        // From phase 2 on the king is charged and slowly grows.
        int phase = phase();
        // Rewritten every tick, so healing back into phase 1 turns the charged state off again.
        this.entityData.set(CHARGED, phase >= 2);
        if (phase >= 2) {
            float bulk = this.entityData.get(BULK);
            // Grows 0.001 per tick from 1.0 to the 1.25 cap, so 250 ticks of phase 2 or 3. It
            // never shrinks, even if the king heals.
            if (bulk < 1.25f) this.entityData.set(BULK, Math.min(1.25f, bulk + 0.001f));
        }
        // Only waveTimer and the anchor are reset; rocketTimer and dartTimer carry over.
        if (phase != this.phaseSeen) {
            this.waveTimer = 0;
            this.phaseSeen = phase;
            this.anchored = false;
        }

        if (phase == 2) {
            // Stay on the ground for the whole phase while the waves come.
            land();
            // Rolled once only: wavesLeft never returns to -1, so re-entering phase 2 after
            // healing brings no new waves.
            if (this.wavesLeft < 0) {
                // nextInt(4) gives 0 to 3, so 2 to 5 waves.
                this.wavesLeft = 2 + this.random.nextInt(4);
                // The first wave comes after half the usual delay.
                this.waveTimer = 40;
            }
            // Pre-increment from 40 puts the first wave 40 ticks in, then one every 80. Once
            // wavesLeft is 0 the king stays landed until health decides otherwise.
            if (this.wavesLeft > 0 && ++this.waveTimer >= 80) {
                this.waveTimer = 0;
                this.wavesLeft--;
                HoneyBees.wave(level, this.position(), this.random);
            }
            // No rockets, no darting.
            return;
        }

        // Otherwise the king hovers and darts.
        hover();
        dart();

        // Rockets in both airborne phases.
        if (++this.rocketTimer >= 140) {
            // One rocket every 140 ticks.
            this.rocketTimer = 0;
            BeeRocket.fire(this);
        }

        // Phase 3 keeps summoning waves as well.
        if (phase == 3 && ++this.waveTimer >= 160) {
            // waveTimer was zeroed on entering phase 3, so the first wave there comes 160 ticks
            // in.
            this.waveTimer = 0;
            HoneyBees.wave(level, this.position(), this.random);
        }
    }

    /** 1 above two thirds of max health, 2 down to a third, 3 below that once the waves are spent. */
    private int phase() {
        float health = this.getHealth();
        // With 350: above about 233.3 is phase 1, above about 116.7 is phase 2. If health falls
        // below a third before phase 2 is ever handled, wavesLeft is still -1 and phase 3 starts
        // straight away.
        if (health > MAX_HEALTH * 2f / 3f) return 1;
        if (health > MAX_HEALTH / 3f) return 2;
        // Under a third, phase 3 only starts once no waves are left.
        return this.wavesLeft > 0 ? 2 : 3;
    }

    /** Holds the king on the floor. */
    private void land() {
        // Gravity stays off; the descent is done by hand below.
        this.setNoGravity(true);
        if (!this.anchored) {
            this.anchorX = this.getX();
            this.anchorZ = this.getZ();
            this.anchored = true;
        }
        // Sinks 0.2 per tick until on the ground. X/Z are reset to the anchor and velocity is
        // zeroed every tick, so knockback cannot shift it.
        double y = this.onGround() ? this.getY() : this.getY() - 0.2;
        this.setPos(this.anchorX, y, this.anchorZ);
        this.setDeltaMovement(Vec3.ZERO);
    }

    /** Holds the king at a fixed height and forbids it falling. */
    private void hover() {
        this.setNoGravity(true);
        // An unset hover height falls back to the current one; below it, climb back up.
        if (this.hoverY < 1.0d) this.hoverY = this.getY();
        if (this.getY() < this.hoverY - 0.05) {
            // Climbs at most 0.25 per tick and never past hoverY. Being above hoverY is left
            // alone.
            this.setPos(this.getX(), Math.min(this.hoverY, this.getY() + 0.25), this.getZ());
        }
        Vec3 m = this.getDeltaMovement();
        this.setDeltaMovement(m.x, 0, m.z);
    }

    /** Periodic sideways hop, alternating direction. */
    private void dart() {
        // Every 40 ticks.
        if (++this.dartTimer < 40) return;
        this.dartTimer = 0;
        // Shift sideways relative to its facing.
        double rad = Math.toRadians(this.getYRot());
        // Perpendicular to the facing: at yaw 0 this is 3 blocks toward -X, and the next dart is 3
        // blocks toward +X.
        double sx = -Math.cos(rad);
        double sz = -Math.sin(rad);
        this.setPos(this.getX() + sx * 3.0d * this.dartDir, this.getY(), this.getZ() + sz * 3.0d * this.dartDir);
        this.dartDir = -this.dartDir;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The jelly drop is skipped if the item did not register.
        if (dev.anthony.mineversity.item.ModItems.ROYAL_JELLY != null) {
            this.spawnAtLocation(level, new ItemStack(dev.anthony.mineversity.item.ModItems.ROYAL_JELLY));
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }
}
