// Stand-in for Minecraft's OitStage.
package net.minecraft.client.renderer.oit;

public class OitStage {
}
