// Stand-in for Minecraft's Gui: holds the HUD and the screen that is open, if any.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final ToastManager toastManager = new ToastManager();
    private final Hud hud = new Hud();
    private Screen screen;

    public Hud hud() {
        return hud;
    }

    public ToastManager toastManager() {
        return toastManager;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}
