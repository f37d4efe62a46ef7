// Stand-in for Minecraft's LootPoolEntries: the codec of loot pool entries.
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.TypeDispatchCodec;

public final class LootPoolEntries {
    public static final Codec<LootPoolEntryContainer> CODEC = TypeDispatchCodec.of(BuiltInRegistries.LOOT_POOL_ENTRY_TYPE, LootPoolEntryContainer::codec);

    private LootPoolEntries() {}
}
