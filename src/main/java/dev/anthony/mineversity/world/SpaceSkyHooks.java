package dev.anthony.mineversity.world;

import dev.anthony.mineversity.entity.SkyHook;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class SpaceSkyHooks {
    /**
     * Static, so the sweep runs once per loaded class, not once per world or session.
     */
    private static boolean swept;

    private SpaceSkyHooks() {
    }

    public static void tick(MinecraftServer server) {
        if (swept) {
            return;
        }
        ServerLevel space = server.getLevel(Space.LEVEL);
        if (space == null) {
            return;
        }
        // Set before sweeping, so a later tick never retries, even with no players present.
        swept = true;
        for (ServerPlayer player : space.players()) {
            // Only hooks within 16 blocks of a player at that tick are removed.
            for (SkyHook hook : space.getEntitiesOfClass(SkyHook.class, player.getBoundingBox().inflate(16.0), Entity::isAlive)) {
                hook.discard();
            }
        }
    }
}
