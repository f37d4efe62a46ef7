// Stand-in for Minecraft's LootItemFunctions: the codec of loot functions.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.TypeDispatchCodec;

public final class LootItemFunctions {
    public static final Codec<Holder<LootItemFunction>> CODEC = TypeDispatchCodec.of(BuiltInRegistries.LOOT_FUNCTION_TYPE, LootItemFunction::codec)
            .xmap(Holder::direct, Holder::value);

    private LootItemFunctions() {}
}
