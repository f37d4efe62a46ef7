// Stand-in for Minecraft's EntityRenderState: the fields a renderer reads, filled by extractRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x, y, z;
    public float ageInTicks;
    public float boundingBoxWidth, boundingBoxHeight;
    public boolean isInvisible;
    public int lightCoords;
    public int outlineColor;
    public Component nameTag;
    public Vec3 nameTagAttachment;

    public boolean appearsGlowing() {
        return outlineColor != 0;
    }
}
