/*
 * Launches, flies and resolves five kinds of swarm projectile with one entity class, told apart by
 * a synced form number. The static launchers all go through launch, which sets the form, owner
 * UUID, origin and physics flag before the shot is added to the level. On the server, tick applies
 * gravity to the falling forms, traces blocks, picks the nearest living thing in the swept box,
 * then moves. It then drops the shot if it is out of range or age, and otherwise hands any hit to
 * impact. Damage, its source and the swarmsense bonus all depend on looking the owner up again by
 * UUID, so an owner who is unloaded or gone gives magic damage and no bonus.
 */
package dev.anthony.mineversity.chitterdeep;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// One entity for every swarm projectile: a barb, a bomb, a bolt, a sac or an acid drop. They share an owner, a remembered origin, an age and simple flight; each kind then resolves its own impact.
public final class ChitterdeepShot extends Entity implements ItemSupplier {
    /**
     * Form numbers stored in KIND. They pick the gravity, range, lifetime, impact branch and
     * displayed item, and a save records them as plain ints.
     */
    public static final int BARB = 0;
    public static final int BOMB = 1;
    public static final int BOLT = 2;
    public static final int SAC = 3;
    public static final int ACID = 4;

    /**
     * Synced so the client sees the same form, which getItem reads to pick the displayed item.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(ChitterdeepShot.class, EntityDataSerializers.INT);

    /**
     * Only the UUID is kept. Every use resolves it again through the level, so the owner may be
     * absent at impact time.
     */
    private UUID owner;
    /**
     * Start point for the range check. It is not saved, so after loading it becomes the loaded
     * position.
     */
    private Vec3 origin = Vec3.ZERO;
    /**
     * Server ticks lived. It is incremented before any check, so the first server tick sees 1.
     */
    private int life;

    public ChitterdeepShot(EntityType<? extends ChitterdeepShot> type, Level level) {
        super(type, level);
        // Entities built directly, including by loading, start without physics; launch overwrites
        // this per form.
        this.noPhysics = true;
    }

    // Throws a shot from the owner's eyes along their look. Straight for barb and bolt, arcing for bomb and sac.
    public static void barb(ServerLevel level, ServerPlayer owner) {
        // A speed of 2.4 blocks per tick covers the 48 block barb range in 20 ticks, well inside
        // the 80 tick age limit.
        launch(level, ChitterdeepMobs.BARB, BARB, owner, owner.getEyePosition(), owner.getLookAngle().scale(2.4), true);
        level.playSound(null, owner.blockPosition(), SoundEvents.BEE_STING, SoundSource.PLAYERS, 0.8F, 1.2F);
        level.playSound(null, owner.blockPosition(), SoundEvents.LLAMA_SPIT, SoundSource.PLAYERS, 0.6F, 1.0F);
    }

    public static void bomb(ServerLevel level, ServerPlayer owner) {
        // The small upward boost works against the 0.04 per tick gravity from tick, giving the
        // bomb its lob.
        launch(level, ChitterdeepMobs.BOMB, BOMB, owner, owner.getEyePosition(), owner.getLookAngle().scale(1.05).add(0.0, 0.15, 0.0), false);
        level.playSound(null, owner.blockPosition(), SoundEvents.EGG_THROW, SoundSource.PLAYERS, 0.8F, 0.9F);
    }

    public static void bolt(ServerLevel level, ServerPlayer owner) {
        launch(level, ChitterdeepMobs.BOLT, BOLT, owner, owner.getEyePosition(), owner.getLookAngle().scale(1.5), true);
        level.playSound(null, owner.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.8F, 1.1F);
    }

    public static void sac(ServerLevel level, ServerPlayer owner) {
        launch(level, ChitterdeepMobs.SAC, SAC, owner, owner.getEyePosition(), owner.getLookAngle().scale(1.1).add(0.0, 0.1, 0.0), false);
        level.playSound(null, owner.blockPosition(), SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.7F, 0.8F);
    }

