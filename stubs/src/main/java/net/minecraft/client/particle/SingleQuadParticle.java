// Stand-in for Minecraft's SingleQuadParticle: a one-sprite particle with size, colour and alpha; drawing does nothing.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.atlas.TextureAtlasSprite;

/**
 * Holds sprite, size and tint; setSpriteFromAge picks sprites by age.
 */
public abstract class SingleQuadParticle extends Particle {
    public enum Layer { OPAQUE, TRANSLUCENT }

    protected TextureAtlasSprite sprite;
    /**
     * Fixed here; Minecraft randomizes it.
     */
    protected float quadSize = 0.1F;
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
            TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
    }

    protected abstract Layer getLayer();

    public void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }
}
