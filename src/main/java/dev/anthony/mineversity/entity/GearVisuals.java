/*
 * Registers five GearVisual entity types, reusing any already in the registry, and collects them
 * in ALL. launch spawns one visual just ahead of an eye position, moving along a direction and
 * facing it. fan spreads several launches horizontally 7 degrees apart. path maps a type back to
 * its registry path.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.Vec3;

public final class GearVisuals {
    public static final List<EntityType<GearVisual>> ALL = new ArrayList<>();
    public static EntityType<GearVisual> PETAL_SHARD, COILFANG_THRUST, VENOM_QUILL, BOLT_JAVELIN, BOOMBRAND_BLAST;

    private GearVisuals() {}
    /**
     * Must run before the fields are read; until then they are null, and launch silently does
     * nothing for a null type.
     */
    public static void register() {
        PETAL_SHARD = add("petal_shard"); COILFANG_THRUST = add("coilfang_thrust"); VENOM_QUILL = add("venom_quill");
        BOLT_JAVELIN = add("boltjavelin_bolt"); BOOMBRAND_BLAST = add("boombrand_blast");
    }
    public static void launch(ServerLevel level, Vec3 eye, Vec3 dir, EntityType<GearVisual> type, double speed, int life) {
        // A direction shorter than 0.01 (squared length below 1.0E-4) is ignored, because
        // normalizing it would give no usable heading.
        if (type == null || dir.lengthSqr() < 1.0E-4) return;
        Vec3 forward = dir.normalize(); GearVisual visual = new GearVisual(type, level);
        // Starts 0.45 blocks ahead of the eye along the heading, with velocity equal to speed per
        // tick.
        visual.setPos(eye.add(forward.scale(0.45))); visual.setDeltaMovement(forward.scale(speed)); visual.lifeLimit = life;
        // 57.2957763671875 converts radians to degrees. Forward (0,0,1) gives yaw 0, and (-1,0,0)
        // gives atan2(1,0) = 90.
        float yaw = (float)(Mth.atan2(-forward.x, forward.z) * 57.2957763671875D);
        float pitch = (float)(Math.atan2(-forward.y, Math.sqrt(forward.x * forward.x + forward.z * forward.z)) * 57.2957763671875D);
        visual.setYRot(yaw); visual.setXRot(pitch); level.addFreshEntity(visual);
    }
    public static void fan(ServerLevel level, Vec3 eye, float yawDegrees, double lift, EntityType<GearVisual> type, int rays, double speed, int life) {
        for (int i = 0; i < rays; i++) {
            // Offsets are centred on yawDegrees: 3 rays give -7, 0 and 7 degrees; 4 rays give
            // -10.5, -3.5, 3.5 and 10.5. Lift tilts each vector before launch normalizes it.
            double offset = (i - (rays - 1) / 2.0D) * 7.0D; double rad = Math.toRadians(yawDegrees + offset);
            launch(level, eye, new Vec3(-Math.sin(rad), lift, Math.cos(rad)), type, speed, life);
        }
    }
    /**
     * Falls back to "petal_shard" when the type has no registry key.
     */
    public static String path(EntityType<?> type) { Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type); return id == null ? "petal_shard" : id.getPath(); }
    private static EntityType<GearVisual> add(String name) {
        Identifier id = Mineversity.id(name);
        // An id that is already registered is reused and added to ALL instead of being registered
        // a second time.
        if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) { EntityType<GearVisual> existing = (EntityType<GearVisual>) BuiltInRegistries.ENTITY_TYPE.getValue(id); ALL.add(existing); return existing; }
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        // A 0.25-block box, tracked by clients within 64 blocks, with position updates sent every
        // tick.
        EntityType<GearVisual> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, key, EntityType.Builder.of(GearVisual::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(64).updateInterval(1).build(key)); ALL.add(type); return type;
    }
}
