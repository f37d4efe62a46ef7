/*
 * Draws every hostile species, with one renderer instance per kind. extractRenderState copies tick
 * time, interpolated yaw, a 0..1 attack level and movement and hurt flags from the entity into a
 * State. submit then works only from that State and the renderer's kind. It pushes a pose, bobs
 * kinds that are not grounded, scales and tumbles the void star, turns the model to the yaw, and
 * submits the mesh. Any attack effect is drawn in the same pose before the pose is popped. The
 * mesh and its texture are both looked up by the kind's art name, so they must share that name.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.SpeciesHostile;
import dev.anthony.mineversity.entity.HostileSpecies;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** One renderer for the hostile species, differentiated by {@link HostileSpecies.Kind}. */
public final class SpeciesHostileRenderer extends EntityRenderer<SpeciesHostile, SpeciesHostileRenderer.State> {
  /**
   * Fixed at construction; it chooses the mesh, texture, bob, special rotations and attack effect.
   */
  private final HostileSpecies.Kind kind;

  public SpeciesHostileRenderer(EntityRendererProvider.Context ctx, HostileSpecies.Kind kind) {
    super(ctx);
    this.kind = kind;
    // The shadow scales with the kind's width, so a width of 1.0 gives a radius of 0.4.
    this.shadowRadius = kind.width * 0.4f;
  }

  /**
   * A per-frame snapshot of the entity; submit and the helpers read only this and never the
   * entity.
   */
  public static final class State extends EntityRenderState {
    /**
     * Ticks plus the partial tick; it drives the bob, the spins and the sprite-sheet frame.
     */
    public float age;
    public float yRot;
    /** 0..1 attack pop, read from the entity's attack timer. */
    public float attack;
    /** Whether the mob is moving horizontally. */
    public boolean moving;
    /**
     * True during the hurt flash and throughout death; it selects the damage overlay.
     */
    public boolean hurt;
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public void extractRenderState(
      SpeciesHostile entity, State state, float partialTickTime) {
    super.extractRenderState(entity, state, partialTickTime);
    // Adding the partial tick keeps the animations smooth between game ticks.
    state.age = entity.tickCount + partialTickTime;
    // rotLerp blends along the shorter arc, so yaw crossing the wrap point does not swing the
    // model the long way round.
    state.yRot = Mth.rotLerp(partialTickTime, entity.yRotO, entity.getYRot());
    // For example, 6 attack ticks give 0.5 and 12 or more give 1.0; zero gives 0, and fx then
    // draws nothing.
    state.attack = Math.min(1.0F, entity.attackTicks() / 12.0F);
    var velocity = entity.getDeltaMovement();
    // Compares the squared horizontal speed to avoid a square root; the threshold is about 0.014
    // blocks per tick.
    state.moving = velocity.x * velocity.x + velocity.z * velocity.z > 0.0002;
    state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
  }

  @Override
  public void submit(
      State state, PoseStack pose, SubmitNodeCollector cb, CameraRenderState camera) {
    String art = kind.art();
    BbMesh mesh = BbMesh.get(art);
    // Paired with popPose at the end, so none of these transforms leak into later entities.
    pose.pushPose();
    // Mobs that are not grounded get a gentle bob.
    float bob = Mth.sin(state.age * 0.18f) * (kind.grounded() ? 0.0f : 0.05f);
    // Amplitude is 0.05 for flyers; grounded kinds multiply by zero and stay still.
    pose.translate(0.0f, bob, 0.0f);
    if (kind == HostileSpecies.Kind.VOID_STAR) {
      // The void star is drawn at double scale.
      pose.scale(2.0f, 2.0f, 2.0f);
    }
    // Applied after the void star's scale and before its tumble, so the tumble turns about the
    // star's own centre.
    pose.rotateDegrees(Axis.YP, 180.0f - state.yRot);

    if (kind == HostileSpecies.Kind.VOID_STAR) {
      // Tumble: the star turns in three axes at once.
      pose.rotateDegrees(Axis.YP, state.age * 4.0f);
      // The three axes turn at 4, 2.5 and 1.5 degrees per tick.
      pose.rotateDegrees(Axis.XP, state.age * 2.5f);
      pose.rotateDegrees(Axis.ZP, state.age * 1.5f);
    } else if (kind == HostileSpecies.Kind.NEEDLEMOUSE && state.attack > 0.0f) {
      // Spin while attacking.
      pose.rotateDegrees(Axis.ZP, state.age * 28.0f);
    }

    // With an art name such as "flamer", this resolves to textures/entity/flamer.png in the mod's
    // namespace.
    Identifier tex = Mineversity.id("textures/entity/" + art + ".png");
    BbMeshDraw.submit(pose, cb, RenderTypes.entityCutout(tex), state.lightCoords,
        BbMeshDraw.hurtOverlay(state.hurt), mesh,
        new BbMeshDraw.Anim(art, state.age, state.attack, false, false, state.moving));
    // Called before popPose, so the effects share the bob, scale, yaw and spins.
    fx(pose, cb, state);
    pose.popPose();
  }

