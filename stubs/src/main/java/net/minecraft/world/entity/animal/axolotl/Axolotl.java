// Stand-in for Minecraft's Axolotl.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * None of Minecraft's axolotl behaviour is here, only construction.
 */
public class Axolotl extends Animal {
    public enum Variant { LUCY, WILD, GOLD, CYAN, BLUE }

    public Axolotl(EntityType<? extends Axolotl> type, Level level) {
        super(type, level);
    }
}
