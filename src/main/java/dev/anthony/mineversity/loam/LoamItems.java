package dev.anthony.mineversity.loam;

import com.mojang.serialization.Codec;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.planet.PlanetHazards;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Loam weapons, mycoweave armor, tools, perk items and block items.
 */
public final class LoamItems {
    public static DataComponentType<Integer> CHARGE;

    private static final ResourceKey<EquipmentAsset> MYCO_ASSET = ResourceKey
            .create(EquipmentAssets.ROOT_ID, Mineversity.id("mycoweave"));
    private static final TagKey<Item> MYCO_REPAIR = TagKey.create(Registries.ITEM,
            Mineversity.id("repairs_mycoweave_armor"));
    /** Durability 20, enchantability 12, toughness 1, no knockback resistance. */
    public static final ArmorMaterial MYCOWEAVE = new ArmorMaterial(20,
            Map.of(ArmorType.BOOTS, 2, ArmorType.LEGGINGS, 5,
                    ArmorType.CHESTPLATE, 6, ArmorType.HELMET, 2, ArmorType.BODY, 5),
            12, SoundEvents.ARMOR_EQUIP_LEATHER, 1f, 0f, MYCO_REPAIR, MYCO_ASSET);

    /** The `mineversity:beam` damage type. */
    private static final ResourceKey<DamageType> BEAM = ResourceKey.create(Registries.DAMAGE_TYPE,
            Mineversity.id("beam"));

    private LoamItems() {}

    public static void init() {
        // Registered first so CHARGE is set before any item code reads it. The codec saves the
        // count with the stack. The VAR_INT sync lets the client draw the charge bar, which runs
        // client-side.
        CHARGE = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                Mineversity.id("loam_charge"),
                DataComponentType.<Integer>builder().persistent(Codec.INT)
                        .networkSynchronized(ByteBufCodecs.VAR_INT).build());

        // ------- weapons --------
        ModItems.register("spore_repeater", Repeater::new,
                new Item.Properties().durability(384).stacksTo(1));
        ModItems.register("glowcap_ray", Glowcap::new,
                new Item.Properties().durability(250).stacksTo(1));
        ModItems.register("rootline_beam", Rootline::new,
                new Item.Properties().durability(250).stacksTo(1));
        ModItems.register("puffball_bomb", Puffball::new,
                new Item.Properties().stacksTo(16));
        ModItems.register("thousand_root_scepter", Scepter::new,
                new Item.Properties().durability(180).stacksTo(1));

