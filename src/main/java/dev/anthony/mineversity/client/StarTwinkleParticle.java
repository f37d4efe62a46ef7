/*
 * A short-lived twinkle particle that moves with its given velocity, ignores gravity and blocks,
 * and fades linearly to transparent over its life.
 */
package dev.anthony.mineversity.client;

import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;

public final class StarTwinkleParticle extends SingleQuadParticle {
    public StarTwinkleParticle(ClientLevel level, double x, double y, double z,
                               double motionX, double motionY, double motionZ,
                               FabricSpriteSet spriteSet) {
        super(level, x, y, z, motionX, motionY, motionZ, spriteSet.first());

        // Lifetime runs from 16 to 25 ticks and size from 0.12 to just under 0.20.
        this.lifetime = 16 + random.nextInt(10);
        this.quadSize = 0.12f + random.nextFloat() * 0.08f;
        this.hasPhysics = false;
        this.gravity = 0.0f;
        this.xd = motionX;
        this.yd = motionY;
        this.zd = motionZ;
    }

    @Override
    public void tick() {
        super.tick();
        if (lifetime > 0) {
            // Linear fade: at age 8 of a 16-tick life alpha is 0.5; the guard avoids dividing by a
            // zero lifetime.
            alpha = 1.0f - (float) age / (float) lifetime;
        }
    }

    protected SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }
}
