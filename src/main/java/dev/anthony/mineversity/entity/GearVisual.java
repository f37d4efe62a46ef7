/*
 * A short-lived visual entity with no physics that ignores all damage. On the server, each tick it
 * moves by its own velocity and is removed when its lifetime runs out. Nothing is saved, so
 * lifetime and motion are lost on reload.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class GearVisual extends Entity {
    /**
     * Remaining server ticks; it is package-visible so GearVisuals.launch can set it per shot.
     */
    int lifeLimit = 10;

    public GearVisual(EntityType<? extends GearVisual> type, Level level) { super(type, level); noPhysics = true; }
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * The decrement comes before the test, so a lifeLimit of 10 removes the entity on its tenth
     * server tick. Position is advanced with setPos, so blocks never stop it.
     */
    @Override public void tick() { super.tick(); if (level().isClientSide()) return; if (--lifeLimit <= 0) discard(); else setPos(position().add(getDeltaMovement())); }
    protected void readAdditionalSaveData(ValueInput input) {}
    protected void addAdditionalSaveData(ValueOutput output) {}
}
