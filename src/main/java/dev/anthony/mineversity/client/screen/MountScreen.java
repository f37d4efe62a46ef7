/*
 * Shows a mount's inventory on the vanilla horse container texture, passing 0 and the menu's mount
 * to the base screen. The saddle and armor slots are always rendered, and the same horse armor
 * sprite is returned for the slot sprite and for the chest slots.
 */
package dev.anthony.mineversity.client.screen;

import dev.anthony.mineversity.menu.MountMenu;

import net.minecraft.client.gui.screens.inventory.AbstractMountInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/** Horse-style inventory screen for a mount. */
public final class MountScreen extends AbstractMountInventoryScreen<MountMenu> {
    private static final Identifier BACKGROUND =
            Identifier.withDefaultNamespace("textures/gui/container/horse.png");
    private static final Identifier ARMOR =
            Identifier.withDefaultNamespace("container/slot/horse_armor");

    public MountScreen(MountMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 0, menu.mount());
    }

    protected Identifier getBackgroundTextureLocation() {
        return BACKGROUND;
    }

    protected Identifier getSlotSpriteLocation() {
        return ARMOR;
    }

    protected Identifier getChestSlotsSpriteLocation() {
        return ARMOR;
    }

    protected boolean shouldRenderSaddleSlot() {
        return true;
    }

    protected boolean shouldRenderArmorSlot() {
        return true;
    }
}
