/*
 * Credits players with a share of a dungeon boss kill and hands them loot bags. init hooks three
 * server events that share the HITS map. A damage event on a tagged boss that has a dungeon def
 * stores the game time of each player's latest hit, keyed by the boss UUID. A death removes that
 * boss's map and rewards recent, nearby, living participants. Every 200 ticks, entries for bosses
 * no longer found in any level are dropped. player turns a damage source into a player, counting
 * hits by tamed pets and horses as their owner's.
 */
package dev.anthony.mineversity.dungeon;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.ModEntities;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Prediction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Tracks which players hit each dungeon boss and hands participants a loot bag when it dies. */
public final class BossDamageTracker {
    /**
     * A boss must carry this entity-type tag and also be named as the boss of a loaded dungeon def
     * before any hit on it is recorded.
     */
    private static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, Mineversity.id("dungeon_bosses"));
    /**
     * Boss UUID mapped to player UUID mapped to the game time of that player's most recent hit; a
     * later hit overwrites the earlier time.
     */
    private static final Map<UUID, Map<UUID, Long>> HITS = new ConcurrentHashMap<>();

    private BossDamageTracker() {}

    public static void init() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            record(entity, source, amount);
            // The listener only observes: it always returns true, so it never cancels the damage.
            return true;
        });
        ServerLivingEntityEvents.AFTER_DEATH.register(BossDamageTracker::reward);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The sweep runs once every 200 server ticks, and not at all while nothing is tracked.
            if (HITS.isEmpty() || server.getTickCount() % 200 != 0) return;
            // Drop records of bosses no longer present in any level
            HITS.keySet().removeIf(uuid -> {
                for (ServerLevel level : server.getAllLevels()) {
                    if (level.getEntity(uuid) != null) return false;
                }
                return true;
            });
        });
    }

    private static void record(LivingEntity entity, DamageSource source, float amount) {
        if (amount <= 0 || !(entity.level() instanceof ServerLevel level)) return;
        if (!entity.getType().builtInRegistryHolder().is(BOSSES) || Dungeons.byBoss(entity.getType()) == null) return;

        ServerPlayer player = player(source);
        if (player == null) return;
        HITS.computeIfAbsent(entity.getUUID(), ignored -> new ConcurrentHashMap<>())
            .put(player.getUUID(), level.getGameTime());
    }

    private static void reward(LivingEntity entity, DamageSource source) {
        // The record is removed before any check, so it is dropped even when the dying entity has
        // no def or is not on a server level.
        Map<UUID, Long> hits = HITS.remove(entity.getUUID());
        DungeonDef def = Dungeons.byBoss(entity.getType());
        if (def == null || !(entity.level() instanceof ServerLevel level)) return;

        // For this boss type no bag is dropped in the world, and the killer is skipped in the
        // participant loop below.
        boolean lootHasBag = entity.getType() == ModEntities.OILSTEEL_BOSS;
        ItemStack worldBag = def.lootBagStack();
        // For other bosses, one bag drops at the boss's position on each death, on top of the bags
        // given to participants.
        if (!lootHasBag && !worldBag.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, entity.getX(), entity.getY(), entity.getZ(), worldBag));
        }

        if (hits == null) return;
        ServerPlayer killer = player(source);
        long now = level.getGameTime();
        double radius = def.participantRadius;
        long window = def.participantWindowTicks;
        for (var entry : hits.entrySet()) {
            if (lootHasBag && killer != null && killer.getUUID().equals(entry.getKey())) continue;
            // Example with the default 12000-tick window: a last hit at tick 1000 and a death at
            // tick 14000 differ by 13000, so that player gets nothing.
            if (now - entry.getValue() > window) continue;
            Player found = level.getPlayerByUUID(entry.getKey());
            // Distance is compared squared, so the default 96-block radius becomes 9216; players
            // who are dead, offline or in another level are skipped.
            if (!(found instanceof ServerPlayer player) || !player.isAlive() || player.distanceToSqr(entity) > radius * radius) continue;
            ItemStack bag = def.lootBagStack();
            if (bag.isEmpty()) continue;
            // The name is read before adding because a successful inventory add empties the stack.
            Component name = bag.getHoverName();
            if (!player.getInventory().add(bag)) player.drop(bag, false, Prediction.SERVER_ONLY);
            player.sendSystemMessage(Component.translatable("message.mineversity.loot_bag.participant", name), true);
        }
    }

    private static ServerPlayer player(DamageSource source) {
        Entity entity = source.getEntity();
        if (entity instanceof ServerPlayer player) return player;
        // Tamed pets and horses credit their owner; an untamed one, or one whose owner is not a
        // server player, counts as no player.
        if (entity instanceof TamableAnimal tame && tame.isTame() && tame.getOwner() instanceof ServerPlayer owner) return owner;
        if (entity instanceof AbstractHorse horse && horse.isTamed()
            && horse.getOwner() instanceof ServerPlayer owner) return owner;
        return null;
    }
}
