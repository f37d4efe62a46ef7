// Stand-in for Minecraft's RenderType: names how something is drawn and with which texture (null if none).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
