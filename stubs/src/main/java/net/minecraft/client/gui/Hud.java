// Stand-in for Minecraft's Hud: the in-game overlay; drawing does nothing.
package net.minecraft.client.gui;

public class Hud {
    public enum HeartType { CONTAINER, NORMAL, POISIONED, WITHERED, ABSORBING, FROZEN }

    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
