/*
 * A chest boat entity whose drop item is the palm chest boat, supplied lazily from
 * ModContent.PALM_CHEST_BOAT when the boat needs it.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModContent;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.boat.ChestBoat;
import net.minecraft.world.level.Level;

/*
 * The chest-carrying palm boat.
 */
public class PalmChestBoat extends ChestBoat {
    public PalmChestBoat(EntityType<PalmChestBoat> type, Level level) {
        super(type, level, () -> ModContent.PALM_CHEST_BOAT);
    }
}
