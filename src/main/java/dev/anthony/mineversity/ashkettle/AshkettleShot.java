/*
 * Runs one projectile entity with three behaviours, chosen by a synced kind number: a glob pulled
 * by gravity that burns what it hits and leaves magma, a javelin that sticks, explodes and then
 * flies back to its thrower, and an anvil that drops onto a marked block and damages everything
 * around it. The static factories all go through launch, which stores the owner's UUID, the damage
 * and the mob flag, then spawns the shot. Each server tick advances life and dispatches by kind.
 * Glob and javelin flight ends in impact on an entity, a solid block or a timeout. Damage sources
 * are rebuilt from the owner's UUID on every hit.
 */
package dev.anthony.mineversity.ashkettle;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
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
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ashkettle projectiles: slag globs, molten javelins and phantom anvils.
 */
public final class AshkettleShot extends Entity implements ItemSupplier {
    public static final int GLOB = 0;
    public static final int JAVELIN = 1;
    public static final int ANVIL = 2;
    /**
     * The kind is synced so clients can pick the matching item in getItem; the server reads it
     * through form() every tick.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(AshkettleShot.class,
            EntityDataSerializers.INT);

    private UUID owner;
    private float damage = 8.0F;
    private int life;
    /**
     * Javelin state: 0 while flying out, positive while stuck and counting down, and -1 while
     * flying back to the thrower.
     */
    private int stick;
    /**
     * When set, magma placement obeys the mobGriefing rule; launch sets it equal to the mob flag,
     * so only mob-fired globs are limited.
     */
    private boolean grief;
    private boolean fromMob;
    private boolean landed;
    private BlockPos home;

    public AshkettleShot(EntityType<? extends AshkettleShot> type, Level level) {
        super(type, level);
    }

    public static void glob(ServerLevel level, LivingEntity owner, Vec3 pos, Vec3 vel, float damage, boolean mob) {
        launch(level, AshkettleMobs.SLAG_GLOB, GLOB, owner, pos, vel, damage, mob);
    }

    public static void javelin(ServerLevel level, LivingEntity owner, Vec3 pos, Vec3 vel) {
        launch(level, AshkettleMobs.MOLTEN_JAVELIN, JAVELIN, owner, pos, vel, 26.0F, false);
    }

