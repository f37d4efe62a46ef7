// Stand-in for Minecraft's AdultAxolotlModel: the vanilla model over its baked root; drawing does nothing.
package net.minecraft.client.model.animal.axolotl;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AxolotlRenderState;

public class AdultAxolotlModel extends EntityModel<AxolotlRenderState> {
    public AdultAxolotlModel(ModelPart root) {
        super(root);
    }
}
