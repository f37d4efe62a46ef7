// Stand-in for Minecraft's ToastManager: keeps the toasts added to it.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<SystemToast> toasts = new ArrayList<>();

    public void addToast(SystemToast toast) {
        toasts.add(toast);
    }

    public List<SystemToast> toasts() {
        return toasts;
    }
}
