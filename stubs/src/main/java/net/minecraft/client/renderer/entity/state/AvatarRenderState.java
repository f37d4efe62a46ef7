// Stand-in for Minecraft's AvatarRenderState: the fields a renderer reads, filled by extractRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
    public PlayerSkin skin;
    public boolean showHat, showJacket, showLeftSleeve, showRightSleeve, showLeftPants, showRightPants, showCape;
}
