// Stand-in for Minecraft's Donkey.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Donkey extends AbstractHorse {
    public Donkey(EntityType<? extends Donkey> type, Level level) {
        super(type, level);
    }

    // Horses and donkeys mate with each other when both can parent.
    @Override
    public boolean canMate(Animal other) {
        return other != this && (other instanceof Horse || other instanceof Donkey) && this.canParent() && ((AbstractHorse) other).canParent();
    }
}
