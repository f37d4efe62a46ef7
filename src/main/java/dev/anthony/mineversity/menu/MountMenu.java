/*
 * Builds an inventory screen for any mob that has just two equipment slots, saddle and body
 * armour, followed by the standard player inventory. The server opens it with the mob's entity id
 * as opening data. On the client, fromNetwork turns that id back into the entity, and falls back
 * to a fresh Horse so a menu is still built when the lookup fails. The slots read and write the
 * mob's equipment directly through per-slot containers, so the mount container passed to the
 * superclass is empty.
 */
package dev.anthony.mineversity.menu;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractMountInventoryMenu;
import net.minecraft.world.inventory.ArmorSlot;
import net.minecraft.world.item.ItemStack;

/** Saddle and body armour slots for a mob. */
public class MountMenu extends AbstractMountInventoryMenu {
    public MountMenu(int containerId, Inventory inventory, Mob mount) {
        // The superclass gets an empty container because the items live in the mob's equipment
        // slots, not in a separate inventory.
        super(containerId, inventory, new SimpleContainer(0), mount);
        // The superclass constructor is given no menu type, so the field is set here to the
        // registered MOUNT type.
        this.menuType = ModMenus.MOUNT;
        // Saddle slot at (8, 18) and body armour slot at (8, 36). Both use the mob's own equipment
        // containers and vanilla slot icons. The player inventory then starts at y 84.
        this.addSlot(new ArmorSlot(mount.createEquipmentSlotContainer(EquipmentSlot.SADDLE), mount,
                EquipmentSlot.SADDLE, 0, 8, 18,
                Identifier.withDefaultNamespace("container/slot/saddle")));
        this.addSlot(new ArmorSlot(mount.createEquipmentSlotContainer(EquipmentSlot.BODY), mount,
                EquipmentSlot.BODY, 0, 8, 36,
                Identifier.withDefaultNamespace("container/slot/horse_armor")));
        this.addStandardInventorySlots(inventory, 8, 84);
    }

    /**
     * Runs with the id sent by open. An id that does not resolve to a Mob (for example, the entity
     * is out of range or is not a Mob) falls back to a placeholder horse, so the client still gets
     * the same slot layout.
     */
    public static MountMenu fromNetwork(int containerId, Inventory inventory, Integer entityId) {
        Entity entity = inventory.player.level().getEntity(entityId);
        if (entity instanceof Mob mob) {
            return new MountMenu(containerId, inventory, mob);
        }

        return new MountMenu(containerId, inventory, fallback(inventory.player));
    }

    private static Mob fallback(Player player) {
        // Constructing an entity does not add it to the level, so this horse exists only to back
        // the menu's slots.
        return new Horse(EntityTypes.HORSE, player.level());
    }

    @Override
    public LivingEntity mount() {
        return this.mount;
    }

    /**
     * Always reports the empty mount container as unchanged.
     */
    @Override
    protected boolean hasInventoryChanged(Container container) {
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return super.quickMoveStack(player, index);
    }

    @SuppressWarnings("null")
    public static void open(ServerPlayer player, Mob mob) {
        // The server builds its menu directly from the mob, and the client receives only
        // mob.getId(). The window title is the mob's display name.
        player.openMenu(new ExtendedMenuProvider<Integer>() {
            @Override public Integer getScreenOpeningData(ServerPlayer p) {
                return mob.getId();
            }

            @Override public net.minecraft.network.chat.Component getDisplayName() {
                return mob.getDisplayName();
            }

            @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player pl) {
                return new MountMenu(id, inv, mob);
            }

            @Override public boolean shouldCloseCurrentScreen() {
                return true;
            }
        });
    }
}
