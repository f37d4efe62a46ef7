package dev.anthony.mineversity.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;

/*
 * How a mount reads its rider's keys. On the server it reads the last input the
 * client sent; on the client it asks {@link #client}, which client code wires up.
 */
public final class MountInput {
    /** Reads the locally-held input; wired on the client. */
    public static Reader client = rider -> Input.EMPTY;

    private MountInput() { }

    public static Input of(LivingEntity mount) {
        LivingEntity rider = mount.getControllingPassenger();
        // On the server, a player rider's last sent input is used.
        if (rider instanceof ServerPlayer player) {
            return player.getLastClientInput();
        }
        // On the client, the rider's keys come from the client reader. Until client code replaces
        // it, the reader returns no keys.
        if (mount.level().isClientSide() && rider != null) {
            return client.read(rider);
        }
        // With no rider, or a non-player rider on the server, the mount gets no keys.
        return Input.EMPTY;
    }

    @FunctionalInterface
    public interface Reader {
        Input read(LivingEntity rider);
    }
}
