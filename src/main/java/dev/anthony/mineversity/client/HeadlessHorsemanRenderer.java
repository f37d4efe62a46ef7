package dev.anthony.mineversity.client;

import dev.anthony.mineversity.entity.HeadlessHorseman;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.monster.illager.IllagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.IllagerRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The Headless Horseman: drawn with the pillager model and skin, its head and hat hidden,
 *  and a carved pumpkin put in the head slot at extraction so the {@link CustomHeadLayer}
 *  draws it in place of the head. An {@link ItemInHandLayer} draws what it holds. */
public final class HeadlessHorsemanRenderer
    extends MobRenderer<HeadlessHorseman, IllagerRenderState, IllagerModel<IllagerRenderState>> {
    /**
     * Default namespace: this is the vanilla pillager skin.
     */
    private static final Identifier TEXTURE =
        Identifier.withDefaultNamespace("textures/entity/illager/pillager.png");

    private final ItemModelResolver items;

    public HeadlessHorsemanRenderer(EntityRendererProvider.Context context) {
        // The head-hiding model wraps the baked pillager layer; 0.5 is the shadow radius.
        super(context, new HeadlessIllagerModel(context.bakeLayer(ModelLayers.PILLAGER)), 0.5f);
        this.items = context.getItemModelResolver();
        // CustomHeadLayer draws whatever sits in headItem, which is where the pumpkin goes.
        this.addLayer(new CustomHeadLayer<>(this, context.getModelSet(), context.getPlayerSkinRenderCache()));
        this.addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public IllagerRenderState createRenderState() {
        return new IllagerRenderState();
    }

    @Override
    public void extractRenderState(HeadlessHorseman horseman, IllagerRenderState state, float partialTick) {
        super.extractRenderState(horseman, state, partialTick);
        // No skull model: the pumpkin is drawn as the head item instead
        state.wornHeadType = null;
        // A fresh carved pumpkin fills the head slot on every extraction, whatever the horseman
        // holds or wears.
        this.items.updateForLiving(
            state.headItem,
            new ItemStack(Items.CARVED_PUMPKIN),
            ItemDisplayContext.HEAD,
            horseman
        );
        state.isRiding = horseman.isPassenger();
        // The arm pose follows aggression
        state.isAggressive = horseman.isAggressive();
        state.mainArm = horseman.getMainArm();
        // Only ATTACKING or NEUTRAL is ever used; no other illager pose is set here.
        state.armPose = horseman.isAggressive() ? AbstractIllager.IllagerArmPose.ATTACKING
            : AbstractIllager.IllagerArmPose.NEUTRAL;
    }

    @Override
    public Identifier getTextureLocation(IllagerRenderState state) {
        return TEXTURE;
    }

    /** The pillager model with its head and hat hidden. */
    private static final class HeadlessIllagerModel extends IllagerModel<IllagerRenderState> {
        private HeadlessIllagerModel(ModelPart root) {
            super(root);
        }

        @Override
        public void setupAnim(IllagerRenderState state) {
            super.setupAnim(state);
            // The parts are hidden after the parent setup on every frame, so the pumpkin drawn by
            // CustomHeadLayer stands in for the head.
            this.getHead().visible = false;
            this.getHat().visible = false;
        }
    }
}
