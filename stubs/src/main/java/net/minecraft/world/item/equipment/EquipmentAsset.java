// Stand-in for Minecraft's EquipmentAsset: the id of a worn model (art, not drawn here).
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
