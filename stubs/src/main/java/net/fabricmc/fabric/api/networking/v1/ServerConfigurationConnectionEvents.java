// Stand-in for Fabric's ServerConfigurationConnectionEvents: fired when a connecting client is configured.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public final class ServerConfigurationConnectionEvents {
    /**
     * Fabric's class also has BEFORE_CONFIGURE and DISCONNECT events, which this stub lacks.
     */
    public static final Event<Configure> CONFIGURE = new Event<>(ls -> (handler, server) -> ls.forEach(l -> l.onSendConfiguration(handler, server)));

    private ServerConfigurationConnectionEvents() {
    }

    @FunctionalInterface
    public interface Configure {
        void onSendConfiguration(ServerConfigurationPacketListenerImpl handler, MinecraftServer server);
    }
}
