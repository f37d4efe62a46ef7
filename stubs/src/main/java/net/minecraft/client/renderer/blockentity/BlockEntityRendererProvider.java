// Stand-in for Minecraft's BlockEntityRendererProvider: builds a block entity renderer from a context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /**
     * This context carries only the models, the item resolver and the font; Minecraft's context
     * also carries dispatchers and other renderers.
     */
    record Context(EntityModelSet entityModelSet, ItemModelResolver itemModelResolver, Font font) {
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return entityModelSet.bakeLayer(layer);
        }
    }
}
