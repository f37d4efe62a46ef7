package dev.anthony.mineversity.client;

import dev.anthony.mineversity.particle.CrimsonParticles;

import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;

/**
 * The crimson drip: a crimson droplet with three visual stages.
 * <ul>
 *   <li>{@link Kind#DRIP} — hangs still; hands off to a falling drop once aged out.</li>
 *   <li>{@link Kind#FALL} — falls under gravity until it lands or ages out, then spawns a landing
 *       splat and expires.</li>
 *   <li>{@link Kind#LAND} — the short splat left where the drop landed.</li>
 * </ul>
 */
public final class CrimsonDripParticle extends SingleQuadParticle {

    /** Which stage of the drip the particle is. */
    public enum Kind { DRIP, FALL, LAND }

    private final Kind kind;

    /**
     * Crimson as 0-1 channels, e.g. 176 / 255 ≈ 0.69 red.
     */
    private static final float RED = 176f / 255f, GREEN = 18f / 255f, BLUE = 44f / 255f;

    public CrimsonDripParticle(ClientLevel level, double x, double y, double z, FabricSpriteSet sprites, Kind kind) {
        super(level, x, y, z, 0.0, 0.0, 0.0, sprites.first());
        this.kind = kind;
        setColor(RED, GREEN, BLUE);
        // The landing splat is drawn slightly smaller than the hanging and falling drop.
        this.quadSize = kind == Kind.LAND ? 0.12f : 0.14f;
        // Only the falling stage collides, which is what sets onGround for the landing check.
        this.hasPhysics = kind == Kind.FALL;
        this.gravity = kind == Kind.FALL ? 0.06f : 0.0f;
        // Lifetimes are in ticks: 2 s hanging, 3 s falling, 8 ticks for the splat.
        this.lifetime = switch (kind) {
            case DRIP -> 40;
            case FALL -> 60;
            case LAND -> 8;
        };
        // Every stage starts at rest.
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
    }

    @Override
    public void tick() {
        super.tick();
        // The test runs after super.tick() has advanced the age.
        if (kind == Kind.DRIP && age >= lifetime) {
            // Aged out hanging: hand off to a falling drop at the same spot.
            level.addParticle(CrimsonParticles.FALLING, x, y, z, 0.0, 0.0, 0.0);
            remove();
        } else if (kind == Kind.FALL && (onGround || age >= lifetime)) {
            // Landed (or aged out): spawn the splat and expire.
            level.addParticle(CrimsonParticles.LANDING, x, y, z, 0.0, 0.0, 0.0);
            remove();
        }
    }

    /** Fullbright, so it never vanishes in the dark. */
    @Override
    public int getLightCoords(float partialTick) {
        // 0xF000F0 packs full block and sky light.
        return 0xF000F0;
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }
}
