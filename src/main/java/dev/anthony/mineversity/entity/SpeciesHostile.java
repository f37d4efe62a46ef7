/*
 * Drives every hostile species through one mob class whose per-tick behaviour is picked by its
 * kind. Each server tick, customServerAiStep counts down the shared timers (cooldown, hex, storm,
 * phase's users, burst), refreshes the boss bar, finds a target and hands off to one movement-plan
 * method. The plans only set velocity and call the shared helpers: push, hover and flat for
 * steering, and strike, shoot and swing for attacks. travel then applies that velocity on the
 * server with its own gravity and drag. Only called, storm and phaseAnnounced survive a save.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.sound.EntityVoices;
import dev.anthony.mineversity.world.Space;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The single body for every hostile species. Everything that varies between kinds is data
 * pulled off {@link dev.anthony.mineversity.entity.HostileSpecies.Kind}; this class supplies the shared {@code Mob} plumbing and one
 * small movement-pattern brain per roster entry.
 */
public final class SpeciesHostile extends PathfinderMob {

    /**
     * Remaining ticks of the attack pose, kept in synched entity data so clients see it. swing
     * sets it, customServerAiStep lowers it by one per tick, and attackTicks reads it.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.defineId(SpeciesHostile.class, EntityDataSerializers.INT);

    public final HostileSpecies.Kind kind;

    /**
     * Built only on the server and only for boss kinds with a bar colour; stays null otherwise, so
     * every use checks for null first.
     */
    private final ServerBossEvent bar;

    /**
     * Ticks until the next attack. It drops by one each server tick before the plan runs, so
     * setting it to 16 means the 17th tick after can attack.
     */
    private int cooldown;
    /**
     * While above zero, magus shots are plain; at zero the next shot leeches and restarts it at
     * 160.
     */
    private int hex;
    /**
     * Shared by two plans: cyclone uses it as the 160-tick lightning timer, and beam as its
     * 28-tick recharge.
     */
    private int storm;
    /**
     * BANG_BANG fuse after its blast; counts from 8 to zero, then the mob removes itself.
     */
    private int burst;
    /**
     * Ticks left in a burrow or phase-through move, during which the mob is invisible and has no
     * collision.
     */
    private int phase;
    /**
     * Zero until summonOnce has run. Saved, so a reloaded boss does not summon a second time.
     */
    private int called;
    /**
     * Set when flop launches a leap and cleared on the landing hit, which stops push from steering
     * mid-air.
     */
    private boolean slamming;
    /**
     * Latches so the phase voice plays once per drop below half health.
     */
    private boolean phaseAnnounced;
    /**
     * Current wander goal; null until wander first picks one.
     */
    private Vec3 wander;

    /**
     * Kinds that are not grounded have gravity turned off here, and aiStep turns it off again
     * every tick.
     */
    public SpeciesHostile(EntityType<? extends SpeciesHostile> type, Level level, HostileSpecies.Kind kind) {
        super(type, level);
        this.kind = kind;
        if (!kind.grounded()) setNoGravity(true);
        if (kind.boss && !level.isClientSide() && kind.barColor != null) {
            this.bar = new ServerBossEvent(getUUID(), Component.translatable("entity.mineversity." + kind.id), kind.barColor, BossEvent.BossBarOverlay.PROGRESS);
        } else {
            this.bar = null;
        }
    }

