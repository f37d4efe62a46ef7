// Stand-in for Minecraft's EnvironmentAttribute: a named value a level reports by position.
package net.minecraft.world.attribute;

public final class EnvironmentAttribute<T> {
    private final String name;

    public EnvironmentAttribute(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
