// Stand-in for Minecraft's ServerConfigurationPacketListenerImpl: a connection in its configuration phase; keeps the disconnect reason.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;

public class ServerConfigurationPacketListenerImpl {
    private Component disconnectReason;

    public void disconnect(Component reason) {
        this.disconnectReason = reason;
    }

    /** The reason given to disconnect, or null while connected. */
    public Component getDisconnectReason() {
        return disconnectReason;
    }
}
