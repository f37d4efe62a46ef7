package dev.anthony.mineversity.lastlight;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

/**
 * Gameplay for the Last Light dimension: the veil armor, the gravity wells, the relic weapons,
 * the held beam and the scheduled slams. Charge spends route through {@link WeaponHits#payCharge},
 * mana spends through {@link LoreService}.
 */
public final class LastLightPlay {

    private LastLightPlay() {
    }

    // --- veil ---------------------------------------------------------------------------------
    /** The chance per incoming hit that the veil lets the wearer dodge it. */
    private static final float VEIL_FADE_CHANCE = 0.12F;

    // --- heart beam ---------------------------------------------------------------------------
    /** Server ticks between charge draws while the beam is held. */
    private static final int BEAM_DRAIN_INTERVAL = 10;
    /** The charge one draw costs. */
    private static final int BEAM_DRAIN_AMOUNT = 1;
    /** Server ticks between damage ticks on the target while the beam is held. */
    private static final int BEAM_DAMAGE_INTERVAL = 4;
    /** Damage per beam tick before the lock completes. */
    private static final float BEAM_DAMAGE = 15.0F;
    /** Hold ticks on one target for the locked-on step (2 seconds of continuous hold). */
    private static final int BEAM_LOCKED_AT_TICKS = 40;
    /** Damage per beam tick once locked. */
    private static final float BEAM_DAMAGE_LOCKED = 18.0F;
    /** Brief slow refreshed each beam damage tick. */
    private static final int BEAM_SLOW_TICKS = 10;
    /** Pitch of the thrum played on the first hit of a new target. */
    private static final float BEAM_THRUM_PITCH = 1.4F;
    /** Distance the beam can hold a target. */
    private static final double BEAM_RANGE = 20.0D;

    // --- relic shots --------------------------------------------------------------------------
    /** Charge cost of the cannon's orb. */
    private static final int CANNON_COST = 4;

    /**
     * True iff all four armor slots hold veil armor.
     */
    private static boolean veiled(ServerPlayer player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(LastLightItems.VEIL_ARMOR)
                && player.getItemBySlot(EquipmentSlot.CHEST).is(LastLightItems.VEIL_ARMOR)
                && player.getItemBySlot(EquipmentSlot.LEGS).is(LastLightItems.VEIL_ARMOR)
                && player.getItemBySlot(EquipmentSlot.FEET).is(LastLightItems.VEIL_ARMOR);
    }

