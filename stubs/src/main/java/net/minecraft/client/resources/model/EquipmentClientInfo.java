// Stand-in for Minecraft's EquipmentClientInfo: only its layer types are named by the mod.
package net.minecraft.client.resources.model;

public class EquipmentClientInfo {
    public enum LayerType { HUMANOID, HUMANOID_LEGGINGS, HORSE_BODY, HORSE_SADDLE }
}
