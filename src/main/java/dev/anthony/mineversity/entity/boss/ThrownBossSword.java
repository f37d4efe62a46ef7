/*
 * Projectile that carries a thrown boss sword as its item stack. On the server a tick counter
 * limits flight time, and an entity hit, a block hit or the timeout all call giveBack. An entity
 * hit other than the owner deals 10 projectile damage, adds 5 of the sword's element damage when
 * the stack is a BossSwordItem, and plays a hit sound. giveBack puts a copy of the stack into a
 * living player owner's inventory, or drops it in the world, and then removes the projectile.
 */
package dev.anthony.mineversity.entity.boss;

import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.item.BossSwordItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * A thrown boss blade. It strikes the first thing it meets for 10 damage plus its element's
 * magic, then flies back into its thrower's inventory (or drops where it landed).
 */
public final class ThrownBossSword extends ThrowableItemProjectile {
    /** Flight time before the blade gives up and returns: 100 ticks. */
    private static final int MAX_LIFE = 100;
    /**
     * Server ticks flown so far, compared against MAX_LIFE.
     */
    private int life;

    public ThrownBossSword(EntityType<? extends ThrownBossSword> type, Level level) {
        super(type, level);
    }

    public ThrownBossSword(Level level, LivingEntity owner, ItemStack sword) {
        // The thrown stack becomes the projectile's item, and giveBack later hands that item back.
        super(ModEntities.THROWN_BOSS_SWORD, owner, level, sword);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.NETHERITE_SWORD;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03D;
    }

    @Override
    public void tick() {
        super.tick();
        // Pre-increment from 0, so the timeout fires on the 101st server tick; the isRemoved check
        // skips ticks after a hit in super.tick has already returned the blade.
        if (!level().isClientSide() && !isRemoved() && ++life > MAX_LIFE) giveBack();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity owner = getOwner();
        if (level() instanceof ServerLevel level && result.getEntity() instanceof LivingEntity living && living != owner) {
            // A non-living or missing owner leaves the damage with no attacker.
            living.hurtServer(level, level.damageSources().mobProjectile(this, owner instanceof LivingEntity l ? l : null), 10.0F);
            // The element effect uses the owner as its source when there is one, and otherwise the
            // blade itself.
            if (getItem().getItem() instanceof BossSwordItem sword) sword.element.onHit(level, owner != null ? owner : this, living, 5.0F);
            // A null player argument sends the sound to every nearby player, the thrower included.
            level.playSound(null, blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        giveBack();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        giveBack();
    }

    /** The blade goes back to a living player thrower, else drops here. Server only. */
    private void giveBack() {
        // Hit and timeout can both call this; the isRemoved guard stops a second call from handing
        // out another copy.
        if (level().isClientSide() || isRemoved()) return;
        // The copy is handed out so the projectile's own stack stays untouched.
        ItemStack sword = getItem().copy();
        if (getOwner() instanceof Player player && player.isAlive() && player.getInventory().add(sword)) {
            level().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else if (level() instanceof ServerLevel level && !sword.isEmpty()) {
            spawnAtLocation(level, sword);
        }
        // Removed in every branch, so the blade never lingers after returning or dropping.
        discard();
    }
}