  /** The mob's attack effect, drawn with cutout ({@code entityCutout}) while attacking. */
  private void fx(PoseStack pose, SubmitNodeCollector cb, State state) {
    if (state.attack <= 0.0f) {
      return;
    }
    // Each case passes its own sprite size, forward offset and frame count.
    switch (kind) {
      // Sprite sheets ahead of the mob.
      case FLAMER -> sheet(pose, cb, state, Mineversity.id("textures/particle/flamer_flame.png"),
          0.55f, 0.2f, 3);
      // A single-frame sheet with zero forward offset, so it sits right at the mob's front.
      case BANG_BANG -> sheet(pose, cb, state,
          Mineversity.id("textures/particle/bang_bang_spark.png"), 1.1f, 0.0f, 1);
      case CYCLONE_EYE -> sheet(pose, cb, state,
          Mineversity.id("textures/particle/cyclone_eye_lightning.png"), 1.2f, 0.4f, 3);
      case CINDER_DRAKE -> sheet(pose, cb, state,
          Mineversity.id("textures/particle/cinder_drake_fire.png"), 1.4f, 0.6f, 3);
      case GLACIER_KING -> sheet(pose, cb, state,
          Mineversity.id("textures/particle/glacier_king_breath.png"), 1.1f, 0.8f, 3);
      // The laser: a long thin quad out the front.
      case THORN_ENGINE -> beam(pose, cb, state,
          Mineversity.id("textures/entity/thorn_engine_laser.png"), 8.0f);
      // Kinds without a case draw no effect even while attacking.
      default -> {}
    }
  }

  /** A vertical sprite-sheet quad ahead of the mob, advancing one frame every three ticks. */
  private void sheet(
      PoseStack pose, SubmitNodeCollector cb, State st, Identifier tex,
      float size, float forward, int frames) {
    // The cast applies before the division: at age 10.7 this gives 10 / 3 = 3, and 3 % 3 = 0; with
    // one frame the result is always 0.
    int frame = (int) st.age / 3 % frames;
    // Frames are stacked vertically on the sheet, so frame 1 of 3 samples v from 0.333 to 0.667.
    float v0 = (float) frame / frames;
    float v1 = (float) (frame + 1) / frames;
    // For FLAMER (size 0.55, forward 0.2), the quad spans x -0.55..0.55, rises from y 0.11 to
    // 0.77, and leans from z -0.2 out to -0.9.
    cb.submitCustomGeometry(pose, RenderTypes.entityCutout(tex), (p, out) ->
      quad(out, p, st.lightCoords,
          -size, size * 0.2f, -forward,
          size, size * 1.4f, -forward - 0.7f,
          0.0f, v0, 1.0f, v1));
  }

  /** A long laser quad out the front of the mob. */
  private void beam(
      PoseStack pose, SubmitNodeCollector cb, State st, Identifier tex, float len) {
    // The beam is 0.16 wide and 0.16 tall, placed at 45% of the kind's height, and runs from z
    // -0.2 to -len; that is 8 blocks for THORN_ENGINE.
    cb.submitCustomGeometry(pose, RenderTypes.entityCutout(tex), (p, out) ->
      quad(out, p, st.lightCoords, -0.08f, kind.height * 0.45f, -0.2f,
          0.08f, kind.height * 0.45f + 0.16f, -len, 0.0f, 0.0f, 1.0f, 1.0f));
  }

  /** One quad: top edge at (y1, z0), bottom edge at (y0, z1), spanning x0..x1. */
  private static void quad(
      VertexConsumer out, PoseStack.Pose p, int light,
      float x0, float y0, float z0, float x1, float y1, float z1,
      float u0, float v0, float u1, float v1) {
    // The vertices go top-left, top-right, bottom-right, bottom-left. They are opaque white, so
    // the texture colours come through unchanged, and all face -z.
    out.addVertex(p, x0, y1, z0).setColor(255, 255, 255, 255).setUv(u0, v0)
        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0.0f, 0.0f, -1.0f);
    out.addVertex(p, x1, y1, z0).setColor(255, 255, 255, 255).setUv(u1, v0)
        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0.0f, 0.0f, -1.0f);
    out.addVertex(p, x1, y0, z1).setColor(255, 255, 255, 255).setUv(u1, v1)
        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0.0f, 0.0f, -1.0f);
    out.addVertex(p, x0, y0, z1).setColor(255, 255, 255, 255).setUv(u0, v1)
        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0.0f, 0.0f, -1.0f);
  }
}
