/*
 * Runs the server-side gameplay for the Chitterdeep area. The per-player tick clears the marked
 * effect in pools, grants regeneration in the resin spring, fires the held weapons and refills
 * their charge and ammo. The per-server tick hurts entities standing in acid puddles, regrows
 * broken hatchery blocks on a delay, updates queen egg stages by player distance and adjusts
 * dropped item lifetimes. A damage hook returns thorns damage to close melee attackers of players
 * in full chitin armor. Per-level HiveMark saved data is shared by onBreak, killHatchery and
 * tickServer and holds the gate and throne flags, while static maps keyed by player UUID keep
 * in-memory timers.
 */
package dev.anthony.mineversity.chitterdeep;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamItems;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.lore.LoreService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ChitterdeepPlay {

    /**
     * Blocks in this tag are queued for regrowth by onBreak when they are broken near a hatchery
     * marker.
     */
    public static final TagKey<Block> REGROWS = TagKey.create(Registries.BLOCK, Mineversity.id("chitterdeep/hatchery_regrows"));
    /**
     * Armor items counted by pieces; a wearer needs all four slots in this tag before afterDamage
     * applies thorns.
     */
    public static final TagKey<Item> CHITIN = TagKey.create(Registries.ITEM, Mineversity.id("chitin_shell_armor"));

    /**
     * Per-level saved data: each ServerLevel's data storage creates a fresh HiveMark the first
     * time computeIfAbsent asks for it, and the codec loads and saves it.
     */
    public static final SavedDataType<HiveMark> DATA = new SavedDataType<>(
        Mineversity.id("chitterdeep_hatchery"), HiveMark::fresh, HiveMark.CODEC, null);

    /**
     * Active acid puddles across all dimensions. They are kept only in memory and are dropped by
     * tickServer once their end tick has passed.
     */
    private static final List<Puddle> PUDDLES = new ArrayList<>();
    /**
     * Game tick at which each player began channelling the beam weapon; weapons removes the entry
     * whenever the player stops using an item.
     */
    private static final Map<UUID, Long> BEAM_AT = new HashMap<>();
    /**
     * Current thorns stack count per player, from 1 to 5; it only counts while THORN_UNTIL for
     * that player has not passed.
     */
    private static final Map<UUID, Integer> THORNS = new HashMap<>();
    /**
     * Game tick up to which a player's thorns stacks stay valid; every qualifying hit moves it 120
     * ticks ahead.
     */
    private static final Map<UUID, Long> THORN_UNTIL = new HashMap<>();

    // Guards against thorns damage re-triggering afterDamage recursively.
    private static boolean thorning;

    private ChitterdeepPlay() {
    }

    /**
     * Per-player entry point. It does nothing unless the player is in a ServerLevel, and then runs
     * washing, spring, weapons and recharge in that order.
     */
    public static void tick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel world)) {
            return;
        }
        wash(world, player);
        spring(world, player);
        weapons(world, player);
        regen(player, world.getGameTime());
    }

    /**
     * Runs once per server tick. It handles puddles first, then goes through every loaded level
     * for regrowth, egg stages and dropped items.
     */
    public static void tickServer(MinecraftServer server) {
        Iterator<Puddle> puddles = PUDDLES.iterator();
        while (puddles.hasNext()) {
            Puddle puddle = puddles.next();
            ServerLevel world = server.getLevel(puddle.dimension);
            // A puddle whose level is no longer loaded is removed together with the expired ones.
            // The iterator's remove keeps the loop valid while the list shrinks.
            if (world == null || world.getGameTime() > puddle.until) {
                puddles.remove();
                continue;
            }
            world.sendParticles(ParticleTypes.COMPOSTER, puddle.x, puddle.y, puddle.z, 4, 0.6, 0.1, 0.6, 0.01);
            // Damage is timed from the expiry tick. With until = 1100, now - until is a
            // non-positive multiple of 20 at 1000, 1020, ... 1100, so hits land every second of
            // the 100-tick life, on those ticks when the server runs this loop.
            if ((world.getGameTime() - puddle.until) % 20L == 0L) {
                // The damage area is a 4×4 box, two blocks high, around the puddle centre.
                // Chitterdeep mobs are left out so puddles only hurt other creatures.
                List<LivingEntity> here = world.getEntitiesOfClass(LivingEntity.class,
                    new AABB(puddle.x - 2, puddle.y - 1, puddle.z - 2, puddle.x + 2, puddle.y + 1, puddle.z + 2),
                    entity -> entity.isAlive() && !(entity instanceof ChitterdeepMob));
                for (LivingEntity entity : here) {
                    entity.hurtServer(world, world.damageSources().magic(), 2.0F);
                }
            }
        }
        for (ServerLevel world : server.getAllLevels()) {
            long now = world.getGameTime();
            // computeIfAbsent returns the same HiveMark that onBreak and killHatchery edit, so
            // entries they queue are picked up here.
            HiveMark mark = world.getDataStorage().computeIfAbsent(DATA);
            boolean dirty = false;
            // regrowPos and regrowAt are parallel lists that must stay index-aligned. Walking
            // backwards keeps removals from shifting indices that have not been visited yet.
            for (int i = mark.regrowPos.size() - 1; i >= 0; i--) {
                // The size check skips any index that has no matching due tick, for example when
                // saved lists were loaded with different lengths.
                if (i < mark.regrowAt.size() && now >= mark.regrowAt.get(i)) {
                    BlockPos back = BlockPos.of(mark.regrowPos.get(i));
                    BlockState current = world.getBlockState(back);
                    // Spot is occupied; try again a second later.
                    if (!current.isAir() && !current.is(Blocks.CAVE_AIR)) {
                        mark.regrowAt.set(i, now + 20L);
                        dirty = true;
                        continue;
                    }
                    // If the brood egg block is missing, the entry is still removed below, so the
                    // position will not be retried.
                    Block egg = PlanetBlocks.BROOD_EGG;
                    if (egg != null) {
                        world.setBlock(back, egg.defaultBlockState(), Block.UPDATE_ALL);
                        ChitterdeepBlocks.play(world, back, "event.chitterdeep.egg_sac_regrow");
                    }
                    // Both lists lose the same index, which keeps them aligned.
                    mark.regrowPos.remove(i);
                    mark.regrowAt.remove(i);
                    dirty = true;
                }
            }
            if (dirty) {
                mark.setDirty();
            }
            // Egg stages are refreshed once every 20 ticks, not on every tick.
            if (now % 20L == 0L) {
                eggs(world);
            }
            // Dropped items are only checked within 24 blocks of a player, so items far from every
            // player are left as they are.
            for (ServerPlayer player : world.players()) {
                List<ItemEntity> dropped = world.getEntitiesOfClass(ItemEntity.class,
                    player.getBoundingBox().inflate(24.0), entity -> true);
                for (ItemEntity entity : dropped) {
                    // Fragments never despawn. Sacs are discarded once they are older than 600
                    // ticks.
                    if (entity.getItem().is(ChitterdeepItems.FRAGMENT)) {
                        entity.setUnlimitedLifetime();
                    }
                    if (entity.getItem().is(ChitterdeepItems.SAC) && entity.tickCount > 600) {
                        entity.discard();
                    }
                }
            }
        }
    }

    /**
     * Returns true for every input, so this hook never cancels damage.
     */
    public static boolean allow(LivingEntity victim, DamageSource source, float amount) {
        return true;
    }

    /**
     * Runs after a player has taken damage. A full chitin set (four pieces) reflects damage back
     * to a living melee attacker within 3 blocks, since the squared distance limit is 9.
     */
    public static void afterDamage(LivingEntity victim, DamageSource source, float taken) {
        if (thorning || !(victim instanceof ServerPlayer player) || pieces(player) < 4) {
            return;
        }
        // Only direct living attackers count; projectile hits are skipped even when the shooter is
        // alive.
        if (!(source.getEntity() instanceof LivingEntity attacker) || source.is(DamageTypeTags.IS_PROJECTILE)) {
            return;
        }
        if (attacker.distanceToSqr(player) > 9.0) {
            return;
        }
        long now = player.level().getGameTime();
        // Stacks continue only while the previous window is open. With hits at ticks 0, 50 and 100
        // the stacks go 1, 2, 3, but a hit at 300 starts again at 1.
        int stacks = now <= THORN_UNTIL.getOrDefault(player.getUUID(), 0L) ? THORNS.getOrDefault(player.getUUID(), 0) : 0;
        // Reflected damage is 1 + stacks, so it grows from 2 to at most 6.
        stacks = Math.min(5, stacks + 1);
        THORNS.put(player.getUUID(), stacks);
        THORN_UNTIL.put(player.getUUID(), now + 120L);
        // The flag is set around the hurt call and cleared in finally, so an exception cannot
        // leave thorns switched off for good.
        if (player.level() instanceof ServerLevel world) {
            thorning = true;
            try {
                attacker.hurtServer(world, world.damageSources().thorns(player), 1.0F + stacks);
            } finally {
                thorning = false;
            }
        }
    }

    /**
     * Queues a regrow for a broken REGROWS block when a hatchery marker owns that position, and
     * adds at most one queue entry per break.
     */
    public static void onBreak(Level level, BlockPos pos, BlockState state) {
        if (!(level instanceof ServerLevel world)) {
            return;
        }
        if (!state.is(REGROWS)) {
            return;
        }
        HiveMark mark = world.getDataStorage().computeIfAbsent(DATA);
        // The 64-block search box matches the largest ownership radius used below.
        List<Entity> markers = world.getEntitiesOfClass(Entity.class, new AABB(pos).inflate(64),
            marker -> marker.getType() == EntityTypes.MARKER && marker.entityTags().contains("mv_hatchery"));
        for (Entity marker : markers) {
            // A marker counts as a queen hatchery when a queen egg lies within 4 blocks on each
            // axis. A queen hatchery recorded as dead no longer regrows.
            boolean queen = queenNear(world, marker.blockPosition());
            if (queen && mark.dead.contains(marker.blockPosition().asLong())) {
                continue;
            }
            // Normal hatcheries stop regrowing once the throne flag is set.
            if (!queen && mark.throne) {
                continue;
            }
            // Queen hatcheries claim blocks up to 64 blocks away and normal ones up to 18.
            // Comparing squared distances avoids a square root.
            double radius = queen ? 64.0 : 18.0;
            if (marker.blockPosition().distSqr(pos) > radius * radius) {
                continue;
            }
            // The block returns 2400 ticks later, which is two minutes at 20 ticks per second,
            // unless its spot is occupied then.
            mark.regrowPos.add(pos.asLong());
            mark.regrowAt.add(world.getGameTime() + 2400L);
            mark.setDirty();
            return;
        }
    }

    /**
     * Applies the marked effect at amplifier 0 for the given duration, then sends the message and
     * plays the sound.
     */
    public static void mark(ServerPlayer player, int ticks) {
        player.addEffect(new MobEffectInstance(ModEffects.MARKED, ticks, 0));
        LoamPlay.tell(player, "mineversity.chitterdeep.marked");
        if (player.level() instanceof ServerLevel world) {
            ChitterdeepBlocks.play(world, player.blockPosition(), "event.chitterdeep.marked_apply");
        }
    }

    /**
     * Records as dead the hatchery marker nearest the destroyed egg, measured to the point one
     * block above the egg's centre, within 4 blocks (squared limit 16).
     */
    public static void killHatchery(ServerLevel level, BlockPos egg) {
        HiveMark mark = level.getDataStorage().computeIfAbsent(DATA);
        Entity nearest = null;
        double best = 16.0;
        for (Entity marker : level.getEntitiesOfClass(Entity.class, new AABB(egg).inflate(6),
            marker -> marker.getType() == EntityTypes.MARKER && marker.entityTags().contains("mv_hatchery"))) {
            // If two markers tie on distance, the strict less-than keeps the first one found.
            double distance = marker.distanceToSqr(egg.getX() + 0.5, egg.getY() + 1, egg.getZ() + 0.5);
            if (distance < best) {
                best = distance;
                nearest = marker;
            }
        }
        if (nearest == null || best > 16.0) {
            return;
        }
        // The marker's block position is the key, and onBreak checks dead entries with the same
        // key.
        long key = nearest.blockPosition().asLong();
        if (mark.dead.contains(key)) {
            return;
        }
        mark.dead.add(key);
        mark.setDirty();
    }

    /**
     * The puddle lasts 100 ticks from now; tickServer draws and applies it.
     */
    public static void puddle(ServerLevel level, double x, double y, double z) {
        PUDDLES.add(new Puddle(level.dimension(), x, y, z, level.getGameTime() + 100L));
    }

    /**
     * The spring counts as within 10 blocks of any resin spring marker.
     */
    public static boolean inSpring(ServerPlayer player) {
        return near(player, "mv_resin_spring", 10.0);
    }

    /**
     * The gate flag is only ever set to true here, and the data is marked dirty only when the
     * value changes.
     */
    public static void markGate(ServerLevel level) {
        HiveMark mark = level.getDataStorage().computeIfAbsent(DATA);
        if (!mark.gate) {
            mark.gate = true;
            mark.setDirty();
        }
    }

    public static boolean gateOpen(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(DATA).gate;
    }

    /**
     * setDirty is called only when the flag actually changes, so repeated calls do not force extra
     * saves.
     */
    public static void setThrone(ServerLevel level, boolean won) {
        HiveMark mark = level.getDataStorage().computeIfAbsent(DATA);
        if (mark.throne != won) {
            mark.throne = won;
            mark.setDirty();
        }
    }

    public static boolean throneWon(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(DATA).throne;
    }

    // Ammo is stored as the first float of the custom model data.
    public static int ammo(ItemStack stack) {
        // A stack with no model data, or no floats in it, reads as full, so new stacks start with
        // 12 shots.
        CustomModelData data = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        if (data == null || data.floats().isEmpty()) {
            return 12;
        }
        // The stored float is rounded and clamped to 0–12. For example, 3.6 reads as 4 and 15.0
        // reads as 12.
        return Math.max(0, Math.min(12, Math.round(data.floats().getFirst())));
    }

    /**
     * This replaces the whole custom model data component, so any other values it held are lost
     * and only the clamped ammo float is kept.
     */
    public static void setAmmo(ItemStack stack, int ammo) {
        stack.set(DataComponents.CUSTOM_MODEL_DATA,
            new CustomModelData(List.of((float) Math.max(0, Math.min(12, ammo))), List.of(), List.of(), List.of()));
    }

    /**
     * Clears the marked effect when a marked player is in water within 3 blocks of a resin or
     * vesper pool marker, or within 10 blocks of a spring marker.
     */
    private static void wash(ServerLevel level, ServerPlayer player) {
        if (!player.hasEffect(ModEffects.MARKED) || !player.isInWater()) {
            return;
        }
        if (!near(player, "mv_resin_pool", 3.0) && !near(player, "mv_vesper_pool", 3.0) && !near(player, "mv_resin_spring", 10.0)) {
            return;
        }
        player.removeEffect(ModEffects.MARKED);
        LoamPlay.tell(player, "mineversity.chitterdeep.marked_washed");
        ChitterdeepBlocks.play(level, player.blockPosition(), "event.chitterdeep.marked_wash");
    }

    private static void spring(ServerLevel level, ServerPlayer player) {
        // Every 80 ticks in the spring the player gets 100 ticks of regeneration. Because that is
        // longer than the gap, the effect stays on while the player remains there.
        if (player.isInWater() && inSpring(player) && player.tickCount % 80 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
        }
    }

    /**
     * Handles the item currently in use. Each weapon branch returns, so only one weapon acts per
     * tick.
     */
    private static void weapons(ServerLevel level, ServerPlayer player) {
        if (!player.isUsingItem()) {
            BEAM_AT.remove(player.getUUID());
            return;
        }
        ItemStack stack = player.getUseItem();
        long now = level.getGameTime();
        // The sting fires one barb per use and then puts itself on a 14-tick cooldown. Players in
        // creative mode (instabuild) neither need nor use ammo.
        if (stack.is(ChitterdeepItems.STING)) {
            if (player.getCooldowns().isOnCooldown(stack)) {
                return;
            }
            int ammo = ammo(stack);
            if (ammo <= 0 && !player.getAbilities().instabuild) {
                WeaponHits.empty(player);
                player.stopUsingItem();
                return;
            }
            ChitterdeepShot.barb(level, player);
            if (!player.getAbilities().instabuild) {
                setAmmo(stack, ammo - 1);
            }
            player.getCooldowns().addCooldown(stack, 14);
            return;
        }
        // The ray fires once the item has been used for 9 ticks. It costs 3 charge from a pool of
        // 30, and without enough charge the use ends with no shot.
        if (stack.is(ChitterdeepItems.RAY) && player.getTicksUsingItem() >= 9) {
            if (!charge(player, stack, 3)) {
                player.stopUsingItem();
                return;
            }
            LivingEntity target = look(level, player, 48.0);
            if (target != null) {
                target.hurtServer(level, WeaponHits.beam(level, player, null), sense(player, 31.0F));
                // Corroded steps up one level per hit to at most level 2; for example, an existing
                // level 1 becomes 2. Each hit resets its duration to 100 ticks.
                int amp = 0;
                MobEffectInstance existing = target.getEffect(ModEffects.CORRODED);
                if (existing != null) {
                    amp = Math.min(2, existing.getAmplifier() + 1);
                }
                target.addEffect(new MobEffectInstance(ModEffects.CORRODED, 100, amp));
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
            }
            level.playSound(null, player.blockPosition(), SoundEvents.GUARDIAN_ATTACK, SoundSource.PLAYERS, 0.7F, 1.1F);
            level.playSound(null, player.blockPosition(), SoundEvents.PUFFER_FISH_STING, SoundSource.PLAYERS, 0.6F, 1.2F);
            player.stopUsingItem();
            player.getCooldowns().addCooldown(stack, 14);
            return;
        }
        if (stack.is(ChitterdeepItems.BEAM)) {
            // The first tick of the channel stores the start time, and later ticks measure from
            // it.
            long start = BEAM_AT.computeIfAbsent(player.getUUID(), id -> now);
            // The channel ends after 120 ticks with a 40-tick cooldown, and running out of charge
            // does the same.
            if (now - start >= 120L) {
                player.stopUsingItem();
                player.getCooldowns().addCooldown(stack, 40);
                BEAM_AT.remove(player.getUUID());
                return;
            }
            // One charge is paid every 10 ticks, including tick 0, so a full 120-tick channel
            // costs 12 charge.
            if ((now - start) % 10L == 0L && !charge(player, stack, 1)) {
                player.stopUsingItem();
                player.getCooldowns().addCooldown(stack, 40);
                BEAM_AT.remove(player.getUUID());
                return;
            }
            // Hits land every 4 ticks on the nearest target in sight within 16 blocks.
            if ((now - start) % 4L != 0L) {
                return;
            }
            LivingEntity target = look(level, player, 16.0);
            if (target == null) {
                return;
            }
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0));
            target.hurtServer(level, WeaponHits.beam(level, player, null), sense(player, 9.0F));
            // A target killed by the beam spawns two bug mobs that are summoned to the player for
            // 160 ticks.
            if (!target.isAlive()) {
                for (int i = 0; i < 2; i++) {
                    ChitterdeepMob mob = ChitterdeepMobs.spawn(ChitterdeepMobs.Kind.BUG, level, target.getX(), target.getY(), target.getZ());
                    if (mob != null) {
                        mob.summon(player.getUUID(), 160);
                    }
                }
            }
            if ((now - start) % 20L == 0L) {
                level.playSound(null, player.blockPosition(), SoundEvents.BEE_LOOP, SoundSource.PLAYERS, 0.4F, 1.3F);
            }
            return;
        }
        // The cooldown is applied before mana is paid, so a cast without enough mana still costs
        // the 20-tick cooldown and fires nothing.
        if (stack.is(ChitterdeepItems.SCEPTER) && player.getTicksUsingItem() >= 12) {
            player.stopUsingItem();
            player.getCooldowns().addCooldown(stack, 20);
            if (!LoreService.spendMana(player, 20.0)) {
                return;
            }
            ChitterdeepShot.bolt(level, player);
            level.playSound(null, player.blockPosition(), SoundEvents.BEE_LOOP, SoundSource.PLAYERS, 0.5F, 1.1F);
        }
    }

    /**
     * Recharges inventory weapons on world-time boundaries: ray and beam gain 1 charge every 20
     * ticks up to 30, and sting gains 1 shot every 30 ticks up to 12, so refilling an empty sting
     * takes 360 ticks.
     */
    private static void regen(ServerPlayer player, long now) {
        if (now % 20L == 0L) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (!stack.is(ChitterdeepItems.RAY) && !stack.is(ChitterdeepItems.BEAM)) {
                    continue;
                }
                // The stack currently in use is compared by identity and skipped, so a weapon does
                // not recharge while it is firing.
                if (player.isUsingItem() && player.getUseItem() == stack) {
                    continue;
                }
                // Stacks with no charge component count as full at 30.
                int charge = stack.getOrDefault(LoamItems.CHARGE, 30);
                if (charge < 30) {
                    stack.set(LoamItems.CHARGE, charge + 1);
                }
            }
        }
        if (now % 30L == 0L) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (!stack.is(ChitterdeepItems.STING)) {
                    continue;
                }
                int ammo = ammo(stack);
                if (ammo < 12) {
                    setAmmo(stack, ammo + 1);
                }
            }
        }
    }

    // Queen eggs under hatchery markers show stage 2 within 8 blocks of a player, stage 1 within 24.
    private static void eggs(ServerLevel level) {
        Block egg = ChitterdeepBlocks.QUEEN_EGG;
        if (egg == null) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            List<Entity> markers = level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(32.0),
                marker -> marker.getType() == EntityTypes.MARKER && marker.entityTags().contains("mv_hatchery"));
            for (Entity marker : markers) {
                // The queen egg is expected directly below its marker, and other blocks are
                // skipped.
                BlockPos at = marker.blockPosition().below();
                BlockState state = level.getBlockState(at);
                if (!state.is(egg) || !state.hasProperty(ChitterdeepBlocks.STAGE)) {
                    continue;
                }
                // The stage is worked out from every player in the level, not only the one whose
                // search found the marker. A player 8 blocks away or closer (squared 64) ends the
                // search with stage 2.
                int stage = 0;
                for (ServerPlayer other : level.players()) {
                    double distance = other.distanceToSqr(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5);
                    if (distance <= 64.0) {
                        stage = 2;
                        break;
                    }
                    if (distance <= 576.0) {
                        stage = Math.max(stage, 1);
                    }
                }
                // The block is set only when its stage changes, which avoids block updates every
                // second.
                if (state.getValue(ChitterdeepBlocks.STAGE) != stage) {
                    level.setBlock(at, state.setValue(ChitterdeepBlocks.STAGE, stage), Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * Scans the 9×9×9 cube centred on pos, 729 blocks, and stops at the first queen egg it finds.
     */
    private static boolean queenNear(ServerLevel level, BlockPos pos) {
        Block egg = ChitterdeepBlocks.QUEEN_EGG;
        if (egg == null) {
            return false;
        }
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-4, -4, -4), pos.offset(4, 4, 4))) {
            if (level.getBlockState(near).is(egg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds marker entities carrying the tag. The box is padded by one block beyond the radius
     * before the exact squared-distance test, so markers near the edge are not missed.
     */
    private static boolean near(ServerPlayer player, String tag, double radius) {
        if (!(player.level() instanceof ServerLevel world)) {
            return false;
        }
        List<Entity> markers = world.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(radius + 1.0),
            marker -> marker.getType() == EntityTypes.MARKER && marker.entityTags().contains(tag));
        for (Entity marker : markers) {
            if (player.distanceToSqr(marker) <= radius * radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pays the drain from the stack's charge with a maximum of 30, and returns false when the
     * weapon should stop.
     */
    private static boolean charge(ServerPlayer player, ItemStack stack, int drain) {
        return WeaponHits.payCharge(player, stack, drain, 30);
    }

    /**
     * With the swarmsense perk modifier on attack damage, weapon damage rises by 5%; for example,
     * 31 becomes 32.55.
     */
    private static float sense(ServerPlayer player, float damage) {
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null && attack.hasModifier(Mineversity.id("perk/swarmsense"))) {
            return damage * 1.05F;
        }
        return damage;
    }

    /**
     * Returns the living entity whose box, grown by 0.3, is first crossed by the look ray within
     * range, or null if none is.
     */
    private static LivingEntity look(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        LivingEntity found = null;
        // The starting best value is range squared, so only hits within range can be chosen and
        // the nearest one wins.
        double best = range * range;
        AABB box = player.getBoundingBox().expandTowards(player.getLookAngle().scale(range)).inflate(1.0);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box,
            candidate -> candidate != player && candidate.isAlive())) {
            Optional<Vec3> hit = entity.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isPresent()) {
                double distance = eye.distanceToSqr(hit.get());
                if (distance < best) {
                    best = distance;
                    found = entity;
                }
            }
        }
        return found;
    }

    /**
     * Counts the armor slots (head, chest, legs, feet) that hold chitin, giving a result from 0 to
     * 4.
     */
    private static int pieces(Player player) {
        int count = 0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            if (player.getItemBySlot(slot).is(CHITIN)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Saved hatchery state for one level: dead queen hatcheries, pending regrows held as two
     * parallel lists, and the gate and throne flags.
     */
    public static final class HiveMark extends SavedData {
        /**
         * The getters encode copies of the lists, and missing fields decode as empty lists or
         * false.
         */
        public static final Codec<HiveMark> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.listOf().optionalFieldOf("dead", List.of()).forGetter(mark -> List.copyOf(mark.dead)),
            Codec.LONG.listOf().optionalFieldOf("regrow", List.of()).forGetter(mark -> List.copyOf(mark.regrowPos)),
            Codec.LONG.listOf().optionalFieldOf("regrow_at", List.of()).forGetter(mark -> List.copyOf(mark.regrowAt)),
            Codec.BOOL.optionalFieldOf("gate", false).forGetter(mark -> mark.gate),
            Codec.BOOL.optionalFieldOf("throne", false).forGetter(mark -> mark.throne)
        ).apply(instance, HiveMark::new));

        /**
         * Block positions packed as longs, each one a hatchery marker that killHatchery recorded
         * as dead.
         */
        public final List<Long> dead = new ArrayList<>();
        /**
         * Packed positions waiting to regrow; entry i belongs with regrowAt entry i.
         */
        public final List<Long> regrowPos = new ArrayList<>();
        /**
         * Game tick at which the matching regrowPos entry is due.
         */
        public final List<Long> regrowAt = new ArrayList<>();
        public boolean gate;
        public boolean throne;

        /**
         * Copies the given lists into this object's own ArrayLists, so the add and remove calls
         * elsewhere work whatever list type is passed in.
         */
        public HiveMark(List<Long> dead, List<Long> regrowPos, List<Long> regrowAt, boolean gate, boolean throne) {
            this.dead.addAll(dead);
            this.regrowPos.addAll(regrowPos);
            this.regrowAt.addAll(regrowAt);
            this.gate = gate;
            this.throne = throne;
        }

        /**
         * Empty state used when a level has no saved hatchery data yet.
         */
        public static HiveMark fresh() {
            return new HiveMark(List.of(), List.of(), List.of(), false, false);
        }
    }

    /**
     * One acid puddle: its dimension, its centre position and the last game tick on which it stays
     * active.
     */
    private static final class Puddle {
        private final ResourceKey<Level> dimension;
        private final double x;
        private final double y;
        private final double z;
        private final long until;

        private Puddle(ResourceKey<Level> dimension, double x, double y, double z, long until) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.until = until;
        }
    }
}
