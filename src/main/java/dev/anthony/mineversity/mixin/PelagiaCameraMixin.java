/*
 * Steers the local player's camera on the client while the Hypnotized effect is active. After each
 * player tick, it scans for angler-kind Pelagia mobs, keeps the closest, and eases yaw and pitch
 * toward that mob's eyes.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.pelagia.PelagiaMob;
import dev.anthony.mineversity.pelagia.PelagiaMobs;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hypnotized players have their view pulled toward the nearest angler within 32 blocks. */
@Mixin(LocalPlayer.class)
public abstract class PelagiaCameraMixin
{
    @Inject(method = "tick", at = @At("RETURN"))
    private void mineversity$hypnosis(CallbackInfo ci)
    {
        LocalPlayer player = (LocalPlayer) (Object) this;
        if (!player.hasEffect(ModEffects.HYPNOTIZED)) return;
        PelagiaMob source = null;
        // The squared cap matches the 32-block inflate. Mobs in the box's corners that lie beyond
        // a 32-block radius are dropped.
        double best = 32 * 32;
        for (PelagiaMob mob : player.level().getEntitiesOfClass(PelagiaMob.class,
            player.getBoundingBox().inflate(32), entity -> entity.kind() == PelagiaMobs.Kind.ANGLER))
        {
            double dist = player.distanceToSqr(mob);
            if (dist < best)
            {
                best = dist;
                source = mob;
            }
        }
        if (source == null) return;
        Vec3 to = source.getEyePosition().subtract(player.getEyePosition());
        // Skips the turn when the eyes nearly coincide, where the angles would be unstable.
        if (to.lengthSqr() < 0.01) return;
        // Converts the eye-to-eye vector to Minecraft angles. The -90 shifts atan2's heading to
        // the game's yaw convention, and pitch is negated because looking up is negative.
        float yaw = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z)) * Mth.RAD_TO_DEG);
        // Moves 12% of the remaining angle each tick. For example, a 50-degree gap shrinks to 44
        // degrees after one tick.
        player.setYRot(Mth.rotLerp(0.12F, player.getYRot(), yaw));
        player.setXRot(Mth.rotLerp(0.12F, player.getXRot(), pitch));
    }
}
