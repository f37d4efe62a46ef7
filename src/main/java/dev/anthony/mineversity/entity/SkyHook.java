package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Sky body entities that follow the player: kind 0 is the giant moon, 1 a gas giant,
 * 2 an ice world, 3 a rust world. Inert server-side and never saved.
 */
public final class SkyHook extends Entity {
    public SkyHook(EntityType<? extends SkyHook> type, Level world) {
        super(type, world);
        // Passes through blocks and entities without collision.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setPermanentlyInvulnerable(true);
    }

    /** Keeps the entity positioned just above the player. */
    public void follow(ServerPlayer player) {
        // Sits 1 block above the player's feet, with no motion of its own.
        this.setPos(player.getX(), player.getY() + 1.0, player.getZ());
        this.setDeltaMovement(Vec3.ZERO);
        this.noPhysics = true;
    }

    /** 0 = giant moon, 1-3 = planets. */
    public static int kind(EntityType<?> type) {
        // Any other type, including the moon's, maps to 0.
        if (type == ModEntities.PLANET_GAS) return 1;
        if (type == ModEntities.PLANET_ICE) return 2;
        if (type == ModEntities.PLANET_RUST) return 3;
        return 0;
    }

    /**
     * Direction and distance from the player: the moon hangs at a fixed spot to the south,
     * the planets drift slowly over time, spaced a third of a turn apart.
     */
    public static Vec3 offset(int kind, float time) {
        // Points toward -Z, about 33° above the horizon (0.55 up over 0.84 across), at 110 blocks.
        if (kind == 0) return scale(0.0, 0.55, -0.84, 110.0);
        // Advances 0.002 rad per time unit, so a full turn takes about 3142 units. Kinds 1-3 start
        // at 0°, 120° and 240°.
        double angle = time * 0.002 + (kind - 1) * (Math.PI * 2 / 3);
        // The horizontal part is unit length, so the heights 0.34, 0.40 and 0.46 give elevations
        // of about 19°, 22° and 25° at 95 blocks.
        return scale(Math.sin(angle), 0.28 + 0.06 * kind, Math.cos(angle), 95.0);
    }

    /** Sphere radius in blocks. */
    public static float size(int kind) {
        // Any unknown kind uses the smallest radius.
        return switch (kind) {
            case 0 -> 32.0f;
            case 1 -> 14.0f;
            case 2 -> 9.0f;
            default -> 7.0f;
        };
    }

    public static Identifier texture(int kind) {
        return switch (kind) {
            case 0 -> Mineversity.id("textures/environment/space_giant_moon.png");
            case 1 -> Mineversity.id("textures/entity/sky/planet_gas_giant.png");
            case 2 -> Mineversity.id("textures/entity/sky/planet_ice_world.png");
            default -> Mineversity.id("textures/entity/sky/planet_rust_world.png");
        };
    }

    /** Normalizes the direction and scales it to the given distance; straight up if degenerate. */
    private static Vec3 scale(double x, double y, double z, double dist) {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length < 1.0E-6) return new Vec3(0.0, dist, 0.0);
        return new Vec3(x / length * dist, y / length * dist, z / length * dist);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written to disk, so it has to be created again after each load.
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // Rejects every kind of damage.
        return false;
    }
}
