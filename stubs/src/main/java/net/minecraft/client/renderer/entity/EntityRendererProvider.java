// Stand-in for Minecraft's EntityRendererProvider: builds a renderer from a context that bakes model layers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final EntityModelSet modelSet;
        private final ItemModelResolver itemModelResolver;
        private final Font font;
        /**
         * Built with no arguments, unlike Minecraft's Context, which builds its equipment layer
         * renderer from the game's equipment assets and texture atlas.
         */
        private final EquipmentLayerRenderer equipmentRenderer = new EquipmentLayerRenderer();
        private final PlayerSkinRenderCache playerSkinRenderCache = new PlayerSkinRenderCache();

        public Context(EntityModelSet modelSet, ItemModelResolver itemModelResolver, Font font) {
            this.modelSet = modelSet;
            this.itemModelResolver = itemModelResolver;
            this.font = font;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        public Font getFont() {
            return font;
        }

        public EquipmentLayerRenderer getEquipmentRenderer() {
            return equipmentRenderer;
        }

        public PlayerSkinRenderCache getPlayerSkinRenderCache() {
            return playerSkinRenderCache;
        }
    }
}