    /**
     * The veil's dodge: a fully veiled player sometimes shrugs off a hit in a burst of particles.
     *
     * @return false when the hit is dodged
     */
    public static boolean allow(LivingEntity victim, DamageSource source, float amount) {
        // The hit goes through for non-players, players without the full veil, and rolls of 0.12
        // or above, so a veiled player dodges about 12% of hits.
        if (!(victim instanceof ServerPlayer player) || !veiled(player) || !(player.level() instanceof ServerLevel level)
                || player.getRandom().nextFloat() >= VEIL_FADE_CHANCE) {
            return true;
        }
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0D, player.getZ(), 12, 0.3D, 0.4D, 0.3D, 0.02D);
        return false;
    }

    /**
     * True iff gravity wells leave this player alone: a crouching veiled wearer, or one near an
     * active anchor.
     */
    public static boolean ignoreWell(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }
        // && binds tighter than ||, so the anchor check lets any player off, veiled or not, and
        // crouching alone only counts for a full veil wearer.
        return veiled(player) && player.isShiftKeyDown() || anchorNear(level, player.position(), 8.0D);
    }

    /**
     * Marks the gate as open in this world's saved data.
     */
    public static void markGate(ServerLevel level) {
        // A missing entry is created as GateMark(false). The dirty flag is set only on a real
        // change, so repeat calls don't force a save.
        GateMark mark = level.getDataStorage().computeIfAbsent(LastLightPlay.DATA);
        if (!mark.gate) {
            mark.gate = true;
            mark.setDirty();
        }
    }

    /**
     * True once {@link #markGate} has run in this world.
     */
    public static boolean gateOpen(ServerLevel level) {
        // Reading also creates the entry when it is absent, which then reads false.
        return level.getDataStorage().computeIfAbsent(LastLightPlay.DATA).gate;
    }

    /**
     * True iff an active anchor block lies within {@code radius} of {@code pos}.
     *
     * @param pos the position to test around
     * @param radius the search radius in blocks
     */
    public static boolean anchorNear(ServerLevel level, Vec3 pos, double radius) {
        // With no anchor block registered, nothing ever counts as near.
        if (LastLightBlocks.ANCHOR == null) return false;
        BlockPos center = BlockPos.containing(pos);
        // The radius is rounded up to the half-width of a cube scan, then each block centre is
        // checked against the true sphere. For radius 8 that is 17³ = 4913 block reads per call.
        int r = (int) Math.ceil(radius);
        for (BlockPos near : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            BlockState state = level.getBlockState(near);
            if (state.is(LastLightBlocks.ANCHOR) && state.getValue(LastLightBlocks.ACTIVE)
                    && pos.distanceToSqr(near.getX() + 0.5D, near.getY() + 0.5D, near.getZ() + 0.5D) <= radius * radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fires the cannon's orb; fails when the item lacks charge.
     */
    public static boolean cannon(ServerLevel level, ServerPlayer player, ItemStack stack) {
        if (!spend(player, stack, CANNON_COST)) {
            return false;
        }
        LastLightShot.orb(level, player, player.getLookAngle().scale(0.85D));
        level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.8F, 0.7F);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getEyeY(), player.getZ(), 8, 0.2D, 0.2D, 0.2D, 0.02D);
        return true;
    }

    /**
     * Fires the ray: detonates charges along the look line and hits the first living entity in it,
     * shoving it toward the player (or away while sneaking). Fails when the item lacks charge.
     */
    public static boolean ray(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // The cost is paid before anything fires; no charge means no trail, detonation or hit.
        if (!spend(player, stack, 4)) {
            return false;
        }

        // Particle trail along the ray.
        Vec3 eye = player.getEyePosition();
        // The ray reaches 60 blocks; the 16 trail points below sit 3.75 blocks apart.
        Vec3 end = eye.add(player.getLookAngle().scale(60.0D));
        for (int i = 1; i <= 16; i++) {
            Vec3 at = eye.lerp(end, i / 16.0D);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y, at.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }

        // Charges along the line go off before the target is looked up and hit.
        LastLightShot.detonateAlong(level, eye, end);
        LivingEntity target = look(level, player, 60.0D);
        if (target != null) {
            target.hurtServer(level, WeaponHits.beam(level, player, null), 50.0F);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0));
            shove(player, target, player.isShiftKeyDown() ? -4.0D : 2.0D);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6F, 0.6F);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.5F, 1.4F);
        level.playSound(null, player.blockPosition(), SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.PLAYERS, 0.5F, 1.2F);
        return true;
    }

    /**
     * Throws a charge; uses up one item unless the player is in creative mode.
     */
    public static boolean charge(ServerLevel level, ServerPlayer player, ItemStack stack) {
        LastLightShot.charge(level, player, player.getLookAngle().scale(0.9D));
        // Creative players keep the stack.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_PEARL_THROW, SoundSource.PLAYERS, 0.7F, 0.6F);
        return true;
    }

    /**
     * Fires the scepter's bolt; fails when the player lacks the mana.
     */
    public static boolean scepter(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // The mana is taken before the bolt spawns; a failed spend fires nothing.
        if (!LoreService.spendMana(player, 30.0D)) {
            return false;
        }
        LastLightShot.bolt(level, player, player.getLookAngle().scale(1.4D));
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 0.7F, 0.8F);
        level.playSound(null, player.blockPosition(), SoundEvents.SHULKER_TELEPORT, SoundSource.PLAYERS, 0.5F, 1.2F);
        level.sendParticles(ParticleTypes.WITCH, player.getX(), player.getEyeY(), player.getZ(), 8, 0.2D, 0.2D, 0.2D, 0.02D);
        return true;
    }

    /**
     * Drops the beam's hold when the player lets go; the last held target gets a brief levitation.
     */
    public static void beamRelease(ServerLevel level, ServerPlayer player) {
        // Removing the hold first means the next use starts a fresh lock even when no living
        // target remains. The levitation lasts 20 ticks at amplifier 1.
        Hold hold = HELD.remove(player.getUUID());
        if (hold == null || hold.target == null) {
            return;
        }
        Entity target = level.getEntity(hold.target);
        if (target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 20, 1));
        }
    }

    /**
     * Schedules one slam on the given entity after {@code delayTicks}; carried out in {@link #slams}.
     */
    public static void slam(ServerLevel level, UUID id, int delayTicks) {
        Later late = new Later();
        late.dimension = level.dimension();
        late.id = id;
        // The due time is the level's absolute game time, compared against that same level's clock
        // in slams.
        late.at = level.getGameTime() + delayTicks;
        LATER.add(late);
    }

    /**
     * Gives the player the relic, unless the relic item is missing, the player already has the perk,
     * or already carries one.
     */
    public static void giveRelic(ServerPlayer player) {
        if (LastLightItems.RELIC == null) return;
        AttributeInstance damage = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // A player who already has the perk modifier gets no relic.
        if (damage != null && damage.hasModifier(PERK)) return;
        // Every inventory slot is checked, so one relic anywhere blocks a second.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(LastLightItems.RELIC)) return;
        }
        LoamPlay.give(player, new ItemStack(LastLightItems.RELIC));
    }

    /** Attack-damage modifier id marking the event-horizon perk. */
    private static final Identifier PERK = Mineversity.id("perk/event_horizon");

    /**
     * Per-player beam hold: which target the beam is locked on and for how many ticks.
     */
    private static final Map<UUID, Hold> HELD = new HashMap<>();

    /**
     * One player's live beam lock.
     */
    private static final class Hold {

        /**
         * The locked-on target.
         */
        private UUID target;

        /**
         * Hold ticks on the locked target; reaching {@link #BEAM_LOCKED_AT_TICKS} raises the damage
         * to {@link #BEAM_DAMAGE_LOCKED}.
         */
        private int ticks;
    }

    /**
     * Pending slams, checked each server tick.
     */
    private static final List<Later> LATER = new ArrayList<>();

    /**
     * A scheduled slam: its dimension, target and due game time.
     */
    private static final class Later {
        private ResourceKey<Level> dimension;
        private UUID id;
        private long at;
    }

    /**
     * The gate flag, kept in its own saved data.
     */
    public static final class GateMark extends SavedData {
        /**
         * A missing "gate" field decodes as false.
         */
        public static final Codec<GateMark> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("gate", false).forGetter(g -> g.gate)).apply(i, GateMark::new));

        /**
         * True once the gate is open in this world.
         */
        public boolean gate;

        public GateMark(boolean gate) {
            this.gate = gate;
        }

        public static GateMark fresh() {
            return new GateMark(false);
        }
    }

    /**
     * The gate flag's storage entry.
     */
    public static final SavedDataType<GateMark> DATA =
            new SavedDataType<>(Mineversity.id("last_light_gate"), GateMark::fresh, GateMark.CODEC, null);

    /**
     * Every-player-tick dispatcher, Last Light only: the perk pull, the beam, the gravity wells,
     * the arena pull and other rays.
     */
    public static void tick(ServerPlayer player) {
        // Only the path is compared, so any namespace's "last_light" dimension matches.
        if (!(player.level() instanceof ServerLevel level) || !"last_light".equals(level.dimension().identifier().getPath())) {
            return;
        }
        long gt = level.getGameTime();
        perk(level, player);
        beam(level, player, gt);
        wells(level, player);
        LastLightArena.pull(level, player);
        otherRay(level, player);
    }

    /**
     * Once-per-tick-per-level world work: the safety net under lost fragments, the ground plates,
     * the scheduled slams.
     */
    public static void tickServer(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            if (!"last_light".equals(level.dimension().identifier().getPath())) {
                continue;
            }
            fragments(level);
            plates(level);
            slams(level);
        }
    }

    /**
     * With the perk, nearby non-player mobs are drawn slightly toward the player.
     */
    private static void perk(ServerLevel level, ServerPlayer player) {
        AttributeInstance heart = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (heart == null || !heart.hasModifier(PERK)) return;
        for (LivingEntity mob : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(3.0D),
                e -> e != player && e.isAlive() && !(e instanceof ServerPlayer))) {
            // The inflated box is a cube; the 9.0 check (3 squared) trims it to a 3-block sphere.
            // Gravity-immune types are never pulled.
            if (mob.distanceToSqr(player) > 9.0D || mob.getType().builtInRegistryHolder().is(LastLightMobs.GRAVITY_IMMUNE)) continue;
            Vec3 toRelic = player.position().subtract(mob.position());
            // 0.04 is 0.2 squared; it skips mobs on the player's position, whose direction would
            // be undefined.
            if (toRelic.lengthSqr() < 0.04D) continue;
            // This adds 0.03 blocks per tick of velocity each player tick, on top of the mob's own
            // movement.
            toRelic = toRelic.normalize().scale(0.03D);
            mob.setDeltaMovement(mob.getDeltaMovement().add(toRelic));
            // Flags the changed velocity to be sent to clients.
            mob.syncVelocity = true;
        }
    }

    // Held beam: drains charge, then damages the looked-at target, harder after a steady hold.
    private static void beam(ServerLevel level, ServerPlayer player, long gt) {
        ItemStack use = player.getUseItem();
        if (!player.isUsingItem()) {
            return;
        }
        if (!use.is(LastLightItems.BEAM)) {
            return;
        }
        // The drain runs before the damage check, on every 10th game tick, and a failed payment
        // ends the use at once, so no damage lands that tick. Drain and damage ticks coincide
        // every 20 ticks.
        if (gt % BEAM_DRAIN_INTERVAL == 0 && !spend(player, use, BEAM_DRAIN_AMOUNT)) {
            player.stopUsingItem();
            return;
        }
        if (gt % BEAM_DAMAGE_INTERVAL != 0) return;
        LivingEntity target = look(level, player, BEAM_RANGE);
        // The hold entry is created before the null-target check, so a tick where the beam misses
        // keeps the old target and count; looking back at the same target resumes the lock without
        // resetting it.
        Hold held = HELD.computeIfAbsent(player.getUUID(), id -> new Hold());
        if (target == null) return;
        if (held.target == null || !held.target.equals(target.getUUID())) {
            held.target = target.getUUID();
            held.ticks = 0;
        }
        // The count advances 4 per damage tick, so the first hit on a target sets it to 4 and the
        // 10th reaches 40: nine hits at 15 damage, then 18 from the tenth on.
        held.ticks += BEAM_DAMAGE_INTERVAL;
        float damage = held.ticks >= BEAM_LOCKED_AT_TICKS ? BEAM_DAMAGE_LOCKED : BEAM_DAMAGE;
        target.hurtServer(level, WeaponHits.beam(level, player, null), damage);
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, BEAM_SLOW_TICKS, 0));
        Vec3 line = target.getEyePosition();
        level.sendParticles(PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1.0F), line.x, line.y, line.z, 2, 0.1D, 0.1D, 0.1D, 0.0D);
        level.sendParticles(ParticleTypes.END_ROD, line.x, line.y, line.z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
        // The thrum starts on the first hit of a new target
        if (held.ticks == BEAM_DAMAGE_INTERVAL) {
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.5F, BEAM_THRUM_PITCH);
        }
    }

    /**
     * The gravity wells: each well marker in reach pulls the player horizontally toward it.
     * A crouching veiled wearer is skipped, and an anchored well near an active anchor pulls nothing.
     */
    private static void wells(ServerLevel level, ServerPlayer player) {
        if (veiled(player) && player.isShiftKeyDown()) {
            return;
        }
        // The search box reaches 40 blocks on each axis, so a well with a radius above 40 still
        // goes unseen beyond that box. Wells need the marker type and the mv_gravity_well tag.
        for (Entity well : level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(40.0D), e -> e.getType() == EntityTypes.MARKER && e.entityTags().contains("mv_gravity_well"))) {
            // The radius defaults to 16 when the well carries none.
            double maxRadius = LastLightData.num(well, "radius", 16.0D);
            if (player.distanceToSqr(well) > maxRadius * maxRadius) continue;
            String creator = LastLightData.text(well, "kind", "natural");
            // Only wells of kind "anchored" can be switched off by an anchor. Wells without a kind
            // count as "natural" and always pull.
            if ("anchored".equals(creator) && anchorNear(level, well.position(), 8.0D)) continue;
            Vec3 toward = well.position().subtract(player.position());
            // Dropping y keeps the pull horizontal, so a well above or below never lifts or sinks
            // the player.
            toward = new Vec3(toward.x, 0.0D, toward.z);
            // 0.04 is 0.2 squared: closer than 0.2 blocks horizontally, the direction is unstable,
            // so there is no pull.
            if (toward.lengthSqr() < 0.04D)
                continue;
            toward = toward.normalize().scale(0.04D);
            player.setDeltaMovement(player.getDeltaMovement().add(toward));
            player.syncVelocity = true;
            // Particles show on one game tick in 8 only.
            if ((level.getGameTime() & 7L) == 0L) {
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, well.getX(), player.getY(), well.getZ(), 2, 0.3D, 0.2D, 0.3D, 0.0D);
            }
        }
    }

    /**
     * Other {@code _ray} items held while on cooldown detonate charges along the look line.
     */
    private static void otherRay(ServerLevel level, ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        Identifier itemId = BuiltInRegistries.ITEM.getKey(held.getItem());
        // Items without a registry key, items not ending in "_ray", and event_horizon_ray are all
        // skipped.
        if (itemId == null || !itemId.getPath().endsWith("_ray") || "event_horizon_ray".equals(itemId.getPath())) {
            return;
        }
        // Detonation happens only while the held item is on cooldown, and again on every player
        // tick of it.
        if (!player.getCooldowns().isOnCooldown(held)) return;
        Vec3 from = player.getEyePosition();
        LastLightShot.detonateAlong(level, from, from.add(player.getLookAngle().scale(60.0D)));
    }

    /**
     * Keeps dropped fragments near players from despawning.
     */
    private static void fragments(ServerLevel level) {
        if (LastLightItems.FRAGMENT == null) return;
        for (ServerPlayer player : level.players()) {
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(64.0D),
                    e -> e.getItem().is(LastLightItems.FRAGMENT))) {
                // Runs every tick for fragments within 64 blocks of any player; repeating it on
                // the same item does no harm.
                item.setUnlimitedLifetime();
            }
        }
    }

    /**
     * Removes falling plate blocks that have dropped below y 1 near a player.
     */
    private static void plates(ServerLevel level) {
        if (LastLightBlocks.PLATE == null) return;
        for (ServerPlayer player : level.players()) {
            for (FallingBlockEntity falling : level.getEntitiesOfClass(FallingBlockEntity.class,
                    player.getBoundingBox().inflate(160.0D), e -> e.getY() < 1.0D && e.getBlockState().is(LastLightBlocks.PLATE))) {
                falling.discard();
            }
        }
    }

    /**
     * Executes due slams in this level: the levitation ends and the entity is driven down.
     */
    private static void slams(ServerLevel level) {
        long gt = level.getGameTime();
        Iterator<Later> it = LATER.iterator();
        while (it.hasNext()) {
            Later slam = it.next();
            // LATER holds slams for every level, so each level only takes its own entries and
            // leaves the rest for their own level's pass.
            if (slam.dimension != level.dimension() || gt < slam.at) continue;
            // The entry is dropped before the lookup, so a slam fires at most once and is
            // discarded when the entity is gone or not living.
            it.remove();
            Entity live = level.getEntity(slam.id);
            if (live instanceof LivingEntity victim) {
                victim.removeEffect(MobEffects.LEVITATION);
                // Only the vertical speed is replaced, with -1.5. Horizontal momentum is kept.
                victim.setDeltaMovement(victim.getDeltaMovement().x, -1.5D, victim.getDeltaMovement().z);
                victim.syncVelocity = true;
                level.playSound(null, victim.blockPosition(), SoundEvents.MACE_SMASH_GROUND, SoundSource.PLAYERS, 0.7F, 0.8F);
            }
        }
    }

    /**
     * Teleports the mob horizontally toward the player by {@code inward} blocks; a negative value
     * pushes it away instead.
     */
    private static void shove(ServerPlayer player, LivingEntity mob, double inward) {
        Vec3 delta = player.position().subtract(mob.position());
        delta = new Vec3(delta.x, 0.0D, delta.z);
        // 0.01 is 0.1 squared: an entity straight above or below has no horizontal direction, so
        // it is left in place.
        if (delta.lengthSqr() < 0.01D) return;
        Vec3 step = delta.normalize().scale(inward);
        // The height is kept; only x and z move. Sneaking (-4) moves the target 4 blocks away,
        // otherwise it moves 2 blocks toward the player.
        mob.teleportTo(mob.getX() + step.x, mob.getY(), mob.getZ() + step.z);
    }

    /**
     * The living entity the player is looking at, nearest hit wins.
     */
    private static LivingEntity look(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eyes = player.getEyePosition();
        Vec3 end = eyes.add(player.getLookAngle().scale(range));
        LivingEntity best = null;
        // Starting at range squared means only hits inside the range can win; a nearer hit
        // replaces a farther one.
        double bestDistance = range * range;
        for (Entity candidate : level.getEntities(player, player.getBoundingBox().inflate(range), e -> e.isAlive() && e != player && e instanceof LivingEntity)) {
            // Boxes are widened by 0.3 so near misses still count.
            Optional<Vec3> hit = candidate.getBoundingBox().inflate(0.3D).clip(eyes, end);
            if (hit.isPresent()) {
                double distance = eyes.distanceToSqr(hit.get());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = (LivingEntity) candidate;
                }
            }
        }
        return best;
    }

    /**
     * Pays charge from the relic item.
     *
     * @param amount the cost in charge units
     */
    private static boolean spend(ServerPlayer player, ItemStack relic, int amount) {
        return WeaponHits.payCharge(player, relic, amount, 40);
    }
}
