/*
 * Draws each SpeciesShot as one square textured quad. extractRenderState clamps the shot's style
 * into the texture table's range, records its age, and takes its yaw from its horizontal velocity.
 * submit picks a half-size from the style, turns the quad to that heading, lays it flat, and spins
 * it with age. It then emits four vertices with the style's sprite.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.SpeciesShot;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Renders a {@link SpeciesShot} as a spinning flat quad of its style's sprite. One cutout quad
 *  per shot. */
public final class SpeciesShotRenderer extends EntityRenderer<SpeciesShot, SpeciesShotRenderer.State> {

  /** Style -> sprite. */
  private static final Identifier[] TEXTURES = {
    Mineversity.id("textures/entity/cupie_heart.png"),        // 0
    Mineversity.id("textures/entity/orbitsmith_hammer.png"),  // 1
    Mineversity.id("textures/entity/cyclone_eye_spike.png"),  // 2
    Mineversity.id("textures/entity/prism_roc_star.png"),     // 3
    Mineversity.id("textures/entity/barrel_bruiser_barrel.png"), // 4
    Mineversity.id("textures/entity/void_star_spark.png"),    // 5
    Mineversity.id("textures/entity/red_magus_spark.png"),    // 6
  };

  public SpeciesShotRenderer(EntityRendererProvider.Context ctx) {
    super(ctx);
  }

  /**
   * Filled each frame by extractRenderState; style is always a valid index into TEXTURES.
   */
  public static final class State extends EntityRenderState {
    public int style;
    public float age;
    public float yRot;
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public void extractRenderState(SpeciesShot entity, State state, float partialTickTime) {
    super.extractRenderState(entity, state, partialTickTime);
    // Out-of-range styles are pulled to the nearest end, for example 9 becomes 6 and -1 becomes 0,
    // so the TEXTURES lookup in submit cannot go out of bounds.
    state.style = Mth.clamp(entity.style(), 0, TEXTURES.length - 1);
    state.age = entity.tickCount + partialTickTime;
    // Only the x and z components are used, so vertical motion does not affect the heading.
    var velocity = entity.getDeltaMovement();
    // Radians to degrees.
    state.yRot = (float) (Mth.atan2(velocity.z, velocity.x) * 57.2957763671875);
  }

  @Override
  public void submit(
      State state, PoseStack pose, SubmitNodeCollector cb, CameraRenderState camera) {
    // The half-size per style: sparks small, hammer and barrel bigger.
    float s = switch (state.style) {
      // These are half-sizes, so the hammer quad is 0.72 across.
      case SpeciesShot.HAMMER -> 0.36f;
      case SpeciesShot.BARREL -> 0.42f;
      case SpeciesShot.VOID, SpeciesShot.MAGUS -> 0.18f;       // sparks
      default -> 0.26f;         // heart, spike, roc star
    };
    pose.pushPose();
    // The order matters: turn to the heading, tip 90 degrees about X to lay the square flat, then
    // spin 16 degrees per tick within its own plane.
    pose.rotateDegrees(Axis.YP, state.yRot);
    pose.rotateDegrees(Axis.XP, 90.0f);
    pose.rotateDegrees(Axis.ZP, state.age * 16.0f);
    Identifier tex = TEXTURES[state.style];
    // The corners go top-left, top-right, bottom-right, bottom-left around a square of side 2s
    // centred on the shot; the normal is +y.
    cb.submitCustomGeometry(pose, RenderTypes.entityCutout(tex), (p, out) -> {
      out.addVertex(p, -s, s, 0.0f).setColor(255, 255, 255, 255).setUv(0.0f, 0.0f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords)
          .setNormal(p, 0.0f, 1.0f, 0.0f);
      out.addVertex(p, s, s, 0.0f).setColor(255, 255, 255, 255).setUv(1.0f, 0.0f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords)
          .setNormal(p, 0.0f, 1.0f, 0.0f);
      out.addVertex(p, s, -s, 0.0f).setColor(255, 255, 255, 255).setUv(1.0f, 1.0f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords)
          .setNormal(p, 0.0f, 1.0f, 0.0f);
      out.addVertex(p, -s, -s, 0.0f).setColor(255, 255, 255, 255).setUv(0.0f, 1.0f)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords)
          .setNormal(p, 0.0f, 1.0f, 0.0f);
    });
    // Restores the pose pushed above, so the shot's rotations do not reach other entities.
    pose.popPose();
  }
}
