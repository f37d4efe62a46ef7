// Stand-in for Fabric's ExtendedMenuProvider: a menu provider that also gives the data the client menu opens with.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.server.level.ServerPlayer;

public interface ExtendedMenuProvider<D> extends FabricMenuProvider {
    D getScreenOpeningData(ServerPlayer player);
}
