/*
 * Reads each spawnMob result on exit. A null or empty Optional means no mob came out, and nothing
 * happens. Otherwise the UUID is looked up in the spawner's own level before the mob is tagged.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.frontier.FrontierBanditSites;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands every mob a trial spawner spawns to {@link FrontierBanditSites#tagTrial}, together with the spawner's
 * position.
 */
@Mixin(TrialSpawner.class)
public class TrialBanditMixin {

    @Inject(method = "spawnMob", at = @At("RETURN"))
    private void mineversity$trialHome(final ServerLevel level, final BlockPos pos, final CallbackInfoReturnable<Optional<UUID>> cir) {
        Optional<UUID> spawned = cir.getReturnValue();
        if (spawned == null || spawned.isEmpty()) {
            return;
        }

        // The lookup gives null if no entity with that UUID is found in this level, and that
        // result is passed on as it is.
        Entity entity = level.getEntity(spawned.get());
        FrontierBanditSites.tagTrial(level, pos, entity);
    }
}
