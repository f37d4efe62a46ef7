package dev.anthony.mineversity.world;

import dev.anthony.mineversity.entity.SkyHook;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class SpaceSkyHooks {
    /**
     * Static, holding the server it ran for, so the sweep runs once per world or session.
     */
    private static MinecraftServer swept;

    private SpaceSkyHooks() {
    }

    public static void tick(MinecraftServer server) {
        if (swept == server) {
            return;
        }
        ServerLevel space = server.getLevel(Space.LEVEL);
        if (space == null || space.players().isEmpty()) {
            return;
        }
        // Set once players are present, so a later tick for this server never retries.
        swept = server;
        for (ServerPlayer player : space.players()) {
            // Only hooks within 16 blocks of a player at that tick are removed.
            for (SkyHook hook : space.getEntitiesOfClass(SkyHook.class, player.getBoundingBox().inflate(16.0), Entity::isAlive)) {
                hook.discard();
            }
        }
    }
}
