/*
 * Runs one server-driven hostile mob for every HostileFamilies.Kind, with the kind's attack value
 * choosing one attack routine. Each server tick customServerAiStep counts down its timers,
 * resolves slam landings and fleeing, picks a target, turns toward it and hands off to that
 * routine. The routines only write the mob's velocity, and travel() applies it with gravity and
 * ground friction for grounded kinds or steady damping for flyers. Two synced integers carry the
 * swing countdown and an ANGRY/CLOSED bitmask to clients. checkSpawn decides where natural and
 * other spawns may happen.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.world.Space;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * One class serves every HostileFamilies.Kind. The server AI sets velocity directly each tick, and
 * travel() applies it with per-kind gravity and damping.
 */
public final class FamilyHostile extends PathfinderMob {
    /**
     * Bits inside DATA_STATE. Each flag has its own bit, so setFlag can change one without
     * touching the other.
     */
    private static final int ANGRY = 1;
    private static final int CLOSED = 2;

    /**
     * Ticks left of the current swing, set by swing() and lowered by one each server tick. lunge
     * also treats a nonzero value as the window in which a dash can still hit.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.defineId(FamilyHostile.class, EntityDataSerializers.INT);
    /**
     * Bitmask of ANGRY and CLOSED, synced to clients. Only the ANGRY bit is written to the save
     * data.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.defineId(FamilyHostile.class, EntityDataSerializers.INT);

    public final HostileFamilies.Kind kind;

    /**
     * Ticks until the next attack may start. Every routine checks it for zero, and
     * customServerAiStep lowers it once per tick.
     */
    private int cooldown;
    /**
     * Ticks of retreat left. While above zero the mob backs away and skips targeting and attacks.
     * Only splash sets it.
     */
    private int flee;
    /**
     * Ticks during which CLOSED stays set. A Jack shot sets 10, and a Metal Guardian beam sets 36.
     */
    private int guard;
    private int inhale;
    /**
     * Consecutive ticks off the ground. A slam landing only counts once this is above 3.
     */
    private int airborne;
    /**
     * Countdown to the next dive aim point. Its start value of 0 makes the first dive call pick an
     * aim at once.
     */
    private int diveTicks;
    private int passes;
    /**
     * True from a slam hop until land() runs. While set, hopAt stops steering so the hop arc is
     * not overwritten.
     */
    private boolean slam;
    /**
     * Limits each dive pass to one hit. It is reset whenever a new aim point is chosen.
     */
    private boolean struck;
    /**
     * Shared point for wandering and for dive aiming. After a target is lost, wander() keeps
     * heading for the last dive point until it is reached or replaced on a 50-tick boundary.
     */
    private Vec3 wander;

    /**
     * Flying kinds drop gravity here, and aiStep sets it again each tick.
     */
    public FamilyHostile(EntityType<? extends FamilyHostile> type, Level world, HostileFamilies.Kind kind) {
        super(type, world);
        this.kind = kind;
        if (!kind.grounded()) setNoGravity(true);
    }

    /**
     * Unknown entity types never spawn. The daylight, height and monster-rule checks only apply to
     * natural and chunk-generation spawns, while the air check applies to every spawn reason.
     */
    public static boolean checkSpawn(EntityType<FamilyHostile> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        HostileFamilies.Kind kind = HostileFamilies.kind(type);
        if (kind == null) return false;

        boolean natural = reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION;
        if (natural) {
            if (level.getLevel().getDifficulty() == Difficulty.PEACEFUL) return false;
            // Scarfy skips the regular monster spawn rules
            if (kind != HostileFamilies.Kind.SCARFY
                    && !Monster.checkMonsterSpawnRules(type, level, reason, pos, random)) return false;
            // Prank and Heavy Knight only spawn at night in the Overworld
            if ((kind == HostileFamilies.Kind.PRANK || kind == HostileFamilies.Kind.HEAVY_KNIGHT)
                    && level.getLevel().dimension() == Level.OVERWORLD
                    && !level.getLevel().isDarkOutside()) return false;
            // Haley only spawns high up in the Overworld
            if (kind == HostileFamilies.Kind.HALEY
                    && level.getLevel().dimension() == Level.OVERWORLD
                    && pos.getY() < 120) return false;
        }
        // Every kind needs open air at the spawn position
        if (!level.getBlockState(pos).isAir()) return false;
        // Flyers need nothing beneath them.
        if (!kind.grounded()) return true;
        BlockPos below = pos.below();
        // Ground counts as solid when the block below has a non-empty collision shape.
        boolean naturalGround = !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
        // Shooty may also spawn on water
        if (kind == HostileFamilies.Kind.SHOOTY) return naturalGround || level.getBlockState(below).is(Blocks.WATER);
        return naturalGround;
    }

