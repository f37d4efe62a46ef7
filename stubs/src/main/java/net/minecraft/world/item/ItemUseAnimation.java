// Stand-in for Minecraft's ItemUseAnimation: how an item is held while in use.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, EAT, DRINK, BOW, SPEAR, CROSSBOW
}
