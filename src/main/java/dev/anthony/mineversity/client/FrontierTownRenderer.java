/*
 * Draws FrontierFolk as player-model humans wearing one of 24 skins, chosen from a hash of the
 * entity's UUID so the same entity keeps the same skin every frame. extractRenderState computes
 * the index, stores it in a TownState and sets the skin from a per-slot cache. getTextureLocation
 * reads the stored index back. Every outer skin layer is turned on and the cape is turned off.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.frontier.FrontierFolk;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class FrontierTownRenderer
        extends HumanoidMobRenderer<FrontierFolk, AvatarRenderState, PlayerModel> {

    /**
     * Slots 0 to 11 hold plains skins and slots 12 to 23 hold desert skins.
     */
    private static final Identifier[] SKINS = skins();
    /**
     * This cache parallels SKINS slot for slot and is filled lazily. It is static, so all renderer
     * instances share it.
     */
    private static final PlayerSkin[] WORN = new PlayerSkin[SKINS.length];

    public FrontierTownRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        this.addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public AvatarRenderState createRenderState() { return new TownState(); }

    @Override
    public void extractRenderState(FrontierFolk living, AvatarRenderState state, float partialTick) {
        super.extractRenderState(living, state, partialTick);
        // floorMod keeps the index in 0..23 even for negative hash codes. For example, a hash of
        // -5 gives 19.
        int index = Math.floorMod(living.getUUID().hashCode(), SKINS.length);
        // The declared parameter type allows any AvatarRenderState, so the index is stored only
        // when the state really is a TownState.
        if (state instanceof TownState town) town.skinIndex = index;
        state.skin = worn(index);
        state.showHat = true;
        state.showJacket = true;
        state.showLeftPants = true;
        state.showRightPants = true;
        state.showLeftSleeve = true;
        state.showRightSleeve = true;
        state.showCape = false;
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        // A state that is not a TownState falls back to skin 0, and floorMod keeps the index
        // inside the array.
        int index = state instanceof TownState town ? town.skinIndex : 0;
        return SKINS[Math.floorMod(index, SKINS.length)];
    }

    private static PlayerSkin worn(int index) {
        int slot = Math.floorMod(index, SKINS.length);
        PlayerSkin skin = WORN[slot];
        // A slot's PlayerSkin is built on its first request and reused on every later request.
        if (skin == null) {
            Identifier texture = SKINS[slot];
            // The same identifier serves as the asset id and the texture path. No cape or elytra
            // texture is given, and the wide-arm model is used.
            skin = PlayerSkin.insecure(
                    new ClientAsset.ResourceTexture(texture, texture),
                    null, null, PlayerModelType.WIDE);
            WORN[slot] = skin;
        }
        return skin;
    }

    private static Identifier[] skins() {
        // The array has 24 entries. Each pass of the loop fills one plains slot and the desert
        // slot 12 places later.
        Identifier[] values = new Identifier[24];
        for (int i = 0; i < 12; i++) {
            values[i] = Mineversity.id("textures/entity/citizen/plains_" + i + ".png");
            values[12 + i] = Mineversity.id("textures/entity/citizen/desert_" + i + ".png");
        }
        return values;
    }

    public static final class TownState extends AvatarRenderState {
        public int skinIndex;
    }
}
