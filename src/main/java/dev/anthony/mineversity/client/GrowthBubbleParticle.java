package dev.anthony.mineversity.client;

import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;

/** A translucent bubble that drifts up from the growth liquid, animating its sprite by age
 *  and shrinking over its last few ticks. */
public final class GrowthBubbleParticle extends SingleQuadParticle {
    private final FabricSpriteSet sprites;

    public GrowthBubbleParticle(ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed, FabricSpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites.first());
        this.sprites = sprites;
        // nextInt(8) gives 0 to 7, so a bubble lives 18 to 25 ticks.
        this.lifetime = 18 + this.random.nextInt(8);
        this.quadSize = 0.08f + this.random.nextFloat() * 0.04f;
        this.hasPhysics = false;
        this.gravity = -0.02f; // negative gravity lifts it
        this.xd = xSpeed * 0.2;
        // The 0.04 base lift makes even a zero-speed bubble rise; sideways speed is cut to a
        // fifth.
        this.yd = 0.04 + ySpeed;
        this.zd = zSpeed * 0.2;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);
        // This covers the final ticks of life; three steps at 0.6 leave about 0.22 of the size.
        if (this.age > this.lifetime - 4) {
            this.quadSize *= 0.6f; // shrink away over the last ticks
        }
    }

    protected SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }
}
