/*
 * Draws the nightmare entity with vanilla horse geometry. Adult and baby meshes are used by age,
 * armour and saddle equipment layers are added, and one of two mod textures is chosen by isBaby.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Nightmare;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.animal.equine.BabyHorseModel;
import net.minecraft.client.model.animal.equine.EquineSaddleModel;
import net.minecraft.client.model.animal.equine.HorseModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.AbstractHorseRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.SimpleEquipmentLayer;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.resources.Identifier;

/**
 * Renders the nightmare with the vanilla {@link HorseModel}
 * and its armour/saddle layers.
 */
public final class NightmareRenderer extends AbstractHorseRenderer<Nightmare, HorseRenderState, HorseModel> {

    private static final Identifier ADULT = Mineversity.id("textures/entity/nightmare.png");
    private static final Identifier BABY = Mineversity.id("textures/entity/nightmare_baby.png");

    public NightmareRenderer(EntityRendererProvider.Context context) {
        // The raw EntityModel casts make the vanilla horse models fit this renderer's generic
        // model parameter.
        super(context, (EntityModel) new HorseModel(context.bakeLayer(ModelLayers.HORSE)),
                (EntityModel) new BabyHorseModel(context.bakeLayer(ModelLayers.HORSE_BABY)));
        // The body layer draws whatever item the state holds in bodyArmorItem, using the mesh
        // baked from the horse armour layer.
        this.addLayer((RenderLayer) new SimpleEquipmentLayer<>(this, context.getEquipmentRenderer(),
                EquipmentClientInfo.LayerType.HORSE_BODY, s -> s.bodyArmorItem,
                new HorseModel(context.bakeLayer(ModelLayers.HORSE_ARMOR)), null, 2));
        // The saddle layer reads s.saddle and draws it with the saddle-specific equine mesh.
        this.addLayer((RenderLayer) new SimpleEquipmentLayer<>(this, context.getEquipmentRenderer(),
                EquipmentClientInfo.LayerType.HORSE_SADDLE, s -> s.saddle,
                new EquineSaddleModel(context.bakeLayer(ModelLayers.HORSE_SADDLE)), null, 2));
    }

    @Override
    public HorseRenderState createRenderState() {
        // A fresh state that the horse renderer superclass fills during extraction, including
        // isBaby.
        return new HorseRenderState();
    }

    @Override
    public Identifier getTextureLocation(HorseRenderState state) {
        // The baby texture is used whenever the extracted state marks the horse as a baby.
        return state.isBaby ? BABY : ADULT;
    }
}
