// Stand-in for Minecraft's BannerPatterns: the keys of the vanilla banner patterns the mod names.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BannerPatterns {
    public static final ResourceKey<BannerPattern> SKULL = key("skull");
    public static final ResourceKey<BannerPattern> BORDER = key("border");

    private BannerPatterns() {}

    private static ResourceKey<BannerPattern> key(String name) {
        return ResourceKey.create(Registries.BANNER_PATTERN, Identifier.withDefaultNamespace(name));
    }
}
