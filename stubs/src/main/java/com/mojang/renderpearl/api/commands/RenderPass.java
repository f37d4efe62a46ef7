// Stand-in for Minecraft's RenderPass.
package com.mojang.renderpearl.api.commands;

public class RenderPass {
}
