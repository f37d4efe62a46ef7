// Stand-in for Minecraft's VertexSorting.
package com.mojang.blaze3d.vertex;

public class VertexSorting {
}
