// Stand-in for Minecraft's PlayerSkin: a player's textures and model type.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset body, ClientAsset cape, ClientAsset elytra, PlayerModelType model, boolean secure) {
    public static PlayerSkin insecure(ClientAsset body, ClientAsset cape, ClientAsset elytra, PlayerModelType model) {
        return new PlayerSkin(body, cape, elytra, model, false);
    }
}
