// Stand-in for Minecraft's GameRenderer: keeps the main camera, the main render target and the spectator post effect.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;
import net.minecraft.resources.Identifier;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget = new RenderTarget(320, 240);
    private Identifier postEffect;

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public Identifier spectatedEntityPostEffect() {
        return postEffect;
    }

    protected void setSpectatedEntityPostEffect(Identifier id) {
        postEffect = id;
    }

    public void clearSpectatedEntityPostEffect() {
        postEffect = null;
    }
}
