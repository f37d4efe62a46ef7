// Stand-in for Minecraft's RabbitRenderState: the fields a renderer reads, filled by extractRenderState.
package net.minecraft.client.renderer.entity.state;

public class RabbitRenderState extends LivingEntityRenderState {
}
