/*
 * Draws a Werewolf either as a vanilla player model wearing one of two bundled skins or, in beast
 * form, as the "werewolf" Blockbench mesh. extractRenderState copies entity flags and interpolated
 * values into State, and submit reads them to choose a path. The beast path skips the humanoid
 * pipeline entirely: it rotates by the interpolated yaw and hands the mesh to BbMeshDraw. Skins
 * are built lazily and kept in static fields shared by every renderer instance.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Werewolf;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.phys.Vec3;

/**
 * The werewolf as a vanilla player model: its skin is a {@link PlayerSkin}
 * built from the bundled werewolf_citizen_*.png textures, with all outer
 * layers shown and the cape off. Beast form replaces the humanoid model with
 * the "werewolf" {@link BbMesh} drawn through {@link BbMeshDraw}.
 */
public final class WerewolfRenderer extends HumanoidMobRenderer<Werewolf, AvatarRenderState, PlayerModel> {

    private static final Identifier BOY = Mineversity.id("textures/entity/werewolf_citizen_boy.png");
    private static final Identifier GIRL = Mineversity.id("textures/entity/werewolf_citizen_girl.png");
    /**
     * Built on first use by worn and reused afterwards.
     */
    private static PlayerSkin boySkin, girlSkin;

    public WerewolfRenderer(EntityRendererProvider.Context context) {
        // 0.5 is the starting shadow radius; each extraction resets it.
        super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(Werewolf entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        if (state instanceof State wolf) {
            wolf.beast = entity.beast();
            wolf.girl = entity.girl();
            // Tick count plus the partial tick, giving a smoothly increasing animation time.
            wolf.age = entity.tickCount + partialTick;
            // rotLerp interpolates the short way across the ±180 wrap.
            wolf.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
            Vec3 motion = entity.getDeltaMovement();
            // Squared horizontal speed; the threshold is about 0.014 blocks per tick. Vertical
            // motion is ignored.
            wolf.moving = motion.x * motion.x + motion.z * motion.z > 0.0002D;
            // Dying also counts as hurt, so the overlay stays on during the death animation.
            wolf.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
            // shadowRadius is a renderer field, so it holds the value from the most recent
            // werewolf extracted.
            this.shadowRadius = wolf.beast ? 0.6F : 0.5F;
        }
        // The skin is set even in beast form, where it goes unused.
        state.skin = worn(entity.girl());
        // All outer layers on, cape off.
        state.showHat = true;
        state.showJacket = true;
        state.showLeftPants = true;
        state.showRightPants = true;
        state.showLeftSleeve = true;
        state.showRightSleeve = true;
        state.showCape = false;
    }

    /**
     * The same texture identifier is passed as both arguments of the resource texture, and the
     * built skin is cached per gender.
     */
    private static PlayerSkin worn(boolean girl) {
        PlayerSkin cached = girl ? girlSkin : boySkin;
        if (cached != null) return cached;
        Identifier texture = girl ? GIRL : BOY;
        PlayerSkin skin = PlayerSkin.insecure(new ClientAsset.ResourceTexture(texture, texture), null, null, PlayerModelType.WIDE);
        if (girl) girlSkin = skin; else boySkin = skin;
        return skin;
    }

    @Override
    public void submit(AvatarRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Non-beast werewolves, and states of any other type, fall through to the player-model
        // path.
        if (state instanceof State wolf && wolf.beast) {
            BbMesh mesh = BbMesh.get("werewolf");
            // If the mesh is missing, a beast draws nothing at all.
            if (mesh == null) return;
            pose.pushPose();
            // Turns the mesh to face the entity's heading; a yaw of 90 gives a 90-degree turn.
            pose.rotateDegrees(Axis.YP, 180.0F - wolf.yRot);
            // The beast texture is separate from both citizen skins.
            Identifier ghost = Mineversity.id("textures/entity/werewolf.png");
            BbMeshDraw.submit(pose, collector, RenderTypes.entityCutout(ghost),
                    wolf.lightCoords, BbMeshDraw.hurtOverlay(wolf.hurt), mesh,
                    new BbMeshDraw.Anim("werewolf", wolf.age, 0.0F, false, false, wolf.moving));
            pose.popPose();
            return;
        }
        super.submit(state, pose, collector, camera);
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        // Any state that is not State uses the boy texture.
        return state instanceof State wolf && wolf.girl ? GIRL : BOY;
    }

    /**
     * These fields hold only what extractRenderState last wrote; they start false or zero.
     */
    public static final class State extends AvatarRenderState {
        public boolean beast;
        public boolean girl;
        public float age;
        public float yRot;
        public boolean moving;
        public boolean hurt;
    }
}
