// Stand-in for Minecraft's TreeGrower: names the trees a sapling grows into.
package net.minecraft.world.level.block.grower;

public final class TreeGrower {
    public static final TreeGrower OAK = new TreeGrower("oak");
    private final String name;

    public TreeGrower(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
