// Stand-in for Minecraft's PlayerSkinRenderCache: caches player skins for heads; holds nothing here.
package net.minecraft.client.renderer;

public class PlayerSkinRenderCache {
}
