/*
 * Draws FrontierFolk with the vanilla illager model baked from the pillager layer and the vanilla
 * pillager texture. An item-in-hand layer shows held items. The arm pose is chosen from the
 * main-hand item and the aggression state.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.frontier.FrontierFolk;
import dev.anthony.mineversity.item.FlintlockItem;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.illager.AbstractIllager;

public final class FrontierBanditRenderer
        extends MobRenderer<FrontierFolk, IllagerRenderState, IllagerModel<IllagerRenderState>> {

    /**
     * The texture is in the default namespace, so the vanilla pillager texture is used for every
     * entity.
     */
    private static final Identifier TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/illager/pillager.png");

    public FrontierBanditRenderer(EntityRendererProvider.Context context) {
        super(context, new IllagerModel<>(context.bakeLayer(ModelLayers.PILLAGER)), 0.5F);
        // Without this layer the held item, such as a flintlock, would not be drawn.
        this.addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public IllagerRenderState createRenderState() { return new IllagerRenderState(); }

    @Override
    public void extractRenderState(FrontierFolk living, IllagerRenderState state, float partialTick) {
        super.extractRenderState(living, state, partialTick);
        state.isRiding = living.isPassenger();
        state.isAggressive = living.isAggressive();
        state.mainArm = living.getMainArm();
        // The held item is checked before aggression, so a folk holding a flintlock keeps the
        // crossbow-hold pose even while aggressive. Otherwise an aggressive folk gets the
        // attacking pose, and any other folk gets the neutral pose.
        if (living.getMainHandItem().getItem() instanceof FlintlockItem) {
            state.armPose = AbstractIllager.IllagerArmPose.CROSSBOW_HOLD;
        } else if (living.isAggressive()) {
            state.armPose = AbstractIllager.IllagerArmPose.ATTACKING;
        } else {
            state.armPose = AbstractIllager.IllagerArmPose.NEUTRAL;
        }
    }

    @Override
    public Identifier getTextureLocation(IllagerRenderState state) { return TEXTURE; }
}