        // ------- sigils, core, mycoweave --------
        ModItems.register("rootcore_fragment", Item::new, new Item.Properties()
                .stacksTo(1).rarity(Rarity.EPIC).fireResistant());
        ModItems.register("sigil_grovetender_ommu", Item::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_puffmother", Item::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_gnawroot", Item::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("mycoweave_helmet", Item::new,
                new Item.Properties().humanoidArmor(MYCOWEAVE, ArmorType.HELMET));
        ModItems.register("mycoweave_chestplate", Item::new,
                new Item.Properties().humanoidArmor(MYCOWEAVE, ArmorType.CHESTPLATE));
        ModItems.register("mycoweave_leggings", Item::new,
                new Item.Properties().humanoidArmor(MYCOWEAVE, ArmorType.LEGGINGS));
        ModItems.register("mycoweave_boots", Item::new,
                new Item.Properties().humanoidArmor(MYCOWEAVE, ArmorType.BOOTS));

        // ------- loam tools --------
        ModItems.register("rootline_grapple", Grapple::new,
                new Item.Properties().durability(250).stacksTo(1));
        ModItems.register("spore_milk_bucket", Milk::new,
                new Item.Properties().stacksTo(1));
        ModItems.register("perk_relic_mycelial_mending", Relic::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
        ModItems.register("perk_shard", Shard::new, new Item.Properties().stacksTo(16));
        ModItems.register("fallen_angel_feather", Item::new, new Item.Properties()
                .stacksTo(16).rarity(Rarity.EPIC)
                .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false));

        // ------- loam block items --------
        block("spore_silo_core", LoamBlocks.SILO);
        block("sigil_socket", LoamBlocks.SIGIL_SOCKET);
        block("root_gate", LoamBlocks.ROOT_GATE);
        block("boss_arena", LoamBlocks.BOSS_ARENA);
        block("beacon_shrine", LoamBlocks.SHRINE);
        block("reliquary", LoamBlocks.RELIQUARY);
        hidden("spore_pod");
        hidden("root_spike");

        // ------- loam mob spawn eggs --------
        ModItems.spawnEgg("mossback_spawn_egg", LoamMobs.type(LoamMobs.Kind.MOSSBACK));
        ModItems.spawnEgg("lantern_moth_spawn_egg", LoamMobs.type(LoamMobs.Kind.MOTH));
        ModItems.spawnEgg("thrumm_gardener_spawn_egg", LoamMobs.type(LoamMobs.Kind.GARDENER));
        ModItems.spawnEgg("cap_spitter_spawn_egg", LoamMobs.type(LoamMobs.Kind.SPITTER));
        ModItems.spawnEgg("rootling_spawn_egg", LoamMobs.type(LoamMobs.Kind.ROOTLING));
        ModItems.spawnEgg("gnawhound_spawn_egg", LoamMobs.type(LoamMobs.Kind.HOUND));
        ModItems.spawnEgg("puffcap_drifter_spawn_egg", LoamMobs.type(LoamMobs.Kind.DRIFTER));
        ModItems.spawnEgg("sporeknight_spawn_egg", LoamMobs.type(LoamMobs.Kind.KNIGHT));
        ModItems.spawnEgg("spore_eye_spawn_egg", LoamMobs.type(LoamMobs.Kind.EYE));
    }

