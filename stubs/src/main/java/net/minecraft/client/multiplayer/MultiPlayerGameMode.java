// Stand-in for Minecraft's MultiPlayerGameMode: the client's side of the player's clicks, sent on to the server player it plays as.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.phys.EntityHitResult;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** A menu button: the server's open menu with that id takes the click. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = connection.serverPlayer();
        if (player.containerMenu.containerId == containerId) {
            player.containerMenu.clickMenuButton(player, buttonId);
            player.containerMenu.broadcastChanges();
        }
    }

    /** A click on a menu slot: the server's open menu with that id takes it. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player clicker) {
        ServerPlayer player = connection.serverPlayer();
        if (player.containerMenu.containerId == containerId) {
            player.containerMenu.clicked(slotId, button, input, player);
            player.containerMenu.broadcastChanges();
        }
    }

    /** A right click with the item in hand: the callback and the item's use on the client, then the server's. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, player.level(), hand);
        if (result != InteractionResult.PASS && result != InteractionResult.SUCCESS) return result;
        if (result == InteractionResult.PASS) result = player.getItemInHand(hand).use(player.level(), player, hand);
        ServerPlayer server = connection.serverPlayer();
        server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        return result;
    }

    /**
     * A right click on an entity: the callback on the client, then the interact packet, by the entity's id, to the
     * server's entity (the client keeps no copies of other entities, so their own interaction runs there only).
     */
    public InteractionResult interact(Player player, Entity entity, EntityHitResult hit, InteractionHand hand) {
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, entity, hit);
        if (result != InteractionResult.PASS && result != InteractionResult.SUCCESS) return result;
        ServerPlayer server = connection.serverPlayer();
        Entity target = server.level().getEntity(entity.getId());
        if (target == null) return result;
        InteractionResult served = server.gameMode.interact(target, hand, hit.getLocation());
        return result == InteractionResult.PASS ? served : result;
    }
}
