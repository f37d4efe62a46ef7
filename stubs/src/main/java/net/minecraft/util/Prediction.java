// Stand-in for Minecraft's Prediction: whether the client predicted an action.
package net.minecraft.util;

public enum Prediction {
    PREDICTED,
    SERVER_ONLY
}
