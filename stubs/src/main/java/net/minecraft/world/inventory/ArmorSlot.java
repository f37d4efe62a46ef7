// Stand-in for Minecraft's ArmorSlot: a slot holding one piece of equipment of an entity.
package net.minecraft.world.inventory;

import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Lets any piece be taken out; Minecraft's keeps binding-cursed items in place outside creative.
 */
public class ArmorSlot extends Slot {
    private final LivingEntity owner;
    private final EquipmentSlot slot;
    private final Identifier emptyIcon;

    public ArmorSlot(Container container, LivingEntity owner, EquipmentSlot slot, int index, int x, int y,
                     Identifier emptyIcon) {
        super(container, index, x, y);
        this.owner = owner;
        this.slot = slot;
        this.emptyIcon = emptyIcon;
    }

    @Override
    public int getMaxStackSize() { return 1; }

    @Override
    public boolean mayPlace(ItemStack stack) { return this.owner.isEquippableInSlot(stack, this.slot); }
}
