package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.station.ShipBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * An invisible, invulnerable hitbox mob bound to a pylon {@code Core}. Damage it takes is passed
 * on to the core, and it removes itself once the core is missing or dead.
 */
public class PylonHitbox extends Mob {
    private static final float CEILING = 1024.0F; // cosmetic health ceiling; damage drains the core's pool, not this

    /**
     * Stays at the origin until bind() is called. If no core sits there, tick() discards the
     * hitbox.
     */
    private BlockPos anchor = BlockPos.ZERO;

    public PylonHitbox(EntityType<? extends PylonHitbox> type, Level level) {
        super(type, level);
        this.setNoAi(true);
        this.setNoGravity(true);
        this.setSilent(true);
        this.setInvisible(true);
        this.setPersistenceRequired();
        this.noPhysics = false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, CEILING)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** Binds this hitbox to the block position of its pylon core. */
    public void bind(BlockPos origin) {
        this.anchor = origin.immutable();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // With no core at the anchor, the damage is simply dropped.
        if (level.getBlockEntity(anchor) instanceof ShipBlocks.PylonBlock.Core core) {
            core.hurt(level, amount); // the core takes the damage
        }
        // own health stays full; removal is decided in tick()
        this.setHealth(this.getMaxHealth());
        // Reports a hit even when no core was found.
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server decides removal.
        if (level().isClientSide()) return;
        // orphans die with their pylon: a missing or dead core reaps the mob
        if (!(level().getBlockEntity(anchor) instanceof ShipBlocks.PylonBlock.Core core)
                || core.dead()) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Packed with asLong and unpacked with BlockPos.of, so the position survives a save and
        // load.
        output.putLong("Anchor", anchor.asLong());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // An old save without the key falls back to 0, the origin.
        this.anchor = BlockPos.of(input.getLongOr("Anchor", 0L));
    }
}
