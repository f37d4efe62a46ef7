// Stand-in for Minecraft's LocalPlayer: the client's own player, with the keys it holds, ticked by the client; closing its menu tells the server.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void tick() {
        super.tick();
    }

    /** The client moves its own player: swim-sprinting stops first when it should. */
    @Override
    public void aiStep() {
        if (isSprinting() && isSwimming() && shouldStopSwimSprinting()) setSprinting(false);
        super.aiStep();
    }

    private boolean shouldStopSwimSprinting() {
        return !isInWater() || !input.keyPresses.forward();
    }

    /** Closes the menu: the server closes its side, then the client's screen goes. */
    @Override
    public void closeContainer() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null && connection.serverPlayer().containerMenu.containerId == this.containerMenu.containerId) {
            connection.serverPlayer().doCloseContainer();
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreenAndShow(null);
    }
}
