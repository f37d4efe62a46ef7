// Stand-in for Minecraft's EquipmentLayerRenderer: draws worn equipment; drawing does nothing.
package net.minecraft.client.renderer.entity.layers;

public class EquipmentLayerRenderer {
}
