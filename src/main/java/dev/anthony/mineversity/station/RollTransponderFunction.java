/*
 * A loot item function that ignores the incoming stack and returns a transponder item for a race
 * chosen per station. It finds the station structure from a station overseer entity or from the
 * loot origin, then asks StationSites for the race tied to the configured slot. A pity roll may
 * re-point that race, and the result becomes mineversity:transponder_<race>, recorded as collected
 * for the player. The "overflow" slot can yield two transponders: the first is returned as the
 * loot result and the second is handed to the player or dropped. A missing level, station or race
 * yields an empty stack.
 */
package dev.anthony.mineversity.station;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.entity.StationOverseer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Rolls the transponder for the station the loot comes from: find the containing station,
 * resolve the race for this slot, and give the matching item.
 */
public record RollTransponderFunction(String slot) implements LootItemFunction {

    /**
     * The slot name is the only serialized field; "overflow" selects the two-item path in apply.
     */
    public static final MapCodec<RollTransponderFunction> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("slot").forGetter(RollTransponderFunction::slot)
            ).apply(instance, RollTransponderFunction::new));

    @Override
    public MapCodec<? extends LootItemFunction> codec() {
        return CODEC;
    }

    @Override
    public ItemStack apply(ItemStack stack, net.minecraft.world.level.storage.loot.LootContext context) {
        ServerLevel level = context.getLevel();
        if (level == null) {
            return ItemStack.EMPTY;
        }
        StructureStart start = findStart(level, context);
        if (start == null) {
            return ItemStack.EMPTY;
        }
        StationSites sites = StationSites.get(level);
        // The player may be null, for example when no player caused the loot roll; pity then keeps
        // the rolled race.
        var player = player(context);
        if ("overflow".equals(slot)) {
            // Overflow uses race indices 0 and 1 of the station. An empty first race ends the roll
            // even when a second race exists.
            String first = sites.overflowRace(level, start, 0);
            String second = sites.overflowRace(level, start, 1);
            if (first.isEmpty()) {
                return ItemStack.EMPTY;
            }
            first = pity(sites, player, context.getRandom(), start, first);
            ItemStack result = item(first);
            // Collection is recorded only when a transponder item for the race is registered.
            if (!result.isEmpty()) {
                sites.collect(player, first);
            }
            if (!second.isEmpty()) {
                // The second race gets its own independent pity roll.
                second = pity(sites, player, context.getRandom(), start, second);
                ItemStack extra = item(second);
                if (!extra.isEmpty()) {
                    sites.collect(player, second);
                    // The extra item bypasses the loot result and is delivered directly by give.
                    give(level, player, context, extra);
                }
            }
            return result;
        }
        String race = sites.slotRace(level, start, slot);
        // slotRace may return null as well as empty, and both yield no item.
        if (race == null || race.isEmpty()) {
            return ItemStack.EMPTY;
        }
        race = pity(sites, player, context.getRandom(), start, race);
        ItemStack result = item(race);
        if (!result.isEmpty()) {
            sites.collect(player, race);
        }
        return result;
    }

    /**
     * With a 25% chance, re-points a rolled transponder at a race the player hasn't collected
     * and the station's manifest doesn't list. No-op without a player.
     */
    private static String pity(StationSites sites, net.minecraft.world.entity.player.Player player,
                               net.minecraft.util.RandomSource random, StructureStart start,
                               String race) {
        // nextFloat is in [0, 1), so the reroll path runs on values below 0.25, one time in four.
        if (player == null || random.nextFloat() >= 0.25f) {
            return race;
        }
        List<String> options = new ArrayList<>();
        // A candidate must differ from the rolled race, be uncollected by the player, and be
        // missing from this station's manifest.
        for (String candidate : StationSites.RACES) {
            if (!candidate.equals(race)
                    && !sites.collected(player, candidate)
                    && !manifestHas(sites, levelOf(player), start, candidate)) {
                options.add(candidate);
            }
        }
        if (options.isEmpty()) {
            return race;
        }
        // The replacement is drawn uniformly from the remaining options.
        return options.get(random.nextInt(options.size()));
    }

    private static net.minecraft.server.level.ServerLevel levelOf(
            net.minecraft.world.entity.player.Player player) {
        return player.level() instanceof net.minecraft.server.level.ServerLevel server ? server : null;
    }

    private static boolean manifestHas(StationSites sites,
                                       net.minecraft.server.level.ServerLevel level,
                                       StructureStart start, String race) {
        // Without a server level the manifest is treated as not listing the race.
        return level != null && sites.manifestContains(level, start, race);
    }

    private static StructureStart findStart(ServerLevel level, net.minecraft.world.level.storage.loot.LootContext context) {
        var entity = context.getOptional(LootContextParams.THIS_ENTITY);
        // An overseer with a nonzero stationChunk is resolved by its own block position first; the
        // loot origin is the fallback.
        if (entity instanceof StationOverseer overseer && overseer.stationChunk() != 0L) {
            BlockPos probe = overseer.blockPosition();
            StructureStart at = StationWorld.stationAt(level, probe);
            if (at != null) {
                return at;
            }
        }
        Vec3 origin = context.getOptional(LootContextParams.ORIGIN);
        if (origin == null) {
            return null;
        }
        return StationWorld.stationAt(level, BlockPos.containing(origin));
    }

    /**
     * Resolves the credited player: the entity itself if it is a server player, otherwise the
     * player who last hurt a living entity. Returns null for anything else.
     */
    private static net.minecraft.world.entity.player.Player player(
            net.minecraft.world.level.storage.loot.LootContext context) {
        var entity = context.getOptional(LootContextParams.THIS_ENTITY);
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        if (entity instanceof net.minecraft.world.entity.LivingEntity living
                && living.getLastHurtByPlayer() instanceof ServerPlayer player) {
            return player;
        }
        return null;
    }

    private static ItemStack item(String race) {
        if (race == null || race.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // A race maps straight to an item id, e.g. "thrumm" → mineversity:transponder_thrumm; an
        // unregistered id gives an empty stack.
        Identifier id = Identifier.fromNamespaceAndPath("mineversity", "transponder_" + race);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            return ItemStack.EMPTY;
        }
        var item = BuiltInRegistries.ITEM.getValue(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private static void give(ServerLevel level, net.minecraft.world.entity.player.Player player,
                             net.minecraft.world.level.storage.loot.LootContext context, ItemStack extra) {
        // Put the second transponder straight into the finder's inventory, or drop it if that fails.
        if (player instanceof ServerPlayer server && server.getInventory().add(extra)) {
            return;
        }
        // The inventory was full or there is no server player. A server player gets the item
        // spawned at their position; otherwise it drops at the loot origin, and with neither it is
        // not placed anywhere.
        Vec3 origin = context.getOptional(LootContextParams.ORIGIN);
        if (player instanceof ServerPlayer server) {
            server.spawnAtLocation(level, extra);
        } else if (origin != null) {
            ItemEntity drop = new ItemEntity(level, origin.x, origin.y, origin.z, extra);
            level.addFreshEntity(drop);
        }
    }
}
