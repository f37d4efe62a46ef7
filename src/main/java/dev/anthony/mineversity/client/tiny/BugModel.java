/*
 * Shared animated model for small creatures. Subclasses register named parts with track, and
 * setupAnim poses them each frame from the render state, choosing the motion by part name. The
 * parts map and the shellOnly flag are its only state. A model that registers raptor parts gets a
 * strike motion on its wings, while one with wings and no raptors gets flapping. The rolled and
 * grabbing flags and the entity type in the state switch extra poses on or off.
 */
package dev.anthony.mineversity.client.tiny;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class BugModel extends EntityModel<TinyBugState> {
    private final Map<String, ModelPart> parts = new HashMap<>();
    private boolean shellOnly;

    public BugModel(ModelPart root) {
        super(root, id -> RenderTypes.entityCutout(id));
    }

    protected void track(String name, ModelPart part) {
        parts.put(name, part);
    }

    public void setShellOnly(boolean shellOnly) {
        this.shellOnly = shellOnly;
    }

    @Override
    public void setupAnim(TinyBugState state) {
        // Poses are reset first because several steps below add onto rotations; without the reset,
        // each frame would stack on the one before.
        root().getAllParts().forEach(ModelPart::resetPose);
        boolean raptors = parts.containsKey("raptor_l") || parts.containsKey("raptor_r");
        boolean bee = !raptors && (parts.containsKey("wing_l") || parts.containsKey("wing_r"));
        // The walk swing reaches up to 20° scaled by walk speed, the twitch ±6°, and the flap ±40°
        // with one full cycle per tick. Strike uses the same slow sine as twitch, remapped from
        // -1..1 to 0..1 for lerping.
        float step = Mth.cos(state.walkAnimationPos * 0.6662F) * state.walkAnimationSpeed * rad(20.0F);
        float twitch = Mth.sin(state.ageInTicks * 0.18F) * rad(6.0F);
        float flap = Mth.sin(state.ageInTicks * (float) (Math.PI * 2.0)) * rad(40.0F);
        float strike = (Mth.sin(state.ageInTicks * 0.18F) + 1.0F) * 0.5F;
        String path = path(state);
        for (Map.Entry<String, ModelPart> entry : parts.entrySet()) {
            String name = entry.getKey();
            ModelPart part = entry.getValue();
            if (name.startsWith("leg")) {
                int index = legIndex(name);
                // Alternating gait: even legs get +step and odd legs -step, and a _r suffix flips
                // the sign, so leg2_l swings by +step while leg2_r swings by -step.
                float dir = index % 2 == 0 ? 1.0F : -1.0F;
                if (name.endsWith("_r")) dir = -dir;
                part.xRot += dir * step;
            } else if (name.startsWith("antenna")) {
                part.xRot += twitch;
            } else if (bee && "wing_r".equals(name)) {
                part.zRot += flap;
            } else if (bee && "wing_l".equals(name)) {
                part.zRot -= flap;
            } else if (raptors && "wing_r".equals(name)) {
                // Strike sets the angle rather than adding to it: at strike 0 wing_r sits at -4°,
                // and at 1 it reaches 70°.
                part.zRot = Mth.lerp(strike, rad(-4.0F), rad(70.0F));
            } else if (raptors && "wing_l".equals(name)) {
                part.zRot = Mth.lerp(strike, rad(4.0F), rad(-70.0F));
            } else if (raptors && name.startsWith("raptor_")) {
                part.xRot = Mth.lerp(strike, rad(70.0F), rad(100.0F));
            } else if ("jumping_spider".equals(path) && "abdomen".equals(name)) {
                part.xRot += Mth.sin(state.ageInTicks * 0.2F) * rad(3.0F);
            }
            // Applied after the chain, so grabbing forceps are pinned at 60° whatever pose they
            // got above.
            if (state.grabbing && "forceps".equals(name)) {
                part.xRot = rad(60.0F);
            }
            // Legs and antennae are made visible again on every call, so they reappear once the
            // bug unrolls.
            if (name.startsWith("leg") || name.startsWith("antenna")) part.visible = true;
            if (state.rolled) {
                if (name.startsWith("leg") || name.startsWith("antenna")) part.visible = false;
                // Rolled segments curl more along the body: seg_0 gets 50° and seg_2 gets 150°.
                if (name.startsWith("seg_")) part.xRot = (segIndex(name) + 1) * rad(50.0F);
            }
            // The shell part is drawn only by a model flagged shellOnly.
            if ("shell".equals(name) && !shellOnly) part.visible = false;
        }
    }

    /**
     * Returns the registry path of the entity type, or an empty string when there is no type or no
     * key.
     */
    private static String path(TinyBugState state) {
        if (state.entityType == null) return "";
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(state.entityType);
        return key == null ? "" : key.getPath();
    }

    private static int legIndex(String name) {
        int index = 0;
        // Reads the digits that follow "leg": "leg12_l" gives 12, and a name with no digit there
        // gives 0.
        for (int i = 3; i < name.length() && Character.isDigit(name.charAt(i)); i++) {
            index = index * 10 + (name.charAt(i) - '0');
        }
        return index;
    }

    private static int segIndex(String name) {
        int index = 0;
        // Reads the digits that follow "seg_", so "seg_3" gives 3.
        for (int i = 4; i < name.length() && Character.isDigit(name.charAt(i)); i++) {
            index = index * 10 + (name.charAt(i) - '0');
        }
        return index;
    }

    private static float rad(float degrees) {
        return degrees * Mth.DEG_TO_RAD;
    }
}
