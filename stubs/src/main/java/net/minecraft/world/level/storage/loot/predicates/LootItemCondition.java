// Stand-in for Minecraft's LootItemCondition: a test a loot entry must pass.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition {
    /** Conditions are written with their type; the random chance condition is the one kind here. */
    Codec<Holder<LootItemCondition>> CODEC = LootItemRandomChanceCondition.CODEC.codec()
            .xmap(c -> Holder.direct((LootItemCondition) c), h -> (LootItemRandomChanceCondition) h.value());

    boolean test(LootContext context);

    interface Builder {
        LootItemCondition build();
    }
}
