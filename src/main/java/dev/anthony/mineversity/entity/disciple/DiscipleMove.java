/*
 * Defines the Disciple's combat moves, one subclass each, built on shared static helpers. perform
 * fires a move once against a target. tick carries on any effect that lasts over later ticks. hit
 * decides who may be damaged and scales the amount. along and firstAlong damage everything close
 * to a line segment. line and spark only send particles. advance, flatToward, turn and yawVector
 * supply motion and directions. Moves that last keep a countdown in instance fields: perform sets
 * it and later tick calls use it up, so tick does nothing before perform, and a second perform
 * restarts the effect.
 */
package dev.anthony.mineversity.entity.disciple;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A move in a Disciple's kit. {@link #perform} fires the move (damage + particles), and
 * {@link #tick} advances any ongoing behaviour behind it (orbiting motes, a sweeping beam).
 */
public abstract class DiscipleMove {

    /**
     * Runs the move's immediate effect against target. Moves with lasting effects only arm their
     * countdown here and leave the work to tick.
     */
    public abstract void perform(Disciple disciple, ServerLevel level, LivingEntity target);

    /** Per-tick continuation. No-op by default; override for moves with ongoing visuals. */
    public void tick(Disciple disciple, ServerLevel level) {}

    // ---- shared helpers ----

    /** Strike one entity, if it is the Disciple's target, hunted, or evil. */
    protected static void hit(Disciple disciple, ServerLevel level, LivingEntity target, float amount) {
        // Never strikes the Disciple itself, a dead entity, or anything canAttack rejects.
        if (target == disciple || !target.isAlive() || !disciple.canAttack(target)) return;
        // Bystanders that are neither the current target, hunted nor evil are spared.
        if (target != disciple.getTarget() && !Disciple.hunted(target) && !Disciple.evil(target)) return;
        // Damage is indirect magic with the Disciple as both source and causer. The raw amount is
        // passed through scaleVs for this target before it is applied.
        target.hurtServer(level, disciple.damageSources().indirectMagic(disciple, disciple),
                disciple.scaleVs(target, amount));
    }

    /** One burst of motes + a colored tint — cheap, all done with particles. */
    protected static void spark(ServerLevel level, double x, double y, double z, int color, int count) {
        // A white END_ROD burst with a slight drift speed, then a dust puff of the given packed
        // RGB colour at scale 1.1. Each call sends count particles of each kind.
        level.sendParticles(ParticleTypes.END_ROD,
                x, y, z, count, 0.12, 0.12, 0.12, 0.01);
        DustParticleOptions tint = new DustParticleOptions(color, 1.1f);
        level.sendParticles(tint, x, y, z, count, 0.15, 0.15, 0.15, 0);
    }

    /** A faintly-tinted line of motes between two points (≈0.5 block spacing). */
    protected static void line(ServerLevel level, Vec3 a, Vec3 b, int color) {
        double len = a.distanceTo(b);
        // ceil(len*2) keeps points at most 0.5 apart, and the minimum of 1 avoids dividing by
        // zero. Example: len 3.2 gives 7 steps and 8 points (i runs through steps inclusive),
        // about 0.46 apart. A zero-length line draws two points at a.
        int steps = Math.max(1, (int) Math.ceil(len * 2.0));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = a.x + (b.x - a.x) * t;
            double y = a.y + (b.y - a.y) * t;
            double z = a.z + (b.z - a.z) * t;
            level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, 0.02, 0.02, 0.02, 0);
            // A fresh dust option per point, with a slightly smaller scale than spark's.
            level.sendParticles(new DustParticleOptions(color, 1.0f), x, y, z, 1, 0.04, 0.04, 0.04, 0);
        }
    }

    /** Hit every eligible living thing within {@code radius} of the segment {@code a→b}. */
    protected static void along(Disciple disciple, ServerLevel level, Vec3 a, Vec3 b, float amount,
                                double radius) {
        // near is only a coarse box filter. The exact test is distance from the entity's box
        // centre to the segment.
        for (LivingEntity e : near(level, a, b, radius, disciple)) {
            // The allowed distance grows by half the entity's width so wide mobs count when their
            // side is close. Example: radius 1.1 and width 0.6 allow 1.4.
            if (segmentDistance(e.getBoundingBox().getCenter(), a, b) <= radius + e.getBbWidth() * 0.5) {
                hit(disciple, level, e, amount);
            }
        }
    }

    /** Like {@link #along}, but returns the nearest thing struck from {@code a} (for splitting beams), or null. */
    protected static LivingEntity firstAlong(Disciple disciple, ServerLevel level, Vec3 a, Vec3 b, float amount,
                                             double radius) {
        // Every entity in range is passed to hit, not just the first. The returned one is the
        // closest to a by squared distance to its feet position, whether or not hit actually
        // damaged it. The result is null only when nothing lies within range.
        LivingEntity closest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : near(level, a, b, radius, disciple)) {
            if (segmentDistance(e.getBoundingBox().getCenter(), a, b) > radius + e.getBbWidth() * 0.5) continue;
            hit(disciple, level, e, amount);
            double d = a.distanceToSqr(e.position());
            if (d < best) { best = d; closest = e; }
        }
        return closest;
    }

    private static List<LivingEntity> near(ServerLevel level, Vec3 a, Vec3 b, double radius, Disciple disciple) {
        // Box spanning both endpoints, grown by radius on every side. It excludes the Disciple and
        // dead entities.
        AABB box = new AABB(a, b).inflate(radius);
        return level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != disciple && e.isAlive());
    }

    /**
     * Projects q onto ab and clamps the parameter to 0..1, then measures to that point. A
     * near-zero segment is treated as the point a. Example: a=(0,0,0), b=(4,0,0), q=(6,1,0) gives
     * t=1.5, clamped to 1, so the distance is from (4,0,0): √5≈2.24.
     */
    protected static double segmentDistance(Vec3 q, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lenSq = ab.lengthSqr();
        double t = lenSq < 1e-6 ? 0 : Math.clamp(q.subtract(a).dot(ab) / lenSq, 0, 1);
        return q.distanceTo(a.add(ab.scale(t)));
    }

    // ---- geometry ----

    protected static Vec3 flatToward(Disciple self, LivingEntity target) {
        // Horizontal unit direction to the target. Within 0.1 blocks it falls back to the
        // flattened look direction. If that is vertical too, it uses +Z. The result has y=0.
        Vec3 to = new Vec3(target.getX() - self.getX(), 0, target.getZ() - self.getZ());
        if (to.lengthSqr() < 1.0e-4) {
            Vec3 look = self.getLookAngle();
            to = new Vec3(look.x, 0, look.z);
        }
        return to.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : to.normalize();
    }

    /**
     * Yaw in degrees to a flat unit vector: 0 gives (0,0,1) and 90 gives (-1,0,0).
     */
    protected static Vec3 yawVector(float yaw) {
        float rad = yaw * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(rad), 0, Mth.cos(rad));
    }

    /** Rotate a horizontal {@code dir} around +Y by {@code degrees} (positive spins toward +X). */
    protected static Vec3 turn(Vec3 dir, float degrees) {
        // Plain 2D rotation in the XZ plane, leaving y as it is. It turns in the same sense as
        // yawVector, so turn(yawVector(y), d) equals yawVector(y+d). Example: (0,0,1) turned 90
        // gives (-1,0,0).
        float r = degrees * Mth.DEG_TO_RAD;
        float c = Mth.cos(r);
        float s = Mth.sin(r);
        return new Vec3(dir.x * c - dir.z * s, dir.y, dir.x * s + dir.z * c);
    }

    /** Lunge toward {@code dir}, stopping short of walls. Returns the position reached. */
    protected static Vec3 advance(Disciple self, ServerLevel level, Vec3 dir, double distance) {
        Vec3 cur = self.position();
        // Moves in half-block steps, ceil(distance*2) of them, so the full run can exceed distance
        // by up to 0.5. Example: 3.3 gives 7 steps, or 3.5 blocks. A distance of 0 gives no steps.
        int steps = (int) Math.ceil(distance * 2.0);
        for (int i = 0; i < steps; i++) {
            Vec3 nxt = cur.add(dir.scale(0.5));
            // The probe keeps the Disciple's current Y. The move stops at the first step whose
            // feet or head block is not empty, and never changes height.
            BlockPos probe = BlockPos.containing(nxt.x, self.getY(), nxt.z);
            if (!level.isEmptyBlock(probe) || !level.isEmptyBlock(probe.above())) break;
            cur = nxt;
        }
        // The position is set directly, with no other collision check than the probe.
        self.setPos(cur.x, self.getY(), cur.z);
        // A small forward-and-up velocity is applied even if no step was taken. syncVelocity marks
        // the motion to be sent to clients.
        self.setDeltaMovement(dir.x * 0.35, 0.15, dir.z * 0.35);
        self.syncVelocity = true;
        return cur;
    }

    // ====================================================================
    //  Moves
    // ====================================================================

    /** Judgement Cleave: a lunge ending in a crossing pair of cleaving lines. */
    public static final class JudgementCleave extends DiscipleMove {
        /**
         * Packed 0xRRGGBB colour used for every line and spark of this move, like the RGB
         * constants of the other moves.
         */
        private static final int RGB = 0xFF5A46;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            Vec3 dir = flatToward(self, target);
            Vec3 from = self.position();
            // The lunge is capped at 4 blocks and at the current distance, so it ends no farther
            // than the target.
            Vec3 to = advance(self, level, dir, Math.min(4.0, self.distanceTo(target)));

            // Replaces advance's velocity with a stronger upward hop.
            self.setDeltaMovement(dir.x * 0.2, 0.45, dir.z * 0.2);

            Vec3 c = to.add(0, 0.3, 0);
            // The cross lies along the world X and Z axes, not along dir. Each arm is 8 blocks
            // long and centred 0.3 above the landing point.
            Vec3 right = new Vec3(4, 0, 0);
            Vec3 fwd = new Vec3(0, 0, 4);
            line(level, c.subtract(right), c.add(right), RGB);
            line(level, c.subtract(fwd), c.add(fwd), RGB);
            // An entity near both arms is passed to hit once for each arm.
            along(self, level, c.subtract(right), c.add(right), 8f, 1.1);
            along(self, level, c.subtract(fwd), c.add(fwd), 8f, 1.1);

            // Marks the spot the lunge started from, at chest height.
            spark(level, from.x, from.y + 1.0, from.z, RGB, 8);
        }
    }

    /** The Halo Return: a ricocheting beam that returns to the caster. */
    public static final class HaloReturn extends DiscipleMove {
        private static final int RGB = 0x8CE6FF;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            Vec3 pos = self.getEyePosition();
            Vec3 dir = target.getEyePosition().subtract(pos);
            // Gives up when both eyes coincide, since there is no direction to normalize.
            if (dir.lengthSqr() < 1.0e-4) return;
            dir = dir.normalize();

            int maxBounces = 3;
            for (int bounce = 0; bounce < maxBounces; bounce++) {
                // Up to three 8-block legs, each cut short at the first block collision shape,
                // ignoring fluids.
                Vec3 end = pos.add(dir.scale(8.0));
                BlockHitResult hit = level.clip(new ClipContext(pos, end,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
                // A leg ends at its full length on a miss, or at the impact point otherwise.
                Vec3 seg = hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
                line(level, pos, seg, RGB);
                along(self, level, pos, seg, 6f, 0.8);

                if (hit.getType() == HitResult.Type.MISS) {
                    pos = seg;
                    break;
                }
                Vec3 normal = new Vec3(hit.getDirection().getStepX(), hit.getDirection().getStepY(),
                        hit.getDirection().getStepZ());
                // Mirrors dir across the hit face: r = d − 2(d·n)n. Example: (1,0,0) striking a
                // face with normal (-1,0,0) has d·n=-1, so r = (1,0,0) − (2,0,0) = (-1,0,0).
                dir = dir.subtract(normal.scale(2.0 * dir.dot(normal)));
                if (dir.lengthSqr() < 1.0e-4) {
                    pos = seg;
                    break;
                }
                dir = dir.normalize();
                // Starts the next leg 0.2 off the surface so its clip does not begin on the face
                // it just left.
                pos = seg.add(dir.scale(0.2));
            }
            // the beam returns to the caster, striking along the way
            Vec3 home = self.getEyePosition();
            line(level, pos, home, RGB);
            along(self, level, pos, home, 6f, 0.8);
        }
    }

    /** Sunpierce Lance: a forward thrust, then a lance aimed skyward at the furthest point. */
    public static final class Sunpierce extends DiscipleMove {
        private static final int RGB = 0xFFB43C;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            Vec3 dir = flatToward(self, target);
            Vec3 from = self.position().add(0, 1.0, 0);
            // Thrusts up to 8 blocks. The first damage line follows the actual path at chest
            // height.
            Vec3 to = advance(self, level, dir, 8.0);
            Vec3 pierce = to.add(0, 1.0, 0);

            line(level, from, pierce, RGB);
            along(self, level, from, pierce, 6f, 1.0);

            // A 6-block vertical column rising from the landing point's feet. It hits harder and
            // wider than the thrust.
            Vec3 apex = to.add(0, 6.0, 0);
            line(level, to, apex, RGB);
            along(self, level, to, apex, 8f, 1.2);
            spark(level, to.x, to.y + 0.2, to.z, RGB, 16);
        }
    }

    /** Rite of Sanctifying Smoke: three clouds that heal the caster and damage the hunted. */
    public static final class SanctifyingSmoke extends DiscipleMove {
        private static final int RGB = 0xA0FF78;

        /**
         * Cloud positions are fixed in world space at cast time, so they stay put if the caster
         * moves.
         */
        private final List<Vec3> clouds = new ArrayList<>();
        private int life;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            clouds.clear();
            Vec3 origin = self.position();
            for (int i = 0; i < 3; i++) {
                // Three points 120° apart on a 2.2-block circle, 0.4 above the caster's feet.
                double a = i * Math.PI * 2.0 / 3.0;
                clouds.add(origin.add(Math.cos(a) * 2.2, 0.4, Math.sin(a) * 2.2));
            }
            // 60 ticks, three seconds at 20 ticks per second.
            life = 20 * 3;
        }

        @Override
        public void tick(Disciple self, ServerLevel level) {
            if (life <= 0) return;
            // Decrementing first means heals land at life 50, 40, …, 0: six heals of 2, or 12
            // health per cast.
            life--;
            if (life % 10 == 0) self.heal(2f);
            for (Vec3 c : clouds) {
                spark(level, c.x, c.y, c.z, RGB, 3);
                level.sendParticles(ParticleTypes.END_ROD,
                        c.x, c.y + 0.6, c.z, 2, 0.4, 0.3, 0.4, 0.01);
                if (life % 10 == 0) {
                    // On the same pulse ticks, each cloud strikes hunted entities in a 4×2.4×4 box
                    // around it. The boxes of neighbouring clouds overlap (centres about 3.8
                    // apart), so an entity in two boxes is passed to hit twice.
                    AABB zone = new AABB(c, c).inflate(2.0, 1.2, 2.0);
                    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, zone,
                            living -> living != self && Disciple.hunted(living))) {
                        hit(self, level, e, 3f);
                    }
                }
            }
        }
    }

    /** Rosary of Binding: a chain that seizes and drags a single target. */
    public static final class BindingRosary extends DiscipleMove {
        private static final int RGB = 0xBE6EFF;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            Vec3 from = self.getEyePosition();
            Vec3 to = target.getEyePosition();
            line(level, from, to, RGB);
            hit(self, level, target, 6f);
            // Slowness, 40 ticks at amplifier 4, is applied even when hit declined to damage the
            // target.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 4));
            // The pull direction includes the height difference before normalizing, so a vertical
            // offset shrinks the 0.75 horizontal pull. The y velocity is replaced by a flat 0.15
            // lift. It is skipped within 0.1 blocks.
            Vec3 pull = self.position().subtract(target.position());
            if (pull.lengthSqr() > 0.01) {
                Vec3 p = pull.normalize().scale(0.75);
                target.setDeltaMovement(p.x, 0.15, p.z);
                target.syncVelocity = true;
            }
        }
    }

    /** Bastion Charge: a shield-drive followed by a dome that turns back incoming projectiles. */
    public static final class BastionCharge extends DiscipleMove {
        private static final int RGB = 0xFF963C;

        /**
         * Ticks left on the projectile dome; 0 or less means inactive.
         */
        private int dome;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            Vec3 dir = flatToward(self, target);
            Vec3 from = self.position().add(0, 1.0, 0);
            Vec3 to = advance(self, level, dir, 6.0);
            Vec3 through = to.add(0, 1.0, 0);
            line(level, from, through, RGB);
            along(self, level, from, through, 8f, 1.1);
            dome = 20 * 3;
        }

        @Override
        public void tick(Disciple self, ServerLevel level) {
            if (dome <= 0) return;
            dome--;
            Vec3 c = self.position().add(0, 1.2, 0);
            for (int i = 0; i < 10; i++) {
                // Ten motes on a 3.2-block ring. The ring spins 0.15 rad per tick and each mote
                // bobs up to 0.6.
                double a = i / 10.0 * Math.PI * 2.0 + self.tickCount * 0.15;
                spark(level, c.x + Math.cos(a) * 3.2,
                        c.y + Math.sin(self.tickCount * 0.2 + i) * 0.6,
                        c.z + Math.sin(a) * 3.2, RGB, 1);
            }
            for (Projectile p : level.getEntitiesOfClass(Projectile.class,
                    self.getBoundingBox().inflate(3.5))) {
                // The Disciple's own projectiles pass through the dome.
                if (p.getOwner() == self) continue;
                Vec3 v = p.getDeltaMovement();
                Vec3 toward = c.subtract(p.position());
                // Incoming means velocity points toward the dome centre. Projectiles slower than
                // 0.1 blocks/tick are ignored. After reversal they point away, so they are not
                // flipped back on the next tick.
                if (v.lengthSqr() < 0.01 || v.dot(toward) <= 0) continue; // only incoming
                p.setDeltaMovement(v.scale(-1));
                p.syncVelocity = true;
                spark(level, p.getX(), p.getY(), p.getZ(), RGB, 4);
            }
        }
    }

    /** Dawnbeam: a beam that sweeps 100 degrees across the caster's front. */
    public static final class DawnBeam extends DiscipleMove {
        private static final int RGB = 0x78C8FF;

        /**
         * Ticks left in the sweep. yaw is frozen at cast so the beam does not follow later
         * turning.
         */
        private int left;
        private float yaw;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            left = 40;
            yaw = self.getYRot();
        }

        @Override
        public void tick(Disciple self, ServerLevel level) {
            if (left <= 0) return;
            left--;
            // Uses the already decremented count: the first tick gives sweep 0.025, or −47.5°, and
            // the last gives 1, or +50°.
            float sweep = 1f - left / 40f; // 0 → 1 over the cast
            Vec3 dir = yawVector(yaw + Mth.lerp(sweep, -50f, 50f));
            Vec3 from = self.getEyePosition();
            // The beam is 12 blocks from the eyes and ignores blocks.
            Vec3 to = from.add(dir.scale(12.0));
            line(level, from, to, RGB);
            // Damage pulses at left 35, 30, …, 0: eight pulses per sweep.
            if (left % 5 == 0) along(self, level, from, to, 4f, 0.9);
        }
    }

    /** Rite of the Vesper Harvest: a scything ring that strikes the undead harder. */
    public static final class VesperHarvest extends DiscipleMove {
        private static final int RGB = 0xBE6EFF;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            Vec3 c = self.position().add(0, 1.0, 0);
            for (int i = 0; i < 16; i++) {
                double a = i / 16.0 * Math.PI * 2.0;
                spark(level, c.x + Math.cos(a) * 5.0, c.y, c.z + Math.sin(a) * 5.0, RGB, 2);
            }
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    self.getBoundingBox().inflate(5.0), e -> e != self && e.isAlive())) {
                // The box is square, so this trims it to a 5-block radius around the caster's
                // position.
                if (e.distanceTo(self) > 5.0) continue;
                // Entities in the undead entity type tag take 12 instead of 8 and get an extra
                // burst of motes.
                boolean undead = e.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD);
                hit(self, level, e, undead ? 12f : 8f);
                if (undead) {
                    level.sendParticles(ParticleTypes.END_ROD, e.getX(), e.getY() + 0.2, e.getZ(),
                            8, 0.2, 0.6, 0.2, 0.04);
                    spark(level, e.getX(), e.getY() + 1.2, e.getZ(), RGB, 6);
                }
            }
        }
    }

    /** The Triune Volley: three bolts that split on the first thing they strike. */
    public static final class TriuneVolley extends DiscipleMove {
        private static final int RGB = 0x5AE6D2;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            Vec3 base = flatToward(self, target);
            Vec3 from = self.getEyePosition();
            // Three flat bolts 18° apart, centred on the horizontal direction to the target, each
            // 14 blocks from the eyes.
            float[] spread = {-18f, 0f, 18f};
            for (float deg : spread) {
                Vec3 d = turn(base, deg);
                Vec3 to = from.add(d.scale(14.0));
                line(level, from, to, RGB);
                LivingEntity struck = firstAlong(self, level, from, to, 6f, 0.6);
                if (struck != null) {
                    // Each split starts at the struck entity's eyes and turns ±25° from its own
                    // bolt. The struck entity lies on both splits, so it is passed to hit again.
                    Vec3 r = struck.getEyePosition();
                    for (float b : new float[]{-25f, 25f}) {
                        Vec3 db = turn(d, b);
                        Vec3 bout = r.add(db.scale(6.0));
                        line(level, r, bout, RGB);
                        along(self, level, r, bout, 4f, 0.5);
                    }
                }
            }
        }
    }

    /** Toll of Dawn: a shockwave ring that strikes and stills everything nearby. */
    public static final class TollOfDawn extends DiscipleMove {
        private static final int RGB = 0xFFC85A;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            Vec3 c = self.position().add(0, 0.2, 0);
            for (int i = 0; i < 20; i++) {
                double a = i / 20.0 * Math.PI * 2.0;
                spark(level, c.x + Math.cos(a) * 6.0, c.y, c.z + Math.sin(a) * 6.0, RGB, 2);
            }
            spark(level, c.x, c.y, c.z, RGB, 12);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    self.getBoundingBox().inflate(6.0), e -> e != self && e.isAlive())) {
                // Limits the square search box to a 6-block radius.
                if (e.distanceTo(self) > 6.0) continue;
                hit(self, level, e, 8f);
                // Slowness, 20 ticks at amplifier 6, and a horizontal stop are applied even when
                // hit declined to damage the entity. Vertical motion is kept.
                e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 6));
                e.setDeltaMovement(0, e.getDeltaMovement().y, 0);
                e.syncVelocity = true;
            }
        }
    }

    /** Flicker Step: short blinks around the target, striking it on each one. */
    public static final class FlickerStep extends DiscipleMove {
        private static final int RGB = 0xFF78B4;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            for (int i = 0; i < 4; i++) {
                spark(level, self.getX(), self.getY() + 1.0, self.getZ(), RGB, 8);
                // Blink spots sit 2 blocks from the target at 0°, 90°, 180° and 270°. If a spot's
                // feet or head block is filled, the Disciple stays put but still strikes.
                double gt = i * Math.PI / 2.0;
                // ring positions arranged around the target's flank
                double ox = target.getX() + Math.cos(gt) * 2.0;
                double oz = target.getZ() + Math.sin(gt) * 2.0;
                BlockPos probe = BlockPos.containing(ox, target.getY(), oz);
                if (level.isEmptyBlock(probe) && level.isEmptyBlock(probe.above())) {
                    self.setPos(ox, target.getY(), oz);
                    self.syncVelocity = true;
                }
                // Clear the damage cooldown left by the previous blink so each strike lands.
                if (i > 0) target.invulnerableTime = 0;
                hit(self, level, target, 5f);
            }
        }
    }

    /** Litany of Light: an orbiting gyre of six motes that loose six colored beams. */
    public static final class PrismLitany extends DiscipleMove {
        private static final int[] RAINBOW = {0xFF4040, 0xFF9A30, 0xFFE14A, 0x5DFF6A,
                0x4AA8FF, 0xC06BFF};

        /**
         * orbit is −1 when idle, counts down the 30-tick wind-up while above 0, and is 0 while
         * firing. shot counts beams already fired.
         */
        private int orbit = -1;
        private int shot;

        @Override
        public void perform(Disciple self, ServerLevel level, LivingEntity target) {
            orbit = 30;
            shot = 0;
        }

        @Override
        public void tick(Disciple self, ServerLevel level) {
            if (orbit < 0) return;
            Vec3 c = self.position().add(0, 1.6, 0);
            // Six motes circle 1.6 blocks out at head height during both wind-up and firing.
            for (int i = 0; i < RAINBOW.length; i++) {
                double a = self.tickCount * 0.18 + i * Math.PI * 2.0 / RAINBOW.length;
                double rr = 1.6;
                spark(level, c.x + Math.cos(a) * rr,
                        c.y + Math.sin(a * 2) * 0.25,
                        c.z + Math.sin(a) * rr,
                        RAINBOW[i], 1);
            }
            if (orbit > 0) {
                orbit--;
                return;
            }
            // Beams fire only on ticks divisible by 8, so the first may wait up to 7 ticks after
            // wind-up. Six beams then take about 48 ticks.
            if (self.tickCount % 8 != 0) return;
            if (shot >= RAINBOW.length) {
                orbit = -1;
                return;
            }
            LivingEntity tgt = self.getTarget();
            // Each beam aims at the Disciple's current target, not the one passed to perform, and
            // falls back to the look direction.
            Vec3 to = tgt != null && tgt.isAlive()
                    ? tgt.getEyePosition().subtract(c)
                    : self.getLookAngle();
            if (to.lengthSqr() < 1.0e-4) to = new Vec3(0, 0, 1);
            to = to.normalize();
            Vec3 end = c.add(to.scale(12.0));
            int color = RAINBOW[shot++];
            line(level, c, end, color);
            along(self, level, c, end, 4f, 0.6);
            // Ends the move right after the sixth beam, so the guard above only matters if shot
            // was already full.
            if (shot >= RAINBOW.length) orbit = -1;
        }
    }
}
