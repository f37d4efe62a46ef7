// Stand-in for Minecraft's WolfSoundVariants.
package net.minecraft.world.entity.animal.wolf;

public class WolfSoundVariants {
    public enum SoundSet {
        CLASSIC, PUGLIN, SAD, ANGRY, GRUMPY, BIG, CUTE
    }
}
