/*
 * Turns a living entity into a flat render state each frame and then draws that state as a BbMesh
 * model. extractRenderState first fills defaults from the mesh id given at construction, then lets
 * each entity type overwrite mesh, textures and animation flags in a fixed order, so a later match
 * overrides an earlier one. submit reads only that state: it rotates and scales the pose, copies
 * the flags into a BbMeshDraw.Anim, then draws the body, the glowing eye layer and an optional
 * blade mesh inside one pushed pose.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.ashkettle.AshkettleMob;
import dev.anthony.mineversity.cantara.CantaraMob;
import dev.anthony.mineversity.chitterdeep.ChitterdeepMob;
import dev.anthony.mineversity.entity.StageHostile;
import dev.anthony.mineversity.entity.StationOverseer;
import dev.anthony.mineversity.entity.ThawedSpecimen;
import dev.anthony.mineversity.lastlight.LastLightMob;
import dev.anthony.mineversity.loam.LoamMob;
import dev.anthony.mineversity.loam.LoamMobs;
import dev.anthony.mineversity.nimbrel.NimbrelMob;
import dev.anthony.mineversity.pelagia.PelagiaMob;
import dev.anthony.mineversity.station.ShipPlay;
import dev.anthony.mineversity.tickfall.TickfallMob;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/// Shared renderer for the stage mobs: draws a [BbMesh] with its body texture, glowing eyes and, for some mobs,
/// an extra blade mesh. Each mob family fills in its own mesh, textures and animation flags.
public final class StageMeshRenderer extends EntityRenderer<LivingEntity, StageMeshRenderer.State> {
    /**
     * Default mesh key and texture base name; for example "station_overseer" gives
     * textures/entity/station_overseer.png and station_overseer_e.png in extractRenderState, the
     * same pair State starts with.
     */
    private final String meshId;

    public StageMeshRenderer(EntityRendererProvider.Context context, String meshId) {
        super(context);
        this.meshId = meshId;
        // Fixed shadow radius for every mob drawn by this renderer.
        this.shadowRadius = 0.4F;
    }

    /**
     * Per-frame snapshot copied out of the entity, so submit works from these fields alone.
     * Defaults are alpha and both scales at 1, hide and mesh as empty strings, and textures
     * pointing at the overseer pair.
     */
    public static final class State extends EntityRenderState {
        public float age;
        public float yRot;
        public boolean hurt;
        public boolean hideMount;
        public float attack;
        public boolean moving;
        /**
         * fullbright, cull, blade and noEyes are read by submit itself to pick the light, the
         * render type and which extra layers to draw; the other flags are handed to the
         * BbMeshDraw.Anim.
         */
        public boolean loam, cantara, ashkettle, chitter, pelagia, tickfall, lastLight, fullbright, cull, plates, blade, still, prongs, charge, noEyes, platesOnly, blink, stunned, summon, shake, angry;
        public float alpha = 1f;
        /**
         * Passed unchanged to the animation as anim.hide; the empty string is what a mob gets when
         * it supplies no hide list.
         */
        public String hide = "";
        /**
         * aimX and eyeScale feed the animation; scale is applied to the whole pose in submit and
         * skipped when it is exactly 1.
         */
        public float aimX, eyeScale = 1f, scale = 1f;
        public String mesh = "";
        public Identifier body = Mineversity.id("textures/entity/station_overseer.png");
        public Identifier eyes = Mineversity.id("textures/entity/station_overseer_e.png");
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(LivingEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Age in ticks plus the partial tick, so animations advance smoothly between game ticks.
        state.age = entity.tickCount + partialTicks;
        // rotLerp takes the shorter arc, so a turn from 170 to -170 degrees passes through 180
        // instead of sweeping back through 0.
        state.yRot = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        // deathTime counts too, so a dying mob keeps the red hurt overlay.
        state.hurt = entity.hurtTime > 0 || entity.deathTime > 0;
        // Defaults come from the constructor's mesh id; the blocks below may replace the mesh and
        // both textures.
        state.mesh = meshId;
        state.body = Mineversity.id("textures/entity/" + meshId + ".png");
        state.eyes = Mineversity.id("textures/entity/" + meshId + "_e.png");
        // The same State can be passed in again, so these flags are reset before the type checks;
        // without this a flag such as blade or fullbright from an earlier pass would stay on for a
        // mob that never sets it.
        state.hideMount = false;
        state.attack = 0f;
        state.moving = false;
        state.loam = false;
        state.cantara = false;
        state.ashkettle = false;
        state.blade = false;
        state.still = false;
        state.prongs = false;
        state.charge = false;
        state.noEyes = false;
        state.hide = "";
        state.platesOnly = false;
        state.aimX = 0f;
        state.eyeScale = 1f;
        state.blink = false;
        state.stunned = false;
        state.summon = false;
        state.shake = false;
        state.scale = 1f;
        state.chitter = false;
        state.pelagia = false;
        state.tickfall = false;
        state.lastLight = false;
        state.alpha = 1f;
        state.fullbright = false;
        state.cull = false;
        state.plates = false;
        if (entity instanceof StageHostile sh) {
            // textureRace maps the hostile's race to a texture suffix; an empty result keeps the
            // default eyes for drones and wardens.
            String race = ShipPlay.textureRace(sh.race());
            if (sh.kind() == StageHostile.Kind.SHIP_DRONE && !race.isEmpty()) {
                state.eyes = Mineversity.id("textures/entity/ship_drone_e_" + race + ".png");
            }
            if (sh.kind() == StageHostile.Kind.WARDEN && !race.isEmpty()) {
                state.eyes = Mineversity.id("textures/entity/ship_warden_e_" + race + ".png");
            }
            if (sh.kind() == StageHostile.Kind.CREW && sh.overgrown()) {
                state.body = Mineversity.id("textures/entity/hollow_crewman_overgrown.png");
                state.eyes = Mineversity.id("textures/entity/hollow_crewman_overgrown_e.png");
            }
            // A charging rail turret swaps both textures; only a turret that is not charging looks
            // for a nearby overseer.
            if (sh.kind() == StageHostile.Kind.RAIL && sh.charging()) {
                state.body = Mineversity.id("textures/entity/station_overseer_turret_charge.png");
                state.eyes = Mineversity.id("textures/entity/station_overseer_turret_charge_e.png");
            }
            else if (sh.kind() == StageHostile.Kind.RAIL) {
                // rail turrets near an overseer in phase 3 switch to the drone eyes
                AABB g = entity.getBoundingBox().inflate(12d);
                // The search box reaches 12 blocks past the turret on every side; the first
                // overseer found in phase 3 sets the drone eyes and the loop stops.
                for (StationOverseer b : entity.level().getEntitiesOfClass(StationOverseer.class, g)) {
                    if (b.phase() == 3) {
                        state.eyes = Mineversity.id("textures/entity/station_overseer_turret_drone_e.png");
                        break;
                    }
                }
            }
        }
        // thawed specimens default to the thrumm look; the races below swap in their own mesh and hold still
        if (entity instanceof ThawedSpecimen) {
            state.mesh = "sporeknight";
            state.body = Mineversity.id("textures/entity/thawed_specimen_thrumm.png");
            state.eyes = Mineversity.id("textures/entity/thawed_specimen_thrumm_e.png");
        }
        // Each race check below overrides the thrumm default set just above and holds the mesh
        // still; a race matching none of them keeps the thrumm look and is not held still.
        if (entity instanceof ThawedSpecimen chorai && "chorai".equals(chorai.race())) {
            state.mesh = "resonant_duelist";
            state.body = Mineversity.id("textures/entity/thawed_specimen_chorai.png");
            state.eyes = Mineversity.id("textures/entity/thawed_specimen_chorai_e.png");
            state.still = true;
        }
        if (entity instanceof ThawedSpecimen kiln && "kilnborn".equals(kiln.race())) {
            state.mesh = "anvilguard";
            state.body = Mineversity.id("textures/entity/thawed_specimen_kilnborn.png");
            state.eyes = Mineversity.id("textures/entity/thawed_specimen_kilnborn_e.png");
            state.still = true;
        }
        // Both "vael" and "vael_drift" use the drift mesh and textures.
        if (entity instanceof ThawedSpecimen vael && ("vael".equals(vael.race()) || "vael_drift".equals(vael.race()))) {
            state.mesh = "stormbell_lancer";
            state.body = Mineversity.id("textures/entity/thawed_specimen_vael_drift.png");
            state.eyes = Mineversity.id("textures/entity/thawed_specimen_vael_drift_e.png");
            state.still = true;
        }
        if (entity instanceof ThawedSpecimen sk && "skitterwake".equals(sk.race())) {
            state.mesh = "carapace_drone";
            state.body = Mineversity.id("textures/entity/thawed_specimen_skitterwake.png");
            state.eyes = Mineversity.id("textures/entity/thawed_specimen_skitterwake_e.png");
            state.still = true;
        }
        if (entity instanceof ThawedSpecimen dr && "drownlit".equals(dr.race())) {
            state.mesh = "lure_stalker";
            state.body = Mineversity.id("textures/entity/thawed_specimen_drownlit.png");
            state.eyes = Mineversity.id("textures/entity/thawed_specimen_drownlit_e.png");
            state.still = true;
        }
        if (entity instanceof ThawedSpecimen hl && "hourless".equals(hl.race())) {
            state.mesh = "second_hand";
            state.body = Mineversity.id("textures/entity/thawed_specimen_hourless.png");
            state.eyes = Mineversity.id("textures/entity/thawed_specimen_hourless_e.png");
            state.still = true;
        }
        if (entity instanceof ThawedSpecimen um && "umbrine".equals(um.race())) {
            state.mesh = "void_lancer";
            state.body = Mineversity.id("textures/entity/thawed_specimen_umbrine.png");
            state.eyes = Mineversity.id("textures/entity/thawed_specimen_umbrine_e.png");
            state.still = true;
        }
        // Nimbrel mobs keep the mesh chosen so far and set no family flag; they only supply
        // textures, eye glow, attack, movement and scale.
        if (entity instanceof NimbrelMob nm) {
            state.body = nm.bodyTexture();
            state.eyes = nm.eyesTexture();
            state.noEyes = !nm.glowEyes();
            state.attack = nm.attackAnim();
            // Horizontal speed squared above 0.0004 means more than 0.02 blocks per tick; every
            // family below uses the same threshold.
            state.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004;
            state.scale = nm.renderScale();
        }
        // Each family block from here on sets its own flag and replaces mesh and textures, so an
        // entity matching more than one keeps the values of the last block it matches.
        if (entity instanceof LoamMob lm) {
            state.loam = true;
            state.mesh = lm.meshId();
            state.body = lm.bodyTexture();
            state.eyes = lm.eyesTexture();
            state.noEyes = !lm.glowEyes();
            state.attack = lm.attackAnim();
            state.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004;
            state.hide = lm.hideList();
            state.platesOnly = lm.burrowed();
            state.aimX = lm.aimPitch();
            // A seen tell enlarges the eyes by 30 percent.
            state.eyeScale = lm.seenTell() ? 1.3f : 1f;
            // Eye-kind loam mobs blink for 3 ticks out of every 60, for example at tickCount 120,
            // 121 and 122.
            state.blink = lm.kind() == LoamMobs.Kind.EYE && (entity.tickCount % 60) < 3;
            state.stunned = lm.stunned();
            state.summon = lm.summoning();
            state.shake = lm.shaking();
            state.angry = lm.angry();
        }
        if (entity instanceof CantaraMob cm) {
            state.cantara = true;
            state.mesh = cm.meshId();
            state.body = cm.bodyTexture();
            state.eyes = cm.eyesTexture();
            state.noEyes = !cm.glowEyes();
            state.attack = cm.attackAnim();
            state.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004;
            state.hide = cm.hideList();
            state.prongs = cm.prongs();
            state.charge = cm.charging();
        }
        if (entity instanceof AshkettleMob am) {
            state.ashkettle = true;
            state.mesh = am.meshId();
            state.body = am.bodyTexture();
            state.eyes = am.eyesTexture();
            state.noEyes = !am.glowEyes();
            state.attack = am.attackAnim();
            state.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004;
            state.hide = am.hideList();
            state.charge = am.pumping();
            state.blade = am.bladeOut();
            state.angry = am.angry();
        }
        if (entity instanceof ChitterdeepMob cm) {
            state.chitter = true;
            state.mesh = cm.meshId();
            state.body = cm.bodyTexture();
            state.eyes = cm.eyesTexture();
            state.noEyes = !cm.glowEyes();
            state.attack = cm.attackAnim();
            state.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004;
            state.hide = cm.hideList();
            state.plates = cm.plates();
            state.scale = cm.renderScale();
        }
        if (entity instanceof PelagiaMob pm) {
            state.pelagia = true;
            state.mesh = pm.meshId();
            state.body = pm.bodyTexture();
            state.eyes = pm.eyesTexture();
            state.noEyes = !pm.glowEyes();
            state.attack = pm.attackAnim();
            state.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004;
            state.hide = pm.hideList();
            state.aimX = pm.aimPitch();
            state.charge = pm.spinning();
            state.cull = pm.cullCutout();
            state.scale = pm.renderScale();
        }
        if (entity instanceof TickfallMob tm) {
            state.tickfall = true;
            state.mesh = tm.meshId();
            state.body = tm.bodyTexture();
            state.eyes = tm.eyesTexture();
            state.noEyes = !tm.glowEyes();
            state.attack = tm.attackAnim();
            state.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004;
            state.scale = tm.renderScale();
            state.alpha = tm.renderAlpha();
            state.fullbright = tm.fullbright();
        }
        if (entity instanceof LastLightMob llm) {
            state.lastLight = true;
            state.mesh = llm.meshId();
            state.body = llm.bodyTexture();
            state.eyes = llm.eyesTexture();
            state.noEyes = !llm.glowEyes();
            state.attack = llm.attackAnim();
            state.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 0.0004;
            state.scale = llm.renderScale();
            state.alpha = llm.renderAlpha();
            state.hide = llm.hideList();
        }
        // Checked last, so an overseer's textures win over anything set above. In phase 3 the
        // mount is hidden and the phase-3 pair replaces both textures; otherwise an active alarm
        // swaps only the eyes.
        if (entity instanceof StationOverseer b) {
            state.hideMount = b.phase() == 3;
            if (b.phase() == 3) {
                state.body = Mineversity.id("textures/entity/station_overseer_phase3.png");
                state.eyes = Mineversity.id("textures/entity/station_overseer_phase3_e.png");
            }
            else if (b.alarmOn()) {
                state.eyes = Mineversity.id("textures/entity/station_overseer_alarm_e.png");
            }
        }
    }

    /// draws the mesh turned to the entity's heading (flipped by 180 degrees), then the eyes and the optional blade
    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector queue, CameraRenderState cam) {
        // An unknown mesh key draws nothing; returning before pushPose keeps the pose stack
        // balanced.
        BbMesh mesh = BbMesh.get(s.mesh);
        if (mesh == null) return;
        pose.pushPose();
        // With yRot 0 the model turns 180 degrees and with yRot 90 it turns 90; the scale below is
        // applied inside this turned frame.
        pose.rotateDegrees(Axis.YP, 180f - s.yRot);
        if (s.scale != 1f) pose.scale(s.scale, s.scale, s.scale);
        // Attack, anger, mount hiding and movement go through the constructor and the remaining
        // flags are copied one by one below, so a new State flag meant for the animation needs its
        // own line here.
        BbMeshDraw.Anim anim = new BbMeshDraw.Anim(s.mesh, s.age, s.attack, s.angry, s.hideMount, s.moving);
        anim.loam = s.loam;
        anim.cantara = s.cantara;
        anim.ashkettle = s.ashkettle;
        anim.chitter = s.chitter;
        anim.pelagia = s.pelagia;
        anim.tickfall = s.tickfall;
        anim.lastLight = s.lastLight;
        anim.plates = s.plates;
        anim.still = s.still;
        anim.prongs = s.prongs;
        anim.charge = s.charge;
        anim.hide = s.hide;
        anim.platesOnly = s.platesOnly;
        anim.aimX = s.aimX;
        anim.eyeScale = s.eyeScale;
        anim.blink = s.blink;
        anim.stunned = s.stunned;
        anim.summon = s.summon;
        anim.shake = s.shake;
        // 0xF000F0 is the packed maximum block and sky light, so a fullbright mob ignores world
        // lighting.
        int light = s.fullbright ? 0xF000F0 : s.lightCoords;
        // Below 0.99 the body is drawn translucent with the alpha in the colour's top byte: alpha
        // 0.5 gives 127.5, rounded to 128, so the colour is 0x80FFFFFF; the clamp keeps
        // out-of-range alpha inside 0 to 255.
        if (s.alpha < 0.99f) {
            int a = Math.max(0, Math.min(255, Math.round(s.alpha * 255f)));
            BbMeshDraw.submit(pose, queue, RenderTypes.entityTranslucent(s.body), light,
                    BbMeshDraw.hurtOverlay(s.hurt), (a << 24) | 0xFFFFFF, mesh, anim);
        } else {
            // only meshes that ask for it get back-face culling
            RenderType bodyType = s.cull ? RenderTypes.entityCutoutCull(s.body) : RenderTypes.entityCutout(s.body);
            BbMeshDraw.submit(pose, queue, bodyType, light,
                    BbMeshDraw.hurtOverlay(s.hurt), mesh, anim);
        }
        // Eyes always get full light and the eyes render type, so they glow in the dark; reusing
        // the same mesh and Anim keeps them aligned with the animated body.
        if (!s.noEyes) BbMeshDraw.submit(pose, queue, RenderTypes.eyes(s.eyes), 0xF000F0, mesh, anim);
        if (s.blade) {
            // the doom blade: its own still mesh, drawn at the blade position with a glowing layer
            BbMesh ornament = BbMesh.get("ignavar_doom_blade");
            if (ornament != null) {
                pose.pushPose();
                // The offset is applied inside the body's turned and scaled pose, so the blade
                // follows the mob's heading and size.
                pose.translate(1.09375f, 1.1875f, 0f);
                // A separate Anim with no attack, anger, mount hiding or movement and with still
                // set, so the blade does not play the mob's animation and shares only its age.
                BbMeshDraw.Anim oa = new BbMeshDraw.Anim("ignavar_doom_blade", s.age, 0f, false, false, false);
                oa.still = true;
                // The blade takes the world light even when the mob is fullbright, and is always
                // drawn opaque whatever the mob's alpha.
                BbMeshDraw.submit(pose, queue,
                        RenderTypes.entityCutout(Mineversity.id("textures/entity/ignavar_doom_blade.png")),
                        s.lightCoords, BbMeshDraw.hurtOverlay(s.hurt), ornament, oa);
                BbMeshDraw.submit(pose, queue,
                        RenderTypes.eyes(Mineversity.id("textures/entity/ignavar_doom_blade_e.png")),
                        0xF000F0, ornament, oa);
                // Pops only the blade offset; the outer pop below restores the pose from before
                // the heading turn.
                pose.popPose();
            }
        }
        pose.popPose();
    }
}
