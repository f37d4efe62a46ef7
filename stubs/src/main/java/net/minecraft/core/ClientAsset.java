// Stand-in for Minecraft's ClientAsset: a client-side asset named by id.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    record ResourceTexture(Identifier id, Identifier texturePath) implements ClientAsset {
    }
}
