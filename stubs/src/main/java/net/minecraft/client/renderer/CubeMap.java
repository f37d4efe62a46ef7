// Stand-in for Minecraft's CubeMap: a six-sided sky texture set; drawing does nothing.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public class CubeMap {
    private final Identifier base;

    public CubeMap(Identifier base) {
        this.base = base;
    }

    public void render(float xRot, float yRot) {
    }
}
