// Stand-in for Minecraft's TextureAtlasSprite: a named sprite on a texture atlas.
package net.minecraft.client.renderer.texture.atlas;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name) {
}
