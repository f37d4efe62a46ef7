/*
 * Renders a mob with either an adult or an optional baby model, choosing between them per entity
 * rather than per renderer. extractRenderState copies entity data into a RemodelState, then submit
 * swaps the model field just before drawing, and scale applies a fuse-style swell. An eye layer
 * and the main texture both come from strings stored in the state. An optional callback can add
 * mob-specific data to the state after the shared fields are filled.
 */
package dev.anthony.mineversity.client.remodel;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;

import java.util.function.BiConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.monster.Creeper;

/**
 * Generic renderer: draws the adult model, or the optional baby model when the
 * entity is a baby, with an eye layer on top.
 */
public final class OverworldMobRenderer<T extends Mob> extends MobRenderer<T, RemodelState,
        EntityModel<RemodelState>> {
    /**
     * This is the model used when the state is not young, and it is also the initial model given
     * to the superclass.
     */
    private final EntityModel<RemodelState> adult;
    /**
     * This may be null, in which case every entity, including babies, is drawn with the adult
     * model.
     */
    private final EntityModel<RemodelState> baby;
    /**
     * These ids are copied into state.id according to which model is chosen.
     */
    private final String adultId;
    private final String babyId;
    /**
     * The texture and eye names are passed through Mineversity.id when needed, not stored as
     * identifiers.
     */
    private final String texture;
    private final String eyes;
    /**
     * This optional hook runs last during extraction, so it can overwrite any field set before it.
     */
    private final BiConsumer<T, RemodelState> fill;

    public OverworldMobRenderer(EntityRendererProvider.Context context, EntityModel<RemodelState> adult,
                                EntityModel<RemodelState> baby, String adultId, String babyId, float shadow,
                                String texture, String eyes, BiConsumer<T, RemodelState> fill) {
        super(context, adult, shadow);
        this.adult = adult;
        this.baby = baby;
        this.adultId = adultId;
        this.babyId = babyId;
        this.texture = texture;
        this.eyes = eyes;
        this.fill = fill;
        // The eye layer reads state.eyes each frame, so its texture follows whatever extraction
        // stored.
        this.addLayer(new RemodelEyesLayer<>(this, state -> state.eyes));
    }

    @Override
    public RemodelState createRenderState() { return new RemodelState(); }

    @Override
    public void extractRenderState(T entity, RemodelState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // A baby entity counts as young only when a baby model exists. Otherwise it keeps the
        // adult model and the superclass's own baby handling.
        state.young = this.baby != null && entity.isBaby();
        state.id = state.young ? this.babyId : this.adultId;
        // Keep the two-model swap fully in charge: stop the renderer's vanilla
        // age-scale from shrink-wrapping any model we pass in.
        if (state.young) {
            state.isBaby = false;
            state.ageScale = 1.0F;
        }
        state.swing = entity.getSwingAnimation(partialTick);
        // Falling means the mob is airborne and moving downward. A mob rising in a jump, with y
        // above 0, is not falling.
        state.falling = !entity.onGround() && entity.getDeltaMovement().y < 0.0D;
        // The target is held only on the server; a bee's anger is what reaches the client.
        state.fleeing = entity instanceof Bee bee ? bee.isAngry() : entity.getTarget() != null;
        state.texture = this.texture;
        state.eyes = this.eyes;
        if (entity instanceof Creeper creeper) {
            state.swelling = creeper.getSwelling(partialTick);
        }
        // Runs after all shared fields are set, so values written here take precedence.
        if (this.fill != null) {
            this.fill.accept(entity, state);
        }
    }

    @Override
    public void submit(RemodelState state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        // One renderer serves many entities, so the model field is reset on every call. Without
        // this, a baby's model would stay selected when the next adult is drawn.
        this.model = state.young && this.baby != null ? this.baby : this.adult;
        super.submit(state, pose, collector, camera);
    }

    @Override
    protected void scale(RemodelState state, PoseStack pose) {
        // Creeper-style fuse swelling; mobs that are not swelling keep their normal scale.
        if (state.swelling <= 0.0F) {
            return;
        }
        float swell = state.swelling;
        float pulse = 1.0F + Mth.sin(swell * 100.0F) * swell * 0.01F;
        swell = Mth.clamp(swell, 0.0F, 1.0F);
        swell *= swell;
        swell *= swell;
        float wide = (1.0F + swell * 0.4F) * pulse;
        float tall = (1.0F + swell * 0.1F) / pulse;
        pose.scale(wide, tall, wide);
    }

    @Override
    public Identifier getTextureLocation(RemodelState state) {
        // The texture is resolved from the state per frame, not from the field, so extraction
        // decides the texture that is drawn.
        return Mineversity.id(state.texture);
    }
}