    /**
     * Spawn predicate for all kinds. Natural and chunk-generation spawns must pass the difficulty,
     * monster-rule and per-kind checks; every reason must pass the placement checks below. For
     * example, a grounded kind on an air block over grass passes, and the same spot over air
     * fails.
     */
    public static boolean checkSpawn(EntityType<SpeciesHostile> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        HostileSpecies.Kind kind = HostileSpecies.kind(type);
        if (kind == null) return false;
        boolean natural = reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION;
        if (natural) {
            if (level.getLevel().getDifficulty() == Difficulty.PEACEFUL) return false;
            // These five kinds skip the monster light and spawn rules but still obey every other
            // check.
            boolean exempt = kind == HostileSpecies.Kind.FLAMER || kind == HostileSpecies.Kind.FLAMEBAT
                    || kind == HostileSpecies.Kind.BANG_BANG || kind == HostileSpecies.Kind.CINDER_DRAKE
                    || kind == HostileSpecies.Kind.VOID_STAR;
            // Casts through a wildcard so this type fits the Monster signature that
            // checkMonsterSpawnRules expects.
            @SuppressWarnings("unchecked")
            EntityType<? extends Monster> rulesType = (EntityType<? extends Monster>) (EntityType<?>) type;
            if (!exempt && !Monster.checkMonsterSpawnRules(rulesType, level, reason, pos, random)) return false;
            // A roc at y 159 is refused, while one at 160 may continue.
            if (kind == HostileSpecies.Kind.PRISM_ROC && pos.getY() < 160) return false;
            if (kind == HostileSpecies.Kind.RED_MAGUS && level.getLevel().dimension() == Level.OVERWORLD && !level.getLevel().isDarkOutside()) return false;
            if (kind == HostileSpecies.Kind.VOID_STAR && !VoidStarSites.allow(level, pos)) return false;
        }
        // Sharks need only water at the spot; the air and footing rules below do not apply to
        // them.
        if (kind == HostileSpecies.Kind.PROP_SHARK) {
            return level.getBlockState(pos).is(Blocks.WATER);
        }
        boolean inAir = level.getBlockState(pos).isAir();
        boolean inWater = level.getBlockState(pos).is(Blocks.WATER);
        // A water spot is allowed only for water-breathing kinds; any other non-air block refuses
        // the spawn.
        if (!inAir && !(inWater && kind.waterBreath)) return false;
        // Walkers and swimmers need a collision shape below them unless they are already in water;
        // swimmers may also stand over water.
        if (kind.grounded() || kind.waterBreath) {
            if (inWater) return true;
            BlockPos below = pos.below();
            boolean solid = !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
            return kind.waterBreath ? solid || level.getBlockState(below).is(Blocks.WATER) : solid;
        }
        // Fliers need nothing more than air at the spot.
        return inAir;
    }

