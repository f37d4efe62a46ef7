// Stand-in for Minecraft's ParticleType: the registered kind of a particle.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
