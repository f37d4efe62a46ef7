// Stand-in for Fabric's FabricSpriteSet: the sprite set handed to a particle provider factory.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.particle.SpriteSet;

public interface FabricSpriteSet extends SpriteSet {
}