    public int attackTicks() { return entityData.get(DATA_ATTACK); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACK, 0);
    }

    /**
     * Spawn eggs, commands and dispensers make the mob persistent so it never despawns; natural
     * spawns stay despawnable.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || reason == EntitySpawnReason.COMMAND || reason == EntitySpawnReason.DISPENSER) setPersistenceRequired();
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    @Override
    public void aiStep() {
        // Runs before super.aiStep so gravity, air and fall distance are set before vanilla
        // updates. Resetting fall distance every tick means falls never add up to damage.
        if (!kind.grounded()) setNoGravity(true);
        if (kind.waterBreath) setAirSupply(getMaxAirSupply());
        resetFallDistance();
        super.aiStep();
    }

    /**
     * Ignores the input vector and moves by the velocity the plans set. Clients return early and
     * take position from the server. Grounded kinds gain 0.08 downward while airborne and lose 45%
     * of horizontal speed on the ground; fliers keep 91% on every axis. Example: 0.3 horizontal on
     * the ground becomes 0.165 next tick.
     */
    @Override
    public void travel(Vec3 input) {
        if (level().isClientSide()) return;
        Vec3 move = getDeltaMovement();
        if (kind.grounded() && !onGround()) move = move.add(0.0, -0.08, 0.0);
        move(net.minecraft.world.entity.MoverType.SELF, move);
        if (kind.grounded() && onGround()) move = new Vec3(move.x * 0.55, move.y, move.z * 0.55); else if (!kind.grounded()) move = move.scale(0.91);
        setDeltaMovement(move);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (kind.boss) {
            // With 200 max health, enraged starts at 100 or below. Healing back above half clears
            // the latch, so the voice can play again.
            boolean enraged = getMaxHealth() > 0 && getHealth() <= getMaxHealth() * 0.5F;
            if (enraged && !phaseAnnounced) { phaseAnnounced = true; EntityVoices.playSlot(this, "phase"); }
            else if (!enraged) phaseAnnounced = false;
        }
        // Checked every 20 ticks only; removal returns at once so nothing else runs.
        if (kind == HostileSpecies.Kind.VOID_STAR && tickCount % 20 == 0 && VoidStarSites.shouldRemove(this)) { discard(); return; }
        // Timers count down before the plan runs, so a plan always sees the values already lowered
        // for this tick.
        if (attackTicks() > 0) entityData.set(DATA_ATTACK, attackTicks() - 1);
        if (cooldown > 0) cooldown--;
        if (hex > 0) hex--;
        if (storm > 0) storm--;
        tickBossBar(level);
        // Once the blast has started, the fuse tick returns early, so the mob neither targets nor
        // moves until it disappears.
        if (kind == HostileSpecies.Kind.BANG_BANG && burst > 0) { if (--burst == 0) discard(); return; }

        LivingEntity target = currentTarget(level);
        // Without a target the mob wanders and skips facing and attacking.
        if (target == null) { wander(level); return; }
        face(target);
        // Plans run after face, so beam's look direction points at the target. Combined cases run
        // in order: in CINDER_DRAKE, flop can overwrite the velocity that the earlier plan left.
        // Kinds not listed only turn to face.
        switch (kind) {
            case FLAMER -> dashFire(target);
            case CUPIE, ORBITSMITH -> volley(target, 0.62);
            case VOID_STAR -> volley(target, 0.55);
            case BANG_BANG -> charge(level, target);
            case FLAMEBAT -> diveAt(target, false, true);
            case ACEWING -> diveAt(target, false, false);
            case SEALDIVER -> diveAt(target, true, false);
            case NEEDLEMOUSE, BITEBOX, BOXERROO -> melee(target, 2.1, false, false);
            case PROP_SHARK -> shark(target);
            case TUSKLING -> melee(target, 2.2, false, true);
            case BUBBLECLUSTER -> drown(target);
            case TUNNELCLAW -> burrowAt(level, target);
            case PHANTOMFIN -> phaseAt(target);
            case GLUTTONHAM -> flop(level, target);
            case CYCLONE_EYE -> cyclone(level, target);
            case CINDER_DRAKE -> { beam(level, target, 6.0, 0.5, true); flop(level, target); }
            case PRISM_ROC -> roc(target);
            case RED_MAGUS -> magus(target);
            case BARREL_BRUISER -> barrel(target);
            // summonOnce goes first and does nothing after its first call. beam is gated by storm
            // and melee by cooldown, so both can fire in the same tick.
            case GLACIER_KING -> { summonOnce(level); beam(level, target, 7.0, 0.55, false); melee(target, 2.4, false, false); }
            case RINGMASTER -> { summonOnce(level); melee(target, 2.4, false, false); }
            case THORN_ENGINE -> { beam(level, target, 9.0, 0.8, false); melee(target, 2.8, false, false); }
            case CROWN_BRUTE -> melee(target, 2.7, false, true);
            default -> { }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Fights back only when it has no target; an existing target is never swapped for the
        // attacker.
        boolean hit = super.hurtServer(level, source, amount);
        if (hit && source.getEntity() instanceof LivingEntity attacker && attacker != this && canFight(attacker) && getTarget() == null) {
            setTarget(attacker);
        }
        return hit;
    }

    @Override
    public boolean fireImmune() { return kind.fireProof || super.fireImmune(); }

    @Override
    public boolean canBreatheUnderwater() { return kind.waterBreath; }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Drops every viewer before removal so no bar is left on screen.
        if (bar != null) bar.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Covers unloads, which bypass remove.
        if (bar != null) bar.removePlayer(player);
    }

    private void tickBossBar(ServerLevel level) {
        // Updates every 10 ticks. With 150 of 300 health, progress is 0.5; a max of zero shows an
        // empty bar.
        if (bar == null) return;
        if (tickCount % 10 != 0) return;
        float max = getMaxHealth();
        bar.setProgress(max <= 0 ? 0 : Mth.clamp(getHealth() / max, 0, 1));
        // Iterates over a copy because removePlayer changes the set being walked. Players in
        // another level are dropped here, since the next loop only sees this level.
        for (ServerPlayer player : java.util.List.copyOf(bar.getPlayers())) {
            if (player.level() != level) bar.removePlayer(player);
        }
        for (ServerPlayer player : level.players()) {
            // 4096 is 64 squared, so players within 64 blocks see the bar.
            if (player.distanceToSqr(this) < 4096) bar.addPlayer(player); else bar.removePlayer(player);
        }
    }

    // ---------------------------------------------------------------- targeting

    private LivingEntity currentTarget(ServerLevel level) {
        // Keeps the current target while it is fightable and within kind.follow; otherwise clears
        // it and takes the nearest fightable player in range. Only players are picked up this way;
        // other mobs become targets only by hitting this one.
        LivingEntity target = getTarget();
        if (target != null && canFight(target) && distanceTo(target) <= kind.follow) return target;
        setTarget(null);
        Player near = level.getNearestPlayer(this, kind.follow);
        if (near != null && canFight(near)) { setTarget(near); return near; }
        return null;
    }

    private boolean canFight(LivingEntity entity) {
        // Also used as the filter for every area hit, so fellow hostiles, spectators and creative
        // players are never struck or pulled.
        if (!entity.isAlive() || entity.isSpectator() || entity == this) return false;
        if (entity instanceof FamilyHostile || entity instanceof SpeciesHostile) return false;
        if (entity instanceof Player player && player.isCreative()) return false;
        return true;
    }

    // ---------------------------------------------------------------- movement plans

    private void dashFire(LivingEntity target) {
        // Hovers about 1.2 blocks out horizontally; within 2 blocks it hits and sets 60 fire ticks
        // at most every 16 ticks.
        hover(target, 1.2, kind.speed);
        if (distanceTo(target) < 2.0 && cooldown == 0) { strike(target, kind.damage); target.setRemainingFireTicks(60); swing(10); cooldown = 16; }
    }

    private void volley(LivingEntity target, double speed) {
        // Backs off horizontally with a slight rise when closer than 5 blocks, otherwise closes to
        // a 1.6-block hover. Fires every 22 ticks for ORBITSMITH and every 34 for other kinds.
        if (distanceTo(target) < 5.0) push(position().subtract(target.position()), kind.speed, 0.02); else hover(target, 1.6, kind.speed);
        if (cooldown == 0) { shoot(target, speed); cooldown = kind == HostileSpecies.Kind.ORBITSMITH ? 22 : 34; }
    }

    /**
     * Within 2.2 blocks it hits every fightable entity in a box grown by 2.6 and starts the 8-tick
     * fuse. customServerAiStep then skips all further plans, so the blast lands once.
     */
    private void charge(ServerLevel level, LivingEntity target) {
        if (distanceTo(target) < 2.2) {
            swing(12);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(2.6), this::canFight)) strike(e, kind.damage);
            burst = 8; return;
        }
        hover(target, 0.4, kind.speed);
    }

    /**
     * Flies straight at the target's eyes at no less than 0.22 speed: kind speed 0.05 gives 0.22,
     * and 0.2 gives 0.32. With skim it pops up at 0.5 after a hit and the dive stops that tick.
     */
    private void diveAt(LivingEntity target, boolean skim, boolean ember) {
        if (distanceTo(target) < 1.9 && cooldown == 0) {
            strike(target, kind.damage);
            if (ember) target.setRemainingFireTicks(60);
            swing(10); cooldown = 24;
            if (skim) setDeltaMovement(0, 0.5, 0);
            return;
        }
        Vec3 toward = target.getEyePosition().subtract(position());
        if (toward.lengthSqr() > 1.0E-4) setDeltaMovement(toward.normalize().scale(Math.max(0.22, kind.speed + 0.12)));
    }

    private void melee(LivingEntity target, double reach, boolean fire, boolean knock) {
        // Inside reach it stands still and waits out the cooldown. CROWN_BRUTE swings for 16 ticks
        // with a 32-tick cooldown; other kinds use 10 and 22.
        if (distanceTo(target) <= reach) {
            setDeltaMovement(Vec3.ZERO);
            if (cooldown == 0) { strike(target, kind.damage); if (fire) target.setRemainingFireTicks(60); if (knock) shove(target, 0.7); swing(kind == HostileSpecies.Kind.CROWN_BRUTE ? 16 : 10); cooldown = kind == HostileSpecies.Kind.CROWN_BRUTE ? 32 : 22; }
            return;
        }
        // STILL kinds never close the distance, so they only hit targets that walk into reach.
        if (kind.move != HostileSpecies.Move.STILL) push(target.position().subtract(position()), kind.speed, 0);
    }

    private void shark(LivingEntity target) {
        // Out of water it slides toward the target with a small downward drift instead of
        // attacking.
        if (!isInWater()) { push(target.position().subtract(position()), kind.speed, -0.02); return; }
        melee(target, 1.8, false, false);
    }

    private void drown(LivingEntity target) {
        hover(target, 0.6, kind.speed);
        // Sets the target's air supply to -80, far below an empty bar, every 30 ticks within 1.7
        // blocks.
        if (distanceTo(target) < 1.7 && cooldown == 0) { target.setAirSupply(-80); swing(8); cooldown = 30; }
    }

    private void burrowAt(ServerLevel level, LivingEntity target) {
        // While phase runs the mob is invisible and passes through blocks. On the last tick it
        // reappears on the target via snapNear and strikes if within 2.4. Cooldown keeps falling
        // during the 14 burrow ticks, so it has 26 of its 40 left on emerging.
        if (phase > 0) { phase--; setInvisible(true); noPhysics = true; if (phase == 0) { setInvisible(false); noPhysics = false; snapNear(target); if (distanceTo(target) < 2.4) { strike(target, kind.damage); swing(8); } } return; }
        if (distanceTo(target) < 2.0 && cooldown == 0) { strike(target, kind.damage); swing(8); cooldown = 20; return; }
        // Burrows only when off cooldown and within 16 blocks; otherwise it walks toward the
        // target.
        if (cooldown == 0 && distanceTo(target) < 16.0) { phase = 14; cooldown = 40; } else push(target.position().subtract(position()), kind.speed, 0);
    }

    private void phaseAt(LivingEntity target) {
        // Homes through blocks at 0.45 speed for 10 ticks; the 36-tick cooldown starts only when
        // it surfaces.
        if (phase > 0) {
            phase--;
            setInvisible(true);
            noPhysics = true;
            Vec3 toward = target.getEyePosition().subtract(position());
            if (toward.lengthSqr() > 1.0E-4) setDeltaMovement(toward.normalize().scale(0.45));
            if (phase == 0) { setInvisible(false); noPhysics = false; if (distanceTo(target) < 2.2) { strike(target, kind.damage); swing(8); } cooldown = 36; }
            return;
        }
        // Between dives it hovers at 55% speed about a block away horizontally.
        hover(target, 1.0, kind.speed * 0.55F);
        if (cooldown == 0 && distanceTo(target) < 12.0) phase = 10;
    }

    private void flop(ServerLevel level, LivingEntity target) {
        // Landing while slamming hits everything within a box grown by 1.5, shoves it, and starts
        // a 26-tick cooldown.
        if (slamming && onGround()) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(1.5), this::canFight)) {
                strike(e, kind.damage);
                if (kind == HostileSpecies.Kind.CINDER_DRAKE) e.setRemainingFireTicks(60);
                shove(e, 0.4);
            }
            swing(10); slamming = false; cooldown = 26; return;
        }
        // Leaps from the ground with 0.4 horizontal and 0.5 upward speed when the target is within
        // 11 blocks; the hit waits for the landing.
        if (onGround() && cooldown == 0 && distanceTo(target) < 11.0) {
            Vec3 dir = flat(target.position().subtract(position()));
            setDeltaMovement(dir.scale(0.4).add(0, 0.5, 0));
            slamming = true; swing(8); return;
        }
        // No steering mid-leap, so the arc set at launch is kept.
        if (!slamming) push(target.position().subtract(position()), kind.speed * 0.7F, 0);
    }

    private void cyclone(ServerLevel level, LivingEntity target) {
        // Drags fightable entities within 8 blocks toward itself by 0.05 per tick. A bolt falls at
        // the target's feet every 160 ticks, and a shot every 36.
        pull(level, 8.0, 0.05);
        hover(target, 2.2, kind.speed);
        if (storm == 0) {
            net.minecraft.world.entity.LightningBolt bolt = new net.minecraft.world.entity.LightningBolt(net.minecraft.world.entity.EntityTypes.LIGHTNING_BOLT, level);
            bolt.setPos(target.getX(), target.getY(), target.getZ());
            level.addFreshEntity(bolt);
            storm = 160; swing(14);
        }
        if (cooldown == 0) { shoot(target, 0.7); cooldown = 36; }
    }

    private void roc(LivingEntity target) {
        // Inside 3.5 blocks it dives and skips the shot; otherwise it hangs 4 blocks out and fires
        // every 30 ticks.
        if (distanceTo(target) < 3.5) { diveAt(target, false, false); return; }
        hover(target, 4.0, kind.speed);
        if (cooldown == 0) { shoot(target, 0.7); cooldown = 30; }
    }

    private void barrel(LivingEntity target) {
        // Beyond 5 blocks it fires every 40 ticks and skips melee that tick; otherwise it attacks
        // in melee with knockback.
        if (distanceTo(target) > 5.0 && cooldown == 0) { shoot(target, 0.55); cooldown = 40; return; }
        melee(target, 2.4, false, true);
    }

    private void magus(LivingEntity target) {
        // Retreats inside 4.5 blocks and otherwise approaches at 45% speed.
        if (distanceTo(target) < 4.5) push(position().subtract(target.position()), kind.speed, 0); else push(target.position().subtract(position()), kind.speed * 0.45F, 0);
        if (cooldown == 0 && distanceTo(target) < 16.0) {
            // The first shot leeches, then shots are plain for 160 ticks. With the 36-tick
            // cooldown, leech shots come about every fifth shot.
            boolean leech = hex <= 0;
            shoot(target, 0.5, leech);
            if (leech) hex = 160;
            cooldown = 36;
        }
    }

    /**
     * Hits fightable entities whose eyes lie within range and inside a cone around the look
     * direction: a dot of at least 0.5 is within 60 degrees, and 0.8 within about 37. It recharges
     * for 28 ticks when something was hit or the target was in range, even if the cone missed.
     */
    private void beam(ServerLevel level, LivingEntity target, double range, double cone, boolean fire) {
        if (storm > 0) return;
        Vec3 aim = getLookAngle();
        boolean struck = false;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(range), this::canFight)) {
            Vec3 to = e.getEyePosition().subtract(getEyePosition());
            if (to.length() > range || to.lengthSqr() < 1.0E-4) continue;
            if (to.normalize().dot(aim) < cone) continue;
            strike(e, kind.damage); if (fire) e.setRemainingFireTicks(60); struck = true;
        }
        if (struck || distanceTo(target) < range) { swing(12); storm = 28; }
    }

    private void pull(ServerLevel level, double range, double strength) {
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(range), this::canFight)) {
            Vec3 toward = position().subtract(e.position());
            // Entities closer than about 0.63 blocks, the square root of 0.4, are left alone so
            // the pull never overshoots.
            if (toward.lengthSqr() < 0.4 || toward.length() > range) continue;
            e.setDeltaMovement(e.getDeltaMovement().add(toward.normalize().scale(strength)));
            e.syncVelocity = true;
        }
    }

    /**
     * GLACIER_KING calls two PENGY, RINGMASTER calls two NEEDLEMOUSE and one GLUTTONHAM; other
     * kinds set the flag and call nothing.
     */
    private void summonOnce(ServerLevel level) {
        if (called != 0) return;
        called = 1;
        if (kind == HostileSpecies.Kind.GLACIER_KING) {
            summon(level, HostileFamilies.Kind.PENGY.type(), 2);
        } else if (kind == HostileSpecies.Kind.RINGMASTER) {
            summon(level, HostileSpecies.Kind.NEEDLEMOUSE.type(), 2);
            summon(level, HostileSpecies.Kind.GLUTTONHAM.type(), 1);
        }
    }

    private void summon(ServerLevel level, EntityType<? extends net.minecraft.world.entity.Mob> type, int count) {
        for (int i = 0; i < count; i++) {
            net.minecraft.world.entity.Mob mob = type.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (mob == null) continue;
            // Spaces the mobs evenly on a 2-block circle: with a count of 2 they land at +2 and -2
            // on x, and with a count of 1 only at +2 on x.
            double angle = Math.PI * 2 * i / Math.max(1, count);
            mob.snapTo(getX() + Math.cos(angle) * 2.0, getY(), getZ() + Math.sin(angle) * 2.0, getYRot(), 0);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), EntitySpawnReason.MOB_SUMMONED, null);
            level.addFreshEntity(mob);
        }
    }

    // ---------------------------------------------------------------- wander / helpers

    private void snapNear(LivingEntity target) {
        // Lands on top of the block under the target's feet when it has a collision shape;
        // otherwise it uses the target's exact height.
        net.minecraft.core.BlockPos place = target.blockPosition().below();
        double y = target.getY();
        if (!level().getBlockState(place).getCollisionShape(level(), place).isEmpty()) y = place.getY() + 1;
        snapTo(target.getX(), y, target.getZ(), getYRot(), 0);
        setDeltaMovement(Vec3.ZERO);
    }

    private void shoot(LivingEntity target, double speed) { shoot(target, speed, false); }

    private void shoot(LivingEntity target, double speed, boolean leech) {
        // A negative shot style means the kind has no projectile; the swing is skipped too.
        if (kind.shotStyle() < 0) return;
        Vec3 aim = target.getEyePosition().subtract(getEyePosition());
        SpeciesShot.launch(this, kind.shotStyle(), aim, speed, kind.damage, leech);
        swing(8);
    }

    /**
     * keep is a horizontal distance: closer than that it backs away with 0.2 of the vertical gap,
     * otherwise it approaches with 0.35 of it. Example: a gap of (3, 1, 4) is 5 flat, beyond keep
     * 1.6, so it moves along (3, 0.35, 4) scaled to speed.
     */
    private void hover(LivingEntity target, double keep, double speed) {
        Vec3 delta = target.getEyePosition().subtract(position());
        double flat = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        Vec3 push = flat < keep ? new Vec3(-delta.x, delta.y * 0.2, -delta.z) : new Vec3(delta.x, delta.y * 0.35, delta.z);
        if (push.lengthSqr() < 1.0E-4) return;
        setDeltaMovement(push.normalize().scale(speed));
    }

    private void wander(ServerLevel level) {
        if (kind.move == HostileSpecies.Move.STILL) { setDeltaMovement(Vec3.ZERO); return; }
        // Picks a new goal when there is none, every 50 ticks, or once within about 1.4 blocks of
        // the old one: 4 to 9 blocks away, with fliers shifting up to 2 blocks vertically while
        // staying 4 blocks inside the world's height limits.
        if (wander == null || tickCount % 50 == 0 || position().distanceToSqr(wander) < 2.0) {
            double angle = getRandom().nextDouble() * Math.PI * 2;
            double range = 4 + getRandom().nextDouble() * 5;
            double sky = kind.grounded() ? getY() : Mth.clamp(getY() + (getRandom().nextDouble() - 0.5) * 4, level.getMinY() + 4, level.getMaxY() - 4);
            wander = new Vec3(getX() + Math.cos(angle) * range, sky, getZ() + Math.sin(angle) * range);
        }
        Vec3 toward = wander.subtract(position());
        push(toward, kind.speed * 0.6F, kind.grounded() ? 0 : toward.y * 0.05);
        // In the Space level, mobs below y 8 get an extra upward push each tick.
        if (level().dimension() == Space.LEVEL && getY() < 8) setDeltaMovement(getDeltaMovement().add(0, 0.08, 0));
    }

    /**
     * Sets a new velocity rather than adding one: a horizontal unit direction times speed, with
     * rise as the whole vertical component. A direction with no horizontal part leaves the
     * velocity unchanged.
     */
    private void push(Vec3 direction, double speed, double rise) {
        Vec3 flat = flat(direction);
        if (flat.lengthSqr() < 1.0E-4) return;
        setDeltaMovement(flat.scale(speed).add(0, rise, 0));
    }

    private Vec3 flat(Vec3 direction) {
        Vec3 f = new Vec3(direction.x, 0, direction.z);
        double length = f.length();
        // A direction that is nearly straight up or down flattens to zero instead of dividing by a
        // tiny length.
        return length < 1.0E-4 ? Vec3.ZERO : f.scale(1.0 / length);
    }

    private void face(LivingEntity target) {
        Vec3 delta = target.getEyePosition().subtract(getEyePosition());
        // Subtracting 90 turns the atan2 angle into Minecraft yaw: a target due +z gives 90 minus
        // 90, which is 0.
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        setYRot(yaw); yBodyRot = yaw; yHeadRot = yaw;
    }

    private void shove(LivingEntity target, double strength) {
        Vec3 away = flat(target.position().subtract(position()));
        // Pushes straight away on the ground plane with a fixed 0.25 lift, replacing the target's
        // current velocity.
        target.setDeltaMovement(away.scale(strength).add(0, 0.25, 0));
        target.syncVelocity = true;
    }

    private void strike(LivingEntity target, float damage) {
        // Zero or negative damage does nothing, with no sound.
        if (!(level() instanceof ServerLevel level) || damage <= 0) return;
        target.hurtServer(level, damageSources().mobAttack(this), damage);
        playSound(SoundEvents.PLAYER_ATTACK_WEAK, 0.5F, 0.9F);
    }

    private void swing(int ticks) { entityData.set(DATA_ATTACK, ticks); }

    @Override protected SoundEvent getAmbientSound() { return kind.boss ? SoundEvents.IRON_GOLEM_STEP : SoundEvents.SLIME_SQUISH_SMALL; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.IRON_GOLEM_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.IRON_GOLEM_DEATH; }
    /**
     * A boss with 300 health gives 20 + 30 = 50 experience; a normal mob with 20 health gives 3 +
     * 2 = 5.
     */
    @Override protected int getBaseExperienceReward(net.minecraft.server.level.ServerLevel level) { return kind.boss ? 20 + (int) (kind.health / 10.0) : 3 + (int) (kind.health / 8.0); }

    /**
     * STILL kinds cannot be shoved by other entities' collisions.
     */
    @Override public void push(Entity entity) { if (kind.move != HostileSpecies.Move.STILL) super.push(entity); }

    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        Item drop = kind.drop();
        // When the kind has no drop of its own, the fallback table below is used; kinds missing
        // there drop nothing extra.
        if (drop == null) drop = modest(kind);
        if (drop != null) spawnAtLocation(level, new ItemStack(drop));
    }

    private static Item modest(HostileSpecies.Kind kind) {
        return switch (kind) {
            case FLAMER, FLAMEBAT -> net.minecraft.world.item.Items.BLAZE_POWDER;
            case CUPIE -> net.minecraft.world.item.Items.POPPY;
            case ORBITSMITH -> net.minecraft.world.item.Items.IRON_NUGGET;
            case BANG_BANG -> net.minecraft.world.item.Items.GUNPOWDER;
            case ACEWING -> net.minecraft.world.item.Items.VINE;
            case SEALDIVER, PROP_SHARK, PHANTOMFIN -> net.minecraft.world.item.Items.COD;
            case NEEDLEMOUSE -> net.minecraft.world.item.Items.ARROW;
            case BITEBOX -> net.minecraft.world.item.Items.STRING;
            case BOXERROO -> net.minecraft.world.item.Items.LEATHER;
            case TUSKLING -> net.minecraft.world.item.Items.BONE;
            case BUBBLECLUSTER -> net.minecraft.world.item.Items.KELP;
            case TUNNELCLAW -> net.minecraft.world.item.Items.COBBLESTONE;
            case GLUTTONHAM -> net.minecraft.world.item.Items.PORKCHOP;
            default -> null;
        };
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Cooldown, hex, phase, burst and slamming are not saved and start from zero after a
        // reload.
        super.addAdditionalSaveData(output);
        output.putInt("Called", called);
        output.putInt("Storm", storm);
        output.putBoolean("PhaseAnnounced", phaseAnnounced);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        called = input.getIntOr("Called", 0);
        storm = input.getIntOr("Storm", 0);
        phaseAnnounced = input.getBooleanOr("PhaseAnnounced", false);
    }
}
