// Stand-in for Fabric's PacketSender: the other side of a connection, here only able to disconnect it.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface PacketSender {
    void disconnect(Component reason);
}
