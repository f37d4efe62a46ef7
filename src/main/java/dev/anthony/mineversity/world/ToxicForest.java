package dev.anthony.mineversity.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Effects of the toxic forest biome on players standing in it.
 */
public final class ToxicForest {
    private ToxicForest() {
    }

    /**
     * On ticks where the game time masked with 19 is zero: ambient sounds, and for players on grass an
     * experience drain and occasional magic damage.
     */
    public static void tick(ServerLevel level) {
        // The mask & 19 is not % 20. It is zero only when bits 0, 1 and 4 are clear, which happens
        // 4 times in every 32 ticks (0, 4, 8, 12, then 32…).
        if (level.dimension() != Level.OVERWORLD || (level.getGameTime() & 19) != 0) return;
        for (ServerPlayer player : level.players()) {
            // Creative and spectator players also get no ambient sounds.
            if (player.isCreative() || player.isSpectator()) continue;
            if (!level.getBiome(player.blockPosition()).is(DappledForests.TOXIC)) continue;
            // Occasional warden sounds: a heartbeat or a close rumble.
            if (player.getRandom().nextInt(8) == 0) {
                boolean near = player.getRandom().nextBoolean();
                level.playSound(null, player.blockPosition(),
                        near ? SoundEvents.WARDEN_HEARTBEAT : SoundEvents.WARDEN_NEARBY_CLOSE,
                        SoundSource.AMBIENT, 0.45F, near ? 0.7F : 0.55F);
            }
            if (!onGrass(level, player.blockPosition())) continue;
            // Drain one experience point per pass while there is any left.
            if (player.totalExperience > 0 || player.experienceLevel > 0 || player.experienceProgress > 0.0f) {
                player.giveExperiencePoints(-1);
            }
            // 1 in 12 chance of magic damage.
            if (player.getRandom().nextInt(12) == 0) {
                // 2.0 damage is one heart.
                player.hurtServer(level, level.damageSources().magic(), 2.0f);
            }
        }
    }

    private static boolean onGrass(ServerLevel level, net.minecraft.core.BlockPos feet) {
        BlockState here = level.getBlockState(feet);
        BlockState below = level.getBlockState(feet.below());
        return below.is(Blocks.GRASS_BLOCK) || here.is(Blocks.SHORT_GRASS) || here.is(Blocks.TALL_GRASS)
                || here.is(Blocks.FERN) || here.is(Blocks.LARGE_FERN);
    }
}
