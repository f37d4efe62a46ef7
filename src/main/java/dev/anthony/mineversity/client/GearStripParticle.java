/*
 * A translucent single-quad particle that drifts straight along its starting velocity and steps
 * through its sprite set over a short, randomized life.
 */
package dev.anthony.mineversity.client;

import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;

/** Short translucent trail particle with a randomized lifetime and size. */
public final class GearStripParticle extends SingleQuadParticle {
    private final FabricSpriteSet sprites;

    public GearStripParticle(ClientLevel level, double x, double y, double z,
                             double dx, double dy, double dz, FabricSpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites.first());
        this.sprites = sprites;
        // The lifetime is 8 to 12 ticks, because nextInt(5) yields 0..4. The size ranges from 0.18
        // up to just under 0.26.
        this.lifetime = 8 + this.random.nextInt(5);
        this.quadSize = 0.18F + this.random.nextFloat() * 0.08F;
        // With collision and gravity off, and velocity assigned directly from the arguments after
        // super, the particle moves in a straight line.
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
    }

    @Override
    public void tick() {
        super.tick();
        // Picks the frame from age against lifetime, so the sprite animation plays once over the
        // particle's life. Math.max guards against a lifetime of zero.
        setSprite(this.sprites.get(this.age, Math.max(1, this.lifetime)));
    }

    @Override
    protected  SingleQuadParticle.Layer getLayer() { return SingleQuadParticle.Layer.TRANSLUCENT; }
}
