// Stand-in for Minecraft's SectionBufferBuilderPack.
package net.minecraft.client.renderer;

public class SectionBufferBuilderPack {
}
