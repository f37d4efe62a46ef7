// Stand-in for Minecraft's HoneycombItem.
package net.minecraft.world.item;

public class HoneycombItem extends Item {
    public HoneycombItem(Properties properties) {
        super(properties);
    }
}
