/*
 * Exposes KeyMapping's private clickCount field as a getter and setter on this interface, reached
 * by casting a KeyMapping to it.
 */
package dev.anthony.mineversity.mixin;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
    @Accessor("clickCount")
    int mineversity$clickCount();

    @Accessor("clickCount")
    void mineversity$clickCount(int clicks);
}
