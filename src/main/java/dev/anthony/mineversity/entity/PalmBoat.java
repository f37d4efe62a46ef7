/*
 * A boat entity whose drop item is the palm boat; the supplier reads ModContent.PALM_BOAT only
 * when the item is needed.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModContent;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.level.Level;

/*
 * The palm boat.
 */
public class PalmBoat extends Boat {
    public PalmBoat(EntityType<PalmBoat> type, Level level) {
        super(type, level, () -> ModContent.PALM_BOAT);
    }
}
