// Stand-in for Fabric's FabricMenuProvider: a menu provider that may keep the current screen open.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.world.MenuProvider;

public interface FabricMenuProvider extends MenuProvider {
    default boolean shouldCloseCurrentScreen() {
        return true;
    }
}
