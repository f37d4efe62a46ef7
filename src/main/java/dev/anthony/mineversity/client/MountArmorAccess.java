package dev.anthony.mineversity.client;

/**
 * Holds the tint used for a mount's armor.
 */
public interface MountArmorAccess {
    /**
     * The tint is a plain int; this interface fixes no format for it.
     */
    void mineversity$setArmorTint(int tint);

    int mineversity$armorTint();
}
