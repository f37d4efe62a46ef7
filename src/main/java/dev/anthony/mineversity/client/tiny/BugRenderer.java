/*
 * Generic renderer for the small mobs, configured by a string id. The constructor bakes the
 * matching model, derives texture paths from the id, and can add an eye layer and a separate
 * snail-shell layer. Each frame, extractRenderState copies the pillbug's rolled flag, the earwig's
 * grabbing flag and the matriarch's phase-2 flag into TinyBugState. BugModel.setupAnim reads the
 * first two to pose parts, and the phase flag selects the alternate body and eye textures, which
 * exist only for mantis_matriarch.
 */
package dev.anthony.mineversity.client.tiny;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.tiny.EarwigBrute;
import dev.anthony.mineversity.entity.tiny.MantisMatriarch;
import dev.anthony.mineversity.entity.tiny.Pillbug;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

public class BugRenderer<T extends Mob> extends MobRenderer<T, TinyBugState, BugModel> {
    /**
     * Base texture at textures/entity/<id>.png, which the shell layer also uses.
     */
    private final Identifier texture;
    /**
     * Eye texture <id>_e.png, or null when the renderer is built without eyes.
     */
    private final Identifier eyes;
    /**
     * The phase-2 textures are set only for mantis_matriarch and stay null for every other id.
     */
    private final Identifier phaseTexture;
    private final Identifier phaseEyes;

    public BugRenderer(EntityRendererProvider.Context context, String id, float shadow, boolean eyes, boolean shell) {
        // bake runs before the fields are set and throws IllegalArgumentException for any id it
        // does not list.
        super(context, bake(id), shadow);
        this.texture = Mineversity.id("textures/entity/" + id + ".png");
        this.eyes = eyes ? Mineversity.id("textures/entity/" + id + "_e.png") : null;
        this.phaseTexture = "mantis_matriarch".equals(id)
                ? Mineversity.id("textures/entity/mantis_matriarch_p2.png")
                : null;
        this.phaseEyes = "mantis_matriarch".equals(id)
                ? Mineversity.id("textures/entity/mantis_matriarch_p2_e.png")
                : null;
        if (eyes) {
            addLayer(new EyesLayer(this));
        }
        if (shell) {
            // The shell gets its own model instance flagged shellOnly, so its shell part stays
            // visible while body models, with the flag off, hide theirs.
            DewSnailModel shellModel = new DewSnailModel(DewSnailModel.createShellLayer().bakeRoot());
            shellModel.setShellOnly(true);
            addLayer(new ShellLayer(this, shellModel));
        }
    }

    @Override
    public TinyBugState createRenderState() {
        return new TinyBugState();
    }

    @Override
    public void extractRenderState(T entity, TinyBugState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The pattern checks leave each flag false for mobs of other classes, so the rolled and
        // grabbing poses and the phase textures apply only to those three types.
        state.rolled = entity instanceof Pillbug pillbug && pillbug.rolled();
        state.grabbing = entity instanceof EarwigBrute earwig && earwig.grabbing();
        state.phase2 = entity instanceof MantisMatriarch matriarch && matriarch.isPhase2();
    }

    @Override
    public Identifier getTextureLocation(TinyBugState state) {
        // Uses the phase-2 texture only when the flag is set and this renderer has one; otherwise
        // it falls back to the base texture.
        if (state.phase2 && phaseTexture != null) return phaseTexture;
        return texture;
    }

    private static BugModel bake(String id) {
        return switch (id) {
            case "aphid_grazer" -> new AphidGrazerModel(AphidGrazerModel.createBodyLayer().bakeRoot());
            case "dew_snail" -> new DewSnailModel(DewSnailModel.createBodyLayer().bakeRoot());
            case "pillbug" -> new PillbugModel(PillbugModel.createBodyLayer().bakeRoot());
            case "worker_ant" -> new WorkerAntModel(WorkerAntModel.createBodyLayer().bakeRoot());
            case "bumble_drifter" -> new BumbleDrifterModel(BumbleDrifterModel.createBodyLayer().bakeRoot());
            case "jumping_spider" -> new JumpingSpiderModel(JumpingSpiderModel.createBodyLayer().bakeRoot());
            case "earwig_brute" -> new EarwigBruteModel(EarwigBruteModel.createBodyLayer().bakeRoot());
            case "dust_mite_swarm" -> new DustMiteSwarmModel(DustMiteSwarmModel.createBodyLayer().bakeRoot());
            case "ground_beetle_raider" -> new GroundBeetleRaiderModel(GroundBeetleRaiderModel.createBodyLayer().bakeRoot());
            case "mantis_matriarch" -> new MantisMatriarchModel(MantisMatriarchModel.createBodyLayer().bakeRoot());
            default -> throw new IllegalArgumentException(id);
        };
    }

    private final class EyesLayer extends RenderLayer<TinyBugState, BugModel> {
        private EyesLayer(BugRenderer<T> renderer) {
            super(renderer);
        }

        @Override
        public void submit(
                PoseStack pose,
                SubmitNodeCollector collector,
                int light,
                TinyBugState state,
                float yRot,
                float xRot) {
            // During phase 2, the phase eyes replace the normal ones when they exist. Nothing is
            // submitted when there is no eye texture or the mob is invisible.
            Identifier glow = state.phase2 && BugRenderer.this.phaseEyes != null ? BugRenderer.this.phaseEyes : BugRenderer.this.eyes;
            if (glow == null || state.isInvisible) return;
            // Passes a constant light value instead of the light argument, so the eyes' brightness
            // does not follow the light at the mob, and draws them with the parent body model.
            collector.order(1).submitModel(
                    getParentModel(),
                    state,
                    pose,
                    RenderTypes.eyes(glow),
                    15728880,
                    LivingEntityRenderer.getOverlayCoords(state, 0.0F),
                    0xFFFFFFFF,
                    null,
                    state.outlineColor);
        }
    }

    private final class ShellLayer extends RenderLayer<TinyBugState, BugModel> {
        private final DewSnailModel shell;

        private ShellLayer(BugRenderer<T> renderer, DewSnailModel shell) {
            super(renderer);
            this.shell = shell;
        }

        @Override
        public void submit(
                PoseStack pose,
                SubmitNodeCollector collector,
                int light,
                TinyBugState state,
                float yRot,
                float xRot) {
            if (state.isInvisible) return;
            // The shell model is separate from the parent, so it must be posed here from the same
            // state before it is submitted. It uses the base texture with a translucent type and
            // the real light value.
            shell.setupAnim(state);
            collector.order(1).submitModel(
                    shell,
                    state,
                    pose,
                    RenderTypes.entityTranslucent(BugRenderer.this.texture),
                    light,
                    LivingEntityRenderer.getOverlayCoords(state, 0.0F),
                    0xFFFFFFFF,
                    null,
                    state.outlineColor);
        }
    }
}
