package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.CitizenSkins;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Renders {@link AdvancedCitizen} with a face-shuffle: the citizen wears one of
 * {@link CitizenSkins}' skins, picked from the citizen's look by {@link CitizenSkins#slot},
 * so the town reads as many distinct people while each keeps its own look.
 */
public final class CitizenRenderer extends HumanoidMobRenderer<AdvancedCitizen, AvatarRenderState, PlayerModel> {

    /** The texture bank, indexed by {@code group * 12 + variant}. */
    private static final Identifier[] SKINS = skins();
    /** Vanilla reads a skin via {@link PlayerSkin}, so the texture is wrapped once, not per frame. */
    private static final PlayerSkin[] WORN = new PlayerSkin[SKINS.length];
    private final ItemModelResolver items;

    /**
     * The model is built non-slim, matching the wide model type in worn(); change both together or
     * the arms will not fit the skin.
     */
    public CitizenRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        // Kept so the overhead item can be resolved during extraction rather than during drawing.
        items = context.getItemModelResolver();
        addLayer(new HumanoidArmorLayer<>(this,
                ArmorModelSet.bake(ModelLayers.PLAYER_ARMOR, context.getModelSet(), part -> new PlayerModel(part, false)),
                context.getEquipmentRenderer()));
        addLayer(new ItemInHandLayer<>(this));
        // The work-status item floats above the head on its own layer.
        addLayer(new CitizenWorkLayer(this));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new CitizenState();
    }

    @Override
    public void extractRenderState(AdvancedCitizen entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);

        // Each citizen keeps one face, read off its look.
        int slot = CitizenSkins.slot(entity.look());
        // createRenderState always returns a CitizenState, but the check keeps a plain avatar
        // state from failing the cast.
        if (state instanceof CitizenState citizen) {
            citizen.skinIndex = slot;
            // Work status, rendered by CitizenWorkLayer.
            items.updateForTopItem(
                    citizen.overhead,
                    entity.overheadStack(),
                    ItemDisplayContext.GROUND,
                    entity.level(),
                    entity,
                    0);
        }

        // Swap in this citizen's face through the normal player-skin path.
        state.skin = worn(slot);
        // A citizen always wears its full skin, so pin every outer layer on and the cape off.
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
        // The same bank slot as the skin fed in extractRenderState.
        int slot = skinIndex(state);
        // floorMod keeps any slot, even a negative one, inside the bank: with 36 skins, slot -1
        // maps to 35.
        return SKINS[java.lang.Math.floorMod(slot, SKINS.length)];
    }

    private int skinIndex(AvatarRenderState state) {
        // A state that is not a citizen's falls back to slot 0.
        return state instanceof CitizenState citizen ? citizen.skinIndex : 0;
    }

    /** The cached {@link PlayerSkin} for a slot, building it once from the bank. */
    private static PlayerSkin worn(int slot) {
        // Folded the same way as in getTextureLocation, so the texture and the skin always name
        // the same slot.
        slot = java.lang.Math.floorMod(slot, SKINS.length);
        var skin = WORN[slot];
        // Entries are built lazily, so each slot allocates its PlayerSkin at most once.
        if (skin == null) {
            Identifier texture = SKINS[slot];
            // Body texture only: no cape and no elytra, with the wide arm model.
            skin =
                    PlayerSkin.insecure(
                            new ClientAsset.ResourceTexture(texture, texture), null, null, PlayerModelType.WIDE);
            WORN[slot] = skin;
        }
        return skin;
    }

    /** Mint the texture bank ids, in {@code group * 12 + variant} order. */
    private static Identifier[] skins() {
        // Twelve variants per group, so group 2, variant 5 lands at index 29.
        Identifier[] all = new Identifier[CitizenSkins.GROUPS.length * CitizenSkins.VARIANTS];
        for (int g = 0; g < CitizenSkins.GROUPS.length; g++) {
            for (int v = 0; v < CitizenSkins.VARIANTS; v++) {
                all[g * CitizenSkins.VARIANTS + v] = Mineversity.id("textures/entity/citizen/" + CitizenSkins.GROUPS[g] + "_" + v + ".png");
            }
        }
        return all;
    }

    /** Carries the picked skin slot and the work-status item. */
    public static final class CitizenState extends AvatarRenderState {
        public int skinIndex;
        /** Extracted work-status item. Drawn by {@link CitizenWorkLayer}. */
        public final ItemStackRenderState overhead = new ItemStackRenderState();
    }
}