    public int attackTicks() {
        return entityData.get(DATA_ATTACK);
    }

    public boolean angry() {
        return (entityData.get(DATA_STATE) & ANGRY) != 0;
    }

    public boolean closed() {
        return (entityData.get(DATA_STATE) & CLOSED) != 0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACK, 0);
        builder.define(DATA_STATE, 0);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        // Spawn eggs, commands and dispensers make the mob persistent
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.DISPENSER) setPersistenceRequired();
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    @Override
    public void aiStep() {
        // Flying kinds never use gravity
        if (!kind.grounded()) setNoGravity(true);
        // No kind takes fall damage
        resetFallDistance();
        super.aiStep();
    }

    /**
     * The movement input is ignored, and clients skip this method entirely. Example: a grounded
     * mob on the ground moving 0.2 on x keeps 0.2 × 0.55 = 0.11 after the move. The same mob in
     * the air gains 0.08 downward per tick with no horizontal damping. A flyer keeps 91% of its
     * velocity each tick. Because the AI usually overwrites velocity, this damping mostly shows on
     * ticks when no routine sets it.
     */
    @Override
    public void travel(Vec3 input) {
        // Movement is driven directly by the velocity set in the server AI
        if (level().isClientSide()) return;
        Vec3 motion = getDeltaMovement();
        if (kind.grounded() && !onGround()) motion = motion.add(0.0, -0.08, 0.0);
        move(MoverType.SELF, motion);
        if (kind.grounded() && onGround()) {
            motion = new Vec3(motion.x * 0.55, motion.y, motion.z * 0.55);
        } else if (!kind.grounded()) {
            motion = motion.scale(0.91);
        }
        setDeltaMovement(motion);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Timers count down before any attack logic, so a cooldown set this tick first drops on
        // the next tick.
        if (attackTicks() > 0) entityData.set(DATA_ATTACK, attackTicks() - 1);
        if (cooldown > 0) cooldown--;
        if (guard > 0) {
            guard--;
            setFlag(CLOSED, true);
        } else {
            setFlag(CLOSED, false);
        }

        // Landing is checked before fleeing or targeting, so a slam still lands while the mob
        // flees or has no target.
        if (!onGround()) {
            airborne++;
        } else {
            if (slam && airborne > 3) land(level);
            airborne = 0;
        }

        // Fleeing pushes horizontally at 0.26 away from the target. With no target it moves
        // opposite its look direction. The early return also skips the target refresh.
        if (flee > 0) {
            flee--;
            LivingEntity from = getTarget();
            Vec3 away = from == null ? getLookAngle().scale(-1) : position().subtract(from.position());
            push(away, 0.26, 0.0);
            return;
        }

        LivingEntity target = currentTarget(level);
        if (target == null) {
            wander(level);
            return;
        }
        // The mob turns before the routine runs, so breath's look cone uses this tick's yaw.
        face(target);

        // Any attack value without a case here leaves velocity as it is, and travel then only
        // damps it.
        switch (kind.attack) {
            case MELEE -> melee(target, kind == HostileFamilies.Kind.HEAVY_KNIGHT ? 2.8 : 2.2);
            case BITE -> hopAt(target, 0.32, 0.42, false);
            case SLAM -> hopAt(target, kind == HostileFamilies.Kind.GIANT_ROCKY ? 0.28 : 0.34,
                    kind == HostileFamilies.Kind.GIANT_ROCKY ? 0.55 : 0.48, true);
            case LUNGE -> lunge(level, target);
            case INHALE -> inhale(level, target);
            case SHOT -> shoot(level, target);
            case BEAM -> beam(level, target);
            case BREATH -> breath(level, target);
            case SPLASH -> splash(target);
            case CUT -> cut(level, target);
            case DIVE -> dive(level, target, false);
            case FLYBY -> dive(level, target, true);
            default -> {
            }
        }
    }

    /**
     * Only damage that actually lands from a living entity other than the mob itself counts.
     * Scarfy becomes angry, and the attacker becomes the target only if none is set. currentTarget
     * still drops that attacker if it cannot be fought or is beyond kind.follow.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            if (kind == HostileFamilies.Kind.SCARFY) setFlag(ANGRY, true);
            if (getTarget() == null) setTarget(attacker);
        }
        return hurt;
    }

    /// Scarfy stays inert until angered: no chase, no scan for players
    private LivingEntity currentTarget(ServerLevel level) {
        // The current target is kept while it can be fought and stays within kind.follow.
        // Otherwise it is cleared and the nearest player in that range is tried. Only players are
        // found by scanning, so any other living target can only come from hurtServer.
        LivingEntity target = getTarget();
        if (target != null && canFight(target) && distanceTo(target) <= kind.follow) return target;
        setTarget(null);
        if (kind == HostileFamilies.Kind.SCARFY && !angry()) return null;
        Player player = level.getNearestPlayer(this, kind.follow);
        if (player != null && canFight(player)) {
            setTarget(player);
            return player;
        }
        return null;
    }

    private boolean canFight(LivingEntity living) {
        // FamilyHostile mobs never fight each other. Creative players and spectators are ignored.
        if (!living.isAlive() || living.isSpectator() || living instanceof FamilyHostile) return false;
        return !(living instanceof Player player && player.isCreative());
    }

    /**
     * Within reach the mob stops dead and strikes when the cooldown allows. The Heavy Knight uses
     * reach 2.8, a 16-tick swing and a 36-tick cooldown, while other melee kinds use 10 and 24.
     * Out of reach it walks straight at the target at kind.speed.
     */
    private void melee(LivingEntity target, double reach) {
        if (distanceTo(target) <= reach) {
            setDeltaMovement(Vec3.ZERO);
            if (cooldown == 0) {
                strike(target, kind.damage);
                swing(kind == HostileFamilies.Kind.HEAVY_KNIGHT ? 16 : 10);
                cooldown = kind == HostileFamilies.Kind.HEAVY_KNIGHT ? 36 : 24;
            }
        } else {
            push(target.position().subtract(position()), kind.speed, 0.0);
        }
    }

    /**
     * The slam parameter shadows the field, and this.slam is the field. A bite needs a grounded
     * mob within 1.7 and sets cooldown to 18, so no hop can start on the same tick. A hop sets
     * horizontal speed plus lift. Example: Rocky leaves with 0.48 up, and travel's 0.08 gravity
     * cancels that after six rising ticks, well past the three-tick landing threshold.
     */
    private void hopAt(LivingEntity target, double speed, double lift, boolean slam) {
        if (distanceTo(target) < 1.7 && !slam && cooldown == 0 && onGround()) {
            strike(target, kind.damage);
            swing(8);
            cooldown = 18;
        }
        if (onGround() && cooldown == 0 && distanceTo(target) < 12.0) {
            Vec3 flat = flat(target.position().subtract(position()));
            setDeltaMovement(flat.scale(speed).add(0.0, lift, 0.0));
            // Sends the new velocity to clients right away.
            syncVelocity = true;
            this.slam = slam;
            cooldown = slam ? 16 : 10;
        } else if (!this.slam) {
            // The walk uses 70% of kind.speed. It is skipped mid-slam so gravity can finish the
            // arc.
            push(target.position().subtract(position()), kind.speed * 0.7F, 0.0);
        }
    }

    /**
     * Every fightable entity in the box takes damage, including the target, and Giant Rocky uses a
     * wider radius of 2.4.
     */
    private void land(ServerLevel level) {
        slam = false;
        swing(8);
        double radius = kind == HostileFamilies.Kind.GIANT_ROCKY ? 2.4 : 1.6;
        // The victim filter spares other FamilyHostile mobs, creative players and spectators. slam
        // is cleared first, so one landing hits only once.
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius), this::victim)) {
            living.hurtServer(level, damageSources().mobAttack(this), kind.damage);
            if (kind == HostileFamilies.Kind.GIANT_ROCKY) shove(living, 0.45);
        }
        playSound(SoundEvents.IRON_GOLEM_HURT, 0.4F, 0.7F);
    }

    /**
     * A dash sets velocity to 0.42 horizontally and 0.12 up, and swing(10) opens a 10-tick hit
     * window. A hit inside 1.5 blocks launches the target upward, clears the window so it lands
     * once, and sets cooldown to 24. A miss allows another dash after 8 ticks.
     */
    private void lunge(ServerLevel level, LivingEntity target) {
        if (attackTicks() > 0 && distanceTo(target) < 1.5F) {
            strike(target, kind.damage);
            // Knock the target upward
            target.setDeltaMovement(target.getDeltaMovement().x, 0.55, target.getDeltaMovement().z);
            target.syncVelocity = true;
            entityData.set(DATA_ATTACK, 0);
            cooldown = 24;
        } else if (cooldown == 0 && distanceTo(target) < 8.0) {
            push(target.position().subtract(position()), 0.42, 0.12);
            swing(10);
            cooldown = 8;
        } else {
            push(target.position().subtract(position()), kind.speed, 0.0);
        }
    }

    /**
     * An inhale lasts 16 ticks. Each tick adds 8% of the horizontal offset toward the mob plus
     * 0.02 up. Example: a target 5 blocks away gets 0.4 per tick. The final tick shoves the target
     * away at 0.85, strikes it, and sets cooldown to 30.
     */
    private void inhale(ServerLevel level, LivingEntity target) {
        if (inhale > 0) {
            inhale--;
            // Pull the target toward the mob, then blow it away at the end
            Vec3 pull = position().subtract(target.position()).scale(0.08);
            target.setDeltaMovement(target.getDeltaMovement().add(pull.x, 0.02, pull.z));
            target.syncVelocity = true;
            if (inhale == 0) {
                shove(target, 0.85);
                strike(target, kind.damage);
                cooldown = 30;
            }
        } else if (cooldown == 0 && distanceTo(target) < 7.0) {
            // The countdown runs even if the target later leaves the 7-block start range.
            inhale = 16;
            swing(16);
        } else {
            push(target.position().subtract(position()), kind.speed, 0.0);
        }
    }

    private void shoot(ServerLevel level, LivingEntity target) {
        // Jack stands still and fires from 16 blocks. Other kinds keep closing and fire from 14,
        // and flying shooters also climb 0.04 per tick.
        double range = kind == HostileFamilies.Kind.JACK ? 16.0 : 14.0;
        if (kind != HostileFamilies.Kind.JACK) {
            push(target.position().subtract(position()), kind == HostileFamilies.Kind.SHOOTY ? 0.16 : kind.speed,
                    kind.grounded() ? 0.0 : 0.04);
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
        // The aim runs from eye to eye, so shots follow the target's height.
        if (cooldown == 0 && distanceTo(target) < range && hasLineOfSight(target)) {
            int style = switch (kind) {
                case KIBBLE -> HostileShot.DISC;
                case SHOOTY -> HostileShot.PELLET;
                case JACK -> HostileShot.SPARK;
                default -> HostileShot.PELLET;
            };
            double speed = style == HostileShot.DISC ? 0.7 : style == HostileShot.SPARK ? 0.5 : 0.42;
            HostileShot.launch(this, style, target.getEyePosition().subtract(getEyePosition()), speed, kind.damage);
            swing(8);
            cooldown = kind == HostileFamilies.Kind.SHOOTY ? 40 : 32;
            // Jack closes up briefly after firing
            if (kind == HostileFamilies.Kind.JACK) guard = 10;
            playSound(SoundEvents.SNOWBALL_THROW, 0.6F, 1.2F);
        }
    }

    /**
     * The beam damages the target directly with no projectile. While guarding, velocity shrinks to
     * 40% each tick and no beam fires.
     */
    private void beam(ServerLevel level, LivingEntity target) {
        if (guard > 0) {
            // Slow to a near stop while guarding
            setDeltaMovement(getDeltaMovement().scale(0.4));
            return;
        }
        hover(target, 8.0, 0.12);
        if (cooldown == 0 && distanceTo(target) < 14.0 && hasLineOfSight(target)) {
            target.hurtServer(level, damageSources().mobAttack(this), kind.damage);
            swing(14);
            cooldown = 40;
            if (kind == HostileFamilies.Kind.METAL_GUARDIAN) {
                // Guard lasts 36 ticks and cooldown 40, so the guardian drifts for 4 ticks before
                // it can fire again. Resistance with amplifier 1 is level II for 80 ticks.
                guard = 36;
                addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 80, 1));
            }
            playSound(SoundEvents.GUARDIAN_ATTACK, 0.7F, 1.5F);
        }
    }

    /**
     * The mob keeps closing in while the breath is on cooldown.
     */
    private void breath(ServerLevel level, LivingEntity target) {
        push(target.position().subtract(position()), kind.speed, 0.0);
        if (cooldown == 0 && distanceTo(target) <= 5.0) {
            Vec3 look = getLookAngle();
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0), this::victim)) {
                Vec3 to = living.position().subtract(position());
                // Entities almost at the mob's position are skipped because their direction cannot
                // be normalized. A dot product of 0.55 or more keeps those within about 57 degrees
                // of the look direction.
                if (to.lengthSqr() < 1.0E-4 || to.normalize().dot(look) < 0.55) continue;
                living.hurtServer(level, damageSources().mobAttack(this), kind.damage);
                living.addEffect(new MobEffectInstance(ModEffects.ICY, 60, 0));
            }
            swing(14);
            cooldown = 36;
        }
    }

    /**
     * The splash shot carries 0 damage. Flee (70) is shorter than cooldown (80), so the mob
     * approaches for about 10 ticks before it can splash again.
     */
    private void splash(LivingEntity target) {
        if (cooldown == 0 && distanceTo(target) < 12.0 && hasLineOfSight(target)) {
            HostileShot.launch(this, HostileShot.SPLASH, target.getEyePosition().subtract(getEyePosition()), 0.42, 0.0F);
            swing(8);
            flee = 70;
            cooldown = 80;
        } else {
            push(target.position().subtract(position()), kind.speed, 0.0);
        }
    }

    private void cut(ServerLevel level, LivingEntity target) {
        // The mob hovers near 1.6 blocks, and every fightable entity within 1.3 of its box is cut
        // at once.
        hover(target, 1.6, 0.14);
        if (cooldown == 0 && distanceTo(target) < 2.0) {
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(1.3), this::victim)) {
                living.hurtServer(level, damageSources().mobAttack(this), kind.damage);
            }
            swing(8);
            cooldown = 16;
        }
    }

    /**
     * diveTicks is post-decremented, so a new aim is picked once it has run down. The side vector
     * is the horizontal mob-to-target offset turned 90 degrees, which places the aim 6 blocks
     * beside the target so each pass sweeps past it. A pass lasts 22 ticks for Haley and 28
     * otherwise.
     */
    private void dive(ServerLevel level, LivingEntity target, boolean haley) {
        if (diveTicks-- <= 0) {
            // Aim for a point six blocks off to the side of the target
            Vec3 side = new Vec3(-target.getZ() + getZ(), 0.0, target.getX() - getX());
            if (side.lengthSqr() < 0.01) side = new Vec3(1.0, 0.0, 0.0);
            wander = target.position().add(side.normalize().scale(6.0));
            diveTicks = haley ? 22 : 28;
            struck = false;
            // Haley leaves after three passes
            if (haley && ++passes > 3) {
                discard();
                return;
            }
        }
        Vec3 aim = wander == null ? target.position() : wander;
        // The mob flies at a constant speed toward the aim, overwriting velocity each tick.
        setDeltaMovement(aim.subtract(position()).normalize().scale(haley ? 0.48 : 0.36));
        if (!struck && distanceTo(target) < 1.8) {
            strike(target, kind.damage);
            struck = true;
            swing(6);
        }
    }

    /**
     * When the mob is closer than prefer horizontally, it backs away while easing 20% toward the
     * target's eye height. Otherwise it approaches with 35%. The result is normalized, so speed is
     * the total speed.
     */
    private void hover(LivingEntity target, double prefer, double speed) {
        Vec3 aim = target.getEyePosition().subtract(position());
        double flat = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
        Vec3 wish = flat < prefer ? new Vec3(-aim.x, aim.y * 0.2, -aim.z) : new Vec3(aim.x, aim.y * 0.35, aim.z);
        if (wish.lengthSqr() < 1.0E-4) return;
        setDeltaMovement(wish.normalize().scale(speed));
    }

    private void wander(ServerLevel level) {
        if (kind.move == HostileFamilies.Move.STILL) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        // A new point is chosen when none exists, on every 50th tick, or within about 1.41 blocks
        // of the current one. It lies 4 to 9 blocks away in a random direction. Flyers vary height
        // by up to ±2 and stay 4 blocks inside the level's height limits.
        if (wander == null || tickCount % 50 == 0 || position().distanceToSqr(wander) < 2.0) {
            double angle = getRandom().nextDouble() * Math.PI * 2;
            double distance = 4.0 + getRandom().nextDouble() * 5.0;
            double y = kind.grounded() ? getY() : Mth.clamp(getY() + (getRandom().nextDouble() - 0.5) * 4.0,
                    level.getMinY() + 4, level.getMaxY() - 4);
            wander = new Vec3(getX() + Math.cos(angle) * distance, y, getZ() + Math.sin(angle) * distance);
        }
        Vec3 delta = wander.subtract(position());
        // Flyers lift by 5% of the height gap, so a point 2 blocks higher gives 0.1 per tick.
        push(delta, kind.speed * 0.6F, kind.grounded() ? 0.0 : delta.y * 0.05);
        // In space, drift back up once below y=8
        if (level.dimension() == Space.LEVEL && getY() < 8.0) {
            setDeltaMovement(getDeltaMovement().add(0.0, 0.08, 0.0));
        }
    }

    /**
     * Replaces the whole velocity, including the vertical part with lift. It leaves velocity
     * untouched when the direction has no horizontal component.
     */
    private void push(Vec3 direction, double speed, double lift) {
        Vec3 flat = flat(direction);
        if (flat.lengthSqr() < 1.0E-4) return;
        setDeltaMovement(flat.scale(speed).add(0.0, lift, 0.0));
    }

    /**
     * Returns a horizontal unit vector, or zero when the horizontal length is below 1.0E-4.
     */
    private Vec3 flat(Vec3 direction) {
        Vec3 flat = new Vec3(direction.x, 0.0, direction.z);
        double length = flat.length();
        return length < 1.0E-4 ? Vec3.ZERO : flat.scale(1.0 / length);
    }

    private void face(LivingEntity target) {
        Vec3 aim = target.getEyePosition().subtract(getEyePosition());
        // Yaw 0 faces +z, so 90 degrees is taken off the atan2 angle. Example: a target straight
        // along +z gives atan2 = 90 and yaw 0.
        float yaw = (float) (Mth.atan2(aim.z, aim.x) * Mth.RAD_TO_DEG) - 90.0F;
        setYRot(yaw);
        // Body and head are set too, so the model turns at once.
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    /**
     * Replaces the victim's velocity with a horizontal push plus 0.25 up and marks it for sending
     * to clients.
     */
    private void shove(LivingEntity living, double strength) {
        Vec3 away = flat(living.position().subtract(position()));
        living.setDeltaMovement(away.scale(strength).add(0.0, 0.25, 0.0));
        living.syncVelocity = true;
    }

    private void strike(LivingEntity target, float damage) {
        // Zero-damage kinds neither hurt nor play the hit sound through this method.
        if (level() instanceof ServerLevel level && damage > 0.0F) {
            target.hurtServer(level, damageSources().mobAttack(this), damage);
            playSound(SoundEvents.PLAYER_ATTACK_WEAK, 0.5F, 0.9F);
        }
    }

    private void swing(int ticks) {
        entityData.set(DATA_ATTACK, ticks);
    }

    private boolean victim(LivingEntity living) {
        return canFight(living);
    }

    /**
     * Writes only when the value changes, because customServerAiStep calls this every tick and
     * each write would otherwise mark the synced data dirty.
     */
    private void setFlag(int bit, boolean on) {
        int value = entityData.get(DATA_STATE);
        int next = on ? value | bit : value & ~bit;
        if (next != value) entityData.set(DATA_STATE, next);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return switch (kind) {
            case KIBBLE, SWORD_KNIGHT, HEAVY_KNIGHT, METAL_GUARDIAN -> SoundEvents.IRON_GOLEM_STEP;
            case PENGY -> SoundEvents.PARROT_AMBIENT;
            default -> SoundEvents.SLIME_SQUISH_SMALL;
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        // Health is divided by 8 and truncated, so a kind with 20 health gives 3 + 2 = 5.
        return 3 + (int) (kind.health / 8.0);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // One small drop that fits the kind
        Item drop = modest(kind);
        if (drop != null) spawnAtLocation(level, new ItemStack(drop));
    }

    /**
     * Each constant maps to one item. Only the wind_essence lookup can yield null, and null means
     * no extra drop.
     */
    private static Item modest(HostileFamilies.Kind kind) {
        return switch (kind) {
            case KIBBLE -> Items.BONE;
            case SHOOTY -> Items.ARROW;
            case JACK -> Items.GLASS_BOTTLE;
            case SWORD_KNIGHT, HEAVY_KNIGHT, METAL_GUARDIAN, GLITCH_KNIGHT -> Items.IRON_NUGGET;
            case PENGY -> Items.SNOWBALL;
            case TWISTER, SOARAR -> registered("wind_essence");
            case SNAPPER -> Items.COD;
            case SNOOTER, HALEY -> Items.FEATHER;
            case SCARFY -> Items.COAL;
            case ROCKY, GIANT_ROCKY -> Items.COBBLESTONE;
            case PRANK, LEAP -> Items.SLIME_BALL;
            case LASER_BALL -> Items.REDSTONE;
            case FOLEY -> Items.WHEAT_SEEDS;
        };
    }

    private static Item registered(String path) {
        Item found = BuiltInRegistries.ITEM.getValue(Mineversity.id(path));
        // A missing id can come back as air, so air is treated the same as null.
        return found == null || found == Items.AIR ? null : found;
    }

    @Override
    public void push(Entity entity) {
        // Stationary kinds cannot be pushed by other entities
        if (kind.move != HostileFamilies.Move.STILL) super.push(entity);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Angry", angry() ? 1 : 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setFlag(ANGRY, input.getIntOr("Angry", 0) == 1);
    }

    @Override
    public float getVoicePitch() {
        return kind == HostileFamilies.Kind.GIANT_ROCKY ? 0.6F : 1.15F;
    }

    /**
     * Reads the FOLLOW_RANGE attribute, while the targeting in this class uses kind.follow.
     */
    public double follow() {
        return getAttributeValue(Attributes.FOLLOW_RANGE);
    }
}
