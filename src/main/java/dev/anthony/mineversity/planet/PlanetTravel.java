/*
 * Moves players between dimensions for planet travel and for the homing beacon, keeping no state
 * of its own. depart turns a planet name into a dimension key in the mod's namespace, asks
 * PlanetLanding for a landing block and teleports the passenger there. home gathers the user and
 * every player inside the beacon, then sends each one to the return spot that StationSites holds
 * for that player's UUID. Both place riders at the centre of a block, keep their facing and clear
 * fall distance.
 */
package dev.anthony.mineversity.planet;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.station.ShipPlay;
import dev.anthony.mineversity.station.StationSites;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class PlanetTravel {
    private PlanetTravel() {}

    /**
     * Returns false without moving anyone when there is no server, the name is null or empty, or
     * no loaded level matches the key. Returns true only after teleporting.
     */
    public static boolean depart(ServerPlayer passenger, String planet) {
        MinecraftServer server = passenger.level().getServer();
        if (server == null || planet == null || planet.isEmpty()) return false;
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Mineversity.id(planet));
        ServerLevel level = server.getLevel(key);
        if (level == null) return false;
        BlockPos landing = PlanetLanding.ensure(level);
        // Adding 0.5 centres the player on the block; the empty relative set makes every
        // coordinate absolute.
        passenger.teleportTo(level, landing.getX() + 0.5, landing.getY(), landing.getZ() + 0.5,
                Set.of(), passenger.getYRot(), passenger.getXRot(), true);
        // Clears fall distance built up before the jump so it is not applied at the landing.
        passenger.resetFallDistance();
        ShipPlay.tell(passenger, "Arrived: " + ShipPlay.pretty(planet) + ".");
        return true;
    }

    /** Sends the user and everyone inside the beacon to each rider's own return teleporter. */
    public static void home(ServerLevel level, HomingBeaconBlock.Beacon beacon, ServerPlayer user) {
        // A set, so a user who is also inside the beacon is sent only once.
        Set<ServerPlayer> riders = new HashSet<>();
        riders.add(user);
        for (ServerPlayer player : level.players())
            if (beacon.inside(player)) riders.add(player);
        MinecraftServer server = level.getServer();
        for (ServerPlayer rider : riders) {
            StationSites.Spot returning = StationSites.findReturn(server, rider.getUUID());
            ServerLevel returnLevel = returning == null ? null : server.getLevel(returning.dimension());
            // A rider with no return spot, or whose spot's dimension is not loaded, gets an
            // action-bar message and stays put; the other riders still travel.
            if (returnLevel == null) {
                rider.sendSystemMessage(Component.translatable("mineversity.homing_beacon.no_teleporter"), true);
                continue;
            }
            // Riders stand on the block above the stored spot.
            BlockPos dais = returning.pos().above();
            rider.teleportTo(returnLevel, dais.getX() + 0.5, dais.getY(), dais.getZ() + 0.5,
                    Set.of(), rider.getYRot(), rider.getXRot(), true);
            rider.resetFallDistance();
        }
    }
}
