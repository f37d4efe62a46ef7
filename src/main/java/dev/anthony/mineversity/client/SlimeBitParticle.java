/*
 * A slime fragment particle with a random lifetime and size that falls under gravity and collides
 * with blocks. Each tick, after the superclass moves it, the particle picks a sprite frame in
 * proportion to its age, so it steps through its sprites over its lifetime.
 */
package dev.anthony.mineversity.client;

import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;

/**
 * A short-lived translucent slime fragment that falls under gravity and steps through its sprites
 * over its lifetime.
 */
public final class SlimeBitParticle extends SingleQuadParticle {

    private final FabricSpriteSet sprites;

    public SlimeBitParticle(final ClientLevel level, final double x, final double y, final double z,
                            final double dx, final double dy, final double dz, final FabricSpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz, sprites.first());
        this.sprites = sprites;
        // The lifetime is 12 to 19 ticks.
        this.lifetime = 12 + this.random.nextInt(8);
        // The size is 0.12 to 0.18.
        this.quadSize = 0.12f + this.random.nextFloat() * 0.06f;
        this.hasPhysics = true;
        this.gravity = 0.04f;
        // The velocities are set to exactly the values passed in, replacing whatever the
        // superclass constructor stored.
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
    }

    @Override
    public void tick() {
        super.tick();
        // The frame depends on age over lifetime; age 6 of 12 lands halfway through the set.
        // Math.max keeps the divisor at least 1.
        this.setSprite(this.sprites.get(this.age, Math.max(1, this.lifetime)));
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }
}
