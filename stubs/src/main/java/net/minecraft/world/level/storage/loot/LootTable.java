// Stand-in for Minecraft's LootTable: pools of entries rolled into item stacks.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import com.mojang.serialization.JsonOps;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntries;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.UniformGenerator;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<LootPool> pools;

    public LootTable(List<LootPool> pools) {
        this.pools = pools;
    }

    /** A loot table file: pools of entries, each read by its registered type (conditions other than random_chance pass). */
    public static LootTable read(JsonObject json) {
        List<LootPool> pools = new ArrayList<>();
        for (JsonElement element : json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray()) {
            JsonObject pool = element.getAsJsonObject();
            List<LootPoolEntryContainer> entries = new ArrayList<>();
            for (JsonElement entry : pool.getAsJsonArray("entries")) {
                // Item entries go through LootItem.read so that their set_count and random_chance
                // survive. An entry of any other type that the codec cannot parse is dropped
                // without an error.
                if (entry.getAsJsonObject().get("type").getAsString().endsWith(":item")) entries.add(LootItem.read(entry.getAsJsonObject()));
                else LootPoolEntries.CODEC.parse(JsonOps.INSTANCE, entry).result().ifPresent(entries::add);
            }
            pools.add(new LootPool(entries, number(pool.get("rolls")), condition(pool)));
        }
        return new LootTable(new ArrayList<>(pools));
    }

    /** Adds the pools a MODIFY listener put in the builder (as Fabric does while the table loads). */
    public void addPools(Builder extra) {
        pools.addAll(extra.pools);
    }

    /** A number written as a constant, {"value": n} or {"min": a, "max": b}. */
    public static Holder<ContextIntProvider> number(JsonElement json) {
        if (json == null) return Holder.direct(new ConstantValue(1));
        if (json.isJsonPrimitive()) return Holder.direct(new ConstantValue(json.getAsInt()));
        JsonObject object = json.getAsJsonObject();
        if (object.has("value")) return number(object.get("value"));
        return Holder.direct(new UniformGenerator(number(object.get("min")), number(object.get("max"))));
    }

    /** The random_chance condition of an entry or pool, if it has one. */
    public static Optional<Holder<LootItemCondition>> condition(JsonObject json) {
        for (JsonElement element : json.has("conditions") ? json.getAsJsonArray("conditions") : new JsonArray()) {
            JsonObject condition = element.getAsJsonObject();
            if (condition.get("condition").getAsString().endsWith("random_chance")) {
                return Optional.of(Holder.direct(new LootItemRandomChanceCondition(condition.get("chance").getAsFloat())));
            }
        }
        return Optional.empty();
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public List<LootPool> getPools() {
        return pools;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, params.getLevel() == null ? RandomSource.create() : params.getLevel().getRandom());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        LootContext context = new LootContext(params, random);
        // Minecraft's LootTable also runs its table-level functions on each stack and splits
        // stacks over their maximum size; this stub does neither.
        for (LootPool pool : pools) pool.addRandomItems(out::add, context);
        return out;
    }

    /** Puts the table's roll for the seed into the container's empty slots, in slot order. */
    public void fill(Container container, LootParams params, long seed) {
        int slot = 0;
        // Minecraft's fill shuffles the empty slots, splits stacks to spread them out, and puts
        // each stack in a random slot. Here stacks go unsplit into empty slots in slot order, and
        // any beyond the last slot are dropped.
        for (ItemStack stack : getRandomItems(params, RandomSource.create(seed))) {
            while (slot < container.getContainerSize() && !container.getItem(slot).isEmpty()) slot++;
            if (slot < container.getContainerSize()) container.setItem(slot++, stack);
        }
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() {
            return new LootTable(List.copyOf(pools));
        }
    }
}
