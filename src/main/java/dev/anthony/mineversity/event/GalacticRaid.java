package dev.anthony.mineversity.event;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.ModEntities;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side Galactic Omen raid runner.
 * <p>
 * Lifecycle:
 * <ol>
 *   <li>Player (with {@code mineversity:galactic_omen}) right-clicks any bed -&gt; a raid starts instead
 *       of sleeping. Any raid they were already running is ended and replaced.</li>
 *   <li>A raid is picked ({@link AlienRaidDefinitions#pick}), shown as a boss bar, and run wave by wave.</li>
 *   <li>Each wave spawns its listed mobs (count scaled by amplifier) and ship reinforcements
 *       ({@link ModEntities#UFO}, {@link ModEntities#ALIEN_SAUCER}), some of them gated by amplifier.</li>
 *   <li>If all waves are cleared -&gt; the Omen is consumed, the reward loot table is dropped at the bed,
 *       and a victory message broadcast. If the player stays outside the dimension/radius for too long,
 *       dies, logs out, or loses the Omen, the raid ends.</li>
 * </ol>
 */
public final class GalacticRaid {

    /**
     * There is at most one raid per player UUID.
     */
    private static final Map<UUID, Raid> RAIDS = new HashMap<>();

    private GalacticRaid() {
    }

    /**
     * Hooks a bed right-click: starts a raid instead of sleeping.
     *
     * @return {@link InteractionResult#PASS} to let normal handling continue, otherwise a result that consumes the use
     */
    public static InteractionResult useBed(Player player, Level level, BlockHitResult hit) {
        if (!level.getBlockState(hit.getBlockPos()).is(BlockTags.BEDS)) {
            return InteractionResult.PASS;
        }
        if (!player.hasEffect(ModEffects.GALACTIC_OMEN)) {
            return InteractionResult.PASS; // we don't steal normal sleeping from players without an Omen
        }
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)
                || !(level instanceof ServerLevel serverLevel)) {
            // Off the server, or with non-server types, the use is reported as handled but no raid
            // starts.
            return InteractionResult.SUCCESS;
        }
        MobEffectInstance instance = player.getEffect(ModEffects.GALACTIC_OMEN);
        // This defaults to amplifier 0 if the effect instance is missing.
        int amplifier = instance == null ? 0 : instance.getAmplifier();
        start(serverLevel, serverPlayer, hit.getBlockPos(), amplifier);
        return InteractionResult.FAIL; // never actually sleep
    }

    /**
     * Polled every server tick; advances, spawns, and resolves all live raids.
     */
    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Raid>> iterator = RAIDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Raid raid = iterator.next().getValue();
            ServerLevel level = server.getLevel(raid.dimension);
            ServerPlayer player = server.getPlayerList().getPlayer(raid.player);
            if (level == null || player == null || !player.isAlive()
                    || !player.hasEffect(ModEffects.GALACTIC_OMEN)) {
                end(raid);
                iterator.remove();
                continue;
            }

            double radius = raid.def.radius;
            // The limit is in ticks at 20 per second, so 30 seconds gives 600. The raid ends on
            // the 601st consecutive away tick because the check uses a strict greater-than.
            int leaveTicks = raid.def.leaveFailSeconds * 20;

            // Distance is only compared within the raid's dimension. It is measured squared
            // against the bed block's corner, which avoids a square root.
            boolean present = player.level() == level
                    && player.distanceToSqr(raid.bed.getX(), raid.bed.getY(), raid.bed.getZ())
                    <= radius * radius;
            if (!present) {
                // Time spent outside the dimension or radius counts against the raid; reset while home.
                raid.away++;
                if (raid.away > leaveTicks) {
                    end(raid);
                    iterator.remove();
                }
                continue;
            }
            raid.away = 0;
            raid.bar.addPlayer(player);

            // Drop UUIDs of mobs that are gone (killed or despawned).
            raid.alive.removeIf(id -> {
                Entity e = level.getEntity(id);
                return e == null || !e.isAlive();
            });

            if (!raid.alive.isEmpty()) {
                continue; // wave still in progress
            }
            // This check runs before the pause so victory comes as soon as the last wave's mobs
            // are cleared. The raid never waits out a final pause.
            if (raid.wave >= raid.def.waves.size()) {
                reward(level, player, raid);
                end(raid);
                iterator.remove();
                continue;
            }
            // The pause counts down only on ticks when the player is present and no tracked mob is
            // alive.
            if (raid.pause > 0) {
                raid.pause--;
                continue;
            }
            spawnWave(level, player, raid);
        }
    }

    // --- internals ---------------------------------------------------------

    private static void start(ServerLevel level, ServerPlayer player, BlockPos bed, int amplifier) {
        // The old raid is taken out of the map before its bar is cleared. The new raid then reuses
        // the same player key.
        Raid previous = RAIDS.remove(player.getUUID());
        if (previous != null) {
            end(previous);
        }
        AlienRaidDefinitions.RaidDef def = AlienRaidDefinitions.pick(player);
        // With no waves, no raid is registered. Any previous raid has already been ended.
        if (def.waves.isEmpty()) {
            return;
        }
        Raid raid = new Raid();
        raid.player = player.getUUID();
        raid.dimension = level.dimension();
        raid.bed = bed.immutable();
        // Negative amplifiers are clamped to 0 so they cannot shrink spawn bounds or ship gating.
        raid.amp = Math.max(0, amplifier);
        raid.wave = 0;
        raid.def = def;
        raid.bar = new ServerBossEvent(UUID.randomUUID(),
                Component.translatable(def.display), color(def.barColor), BossEvent.BossBarOverlay.PROGRESS);
        raid.bar.addPlayer(player);
        raid.bar.setProgress(0.0f);
        RAIDS.put(player.getUUID(), raid);

        player.sendSystemMessage(Component.translatable("message.mineversity.alien_raid."
                + def.race + ".start"), true);
        // The first wave spawns immediately, without a pause.
        spawnWave(level, player, raid);
    }

    private static void spawnWave(ServerLevel level, ServerPlayer player, Raid raid) {
        if (raid.wave < 0 || raid.wave >= raid.def.waves.size()) {
            return;
        }
        AlienRaidDefinitions.Wave wave = raid.def.waves.get(raid.wave);
        int salt = 0;

        for (AlienRaidDefinitions.Spawn spawn : wave.spawns) {
            // Only the upper bound grows with the amplifier. With min 2, max 3, ampBonus 1 and amp
            // 2, the range is 2 to 5.
            int count = AlienRaidDefinitions.roll(level.getRandom(), spawn.min, spawn.max + spawn.ampBonus * raid.amp);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                    .getOptional(Identifier.parse(spawn.entity)).orElse(null);
            for (int i = 0; i < count; i++) {
                summon(level, player, raid, type, false, salt++);
            }
        }

        // Ship reinforcements; keys not allowed by shipGate are skipped.
        for (Map.Entry<String, int[]> ship : wave.ships.entrySet()) {
            if (!shipGate(ship.getKey(), raid.amp)) {
                continue;
            }
            // Only the key's prefix chooses the type, so ufo_if_amp spawns a UFO.
            EntityType<?> type = ship.getKey().startsWith("alien_saucer")
                    ? ModEntities.ALIEN_SAUCER : ModEntities.UFO;
            // The array holds the minimum and maximum count, in that order.
            int count = AlienRaidDefinitions.roll(level.getRandom(), ship.getValue()[0], ship.getValue()[1]);
            for (int i = 0; i < count; i++) {
                summon(level, player, raid, type, true, salt++);
            }
        }

        // The wave index is raised only after spawning, so it counts the waves already sent. The
        // completion check in tick relies on this. Progress for 1 of 4 waves is 0.25.
        raid.wave++;
        raid.pause = 80; // ~4s breather between waves
        if (!raid.def.waves.isEmpty()) {
            raid.bar.setProgress(Math.clamp((float) raid.wave / raid.def.waves.size(), 0.0f, 1.0f));
        }
    }

    /**
     * {@code ufo} and {@code alien_saucer} always spawn; {@code ufo_if_amp} needs amp &ge;1,
     * {@code alien_saucer_if_amp_ge_2} needs amp &ge;2; any other key never spawns.
     */
    private static boolean shipGate(String key, int amplifier) {
        return switch (key) {
            case "ufo", "alien_saucer" -> true; // common per-wave reinforcements
            case "ufo_if_amp" -> amplifier > 0;
            case "alien_saucer_if_amp_ge_2" -> amplifier >= 2;
            default -> false;
        };
    }

    private static void summon(ServerLevel level, ServerPlayer player, Raid raid, EntityType<?> type,
            boolean air, int salt) {
        if (type == null) {
            return;
        }
        // Each summon gets its own ring position: the angle steps 0.9 rad per salt and shifts by
        // the wave index, and the radius is 4 + salt. For example, salt 0 in wave 0 gives (4, 0),
        // and salt 2 in wave 1 gives angle 2.8, radius 6, so (-6, 2).
        double angle = salt * 0.9 + raid.wave;
        int dx = (int) Math.round(Math.cos(angle) * (4 + salt));
        int dz = (int) Math.round(Math.sin(angle) * (4 + salt));
        // Ships spawn 8 blocks above the bed. Ground mobs start 1 block above and search downward.
        BlockPos at = air ? raid.bed.offset(dx, 8, dz) : ground(level, raid.bed.offset(dx, 1, dz));
        Entity entity = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        // Created entities that are not Mobs are discarded. They are never added to the level or
        // tracked.
        if (entity instanceof Mob mob) {
            mob.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            mob.setTarget(player);
            // Raid mobs must not despawn on their own, because despawning would count as clearing
            // the wave.
            mob.setPersistenceRequired();
            level.addFreshEntity(mob);
            raid.alive.add(mob.getUUID());
        }
    }

    /** Drops a spawn point down to the first air-with-solid-below block within 8 blocks, else keeps it. */
    private static BlockPos ground(ServerLevel level, BlockPos around) {
        BlockPos.MutableBlockPos cursor = around.mutable();
        // This checks the start position and the 7 blocks below it. If none fits, the unadjusted
        // position is used.
        for (int i = 0; i < 8; i++) {
            if (level.getBlockState(cursor).isAir()
                    && level.getBlockState(cursor.below()).isSolidRender()) {
                return cursor.immutable();
            }
            cursor.move(Direction.DOWN);
        }
        return around;
    }

    private static void reward(ServerLevel level, ServerPlayer player, Raid raid) {
        // The Omen is removed before loot is rolled.
        player.removeEffect(ModEffects.GALACTIC_OMEN); // victory consumes the Omen (any level)
        Identifier rewardId = Identifier.parse(raid.def.reward);
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, rewardId);
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(raid.bed))
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withLuck(player.getLuck())
                .create(LootContextParamSets.CHEST);
        for (ObjectListIterator<ItemStack> it = table.getRandomItems(params).iterator(); it.hasNext(); ) {
            ItemStack stack = it.next();
            if (!stack.isEmpty()) {
                Block.popResource(level, raid.bed.above(), stack);
            }
        }
        Component victory = Component.translatable("message.mineversity.alien_raid.victory");
        // The victory message goes to every online player in every dimension.
        for (ServerPlayer recipient : level.getServer().getPlayerList().getPlayers()) {
            recipient.sendSystemMessage(victory, false);
        }
    }

    private static void end(Raid raid) {
        if (raid.bar != null) {
            raid.bar.removeAllPlayers();
        }
    }

    private static BossEvent.BossBarColor color(String name) {
        // Null, empty or unrecognised color names fall back to green.
        if (name == null || name.isEmpty()) {
            return BossEvent.BossBarColor.GREEN;
        }
        try {
            return BossEvent.BossBarColor.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return BossEvent.BossBarColor.GREEN;
        }
    }

    private static final class Raid {
        private UUID player;
        private ResourceKey<Level> dimension;
        private BlockPos bed;
        private int amp;
        private int wave;
        private int pause;
        private int away;
        private AlienRaidDefinitions.RaidDef def;
        private ServerBossEvent bar;
        private final List<UUID> alive = new ArrayList<>();
    }
}
