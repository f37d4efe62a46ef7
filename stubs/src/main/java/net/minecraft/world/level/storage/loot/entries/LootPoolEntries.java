// Stand-in for Minecraft's LootPoolEntries: the codec of loot pool entries, and the vanilla entry type (minecraft:item).
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.TypeDispatchCodec;

public final class LootPoolEntries {
    public static final Codec<LootPoolEntryContainer> CODEC = TypeDispatchCodec.of(BuiltInRegistries.LOOT_POOL_ENTRY_TYPE, LootPoolEntryContainer::codec);

    static {
        Registry.register(BuiltInRegistries.LOOT_POOL_ENTRY_TYPE, Identifier.withDefaultNamespace("item"), LootItem.CODEC);
    }

    private LootPoolEntries() {}
}
