// Stand-in for Minecraft's AbstractMountInventoryScreen: the container screen of a rideable mob.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractMountInventoryMenu;

public abstract class AbstractMountInventoryScreen<T extends AbstractMountInventoryMenu> extends AbstractContainerScreen<T> {
    protected final int inventoryColumns;
    protected final LivingEntity mount;

    public AbstractMountInventoryScreen(T menu, Inventory inventory, Component title, int inventoryColumns,
            LivingEntity mount) {
        super(menu, inventory, title, 176, 166);
        this.inventoryColumns = inventoryColumns;
        this.mount = mount;
    }

    /**
     * Nothing in this stub calls these getters, unlike the real screen, which uses them to draw
     * its background, slots and mount.
     */
    protected abstract Identifier getBackgroundTextureLocation();

    protected abstract Identifier getSlotSpriteLocation();

    protected abstract Identifier getChestSlotsSpriteLocation();

    protected abstract boolean shouldRenderSaddleSlot();

    protected abstract boolean shouldRenderArmorSlot();
}
