/*
 * Draws a dog from a shared mesh chosen by breed instead of a vanilla model. Extraction snapshots
 * heading, motion, pose, temper and tame state into State. submit then looks up the breed mesh,
 * turns and scales the pose, and draws the coat and, once tamed, a dye-tinted collar using the
 * same mesh, animation and overlay.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.Dog;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.Vec3;

/**
 * Dog renderer: draws the shared {@link BbMesh} of the dog's breed through {@link BbMeshDraw},
 * with a dye-tinted collar layer once tamed.
 */
public final class DogRenderer extends EntityRenderer<Dog, DogRenderer.State> {

    public DogRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.4F;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(Dog entity, State s, float partialTick) {
        super.extractRenderState(entity, s, partialTick);
        s.age = entity.tickCount + partialTick;
        // Blends last tick's yaw with this tick's, wrapping across 360 degrees, so turning stays
        // smooth between ticks.
        s.yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        Vec3 vel = entity.getDeltaMovement();
        // Uses squared horizontal speed, so speeds below about 0.014 blocks per tick count as
        // standing still, and falling alone never counts as moving.
        s.moving = vel.x * vel.x + vel.z * vel.z > 0.0002;
        s.baby = entity.isBaby();
        s.sitting = entity.isInSittingPose();
        String breed = entity.breed();
        // An empty breed falls back to mutt_a, matching the field default, so mesh and texture
        // keys always name a breed.
        s.breed = breed.isEmpty() ? "mutt_a" : breed;
        s.angry = entity.getTarget() != null;
        s.tamed = entity.isTame();
        s.collar = entity.collar();
        // Dying also counts as hurt, so the hurt overlay stays on through death.
        s.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector node, CameraRenderState camera) {
        BbMesh mesh = BbMesh.get("dog_" + s.breed);
        if (mesh == null) {
            // With no mesh registered for this breed, nothing is drawn and the pose stack is never
            // pushed.
            return;
        }
        pose.pushPose();
        // Turn the mesh to face the entity's heading.
        pose.rotateDegrees(Axis.YP, 180.0F - s.yRot);
        if (s.sitting) {
            // Sitting: lower the body a little.
            pose.translate(0.0F, -0.12F, 0.0F);
        }
        if (s.baby) {
            // The sit offset was applied before this scale, so a sitting baby still drops the full
            // 0.12.
            pose.scale(0.5F, 0.5F, 0.5F);
        }

        // Angry dogs wear the breed's "_angry" coat.
        String coat = s.angry ? "dog_" + s.breed + "_angry" : "dog_" + s.breed;
        Identifier texture = Mineversity.id("textures/entity/dog/" + coat + ".png");
        BbMeshDraw.Anim anim =
                new BbMeshDraw.Anim(s.breed, s.age, 0.0F, s.angry, false, s.moving && !s.sitting);
        // Coat and collar share this overlay and the same animation, so the collar moves and
        // flashes with the body.
        int overlay = BbMeshDraw.hurtOverlay(s.hurt);
        BbMeshDraw.submit(pose, node, RenderTypes.entityCutout(texture), s.lightCoords, overlay, mesh, anim);

        if (s.tamed) {
            Identifier collar = Mineversity.id("textures/entity/dog/dog_" + s.breed + "_collar.png");
            // A collar name that matches no dye falls back to red.
            int tint = DyeColor.byName(s.collar, DyeColor.RED).getTextureDiffuseColor();
            BbMeshDraw.submit(
                    pose, node, RenderTypes.entityCutout(collar), s.lightCoords, overlay, tint, mesh, anim);
        }
        pose.popPose();
    }

    /** Snapshot of the fields this renderer reads. */
    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public boolean moving;
        public boolean baby;
        public boolean sitting;
        public boolean angry;
        public boolean tamed;
        public boolean hurt;
        public String breed = "mutt_a";
        public String collar = "red";
    }
}
