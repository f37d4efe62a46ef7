// Stand-in for Minecraft's Blender: blends new terrain into old; terrain noise does nothing here.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() {
        return EMPTY;
    }
}
