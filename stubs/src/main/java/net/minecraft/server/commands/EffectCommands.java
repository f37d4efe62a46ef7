// Stand-in for Minecraft's EffectCommands.
package net.minecraft.server.commands;

public class EffectCommands {
}
