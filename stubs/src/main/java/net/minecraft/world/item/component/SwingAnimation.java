// Stand-in for Minecraft's SwingAnimation component: how an arm swing looks (art only).
package net.minecraft.world.item.component;

public record SwingAnimation(int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}
