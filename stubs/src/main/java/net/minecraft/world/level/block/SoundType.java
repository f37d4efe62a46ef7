// Stand-in for Minecraft's SoundType: the sounds of a block; sounds do nothing here, so its events are empty.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType AMETHYST = silent();
    public static final SoundType AMETHYST_CLUSTER = silent();
    public static final SoundType ANCIENT_DEBRIS = silent();
    public static final SoundType BAMBOO = silent();
    public static final SoundType BASALT = silent();
    public static final SoundType CHAIN = silent();
    public static final SoundType COPPER = silent();
    public static final SoundType COPPER_BULB = silent();
    public static final SoundType COPPER_GRATE = silent();
    public static final SoundType CORAL_BLOCK = silent();
    public static final SoundType CROP = silent();
    public static final SoundType DEEPSLATE = silent();
    public static final SoundType EMPTY = silent();
    public static final SoundType GLASS = silent();
    public static final SoundType GRASS = silent();
    public static final SoundType GRAVEL = silent();
    public static final SoundType HONEY_BLOCK = silent();
    public static final SoundType LADDER = silent();
    public static final SoundType LANTERN = silent();
    public static final SoundType METAL = silent();
    public static final SoundType MOSS = silent();
    public static final SoundType MOSS_CARPET = silent();
    public static final SoundType MUD = silent();
    public static final SoundType NETHERRACK = silent();
    public static final SoundType POLISHED_TUFF = silent();
    public static final SoundType POWDER_SNOW = silent();
    public static final SoundType ROOTS = silent();
    public static final SoundType SAND = silent();
    public static final SoundType SLIME_BLOCK = silent();
    public static final SoundType STONE = silent();
    public static final SoundType SWEET_BERRY_BUSH = silent();
    public static final SoundType TUFF = silent();
    public static final SoundType TUFF_BRICKS = silent();
    public static final SoundType WART_BLOCK = silent();
    public static final SoundType WET_GRASS = silent();
    public static final SoundType WOOD = silent();
    public static final SoundType WOOL = silent();

    public final float volume;
    public final float pitch;
    private final SoundEvent placeSound;

    /**
     * Minecraft's constructor also takes break, step, hit and fall sounds.
     */
    public SoundType(float volume, float pitch, SoundEvent placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = placeSound;
    }

    /**
     * Every constant gets volume and pitch 1 and a null place sound, so getPlaceSound returns
     * null; Minecraft's types carry real events, and METAL's pitch is 1.5.
     */
    private static SoundType silent() {
        return new SoundType(1.0F, 1.0F, null);
    }

    public SoundEvent getPlaceSound() { return placeSound; }
}