    public static void anvil(ServerLevel level, LivingEntity owner, BlockPos target) {
        // The anvil spawns at the centre of the block eight above the target, for example y =
        // target + 8.5. Its velocity is stored, but the server moves it in fallAnvil by a fixed
        // step instead.
        AshkettleShot shot = launch(level, AshkettleMobs.PHANTOM_ANVIL, ANVIL, owner,
                Vec3.atCenterOf(target.above(8)), new Vec3(0.0, -0.6, 0.0), 28.0F, false);
        if (shot != null) {
            shot.home = target.immutable();
            shot.setNoGravity(true);
            SoundEvent falling = sound("entity.phantom_anvil.fall");
            if (falling != null) {
                level.playSound(null, target, falling, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    public int form() {
        return entityData.get(KIND);
    }

    private static AshkettleShot launch(ServerLevel level, EntityType<AshkettleShot> type, int form, LivingEntity owner,
                                        Vec3 pos, Vec3 vel, float damage, boolean mob) {
        // A null type makes the factory return null, so callers such as anvil must check the
        // result before using it.
        if (type == null) {
            return null;
        }
        AshkettleShot shot = new AshkettleShot(type, level);
        shot.entityData.set(KIND, form);
        shot.owner = owner == null ? null : owner.getUUID();
        shot.damage = damage;
        shot.fromMob = mob;
        shot.grief = mob;
        shot.setPos(pos);
        shot.setDeltaMovement(vel);
        level.addFreshEntity(shot);
        return shot;
    }

    @Override
    public ItemStack getItem() {
        // Any kind number other than JAVELIN or ANVIL, including one read from a save, shows as
        // the slag glob; if the item is not registered, the stack is EMPTY.
        String path = switch (form()) {
            case JAVELIN -> "molten_javelin";
            case ANVIL -> "phantom_anvil";
            default -> "slag_glob";
        };
        Item item = BuiltInRegistries.ITEM.getValue(Mineversity.id(path));
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false refuses all damage, so shots cannot be knocked out of the air.
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, GLOB);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only extrapolate by the current velocity, while the server does every hit, sound
        // and timeout decision.
        if (!(level() instanceof ServerLevel server)) {
            setPos(position().add(getDeltaMovement()));
            return;
        }

        life++;

        if (form() == ANVIL) {
            fallAnvil(server);
            return;
        }

        if (form() == JAVELIN && stick > 0) {
            stick(server);
            return;
        }

        Vec3 velocity = getDeltaMovement();
        if (form() == GLOB) {
            // Only globs fall, at 0.04 per tick; the local velocity is updated too so the sweep
            // below uses the bent path.
            velocity = velocity.add(0.0, -0.04, 0.0);
            setDeltaMovement(velocity);
            if (life % 4 == 0) {
                SoundEvent fly = sound("entity.slag_glob.fly");
                if (fly != null) {
                    server.playSound(null, blockPosition(), fly, SoundSource.HOSTILE, 0.4F, 1.0F);
                }
            }
        }
        Vec3 next = position().add(velocity);
        // The box sweeps this tick's whole move plus 0.2, and a living target found in it wins
        // over a block hit at the same step.
        LivingEntity target = first(server, getBoundingBox().expandTowards(velocity).inflate(0.2));
        // The block test is skipped while life is 1, so only later ticks can end the shot on a
        // solid block at the next position.
        boolean wall = life > 1 && !server.getBlockState(BlockPos.containing(next))
                .getCollisionShape(server, BlockPos.containing(next)).isEmpty();
        setPos(next);
        if (target != null) {
            impact(server, target, BlockPos.containing(next));
        } else if (wall || life > (form() == JAVELIN ? 50 : 80)) {
            impact(server, null, BlockPos.containing(next));
        }
    }

    private void fallAnvil(ServerLevel server) {
        // From y = target + 8.5, the anvil needs 0.45n ≥ 7.3 to reach target + 1.2, so it lands on
        // the 17th tick; the 40-tick cap covers a missing home.
        Vec3 next = position().add(0.0, -0.45, 0.0);
        setPos(next);
        server.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 2, 0.2, 0.1, 0.2, 0.0);
        BlockPos ground = home == null ? blockPosition() : home;
        if (getY() <= ground.getY() + 1.2 || life >= 40) {
            SoundEvent land = sound("entity.phantom_anvil.land");
            if (land != null) {
                server.playSound(null, ground, land, SoundSource.PLAYERS, 1.0F, 0.8F);
            }
            server.playSound(null, ground, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8F, 0.9F);
            for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class,
                    new AABB(ground).inflate(2.5), this::foe)) {
                target.hurtServer(server, source(server), damage);
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
            }
            discard();
        }
    }

