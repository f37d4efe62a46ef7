// Stand-in for Minecraft's LayeredRegistryAccess: hands out the server's combined registry access.
package net.minecraft.core;

public class LayeredRegistryAccess<T> {
    private final RegistryAccess composite;

    public LayeredRegistryAccess(RegistryAccess composite) {
        this.composite = composite;
    }

    public RegistryAccess compositeAccess() {
        return composite;
    }
}
