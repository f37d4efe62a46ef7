package dev.anthony.mineversity.client;

import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;

/**
 * Trail particle for the elemental mobs: a translucent single-quad sprite without physics or gravity that moves with the given motion and
 * steps through its sprite set over its life.
 */
public final class ElementalTrailParticle extends SingleQuadParticle {

	private final FabricSpriteSet sprites;

	public ElementalTrailParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
	                      FabricSpriteSet sprites) {
		super(level, x, y, z, vx, vy, vz, sprites.first());
		this.sprites = sprites;
		// 12 to 17 ticks.
		this.lifetime = 12 + random.nextInt(6);
		// 0.12 to 0.18.
		this.quadSize = 0.12F + random.nextFloat() * 0.06F;
		this.hasPhysics = false;
		this.gravity = 0.0F;
		// Use the given motion as is, without the random spread the base constructor adds.
		this.xd = vx;
		this.yd = vy;
		this.zd = vz;
	}

	@Override
	public void tick() {
		super.tick();
		// Picks the frame from age over lifetime. The max keeps that divisor at least 1.
		this.setSprite(this.sprites.get(this.age, Math.max(1, this.lifetime)));
	}

	@Override
	protected Layer getLayer() {
		// The translucent layer lets the sprite's alpha blend.
		return Layer.TRANSLUCENT;
	}
}