    /**
     * Adds one charge unit to every Glowcap and Rootline in the inventory,
     * unless the player is currently using one of them.
     */
    public static void regen(ServerPlayer player) {
        // While a Glowcap or Rootline is being used, regeneration pauses for every stack in the
        // inventory, not only the one in use.
        if (player.isUsingItem() && (player.getUseItem().getItem() instanceof Glowcap
                || player.getUseItem().getItem() instanceof Rootline)) return;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            // Each call adds at most one unit per stack, capped at 30 for a Glowcap and 24 for a
            // Rootline. A stack without CHARGE counts as full and is left unwritten.
            if (s.getItem() instanceof Glowcap) bump(s, 30);
            else if (s.getItem() instanceof Rootline) bump(s, 24);
        }
    }

    // ======================== weapons ========================

    /**
     * Six-round spore crossbow. A shot fires a spore burst instead of an arrow;
     * when the magazine is empty, {@link #use} draws one Spore Bladder from the
     * inventory to refill it.
     */
    public static final class Repeater extends CrossbowItem {
        public Repeater(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(held)) {
                return InteractionResult.FAIL;
            }
            // Zero ammo on hand + no Spore Bladder to draw on = nothing to do.
            if (charge(held, 0) <= 0 && !bladder(player)) {
                return InteractionResult.FAIL;
            }
            // Same test as above. Reaching here with an empty magazine means a bladder was already
            // spent (or the player is in creative), so refilling to 6 is paid for.
            if (charge(held, 0) <= 0) {
                held.set(CHARGE, 6); // draw one Spore Bladder — the reload
                LoamPlay.tone(level, player.blockPosition(), "item.crossbow.loading_end");
            }
            // Keep the crossbow shown as loaded; the actual shot is the spore
            // burst in releaseUsing, counted by CHARGE.
            held.set(DataComponents.CHARGED_PROJECTILES,
                    ChargedProjectiles.of(new ItemStackTemplate(Items.ARROW)));
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        // Holding for the full 20 ticks releases a shot.
        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) { return 20; }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            // A full hold reaches here with nothing left, so `drawn` comes out as 20 and the shot
            // fires.
            releaseUsing(stack, level, entity, 0);
            return stack;
        }

        @Override
        public boolean releaseUsing(ItemStack held, Level level, LivingEntity user, int left) {
            if (!(user instanceof ServerPlayer player) || player.getCooldowns().isOnCooldown(held)) return false;
            // Only a charge that has actually drawn can loose — a flash release fires nothing.
            int drawn = getUseDuration(held, user) - left;
            if (drawn < 8) return false;
            int rounds = charge(held, 0);
            if (rounds <= 0) return false; // nothing to fire this tick
            held.set(CHARGE, rounds - 1);
            // Emptying the magazine drops the loaded look, so the next `use` goes through the
            // bladder reload.
            if (rounds - 1 <= 0) held.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
            // The 24-tick cooldown is set only after a round is actually spent.
            player.getCooldowns().addCooldown(held, 24);
            if (level instanceof ServerLevel s) {
                LoamPlay.burst(player, player.getLookAngle());
                // The crossbow's own fire cue + a soft spore puff.
                LoamPlay.tone(level, player.blockPosition(), "item.crossbow.shoot");
                LoamPlay.tone(level, player.blockPosition(), "entity.puffer_fish.blow_up");
                s.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, player.getX(),
                        player.getEyeY(), player.getZ(), 6, 0.2, 0.1, 0.2, 0.01);
            }
            return true;
        }

        @Override public boolean isBarVisible(ItemStack s) { return true; }
        @Override public int getBarWidth(ItemStack s) {
            // 13 is the full bar width. Example: 3 rounds give round(3 * 13 / 6) = round(6.5) = 7.
            return Math.round(charge(s, 0) * 13f / 6f); }
        @Override public int getBarColor(ItemStack s) { return 0xC6F25A; }
    }

    /**
     * Charged ray. Hold for at least 6 ticks and release to spend 3 charge and
     * strike the nearest foe along a 48-block line for 16 damage, marking it
     * with Glowing and a short Slowness.
     */
    public static final class Glowcap extends Item {
        public Glowcap(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            if (player.getCooldowns().isOnCooldown(player.getItemInHand(hand))) {
                return InteractionResult.FAIL;
            }
            player.startUsingItem(hand);
            LoamPlay.tone(level, player.blockPosition(), "block.beacon.power_select");
            return InteractionResult.CONSUME;
        }

        @Override public int getUseDuration(ItemStack s, LivingEntity e) { return 72000; }
        @Override public ItemUseAnimation getUseAnimation(ItemStack s) { return ItemUseAnimation.BOW; }

        @Override
        public boolean releaseUsing(ItemStack held, Level level, LivingEntity user, int left) {
            if (!(user instanceof ServerPlayer p) || p.getCooldowns().isOnCooldown(held)) return false;
            // The use duration is 72000, so `left` counts down from there. Example: left = 71996
            // gives 4 drawn, which fires nothing.
            int drawn = getUseDuration(held, user) - left;
            if (drawn < 6) return false; // too short a draw fires nothing
            // The cooldown and all effects below happen only once this charge payment succeeds.
            if (!WeaponHits.payCharge(p, held, 3, 30)) return false;
            p.getCooldowns().addCooldown(held, 15);
            if (level instanceof ServerLevel s) {
                BlockHitResult hit = LoamItems.clip(p, 48);
                // A block hit shortens the ray, so foes behind the wall mostly fall outside the
                // box.
                Vec3 end = hit.getType() == HitResult.Type.MISS
                        ? p.getEyePosition().add(p.getLookAngle().scale(48)) : hit.getLocation();
                LoamPlay.trail(s, p.getEyePosition(), end);
                // The box is axis-aligned around the whole eye-to-end segment and widened by 0.45.
                // A living entity inside it is a candidate only if the ray starts in or passes
                // through its hitbox widened by 0.45, and the nearest such one to the player wins.
                AABB ray = new AABB(p.getEyePosition(), end).inflate(0.45);
                LivingEntity best = null;
                // Starts at the squared range, so only entities closer than 48 blocks can be
                // picked.
                double bd = 48 * 48;
                for (LivingEntity l : s.getEntitiesOfClass(LivingEntity.class, ray,
                        e -> e != p && e.isAlive())) {
                    double d = l.distanceToSqr(p);
                    AABB box = l.getBoundingBox().inflate(0.45);
                    if (d < bd && (box.contains(p.getEyePosition())
                            || box.clip(p.getEyePosition(), end).isPresent())) { bd = d; best = l; }
                }
                if (best != null) {
                    best.hurtServer(s, LoamItems.beam(s, p), 16f);
                    // Mark the struck foe (Glowing) and slow it for a second.
                    best.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
                    best.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 0));
                }
                s.sendParticles(ParticleTypes.END_ROD, end.x, end.y, end.z, 4, 0.1, 0.1, 0.1, 0.0);
                LoamPlay.tone(level, p.blockPosition(), "entity.guardian.attack");
                LoamPlay.tone(level, p.blockPosition(), "block.shroomlight.place");
            }
            return true;
        }

        @Override public boolean isBarVisible(ItemStack s) { return true; }
        @Override public int getBarWidth(ItemStack s) {
            // A stack without CHARGE reads as 30, a full bar. Example: 15 charge gives round(6.5)
            // = 7.
            return Math.round(charge(s, 30) * 13f / 30f); }
        @Override public int getBarColor(ItemStack s) { return 0x3FF5D2; }
    }

    /**
     * Held beam. While used, {@link #pulseBeam} locks onto a foe in front of the
     * wielder, damages it every 4 ticks (4, or 5.6 after a 2 s lock) and pulls it
     * in. Releasing starts a 3 s cooldown.
     */
    public static final class Rootline extends Item {
        public Rootline(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(held)) return InteractionResult.FAIL;
            // Starting needs the weapon to be able to pay 1 of its 24 units. The per-10-tick cost
            // is taken later in `pulseBeam`.
            if (!WeaponHits.ready(player, held, 1, 24)) return InteractionResult.FAIL;
            player.startUsingItem(hand);
            LoamPlay.tone(level, player.blockPosition(), "block.beacon.ambient");
            return InteractionResult.CONSUME;
        }

        /**
         * 120 ticks matches the 6 s cap in `pulseBeam`. Whichever ends the use first, the release
         * path below runs.
         */
        @Override public int getUseDuration(ItemStack s, LivingEntity e) { return 120; }
        @Override public ItemUseAnimation getUseAnimation(ItemStack s) { return ItemUseAnimation.BOW; }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            releaseUsing(stack, level, entity, 0);
            return stack;
        }

        @Override
        public boolean releaseUsing(ItemStack held, Level level, LivingEntity user, int left) {
            // Release clears the beam and starts the cooldown if none is running.
            LoamItems.stopBeam(user instanceof Player pl ? pl : null);
            // An already-running cooldown is not extended.
            if (user instanceof Player p && !p.getCooldowns().isOnCooldown(held)) {
                p.getCooldowns().addCooldown(held, 60);
                LoamPlay.tone(level, p.blockPosition(), "block.hanging_roots.break");
            }
            return true;
        }

        @Override public boolean isBarVisible(ItemStack s) { return true; }
        @Override public int getBarWidth(ItemStack s) {
            // Example: 12 of 24 charge gives round(6.5) = 7.
            return Math.round(charge(s, 24) * 13f / 24f); }
        @Override public int getBarColor(ItemStack s) { return 0x8D6A3A; }
    }

    /**
     * Per-player state of a held Rootline beam: ticks held, ticks locked on the
     * current target, and that target's id.
     */
    private static final Map<UUID, Beam> BEAMS = new HashMap<>();
    private static final class Beam { private int held; private int ticksOn;
        private UUID last; }

    /** Drives the held Rootline beam; does nothing unless a Rootline is in use. */
    public static void pulseBeam(ServerPlayer player) {
        ItemStack held = player.getUseItem();
        if (!(held.getItem() instanceof Rootline) || !(player.level() instanceof ServerLevel level)) return;
        Beam b = BEAMS.computeIfAbsent(player.getUUID(), k -> new Beam());
        // Incremented before any check, so the first pulse of a hold sees held == 1.
        b.held++;
        // The held-stream cue: on the first tick, then once a second.
        if (b.held == 1 || b.held % 20 == 0) {
            LoamPlay.tone(level, player.blockPosition(), "block.roots.break");
        }
        // One charge unit pays for every 10 ticks of held beam; at zero the stream cuts.
        if (b.held % 10 == 0 && !WeaponHits.payCharge(player, held, 1, 24)) {
            player.releaseUsingItem();
            return;
        }
        // The beam holds at most 6 s.
        if (b.held >= 120) { player.releaseUsingItem(); return; }
        // The damage pulses land on ticks 4, 8, … 116. That is 29 pulses, since tick 120 stops the
        // beam first.
        if (b.held % 4 != 0) return; // the beam ticks at 0.2 s
        LivingEntity target = beamTarget(level, player, b);
        // Losing the target for one pulse resets the lock clock.
        if (target == null) { b.ticksOn = 0; return; }
        b.ticksOn += 4;
        // ticksOn grows by 4 per pulse on the same target, so the 10th consecutive hit reaches 40
        // and deals 5.6 instead of 4.
        float dmg = b.ticksOn >= 40 ? 5.6f : 4.0f;
        target.hurtServer(level, beam(level, player), dmg);
        // The yank: a shallow horizontal pull toward the wielder.
        Vec3 pull = player.position().subtract(target.position());
        // Pull only while the horizontal gap is over 0.2 blocks (0.04 squared). This avoids
        // normalizing a near-zero vector.
        if (pull.horizontalDistanceSqr() > 0.04) {
            pull = pull.normalize().scale(0.15);
            target.setDeltaMovement(target.getDeltaMovement().add(pull.x, 0, pull.z));
            // Pushes the changed velocity to clients.
            target.syncVelocity = true;
        }
        // After a 2 s lock: Slowness IV and Poison.
        if (b.ticksOn >= 40) {
            // Bosses only get a brief Slowness, then 10 s of immunity to it.
            boolean boss = target instanceof LoamMob lm && lm.kind().boss;
            long now = level.getGameTime();
            if (boss) {
                // A boss not yet in the map reads 0 and is always slowed the first time.
                if (SLOW_IMMUNE.getOrDefault(target.getUUID(), 0L) <= now) {
                    // Amplifier 3 is Slowness IV for 10 ticks. Immunity then runs 200 ticks (10 s)
                    // from now.
                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 3));
                    SLOW_IMMUNE.put(target.getUUID(), now + 200);
                }
            } else {
                // These 40-tick effects are reapplied every 4-tick pulse, so they persist for as
                // long as the lock holds.
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 3));
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0));
            }
        }
        // the beam visual — a drawn line, not fired projectiles
        Vec3 from = player.getEyePosition();
        Vec3 to = target.getEyePosition();
        Vec3 step = to.subtract(from);
        // Eight points from 1/8 of the way to the target's eye, so no particle sits at the
        // wielder's eye.
        for (int i = 1; i <= 8; i++) {
            Vec3 pt = from.add(step.scale(i / 8.0));
            level.sendParticles(ParticleTypes.END_ROD, pt.x, pt.y, pt.z,
                    1, 0.02, 0.02, 0.02, 0);
        }
    }

    // Boss -> the game time at which its slowness immunity ends.
    private static final Map<UUID, Long> SLOW_IMMUNE = new HashMap<>();

    /** Clear a player's beam state. */
    public static void stopBeam(Player player) {
        // Null-tolerant because `releaseUsing` passes null for non-player users.
        if (player != null) BEAMS.remove(player.getUUID());
    }

    private static LivingEntity beamTarget(ServerLevel level, ServerPlayer player, Beam beam) {
        BlockHitResult hit = clip(player, 14);
        Vec3 end = hit.getType() == HitResult.Type.MISS
                ? player.getEyePosition().add(player.getLookAngle().scale(14))
                : hit.getLocation();
        AABB ray = new AABB(player.getEyePosition(), end).inflate(0.6);
        LivingEntity best = null;
        double bd = 14 * 14;
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class, ray,
                e -> e != player && e.isAlive())) {
            // hysteresis: the held target stays locked while still in range
            if (t.getUUID().equals(beam.last) && t.distanceToSqr(player) <= 14 * 14) return t;
            double d = t.distanceToSqr(player);
            // A dot product above 0.4 limits new locks to roughly 66° of the look direction.
            if (d < bd && player.getLookAngle().dot(
                    t.position().subtract(player.getEyePosition()).normalize()) > 0.4) {
                bd = d; best = t;
            }
        }
        // Only a different target clears ticksOn. The caller then adds 4, so a fresh lock's first
        // pulse counts 4.
        if (best != null && (beam.last == null || !beam.last.equals(best.getUUID()))) {
            beam.ticksOn = 0; // a new lock restarts the 2 s clock
            beam.last = best.getUUID();
        }
        return best;
    }

    /**
     * Spends 15 mana to raise eight root spikes: a line ahead of the wielder,
     * or a ring around them while sneaking. Everything within 8 blocks is slowed.
     */
    public static final class Scepter extends Item {
        public Scepter(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.getItemInHand(hand);
            // The cooldown is checked before mana is spent, so a spell on cooldown costs nothing.
            if (player.getCooldowns().isOnCooldown(held)) return InteractionResult.FAIL;
            // On the client the player is not a ServerPlayer, so this returns FAIL there. The
            // server decides the cast.
            if (!(player instanceof ServerPlayer sp)
                    || !LoreService.spendMana(sp, 15)) return InteractionResult.FAIL;
            player.getCooldowns().addCooldown(held, 25);
            if (level instanceof ServerLevel s) {
                if (player.isShiftKeyDown()) {
                    // a ring of eight spikes, 3 blocks out
                    for (int i = 0; i < 8; i++) {
                        // i * π/4 places the eight spikes 45° apart, 3 blocks from the player's
                        // feet and raised by 0.1.
                        double a = i * Math.PI / 4;
                        Vec3 at = player.position().add(Math.cos(a) * 3, 0.1, Math.sin(a) * 3);
                        LoamShot.spike(s, player, at, 15);
                    }
                } else {
                    // a forward line of eight spikes along the horizontal look
                    Vec3 fwd = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z);
                    // Looking almost straight up or down leaves a horizontal length under 0.1. The
                    // line then defaults to -Z instead of normalizing a near-zero vector.
                    if (fwd.lengthSqr() < 0.01) fwd = new Vec3(0, 0, -1);
                    fwd = fwd.normalize();
                    for (int i = 1; i <= 8; i++) {
                        // Spikes stand 1 to 8 blocks ahead.
                        Vec3 at = player.position().add(fwd.scale(i)).add(0, 0.1, 0);
                        LoamShot.spike(s, player, at, 15);
                    }
                }
                // Slowness II for 2 s to everything nearby
                for (LivingEntity l : s.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(8), e -> e != player && e.isAlive())) {
                    l.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
                }
                LoamPlay.tone(level, player.blockPosition(), "entity.evoker.cast_spell");
                LoamPlay.tone(level, player.blockPosition(), "block.roots.break");
            }
            return InteractionResult.SUCCESS;
        }
    }

    // ======================== grapple + milk ========================

    /**
     * Pulls the wielder toward a natural block up to 24 blocks away along their
     * line of sight. A miss or a non-natural block fails at no cost.
     */
    public static final class Grapple extends Item {
        public Grapple(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(held)) return InteractionResult.FAIL;
            BlockHitResult hit = LoamItems.clip(player, 24);
            // Checked before the cooldown and durability cost, so a miss spends neither.
            if (hit.getType() != HitResult.Type.BLOCK
                    || !level.getBlockState(hit.getBlockPos()).is(LoamMobs.NATURAL)) {
                return InteractionResult.FAIL; // miss / non-natural → no-cost fail
            }
            player.getCooldowns().addCooldown(held, 40);
            // The slot follows the hand, so a grapple in the off hand takes the wear there.
            held.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND
                    : EquipmentSlot.OFFHAND);
            if (player instanceof ServerPlayer sp) {
                LoamPlay.pull(sp, Vec3.atCenterOf(hit.getBlockPos()));
            }
            LoamPlay.tone(level, player.blockPosition(), "block.roots.break");
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * Drinks like milk and gives back a bucket. Drains 50 from the infestation
     * meter and removes Poison.
     */
    public static final class Milk extends Item {
        public Milk(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        @Override public int getUseDuration(ItemStack s, LivingEntity e) { return 32; }
        @Override public ItemUseAnimation getUseAnimation(ItemStack s) { return ItemUseAnimation.DRINK; }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
            if (user instanceof ServerPlayer sp) {
                PlanetHazards.drainInfestation(sp, 50.0f);
                sp.removeEffect(MobEffects.POISON);
            }
            // Creative players keep the stack.
            if (user instanceof Player pl && !pl.getAbilities().instabuild) stack.shrink(1);
            ItemStack bucket = new ItemStack(Items.BUCKET);
            // A survival drink empties the single-item stack, and the bucket replaces it in hand.
            // Otherwise (creative) the bucket is handed over separately.
            if (stack.isEmpty()) return bucket;
            if (user instanceof ServerPlayer sp) LoamPlay.give(sp, bucket);
            return stack;
        }
    }

    // ======================== relic + shard ========================

    /**
     * Consumed on use, grants Mycelial Mending (+4 max HP). Usable once per
     * player, tracked through {@link LoamMarks#relic()}.
     */
    public static final class Relic extends Item {
        public Relic(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // The client reports success so the use plays out. Only the server applies the relic.
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
            LoamMarks m = sp.getAttached(ModAttachments.LOAM);
            if (m == null) m = LoamMarks.EMPTY;
            // The mark is per player, not per relic, so a second relic is refused without being
            // consumed.
            if (m.relic()) return InteractionResult.FAIL; // already mended
            sp.setAttached(ModAttachments.LOAM, m.withRelic());
            // the mending: +4 max HP, healed now
            modifier(sp, Attributes.MAX_HEALTH, "perk/mycelial_mending", 4,
                    AttributeModifier.Operation.ADD_VALUE);
            // Heals after the max-health raise, so the new 4 points can be filled.
            sp.heal(4);
            if (!sp.getAbilities().instabuild) player.getItemInHand(hand).shrink(1);
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * A one-time perk chosen by gesture. Using a shard with at least three in
     * the inventory spends three and stores the choice in {@link LoamMarks#perk()}:
     * - Sneaking → +5 % speed
     * - Looking steeply down → +1 armor
     * - Otherwise → +1 heart
     * A second use once a perk is set is refused.
     */
    public static final class Shard extends Item {
        public Shard(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
            LoamMarks m = sp.getAttached(ModAttachments.LOAM);
            if (m == null) m = LoamMarks.EMPTY;
            // 0 means no perk. Every choice below stores 1, 2 or 3, so any stored choice blocks
            // later uses.
            if (m.perk() != 0) {
                sp.sendSystemMessage(Component.literal("The shard's choice is already kept."), true);
                return InteractionResult.FAIL;
            }
            // All Shard stacks count, not only the one in hand.
            int held = 0;
            for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
                ItemStack s = sp.getInventory().getItem(i);
                if (s.getItem() instanceof Shard) held += s.getCount();
            }
            if (held < 3) {
                sp.sendSystemMessage(Component.literal("Three perk shards are needed."), true);
                return InteractionResult.FAIL;
            }
            // spend three
            int need = 3;
            // Takes from the lowest slots first. Example: stacks of 2 and 5 lose 2, then 1.
            for (int i = 0; i < sp.getInventory().getContainerSize() && need > 0; i++) {
                ItemStack s = sp.getInventory().getItem(i);
                if (s.getItem() instanceof Shard) {
                    int take = Math.min(need, s.getCount());
                    s.shrink(take); need -= take;
                }
            }
            // read the gesture
            int axis; String chose; // 1 heart, 2 speed, 3 armor
            if (sp.isShiftKeyDown()) {
                axis = 2; chose = "The shard settles: +5% speed.";
                // ADD_MULTIPLIED_BASE with 0.05 adds 5% of the base speed.
                modifier(sp, Attributes.MOVEMENT_SPEED, "perk/shard_speed", 0.05,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            } else if (sp.getXRot() > 50) {
                axis = 3; chose = "The shard settles: +1 armor.";
                modifier(sp, Attributes.ARMOR, "perk/shard_armor", 1, AttributeModifier.Operation.ADD_VALUE);
            } else {
                axis = 1; chose = "The shard settles: +1 heart.";
                // One heart is 2 health, and that health is restored at once.
                modifier(sp, Attributes.MAX_HEALTH, "perk/shard_heart", 2, AttributeModifier.Operation.ADD_VALUE);
                sp.heal(2);
            }
            sp.setAttached(ModAttachments.LOAM, m.withPerk(axis));
            sp.sendSystemMessage(Component.literal(chose), true);
            return InteractionResult.SUCCESS;
        }
    }

    // ======================== shared helpers ========================

    private static boolean bladder(Player p) {
        // Creative always reloads and never consumes a bladder.
        if (p.getAbilities().instabuild) return true;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            Identifier id = BuiltInRegistries.ITEM.getKey(s.getItem());
            // Any item whose path is `spore_bladder` counts, whatever its namespace. One is taken
            // from the first matching slot.
            if (id != null && "spore_bladder".equals(id.getPath()) && s.getCount() > 0) {
                s.shrink(1);
                return true;
            }
        }
        return false;
    }

    private static void bump(ItemStack held, int max) {
        // A missing CHARGE reads as max and is never written here.
        int charge = held.getOrDefault(CHARGE, max);
        if (charge < max) held.set(CHARGE, charge + 1);
    }

    private static int charge(ItemStack held, int fallback) {
        return held.getOrDefault(CHARGE, fallback);
    }

    /** Block raycast from the player's eye along their look. */
    private static BlockHitResult clip(Player p, double range) {
        Vec3 eye = p.getEyePosition();
        return p.level().clip(new ClipContext(eye,
                eye.add(p.getLookAngle().scale(range)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
    }

    /** The registered beam damage source, or a plain player attack if the
     *  damage type is missing. */
    private static DamageSource beam(
            ServerLevel level, Player player) {
        try {
            // Throws when the damage type is absent from the registry, which leads to the catch
            // below.
            return new DamageSource(
                    level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                            .getOrThrow(BEAM), player);
        } catch (RuntimeException missing) {
            return level.damageSources().playerAttack(player); // datapack not loaded
        }
    }

    private static void block(String id, Block b) {
        ModItems.register(id, p -> new BlockItem(b, p), new Item.Properties());
    }

    /** Registers a plain item directly in the item registry, bypassing ModItems. */
    private static void hidden(String id) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Mineversity.id(id));
        // The Properties carry the key because Item reads its id from them when constructed.
        Registry.register(BuiltInRegistries.ITEM, key,
                new Item(new Item.Properties().setId(key)));
    }

    private static void modifier(ServerPlayer player, Holder<Attribute> attribute,
            String id, double value, AttributeModifier.Operation op) {
        AttributeInstance attr = player.getAttribute(attribute);
        // Players without the attribute are left unchanged.
        if (attr == null) return;
        Identifier mid = Mineversity.id(id);
        attr.removeModifier(mid); // re-apply idempotently (never stack duplicates)
        attr.addPermanentModifier(new AttributeModifier(mid, value, op));
    }
}