    // A spitter grub's acid as a visible shot aimed at the target's eyes. It reuses the barb entity type with the acid form.
    public static void acid(ServerLevel level, LivingEntity owner, LivingEntity target) {
        Vec3 from = owner.getEyePosition();
        Vec3 to = target.getEyePosition().subtract(from);
        // A squared length under 0.01 means the eyes are within 0.1 blocks, where normalize would
        // give no usable direction.
        if (to.lengthSqr() < 0.01) {
            return;
        }
        // The acid launches with no physics flag but still falls, because gravity in tick follows
        // the form rather than that flag.
        launch(level, ChitterdeepMobs.BARB, ACID, owner, from, to.normalize().scale(1.15), false);
        // The sound only plays when the registry lookup gives a non-null event.
        SoundEvent spit = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("entity.spitter_grub.spit"));
        if (spit != null) {
            level.playSound(null, owner.blockPosition(), spit, SoundSource.HOSTILE, 0.8F, 1.0F);
        }
    }

    /**
     * Reads the synced value, so it gives the same answer on client and server.
     */
    public int form() {
        return this.entityData.get(KIND);
    }

    // One place a shot is born. Does nothing without a registered type; otherwise spawns at the given position with the given velocity.
    private static void launch(ServerLevel level, EntityType<ChitterdeepShot> type, int form, LivingEntity owner, Vec3 pos, Vec3 velocity, boolean straight) {
        // A null type means the entity type is not available, and nothing is spawned or counted.
        if (type == null) {
            return;
        }
        ChitterdeepShot shot = new ChitterdeepShot(type, level);
        // The form must be set before addFreshEntity so the first sync carries it.
        shot.entityData.set(KIND, form);
        shot.owner = owner == null ? null : owner.getUUID();
        shot.origin = pos;
        shot.noPhysics = straight;
        shot.setPos(pos);
        shot.setDeltaMovement(velocity);
        level.addFreshEntity(shot);
    }

    @Override
    public ItemStack getItem() {
        // Barb, bolt and acid have no item of their own and show a slime ball.
        Item item = switch (form()) {
            case BOMB -> BuiltInRegistries.ITEM.getValue(Mineversity.id("brood_bomb"));
            case SAC -> BuiltInRegistries.ITEM.getValue(Mineversity.id("pheromone_sac"));
            default -> Items.SLIME_BALL;
        };
        // A null registry result also falls back to the slime ball, so an ItemStack is always
        // built from a real item.
        return new ItemStack(item == null ? Items.SLIME_BALL : item);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false means damage of any kind never affects or removes a shot.
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The default of 0 is BARB, which is what an entity built without launch shows.
        builder.define(KIND, 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // The owner is written only when known, and the reader treats a missing key the same as no
        // owner.
        output.putInt("Kind", form());
        output.putInt("Life", this.life);
        if (this.owner != null) {
            output.putString("Owner", this.owner.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.entityData.set(KIND, input.getIntOr("Kind", 0));
        this.life = input.getIntOr("Life", 0);
        // Because origin is not saved, a reloaded shot measures its range from the point where it
        // was reloaded.
        this.origin = position();
        String id = input.getStringOr("Owner", "");
        if (!id.isEmpty()) {
            // A malformed UUID string leaves the owner null instead of failing the load.
            try {
                this.owner = UUID.fromString(id);
            } catch (IllegalArgumentException ignored) {
                this.owner = null;
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only move the shot by its current velocity, with no gravity, collision or
        // impact, which stay on the server.
        if (!(level() instanceof ServerLevel level)) {
            setPos(position().add(getDeltaMovement()));
            return;
        }
        this.life++;
        int kind = form();
        // Bombs, sacs and acid fall; barbs and bolts do not.
        if (kind == BOMB || kind == SAC || kind == ACID) {
            Vec3 v = getDeltaMovement();
            // For example, a bomb thrown level starts with 0.15 upward speed, reaches its peak
            // after about four ticks and falls faster after that.
            setDeltaMovement(v.x, v.y - 0.04, v.z);
        }
        Vec3 motion = getDeltaMovement();
        // Blocks are traced along the whole step, and being inside a solid block is a hit too, or
        // a thrown thing would phase through walls. A wall shortens the step to where it is met.
        HitResult block = level.clip(new ClipContext(position(), position().add(motion), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Since life is already 1 on the first server tick, blocks are ignored on that tick, so a
        // shot spawned at eye level right beside a wall is not stopped at once.
        boolean wall = this.life > 1 && block.getType() != HitResult.Type.MISS;
        if (wall) {
            motion = block.getLocation().subtract(position());
        }
        Vec3 next = position().add(motion);
        // The swept box is measured from the position before the move and grown by 0.25, so fast
        // shots also catch targets they pass between ticks.
        LivingEntity hit = first(level, getBoundingBox().expandTowards(motion).inflate(0.25));
        // The move happens before the range test, so a shot that crosses its range edge on this
        // step is discarded even if it also hit something.
        setPos(next);
        double range = switch (kind) {
            case BARB -> 48.0;
            case BOLT -> 32.0;
            case ACID -> 16.0;
            default -> 22.0;
        };
        // The limits compare squared distances, so a barb ends past 48 blocks, which is 2304
        // squared. Sacs last up to 600 ticks and every other form up to 80.
        if (position().distanceToSqr(this.origin) > range * range || this.life > (kind == SAC ? 600 : 80)) {
            // Out of reach or out of time. A bomb that times out still goes off.
            if (kind == BOMB) {
                burst(level, null);
            }
            discard();
            return;
        }
        // A wall with no living hit still calls impact with null, and each branch handles that
        // case.
        if (hit != null || wall) {
            impact(level, hit);
        }
    }

    private void impact(ServerLevel level, LivingEntity hit) {
        switch (form()) {
            case BARB -> {
                if (hit != null) {
                    // Worked example: against a poisoned target the barb deals 28 × 1.25 = 35, and
                    // with swarmsense 35 × 1.05 = 36.75.
                    float amount = 28.0F;
                    if (hit.hasEffect(MobEffects.POISON)) {
                        amount *= 1.25F;
                    }
                    amount = sense(level, amount);
                    hit.hurtServer(level, source(level), amount);
                    // Amplifier 1 is Poison II, applied after the damage so the poison bonus only
                    // counts poison that was already on the target.
                    hit.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 1));
                    level.sendParticles(ParticleTypes.ITEM_SLIME, hit.getX(), hit.getY() + 1.0, hit.getZ(), 6, 0.2, 0.3, 0.2, 0.02);
                    level.sendParticles(ParticleTypes.CRIT, hit.getX(), hit.getY() + 1.0, hit.getZ(), 4, 0.2, 0.2, 0.2, 0.01);
                }
                level.playSound(null, blockPosition(), SoundEvents.SPIDER_AMBIENT, SoundSource.PLAYERS, 0.4F, 1.4F);
                discard();
            }
            case BOMB -> burst(level, hit);
            case BOLT -> {
                if (hit != null) {
                    // Marks the target and turns nearby hostiles onto it.
                    if (hit instanceof ServerPlayer player) {
                        ChitterdeepPlay.mark(player, 120);
                    } else {
                        hit.addEffect(new MobEffectInstance(ModEffects.MARKED, 120, 0));
                    }
                    hit.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0));
                    hit.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
                    float amount = sense(level, 30.0F);
                    hit.hurtServer(level, source(level), amount);
                    // Turning hostiles runs after the damage, and only when something living was
                    // struck; a bolt that hits a wall only plays its sound.
                    turn(level, hit);
                }
                level.playSound(null, blockPosition(), SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.PLAYERS, 0.5F, 1.2F);
                discard();
            }
            case SAC -> {
                // On Vesper the sac drenches and marks her, and players nearby are told.
                if (hit instanceof ChitterdeepMob mob && mob.kind() == ChitterdeepMobs.Kind.VESPER) {
                    mob.drench(160);
                    if (hit instanceof ServerPlayer player) {
                        ChitterdeepPlay.mark(player, 160);
                    } else {
                        hit.addEffect(new MobEffectInstance(ModEffects.MARKED, 160, 0));
                    }
                    for (ServerPlayer player : level.players()) {
                        // 32 * 32 = 1024, so only players within 32 blocks of the drenched mob get
                        // the message.
                        if (player.distanceToSqr(hit) < 32 * 32) {
                            LoamPlay.tell(player, "mineversity.chitterdeep.vesper.drenched");
                        }
                    }
                    SoundEvent drenched = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("entity.vesper_the_pheromancer.drenched"));
                    if (drenched != null) {
                        level.playSound(null, hit.blockPosition(), drenched, SoundSource.HOSTILE, 1.0F, 1.0F);
                    }
                } else if (hit instanceof ServerPlayer player) {
                    // Anything else is only marked.
                    ChitterdeepPlay.mark(player, 120);
                } else if (hit != null) {
                    // A null hit, meaning a wall, marks nothing, and the sac is still discarded.
                    hit.addEffect(new MobEffectInstance(ModEffects.MARKED, 120, 0));
                }
                discard();
            }
            case ACID -> {
                // Acid spares the swarm's own mobs and always leaves a puddle.
                if (hit != null && !(hit instanceof ChitterdeepMob)) {
                    // Swarm mobs are already skipped in first, so this check covers only a hit
                    // passed in from elsewhere.
                    hit.hurtServer(level, source(level), 7.0F);
                }
                ChitterdeepPlay.puddle(level, getX(), getY(), getZ());
                level.sendParticles(ParticleTypes.ITEM_SLIME, getX(), getY(), getZ(), 10, 0.4, 0.2, 0.4, 0.02);
                discard();
            }
            default -> discard();
        }
    }

    // A bomb goes off: hurts, poisons and slows everything nearby except the owner, and hatches three mites.
    private void burst(ServerLevel level, LivingEntity direct) {
        AABB box = getBoundingBox().inflate(3.5);
        // The box is the shot's own box grown by 3.5 in each direction. The owner and dead
        // entities are left out, so the burst can hurt the direct target and the thrower's allies.
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, entity -> entity.isAlive() && !owned(entity))) {
            float amount = sense(level, 32.0F);
            living.hurtServer(level, source(level), amount);
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 0));
        }
        // The direct target gets one extra hit of zero damage after the area pass, using the same
        // source.
        if (direct != null && direct.isAlive()) {
            direct.hurtServer(level, source(level), 0.0F);
        }
        Entity master = owner(level);
        // Up to three mites are attempted; a null from spawn skips that one without stopping the
        // others.
        for (int i = 0; i < 3; i++) {
            ChitterdeepMob mite = ChitterdeepMobs.spawn(ChitterdeepMobs.Kind.MITE, level, getX(), getY(), getZ());
            if (mite != null) {
                // Either way the mite is bound to the shot's stored owner UUID, which can be null
                // for a shot with no owner.
                mite.summon(master instanceof ServerPlayer player ? player.getUUID() : this.owner, 100);
            }
        }
        level.sendParticles(ParticleTypes.ITEM_SLIME, getX(), getY(), getZ(), 16, 0.6, 0.3, 0.6, 0.04);
        level.sendParticles(ParticleTypes.POOF, getX(), getY(), getZ(), 8, 0.4, 0.2, 0.4, 0.02);
        level.playSound(null, blockPosition(), SoundEvents.TURTLE_EGG_CRACK, SoundSource.PLAYERS, 0.8F, 1.0F);
        level.playSound(null, blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.8F, 1.0F);
        discard();
    }

    // The drum bolt turns the hostiles near the struck thing onto it. Swarm mobs always switch; other monsters only if they have no target.
    private void turn(ServerLevel level, LivingEntity victim) {
        // The filter keeps only monster-category mobs within 12 blocks of the victim, leaving out
        // the victim itself and tamable animals.
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, victim.getBoundingBox().inflate(12.0), entity -> entity instanceof Mob mob && mob.getType().getCategory() == MobCategory.MONSTER && entity != victim && !(entity instanceof TamableAnimal))) {
            if (living instanceof Mob mob) {
                // Membership in the SWARM tag of the built-in registry is what makes a mob switch
                // even when it already has a target.
                boolean swarm = mob.getType().builtInRegistryHolder().is(ChitterdeepMobs.SWARM);
                if (swarm || mob.getTarget() == null) {
                    mob.setTarget(victim);
                }
            }
        }
    }

    private LivingEntity first(ServerLevel level, AABB box) {
        LivingEntity found = null;
        double best = Double.MAX_VALUE;
        // Dead entities and the owner are left out here, so a shot never strikes its thrower.
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, entity -> entity.isAlive() && !owned(entity))) {
            if (form() == ACID && living instanceof ChitterdeepMob) {
                continue; // a grub's acid does not dissolve the swarm (see impact())
            }
            // Distance is measured to the shot's position before the move, and the strict
            // comparison keeps the first of any equally near entities.
            double dist = living.distanceToSqr(this);
            if (dist < best) {
                best = dist;
                found = living;
            }
        }
        return found;
    }

    private boolean owned(LivingEntity living) {
        // With no owner, nothing counts as owned, so every living thing can be struck.
        return this.owner != null && this.owner.equals(living.getUUID());
    }

    private Entity owner(ServerLevel level) {
        // Returns null both when no owner was recorded and when that UUID is not loaded in this
        // level.
        return this.owner == null ? null : level.getEntity(this.owner);
    }

    private DamageSource source(ServerLevel level) {
        Entity owner = owner(level);
        if (owner instanceof ServerPlayer player) {
            return WeaponHits.beam(level, player, this);
        }
        // A player owner gives the weapon beam source and any other living owner a mob attack; a
        // missing or non-living owner gives plain magic damage.
        return owner instanceof LivingEntity living ? level.damageSources().mobAttack(living) : level.damageSources().magic();
    }

    // Owners with the swarmsense perk deal 5% more.
    private float sense(ServerLevel level, float amount) {
        Entity owner = owner(level);
        if (owner instanceof ServerPlayer player) {
            AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
            // The bonus depends on a modifier with this id on the player's attack damage
            // attribute. For example, a bolt's 30 becomes 31.5, and a missing attribute or
            // non-player owner leaves the amount unchanged.
            if (attack != null && attack.hasModifier(Mineversity.id("perk/swarmsense"))) {
                return amount * 1.05F;
            }
        }
        return amount;
    }
}
