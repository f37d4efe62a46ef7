// Stand-in for Minecraft's CubeListBuilder: keeps the boxes a part is made of.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    public record Box(int u, int v, float x, float y, float z, float w, float h, float d) {
    }

    private final List<Box> boxes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        boxes.add(new Box(u, v, x, y, z, w, h, d));
        return this;
    }

    /**
     * Hands out the live list; Minecraft's getCubes returns an immutable copy instead.
     */
    public List<Box> getBoxes() {
        return boxes;
    }
}
