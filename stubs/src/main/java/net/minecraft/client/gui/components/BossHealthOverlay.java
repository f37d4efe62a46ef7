// Stand-in for Minecraft's BossHealthOverlay.
package net.minecraft.client.gui.components;

public class BossHealthOverlay {
}
