// Stand-in for Mojang's QuadInstance: one quad's colour multiplier.
package com.mojang.blaze3d.vertex;

public class QuadInstance {
    private int color = -1;

    public void multiplyColor(int argb) {
        color = multiply(color, argb);
    }

    public int color() {
        return color;
    }

    private static int multiply(int a, int b) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            result |= (((a >>> shift) & 0xFF) * ((b >>> shift) & 0xFF) / 255) << shift;
        }
        return result;
    }
}
