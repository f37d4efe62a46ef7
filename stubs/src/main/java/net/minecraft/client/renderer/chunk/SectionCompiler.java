// Stand-in for Minecraft's SectionCompiler.
package net.minecraft.client.renderer.chunk;

public class SectionCompiler {
}