    private void stick(ServerLevel server) {
        stick--;
        if (stick > 0) {
            return;
        }
        // Runs once, on the tick the 20-tick countdown set in impact reaches zero.
        server.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        server.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 16, 0.6, 0.3, 0.6, 0.04);
        server.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.7F, 1.2F);
        for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(2.5), this::foe)) {
            // The blast deals a fixed 12, not the stored damage, and sets fire for 60 ticks on
            // everything within 2.5 of the javelin's box.
            target.hurtServer(server, source(server), 12.0F);
            target.setRemainingFireTicks(60);
        }
        Entity thrower = owner(server);
        if (thrower != null) {
            Vec3 home = thrower.getEyePosition().subtract(position());
            // The javelin only returns when the thrower's eyes are more than √2 blocks away;
            // otherwise, or with no thrower found, it is removed here.
            if (home.lengthSqr() > 2.0) {
                setDeltaMovement(home.normalize().scale(1.3));
                // Setting -1 makes tick fly it normally again, and the next impact discards it
                // through the branch below.
                stick = -1;
                return;
            }
        }
        discard();
    }

    private void impact(ServerLevel server, LivingEntity target, BlockPos block) {
        // The first hit on a flying javelin deals the stored damage, by default 26, freezes it in
        // place and starts the countdown without removing it.
        if (form() == JAVELIN && stick == 0) {
            if (target != null) {
                target.hurtServer(server, source(server), damage);
            }
            stick = 20;
            setDeltaMovement(Vec3.ZERO);
            server.playSound(null, block, SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 1.0F, 1.0F);
            return;
        }
        if (form() == JAVELIN && stick < 0) {
            // A returning javelin vanishes on its next hit without dealing damage. Its owner is
            // never a target, so the return ends on another entity, a block or the timeout.
            discard();
            return;
        }
        if (target != null) {
            target.hurtServer(server, source(server), damage);
            target.setRemainingFireTicks(40);
        }
        SoundEvent hit = sound("entity.slag_glob.hit");
        if (hit != null) {
            server.playSound(null, block, hit, SoundSource.HOSTILE, 0.8F, 1.0F);
        }
        magma(server, block);
        discard();
    }

    private void magma(ServerLevel server, BlockPos block) {
        BlockPos spot = block;
        // Magma goes in the hit block if it is air, else the one above; if both are filled,
        // nothing is placed.
        if (!server.getBlockState(spot).isAir()) {
            spot = spot.above();
        }
        if (!server.getBlockState(spot).isAir()) {
            return;
        }
        if (grief && !Boolean.TRUE.equals(server.getGameRules().get(GameRules.MOB_GRIEFING))) {
            return;
        }
        server.setBlock(spot, Blocks.MAGMA_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // Mob magma is recorded to expire 100 ticks from now and player magma 60, with the negated
        // mob flag passed on.
        AshkettlePlay.rememberMagma(server, spot, server.getGameTime() + (fromMob ? 100L : 60L), !fromMob);
    }

    private LivingEntity first(ServerLevel server, AABB box) {
        // Returns the first entry the query gives, so with several candidates the choice follows
        // the query's order, not distance.
        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
            return entity;
        }
        return null;
    }

    private boolean foe(LivingEntity entity) {
        if (!entity.isAlive()) {
            return false;
        }
        // With no owner recorded, every living entity counts as a foe.
        return owner == null || !entity.getUUID().equals(owner);
    }

    private Entity owner(ServerLevel server) {
        if (owner == null) {
            return null;
        }
        Entity exact = server.getEntity(owner);
        if (exact != null) {
            return exact;
        }
        // When the UUID lookup fails, online players are searched by UUID as a fallback.
        for (ServerPlayer player : server.players()) {
            if (player.getUUID().equals(owner)) {
                return player;
            }
        }
        return null;
    }

    private DamageSource source(ServerLevel server) {
        Entity user = owner(server);
        if (user instanceof ServerPlayer player) {
            // Player throwers get the weapon hit source, other living throwers a thrown source,
            // and a missing or non-living owner magic damage.
            return WeaponHits.beam(server, player, this);
        }
        if (user instanceof LivingEntity living) {
            return server.damageSources().thrown(this, living);
        }
        return server.damageSources().magic();
    }

    private static SoundEvent sound(String path) {
        Identifier id = Mineversity.id(path);
        // Unregistered sound ids give null, and every caller then skips that sound.
        return BuiltInRegistries.SOUND_EVENT.containsKey(id)
                ? BuiltInRegistries.SOUND_EVENT.getValue(id)
                : null;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Kind", form());
        output.putFloat("Damage", damage);
        output.putInt("Life", life);
        output.putInt("Stick", stick);
        output.putBoolean("Grief", grief);
        output.putBoolean("Mob", fromMob);
        if (owner != null) {
            output.putString("Owner", owner.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        entityData.set(KIND, input.getIntOr("Kind", GLOB));
        damage = input.getFloatOr("Damage", 8.0F);
        life = input.getIntOr("Life", 0);
        stick = input.getIntOr("Stick", 0);
        grief = input.getBooleanOr("Grief", false);
        fromMob = input.getBooleanOr("Mob", false);
        String text = input.getStringOr("Owner", "");
        // An empty Owner leaves the field unchanged, and a malformed UUID string clears it, making
        // the shot hit everyone.
        if (!text.isEmpty()) {
            try {
                owner = UUID.fromString(text);
            } catch (IllegalArgumentException ignored) {
                owner = null;
            }
        }
    }
}
