package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.fluid.ModFluids;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Swimming in Gleam: while in the fluid the player moves with water-like
 * physics, and sprinting steers up or down with the look direction and takes
 * the swimming pose.
 */
@Mixin(Player.class)
public abstract class GleamSwimMixin {
    // UUID-keyed so the grace is tracked per player.
    private static final Map<UUID, Integer> GLIDE = new HashMap<>();
    // Kept apart from GLIDE so the client and integrated server threads never share a map.
    private static final Map<UUID, Integer> GLIDE_CLIENT = new HashMap<>();

    /**
     * Cancelling at HEAD replaces vanilla travel entirely while in Gleam.
     */
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void mineversity$gleamSwim(Vec3 inputVector, CallbackInfo ci) {
        Player p = (Player) (Object) this;
        // Riding, flying and elytra gliding keep vanilla movement.
        if (p.isPassenger() || p.getAbilities().flying || p.isFallFlying()) return;
        // Real water and lava keep vanilla movement.
        if (p.isInWater() || p.isInLava()) return;
        if (!inGleam(p)) return;

        // Holding jump rises. While sprinting, the vertical motion is steered
        // towards the look direction (look.y runs -1 straight down to +1
        // straight up), more strongly when looking well below the horizontal.
        Vec3 motion = p.getDeltaMovement();
        double dy = motion.y;
        if (p.isJumping()) {
            // Holding jump adds 0.05 to the vertical speed on each call.
            dy += 0.05;
        }
        if (p.isSprinting()) {
            float look = (float) p.getLookAngle().y;
            // steer is the share of the gap to look.y closed per call: with look -0.5 and dy 0, dy
            // becomes -0.0425; with look 0.5, dy becomes 0.03.
            float steer = look < -0.2f ? 0.085f : 0.06f;
            // With the eyes out of Gleam the player is at the surface: looking
            // up does not steer further up there unless jump is held.
            boolean eyeInGleam =
                    ModFluids.isGleam(p.level().getFluidState(BlockPos.containing(p.getX(), p.getEyeY(), p.getZ())));
            boolean atSurface = look > 0f && !p.isJumping() && !eyeInGleam;
            if (!atSurface) {
                dy += (look - dy) * steer;
            }
        }
        // Taken before moving and passed to getFluidFallingAdjustedMovement below.
        boolean falling = dy <= 0.0;
        p.setDeltaMovement(motion.x, dy, motion.z);

        // Water-style travel run by hand: horizontal drag depends on sprinting,
        // water movement efficiency and Dolphin's Grace adjust it, and vertical
        // motion decays by 0.8.
        float friction = p.isSprinting() ? 0.92f : 0.84f;
        float speed = 0.03f;
        AttributeInstance efficiency = p.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
        float efficiencyValue = efficiency == null ? 0.0f : (float) efficiency.getValue();
        if (!p.onGround()) {
            // Off the ground, efficiency counts half.
            efficiencyValue *= 0.5f;
        }
        if (efficiencyValue > 0.0f) {
            // Friction and speed ease towards 0.546 and getSpeed in proportion to efficiency:
            // sprinting in the air with efficiency 0.5 gives 0.92 + (0.546 - 0.92) * 0.25, about
            // 0.8265.
            friction += (0.54600006f - friction) * efficiencyValue;
            speed += (p.getSpeed() - speed) * efficiencyValue;
        }
        if (p.hasEffect(MobEffects.DOLPHINS_GRACE)) {
            // Set after the efficiency blend, so Dolphin's Grace always ends at 0.96.
            friction = 0.96f;
        }
        p.moveRelative(speed, inputVector);
        p.move(MoverType.SELF, p.getDeltaMovement());
        Vec3 out = p.getDeltaMovement();
        double decay = 0.8;
        // Pushing against a climbable block lifts the player up it.
        if (p.horizontalCollision && p.onClimbable()) {
            out = new Vec3(out.x, 0.2, out.z);
        }
        // Drag and decay are applied first; the fluid-falling adjustment then works on the dragged
        // motion.
        p.setDeltaMovement(out.x * friction, out.y * decay, out.z * friction);
        p.setDeltaMovement(p.getFluidFallingAdjustedMovement(p.getGravity(), falling, p.getDeltaMovement()));
        // Fall distance is cleared on every call, so a dive through Gleam never counts towards
        // fall damage.
        p.resetFallDistance();
        // Stops vanilla travel from moving the player a second time.
        ci.cancel();
    }

    /**
     * At TAIL, after vanilla has set the swimming flag. This only ever sets it to true; clearing
     * is left to vanilla.
     */
    @Inject(method = "updateSwimming", at = @At("TAIL"))
    private void mineversity$gleamPose(CallbackInfo ci) {
        Player p = (Player) (Object) this;
        if (p.getAbilities().flying || p.isPassenger()) return;
        // Sprinting in Gleam takes the swimming pose.
        if (inGleam(p) && p.isSprinting()) {
            p.setSwimming(true);
        }
    }

    /** Touching Gleam, or touched it within the last few ticks: the grace is
     * refreshed on every touch and counts down once contact breaks, so short
     * gaps do not end the swim.
     */
    private static boolean inGleam(Player p) {
        UUID id = p.getUUID();
        Map<UUID, Integer> glide = p.level().isClientSide() ? GLIDE_CLIENT : GLIDE;
        if (touchesGleam(p)) {
            // With 5, the next four calls without contact still return true, and the fifth returns
            // false.
            glide.put(id, 5);
            return true;
        }
        int grace = glide.getOrDefault(id, 0);
        if (grace > 1) {
            glide.put(id, grace - 1);
            return true;
        }
        // The entry is dropped once the grace is spent.
        glide.remove(id);
        return false;
    }

    /** True when any block the player's bounding box overlaps holds Gleam fluid.
     */
    private static boolean touchesGleam(Player p) {
        AABB box = p.getBoundingBox();
        // Flooring both edges takes in every block the box reaches: minX 0.2 and maxX 1.0 cover
        // blocks 0 and 1.
        int minX = Mth.floor(box.minX);
        int maxX = Mth.floor(box.maxX);
        int minY = Mth.floor(box.minY);
        int maxY = Mth.floor(box.maxY);
        int minZ = Mth.floor(box.minZ);
        int maxZ = Mth.floor(box.maxZ);

        Level level = p.level();
        // A single mutable position is reused for every block checked.
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (ModFluids.isGleam(level.getFluidState(mpos.set(x, y, z)))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
