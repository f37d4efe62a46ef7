/*
 * A gravity-free projectile carrying an essence item, whose charge from 1 to 5 is synced to
 * clients and scales its hitbox and trail. Each server tick it emits dust coloured by the essence
 * kind. Hitting a living entity other than its owner heals for 6 with life essence or damages for
 * 6 otherwise, then runs the essence's wand effect. That hit, or any block hit, calls burst, which
 * explodes only at full charge, and the bolt is then removed. The charge is saved and loaded with
 * the entity.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.EssenceItem;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class WandBolt extends ThrowableItemProjectile {
    private static final EntityDataAccessor<Integer> DATA_CHARGE =
            SynchedEntityData.defineId(WandBolt.class, EntityDataSerializers.INT);

    /**
     * Makes burst explode at most once; it is not saved.
     */
    private boolean burst;

    public WandBolt(EntityType<WandBolt> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public WandBolt(EntityType<WandBolt> type, LivingEntity owner, Level level, ItemStack stack) {
        super(type, owner, level, stack);
        this.setNoGravity(true);
    }

    public void setCharge(int charge) {
        // Clamps to 1 to 5, so 7 becomes 5 and 0 becomes 1, then resizes the hitbox on this side.
        this.entityData.set(DATA_CHARGE, Math.max(1, Math.min(5, charge)));
        this.refreshDimensions();
    }

    public int charge() { return Math.max(1, this.entityData.get(DATA_CHARGE)); }

    /**
     * Size factor applied by getDimensions; at charge 5 the hitbox is 3.6 times the base size.
     */
    public float visualScale() {
        return switch (charge()) {
            case 2 -> 1.55f;
            case 3 -> 2.15f;
            case 4 -> 2.85f;
            case 5 -> 3.6f;
            default -> 1.0f;
        };
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CHARGE, 1);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients get charge changes through sync, so the hitbox is recomputed when the new value
        // arrives.
        if (DATA_CHARGE.equals(key)) this.refreshDimensions();
    }

    @Override public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(visualScale());
    }
    @Override protected Item getDefaultItem() { return ModItems.BY_ID.get("fire_essence"); }
    @Override protected double getDefaultGravity() { return 0.0; }

    @Override
    public void tick() {
        super.tick();
        // The trail is only sent from the server while the bolt is alive.
        if (this.isAlive() && this.level() instanceof ServerLevel server)
            trail(server);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Any failed check (client side, a non-living target, no living owner, hitting its own
        // owner, or a non-essence item) removes the bolt with no damage, effect or explosion.
        if (this.level().isClientSide()
                || !(this.level() instanceof ServerLevel server)
                || !(result.getEntity() instanceof LivingEntity target)
                || !(this.getOwner() instanceof LivingEntity owner)
                || target == owner
                || !(this.getItem().getItem() instanceof EssenceItem essence)) {
            this.discard();
            return;
        }
        // Life essence heals the target instead of damaging it
        if (essence.kind() == EssenceItem.Kind.LIFE) {
            target.heal(6.0f);
        } else {
            // Damage counts as thrown by this bolt, with the owner credited as the attacker.
            target.hurt(this.damageSources().thrown(this, owner), 6.0f);
        }
        essence.applyWand(server, owner, target);
        burst(server);
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Block hits always try burst, so a charge-5 bolt also explodes on walls.
        super.onHitBlock(result);
        if (this.level() instanceof ServerLevel server) burst(server);
        this.discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Charge", charge());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save with no Charge value loads as 1.
        setCharge(input.getIntOr("Charge", 1));
    }

    private void burst(ServerLevel server) {
        // Only fully charged bolts explode, and only once
        if (charge() < 5 || burst) return;
        burst = true;
        // Only fire essence makes the explosion start fires; power 1 with the TNT interaction
        // rule.
        boolean fire = this.getItem().getItem() instanceof EssenceItem essence
                && essence.kind() == EssenceItem.Kind.FIRE;
        server.explode(this, this.getX(), this.getY(), this.getZ(),
                1.0f, fire, Level.ExplosionInteraction.TNT);
    }

    private void trail(ServerLevel server) {
        EssenceItem.Kind kind = this.getItem().getItem() instanceof EssenceItem essence
                ? essence.kind() : null;
        int color = color(kind);
        // Dust size grows 0.16 per charge level: 0.35 at charge 1, 0.99 at charge 5; the tail uses
        // 55 percent of it.
        float size = 0.35f + (charge() - 1) * 0.16f;
        DustParticleOptions core = new DustParticleOptions(color, size);
        DustParticleOptions tail = new DustParticleOptions(color, size * 0.55f);
        Vec3 delta = this.getDeltaMovement();
        Vec3 pos = this.position();
        server.sendParticles(core, pos.x, pos.y, pos.z, 2, 0.02, 0.02, 0.02, 0.0);
        // Three tail puffs go back along the velocity at 0.28, 0.56 and 0.84 of one tick's
        // movement.
        for (int i = 1; i <= 3; i++) {
            double step = i * 0.28;
            server.sendParticles(tail,
                    pos.x - delta.x * step,
                    pos.y - delta.y * step,
                    pos.z - delta.z * step,
                    1, 0.015, 0.015, 0.015, 0.0);
        }
    }

    private static int color(EssenceItem.Kind kind) {
        // No kind and any unlisted kind share the same fallback colour.
        if (kind == null) return 0xFFD8D8D8;
        return switch (kind) {
            case FIRE -> 0xFFFF4A1A;
            case ICE -> 0xFFA8F4FF;
            case WATER -> 0xFF3A7BFF;
            case LIGHTNING -> 0xFFFFF2A0;
            case LIGHT -> 0xFFFFF8D0;
            case DARKNESS -> 0xFF3A2060;
            case WIND -> 0xFFD8FFF0;
            case EARTH -> 0xFF8A6A3A;
            case NATURE, NATURE_LEAF -> 0xFF3FAE4A;
            case VOID -> 0xFF1A1030;
            case DEMONIC -> 0xFFC41E3A;
            case LIFE -> 0xFFFF7AD9;
            case DISEASE -> 0xFF6B8F3A;
            case FOREST -> 0xFF2F6B32;
            case SEA -> 0xFF1E90C8;
            case SUN -> 0xFFFFC83A;
            case DUNE -> 0xFFE6C27A;
            case BEAST -> 0xFFA06030;
            case RADIATION -> 0xFFB6FF3A;
            case GALAXY -> 0xFF7A4DFF;
            case ROBOTICS -> 0xFFC8D0D8;
            default -> 0xFFD8D8D8;
        };
    }

}
