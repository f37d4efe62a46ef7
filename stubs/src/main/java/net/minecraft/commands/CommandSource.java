// Stand-in for Minecraft's CommandSource: whoever receives the messages a command sends back.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
