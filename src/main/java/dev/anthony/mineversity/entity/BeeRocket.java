package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Rocket fired by the Bee Monarch at the nearest player. */
public final class BeeRocket extends ThrowableItemProjectile {

    /** Ticks since launch; past 80 it explodes. */
    private int life;

    public BeeRocket(EntityType<? extends BeeRocket> type, Level level) {
        super(type, level);
        // The projectile tick steps the rocket by its velocity; nothing pulls it down.
        this.setNoGravity(true);
    }

    /** Launches a rocket from the monarch toward the nearest player, with a few angry bees alongside. */
    public static void fire(BeeMonarch caller) {
        if (!(caller.level() instanceof ServerLevel level) || ModEntities.BEE_ROCKET == null) return;
        BeeRocket rocket = new BeeRocket(ModEntities.BEE_ROCKET, level);
        rocket.setOwner(caller);
        Vec3 callerPos = caller.position().add(0, 1.4, 0);
        rocket.setPos(callerPos);

        // With no player within 64 blocks, it fires along the king's look direction.
        Player target = level.getNearestPlayer(caller, 64.0);
        Vec3 aim = target != null
                ? target.getEyePosition().subtract(callerPos)
                : caller.getLookAngle();
        // A near-zero aim, such as a player at the launch point, cannot be normalized, so a fixed
        // direction is used instead.
        if (aim.lengthSqr() < 1.0E-4) aim = new Vec3(0, -0.2, 1.0);
        // 0.65 blocks per tick, slowed 1% a tick by the projectile's drag, gives about 36 blocks
        // of reach over the 80-tick life.
        rocket.setDeltaMovement(aim.normalize().scale(0.65));
        level.addFreshEntity(rocket);

        play(level, callerPos, "entity.bee_rocket.launch");

        // Up to three angry bees come along.
        int escort = caller.getRandom().nextInt(4);
        // nextInt(4) gives 0 to 3 bees, spread at X offsets -1, 0 and +1 from the launch point.
        for (int i = 0; i < escort; i++) {
            HoneyBees.summon(ModEntities.ANGRY_BEE, level, callerPos.add(i - 1, 0.5, 0));
        }
    }

    @Override
    protected Item getDefaultItem() {
        return Items.HONEYCOMB;
    }

    @Override
    public void tick() {
        super.tick();
        // The client only draws a flame trail opposite the motion; movement and hits are decided
        // on the server.
        if (this.level().isClientSide()) {
            Vec3 m = this.getDeltaMovement();
            this.level().addParticle(ParticleTypes.FLAME,
                    this.getX(), this.getY(), this.getZ(),
                    -m.x * 0.05, -m.y * 0.05, -m.z * 0.05);
            return;
        }
        if (!(this.level() instanceof ServerLevel level)) return;

        this.life++;
        Vec3 next = this.position().add(this.getDeltaMovement());
        // It ends when it hits something solid, lives too long, or lands a hit on a player.
        boolean solid = !level.getBlockState(BlockPos.containing(next))
                .getCollisionShape(level, BlockPos.containing(next)).isEmpty();
        // The block about to be entered is checked first, so the rocket bursts before moving into
        // it.
        if (this.life > 80 || solid) {
            boom();
            return;
        }

        LivingEntity owner = this.getOwner() instanceof LivingEntity l ? l : null;
        AABB box = this.getBoundingBox().inflate(0.35);
        for (Player player : level.getEntitiesOfClass(Player.class, box,
                p -> p.isAlive() && p != owner)) {
            player.hurtServer(level, level.damageSources().mobProjectile(this, owner), 6.0f);
            boom();
            return;
        }
    }

    /** Plays the explosion sound and removes the rocket. */
    private void boom() {
        play(this.level(), this.position(), "entity.bee_rocket.explode");
        this.discard();
    }

    /**
     * Play a sound only if it is registered. A missing sound event is skipped
     * rather than throwing.
     */
    private static void play(Level level, Vec3 at, String soundPath) {
        var id = dev.anthony.mineversity.Mineversity.id(soundPath);
        // An unregistered sound id is skipped silently.
        if (!net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.containsKey(id)) return;
        level.playSound(null, at.x, at.y, at.z,
                net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.getValue(id),
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.0f);
    }
}
