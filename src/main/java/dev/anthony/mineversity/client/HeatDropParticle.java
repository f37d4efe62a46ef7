/*
 * A translucent single-quad particle that steps through its sprite set over its life. The drip
 * variant falls under gravity and lasts longer, while the other variant drifts only along its
 * starting velocity.
 */
package dev.anthony.mineversity.client;

import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;

/** Short-lived translucent particle; the drip variant falls and lasts longer. */
public final class HeatDropParticle extends SingleQuadParticle {
    private final FabricSpriteSet sprites;

    public HeatDropParticle(ClientLevel level, double x, double y, double z,
                              double dx, double dy, double dz, FabricSpriteSet sprites,
                              boolean drip) {
        super(level, x, y, z, dx, dy, dz, sprites.first());
        this.sprites = sprites;
        // A drip lives 18 ticks at size 0.14 and falls under gravity 0.06. The other variant lives
        // 12 ticks at size 0.16 with no gravity.
        this.lifetime = drip ? 18 : 12;
        this.quadSize = drip ? 0.14F : 0.16F;
        this.hasPhysics = false;
        this.gravity = drip ? 0.06F : 0.0F;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
    }

    @Override
    public void tick() {
        super.tick();
        // Picks the frame from age against lifetime, so the animation spans the whole life.
        // Math.max guards against a zero lifetime.
        setSprite(this.sprites.get(this.age, Math.max(1, this.lifetime)));
    }

    @Override
    protected  SingleQuadParticle.Layer getLayer() { return SingleQuadParticle.Layer.TRANSLUCENT; }
}
