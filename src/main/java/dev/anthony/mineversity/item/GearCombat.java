package dev.anthony.mineversity.item;

import dev.anthony.mineversity.particle.GearParticles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared combat machinery for the court weapons and stern gear: damage modifiers, hit and kill hooks, standing
 * auras, temporary blocks, tracked summons, and small helpers used by the item classes.
 */
public final class GearCombat {
    // ── State ─────────────────────────────────────────────────────────────────
    private static final Map<UUID, Boolean> SNEAKING = new ConcurrentHashMap<>();
    /**
     * This map works as a set: the key marks a charged player, and the value repeats it.
     */
    private static final Map<UUID, UUID> MIGHT = new ConcurrentHashMap<>();
    /**
     * Each attacker has one ramp, tied to a single victim.
     */
    private static final Map<UUID, Ramp> RAMPS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> STARS = new ConcurrentHashMap<>();
    private static final List<TempBlock> TEMP = new ArrayList<>();
    private static final List<Summon> SUMMONS = new ArrayList<>();
    private static Holder<MobEffect> disease;

    private GearCombat() {}

    // ── Housekeeping ──────────────────────────────────────────────────────────

    /** Once per server tick. Reverts expired temporary blocks and removes or steers tracked summons. */
    public static void tickServer(MinecraftServer server) {
        if (TEMP.isEmpty() && SUMMONS.isEmpty()) {
            return;
        }

        // Deadlines set by placeTemporary and track are compared against overworld game time here.
        long now = server.overworld().getGameTime();
        Iterator<TempBlock> blocks = TEMP.iterator();
        while (blocks.hasNext()) {
            TempBlock temp = blocks.next();
            net.minecraft.server.level.ServerLevel level = server.getLevel(temp.dimension);
            // If the entry's dimension is not loaded, the entry is dropped without restoring the
            // block.
            if (level != null && now < temp.until) {
                continue;
            }

            // The old block is restored only if the placed block is still there, so anything that
            // replaced it in the meantime is kept.
            if (level != null && level.getBlockState(temp.pos).is(temp.placed)) {
                level.setBlock(temp.pos, temp.previous, Block.UPDATE_ALL);
            }

            blocks.remove();
        }

        // Temporary blocks are checked every tick, but summons only on game times divisible by 8.
        // A summon can therefore outlive its deadline by up to 7 ticks.
        if ((now & 7L) != 0L) {
            return; // the rest runs every eight ticks
        }

        Iterator<Summon> summons = SUMMONS.iterator();
        while (summons.hasNext()) {
            Summon summon = summons.next();
            net.minecraft.server.level.ServerLevel level = server.getLevel(summon.dimension);
            Entity entity = level == null ? null : level.getEntity(summon.id);
            // A summon whose chunk is unloaded is kept, so it is found and discarded once its
            // chunk loads again.
            if (level != null && entity == null) {
                continue;
            }
            // A summon that is dead, in an unloaded dimension or past its time is dropped. If its
            // entity still exists, it is discarded along with the entry.
            if (level == null || entity == null || !entity.isAlive() || now >= summon.until) {
                if (entity != null) {
                    entity.discard();
                }
                summons.remove();
                continue;
            }

            if (entity instanceof Zombie zombie) {
                retargetZombie(level, zombie, summon.owner);
            } else if (entity instanceof IronGolem golem) {
                pullAggro(level, golem);
            }
        }
    }

    /** Per player tick. Edge-detects sneaking, and every two seconds reapplies the player's standing auras. */
    public static void tickPlayer(ServerPlayer player) {
        boolean sneak = player.isShiftKeyDown();
        // A player with no entry counts as not sneaking. onSneak fires once per press, not on
        // every tick the key is held.
        boolean was = SNEAKING.getOrDefault(player.getUUID(), false);
        if (sneak && !was) {
            SternGear.onSneak(player);
        }
        SNEAKING.put(player.getUUID(), sneak);

        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) {
            return;
        }

        if (player.tickCount % 10 == 0
                && player.hasEffect(dev.anthony.mineversity.effect.MarkEffects.REFLECT_READY)) {
            burst(level, player.getEyePosition(), GearParticles.TIDEGLASS_RIPPLE, 3, 0.15D);
        }
        // Auras last 50 to 60 ticks and are reapplied every 40, so they do not lapse while the
        // condition holds.
        if (player.tickCount % 40 != 0) {
            return;
        }

        if (holding(player, CourtWeapon.HAILWARD)) {
            // shown counts the holder too. At most 8 entities get Resistance: the holder plus up
            // to 7 allies and pets.
            int shown = 0;
            mark(player, MobEffects.RESISTANCE, 50, 0);
            shown++;
            AABB hailBox = player.getBoundingBox().inflate(8.0D);
            for (net.minecraft.world.entity.player.Player ally : level.players()) {
                if (shown >= 8) {
                    break;
                }
                // level.players() includes the holder, who has already been counted.
                if (ally != player && ally.isAlive() && ally.getBoundingBox().intersects(hailBox)) {
                    mark(ally, MobEffects.RESISTANCE, 50, 0);
                    shown++;
                }
            }

            if (shown < 8) {
                int scanned = 0;
                for (net.minecraft.world.entity.TamableAnimal pet : level.getEntities(
                        EntityTypeTest.forClass(net.minecraft.world.entity.TamableAnimal.class),
                        hailBox,
                        entity -> entity.isAlive() && entity.isTame())) {
                    // At most 16 tamed animals are examined, counting other players' pets, whether
                    // or not any of them get buffed.
                    if (++scanned > 16 || shown >= 8) {
                        break;
                    }
                    if (pet.getOwner() != player) {
                        continue;
                    }

                    mark(pet, MobEffects.RESISTANCE, 50, 0);
                    shown++;
                }
            }
        }
        if (wearing(player, SternGear.DREAD)) {
            // The Dread: standing near enemies makes them weak. 8 blocks, refreshed every two seconds.
            int shown = 0;
            for (LivingEntity mob : nearby(level, player, 8.0D,
            entity -> entity != player && entity.getType().getCategory() == MobCategory.MONSTER)) {
                // The post-increment lets exactly 12 monsters through before the break.
                if (shown++ >= 12) {
                    break;
                }

                mark(mob, MobEffects.WEAKNESS, 50, 0);
                mark(mob, dev.anthony.mineversity.effect.MarkEffects.DREAD_AURA, 50, 0);
            }
        }
        if (wearing(player, SternGear.IRONSCRIPT)) {
            mark(player, dev.anthony.mineversity.effect.MarkEffects.IRON_BODY, 60, 0);
        }
        if (wearing(player, SternGear.SWAPSCAR) && !player.getCooldowns().isOnCooldown(
                player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST))) {
            mark(player, dev.anthony.mineversity.effect.MarkEffects.SWAPSCAR_READY, 60, 0);
        }
    }

    // ── Damage hooks ──────────────────────────────────────────────────────────

    /**
     * Outgoing damage modifiers, applied when the attacker's blow lands.
     */
    public static float outgoing(LivingEntity attacker, LivingEntity victim, DamageSource source, float amount) {
        // Odds: the holder does 1.2x. Otherwise Misfortune on the victim gives 1.15x. Only one ever applies.
        if (holding(attacker, SternGear.ODDS)) {
            amount *= 1.2F;
        } else if (victim.hasEffect(dev.anthony.mineversity.effect.MarkEffects.MISFORTUNE)) {
            amount *= 1.15F;
        }

        // Solar: +2 damage during the overworld day.
        boolean day = attacker.level() instanceof net.minecraft.server.level.ServerLevel server
                && server.getOverworldClockTime() % 24_000L < 12_000L;
        // Flat bonuses are added before the Might and Ramp multipliers, so they get scaled too.
        // For example, 6 damage with Odds, Solar and Might gives 6 × 1.2 = 7.2, then + 2 = 9.2,
        // then × 1.5 = 13.8.
        if (holding(attacker, SternGear.SOLAR) && day) {
            amount += 2.0F;
        }
        // Mirage: +4 damage while veiled and holding the Mirage.
        if (attacker.hasEffect(dev.anthony.mineversity.effect.MarkEffects.MIRAGE_VEIL)
                && holding(attacker, CourtWeapon.MIRAGE)) {
            amount += 4.0F;
        }

        // Might: a charged blow deals 1.5x and uses up the charge.
        if (MIGHT.containsKey(attacker.getUUID()) && holding(attacker, SternGear.MIGHT)) {
            MIGHT.remove(attacker.getUUID());
            amount *= 1.5F;
        }

        // The Ramp: +25% per straight hit on the same victim, capped at 3x. Hitting anyone else starts over.
        if (holding(attacker, SternGear.OVERKILL)) {
            Ramp ramp = RAMPS.get(attacker.getUUID());
            int stacks = ramp != null && victim.getUUID().equals(ramp.target) ? ramp.stacks : 0;
            // stacks counts earlier hits on this victim and is only read here; bumpRamp advances
            // it. Stacks 0 gives 1.0x, 4 gives 2.0x, and 8 or more reach the 3.0x cap.
            amount *= Math.min(3.0F, 1.0F + 0.25F * stacks);
        }

        return amount;
    }

    /**
     * Called on the victim after a hit that was not blocked. Runs everything the victim's own gear and the
     * attacker's weapon want done.
     */
    public static void afterHit(LivingEntity victim, DamageSource source, float amount, float taken, boolean blocked) {
        if (blocked || !(victim.level() instanceof net.minecraft.server.level.ServerLevel level)) {
            return;
        }

        // Only direct blows count here. For a projectile hit, the direct entity is the projectile,
        // not its shooter.
        if (source.getEntity() instanceof LivingEntity attacker && source.getDirectEntity() == attacker
                && !dev.anthony.mineversity.effect.EffectCombat.isReflecting()) {
            reflectMelee(level, victim, attacker, amount);
            if (wearing(victim, SternGear.IRONSCRIPT)) {
                mark(attacker, MobEffects.SLOWNESS, 40, 0);
                burst(level, attacker.position().add(0.0D, 1.0D, 0.0D), GearParticles.IRON_CAGE, 4, 0.2D);
            }
        }

        // Starlet: each hit taken is +1 star.
        if (taken > 0.0F && wearing(victim, SternGear.STARLET)) {
            star(victim);
        }

        ItemStack weapon = source.getWeaponItem();
        if (weapon != null && weapon.is(SternGear.LOCKCAGE)) {
            burst(level, victim.position().add(0.0D, 1.0D, 0.0D), GearParticles.IRON_CAGE, 8, 0.35D);
        }
    }

    /** A kill. Fires for the living entity credited with it. */
    public static void onDeath(LivingEntity dead, DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity killer) || !(killer.level()
                instanceof net.minecraft.server.level.ServerLevel level)) {
            return;
        }

        // Bloodmend: on a kill, heal, clear one harmful effect, and carry the mark for two seconds.
        if (holding(killer, CourtWeapon.BLOODMEND)) {
            killer.heal(4.0F);
            clearOneHarmful(killer);
            mark(killer, dev.anthony.mineversity.effect.MarkEffects.BLOODMEND, 40, 0);
            burst(level, killer.position().add(0.0D, 1.0D, 0.0D), GearParticles.BLOODMEND_HEAL, 6, 0.3D);
        }

        if (holding(killer, CourtWeapon.SCAR)) {
            mark(killer, MobEffects.STRENGTH, 100, 0);
            mark(killer, dev.anthony.mineversity.effect.MarkEffects.SCAR_FRENZY, 100, 0);
            sound(level, killer.blockPosition(), net.minecraft.sounds.SoundEvents.RAID_HORN.value(), 0.45F, 1.4F);
            burst(level, dead.position().add(0.0D, 1.0D, 0.0D), GearParticles.SCARCLEAVE_KILL, 8, 0.3D);
        }

        if (wearing(killer, SternGear.MAW)) {
            killer.heal(4.0F);
            mark(killer, MobEffects.STRENGTH, 80, 0);
            burst(level, killer.position().add(0.0D, 1.0D, 0.0D), net.minecraft.core.particles.ParticleTypes.HEART, 4,
                    0.25D);
        }
    }

    /** While reflect is ready, sends an incoming projectile back the way it came. Returns true if it absorbed one. */
    public static boolean absorbProjectile(LivingEntity victim, net.minecraft.server.level.ServerLevel level,
            DamageSource source) {
        if (!victim.hasEffect(dev.anthony.mineversity.effect.MarkEffects.REFLECT_READY)
                || !(source.getDirectEntity() instanceof Projectile projectile)) {
            return false;
        }
        // The victim's own projectiles are skipped, so one it has already sent back is not
        // absorbed again by the same entity.
        if (projectile.getOwner() == victim) {
            return false;
        }
        // The projectile is reversed and sped up by 15%. If it is nearly still (speed under 0.1),
        // it is sent along the victim's look direction instead.
        Vec3 back = projectile.getDeltaMovement().scale(-1.15D);
        if (back.lengthSqr() < 0.01D) {
            back = victim.getLookAngle().scale(1.2D);
        }
        projectile.setOwner(victim);
        projectile.setDeltaMovement(back);
        // The projectile restarts one tick's travel out from the victim's eyes along its new path.
        projectile.setPos(victim.getX() + back.x, victim.getEyeY() + back.y, victim.getZ() + back.z);
        victim.removeEffect(dev.anthony.mineversity.effect.MarkEffects.REFLECT_READY);
        burst(level, victim.getEyePosition(), GearParticles.TIDEGLASS_ABSORB, 10, 0.25D);
        sound(level, victim.blockPosition(), net.minecraft.sounds.SoundEvents.SHIELD_BLOCK.value(), 0.8F, 1.2F);
        return true;
    }

    /** Keepalive. Saves a player from a lethal hit once per three-minute boots cooldown. */
    public static boolean miracle(LivingEntity victim, net.minecraft.server.level.ServerLevel level,
            DamageSource source, float amount) {
        // This fires only when the incoming amount is at least the current health, and never for
        // damage that bypasses invulnerability.
        if (!(victim instanceof net.minecraft.world.entity.player.Player player)
                || !wearing(player, SternGear.MIRACLE)
                || source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                || player.getHealth() <= 0.0F || player.getHealth() > amount) {
            return false;
        }
        // wearing() accepts any armour slot. The save itself needs the item in the feet slot,
        // because the cooldown is kept on that stack.
        ItemStack boots = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET);
        if (!boots.is(SternGear.MIRACLE) || player.getCooldowns().isOnCooldown(boots)) {
            return false;
        }
        player.setHealth(2.0F);
        // 3,600 ticks is 180 seconds.
        player.getCooldowns().addCooldown(boots, 3_600);
        mark(player, dev.anthony.mineversity.effect.MarkEffects.MIRACLE_SAVE, 200, 0);
        sound(level, player.blockPosition(), net.minecraft.sounds.SoundEvents.TOTEM_USE, 0.7F, 1.2F);
        burst(level, player.position().add(0.0D, 1.0D, 0.0D), GearParticles.MIRACLE_GOLD_FLASH, 12, 0.4D);
        return true;
    }

    /** Phase: a direct hit spends one stack of the attacker's armour pierce. Returns true if a stack was spent. */
    public static boolean redirectPierce(LivingEntity victim, DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity attacker) || source.getDirectEntity() != attacker) {
            return false;
        }
        if (!holding(attacker, SternGear.PHASE)
                || !attacker.hasEffect(dev.anthony.mineversity.effect.MarkEffects.ARMOR_PIERCE)) {
            return false;
        }
        net.minecraft.world.effect.MobEffectInstance inst = attacker
                .getEffect(dev.anthony.mineversity.effect.MarkEffects.ARMOR_PIERCE);
        if (inst == null) {
            return false;
        }

        int amp = inst.getAmplifier();
        int time = inst.getDuration();
        attacker.removeEffect(dev.anthony.mineversity.effect.MarkEffects.ARMOR_PIERCE);
        // One amplifier level is dropped and the remaining time is kept; at amplifier 0 the effect
        // is simply gone. For example, amplifier 2 with 90 ticks left becomes amplifier 1 with 90
        // ticks.
        if (amp > 0) {
            mark(attacker, dev.anthony.mineversity.effect.MarkEffects.ARMOR_PIERCE, time, amp - 1);
        }
        return true;
    }

    /** Arms the Might bonus for the player's next qualifying blow. */
    public static void chargeMight(Player player) {
        MIGHT.put(player.getUUID(), player.getUUID());
    }

    // ── Procs ─────────────────────────────────────────────────────────────────

    /** Advances the Overkill ramp on the attacker's weapon when it lands a hit, and reflects it with the effect. */
    public static void bumpRamp(LivingEntity attacker, LivingEntity victim) {
        Ramp ramp = RAMPS.get(attacker.getUUID());
        // A hit on a different victim restarts the count at 1. The amplifier is next - 1 capped at
        // 7, which lines up with the 3.0x damage cap that outgoing reaches at 8 stacks.
        int next = ramp != null && victim.getUUID().equals(ramp.target) ? ramp.stacks + 1 : 1;
        RAMPS.put(attacker.getUUID(), new Ramp(victim.getUUID(), next));
        mark(attacker, dev.anthony.mineversity.effect.MarkEffects.OVERKILL_RAMP, 80, Math.min(7, next - 1));
    }

    // ── Cooldowns ─────────────────────────────────────────────────────────────

    public static boolean ready(Player player, ItemStack stack) {
        return !player.getCooldowns().isOnCooldown(stack);
    }

    public static void cool(Player player, ItemStack stack, int seconds) {
        // Seconds become ticks at 20 per second: 8 seconds is 160 ticks.
        player.getCooldowns().addCooldown(stack, seconds * 20);
    }

    // ── Cost, the chosen way ──────────────────────────────────────────────────

    /**
     * Spend one of the item's essence to use it, or wear the item instead. Creative pays nothing. An item without
     * durability and without essence to spend cannot pay.
     *
     * @return true if the cost was met, and may proceed
     */
    public static boolean payEssenceOrWear(Player player, ItemStack stack, InteractionHand hand,
            Item essence, int wear) {
        if (player.getAbilities().instabuild) {
            return true;
        }

        if (essence != null && take(player, essence)) {
            return true;
        }

        // Stacks without durability have max damage 0 and cannot pay with wear.
        if (stack.getMaxDamage() <= 0) {
            return false;
        }

        // Wear may break the item, but the use still goes ahead.
        stack.hurtAndBreak(wear, player, hand);
        return true;
    }

    /** Remove one of {@code item} from the inventory. Creative always succeeds without removing anything. */
    public static boolean take(Player player, Item item) {
        if (item == null) {
            return false;
        }
        if (player.getAbilities().instabuild) {
            return true;
        }
        // One item is taken from the first matching slot in slot order.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    // ── Small helpers ─────────────────────────────────────────────────────────

    /** Apply a non-ambient effect with visible particles and an icon. */
    public static void mark(LivingEntity entity, Holder<MobEffect> effect, int ticks, int amplifier) {
        entity.addEffect(new MobEffectInstance(effect, ticks, amplifier, false, true, true));
    }

    /**
     * Strike {@code target} for {@code damage} as a player attack, ignoring its invulnerability frames.
     */
    public static void hurt(net.minecraft.server.level.ServerLevel level, Player player, LivingEntity target,
            float damage) {
        // Clearing invulnerability frames lets several hits in the same tick all land, as when fan
        // rays or line samples cross one target.
        target.setInvulnerableTime(0);
        target.hurtServer(level, level.damageSources().playerAttack(player), damage);
    }

    /** Knock the first harmful effect off {@code entity}. Reads a copy so removing does not disturb the loop. */
    public static void clearOneHarmful(LivingEntity entity) {
        for (net.minecraft.world.effect.MobEffectInstance inst : java.util.List.copyOf(entity.getActiveEffects())) {
            if (inst.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                entity.removeEffect(inst.getEffect());
                return;
            }
        }
    }

    /** The disease effect: the registered {@code disease} effect of this mod if present, otherwise Wither. */
    public static Holder<MobEffect> disease() {
        // The effect is resolved once and cached. If the registry has no such effect on the first
        // call, Wither is kept from then on.
        if (disease == null) {
            disease = MobEffects.WITHER;
            net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.get(
                    dev.anthony.mineversity.Mineversity.id("disease")).ifPresent(found -> disease = found);
        }
        return disease;
    }

    /**
     * Walk a line from the player's eyes and hurt whatever it crosses, each entity at most once.
     */
    public static void line(net.minecraft.server.level.ServerLevel level, Player player, Vec3 dir, double reach,
            float damage, ParticleOptions particle, java.util.function.Consumer<LivingEntity> extra) {
        Vec3 eye = player.getEyePosition();
        Vec3 step = dir.normalize();
        // Samples are one block apart, one per block of reach, at most 24. Reach 5.5 gives 6
        // samples, and reach 40 stops at 24 blocks. Blocks are not checked, so the line passes
        // through them.
        int points = Math.min(24, (int) Math.ceil(reach));
        java.util.List<java.util.UUID> hit = new ArrayList<>();
        for (int i = 1; i <= points; i++) {
            Vec3 at = eye.add(step.scale(i));
            if (particle != null) {
                level.sendParticles(particle, at.x, at.y, at.z, 2, 0.04D, 0.04D, 0.04D, 0.0D);
            }

            // Boxes 1.1 wide at 1-block spacing overlap, so the hit list is what stops two samples
            // from striking the same entity.
            AABB box = new AABB(at, at).inflate(0.55D);
            for (LivingEntity living : level.getEntities(EntityTypeTest.forClass(LivingEntity.class), box,
                    entity -> entity != player && entity.isAlive())) {
                if (hit.contains(living.getUUID())) {
                    continue;
                }

                hit.add(living.getUUID());
                hurt(level, player, living, damage);
                if (extra != null) {
                    extra.accept(living);
                }
            }
        }
    }

    /** A fan of {@code rays} lines, 7 degrees apart, centred on the player's facing. */
    public static void fan(net.minecraft.server.level.ServerLevel level, Player player, int rays, double reach,
            float damage, ParticleOptions particle, java.util.function.Consumer<LivingEntity> extra) {
        float yaw = player.getYRot();
        // Vertical aim is damped to a quarter; line normalises the direction afterwards.
        double lift = player.getLookAngle().y * 0.25D;
        for (int i = 0; i < rays; i++) {
            // This centres the spread on the facing. Three rays sit at -7, 0 and +7 degrees; four
            // rays sit at -10.5, -3.5, 3.5 and 10.5.
            double offset = (i - (rays - 1) / 2.0D) * 7.0D;
            double rad = Math.toRadians(yaw + offset);
            // Each ray keeps its own hit list, so an entity crossed by two rays is hurt twice.
            line(level, player, new Vec3(-Math.sin(rad), lift, Math.cos(rad)), reach, damage, particle, extra);
        }
    }

    public static void burst(net.minecraft.server.level.ServerLevel level, Vec3 at, ParticleOptions particle,
            int count, double spread) {
        // Each burst is capped at 16 particles.
        level.sendParticles(particle, at.x, at.y, at.z, Math.min(count, 16), spread, spread, spread, 0.01D);
    }

    public static void sound(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos,
            net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        level.playSound(null, pos, sound, net.minecraft.sounds.SoundSource.PLAYERS, volume, pitch);
    }

    /** Push a living thing away from {@code from}, horizontally, with some lift. */
    public static void shove(LivingEntity target, Vec3 from, double horizontal, double lift) {
        Vec3 away = target.position().subtract(from);
        // A target straight above or below has no horizontal direction, so the push falls back to
        // +Z.
        if (away.horizontalDistanceSqr() < 0.0001D) {
            away = new Vec3(0.0D, 0.0D, 1.0D);
        }

        away = away.normalize();
        target.push(away.x * horizontal, lift, away.z * horizontal);
        target.syncVelocity = true;
    }

    /** Place a block into air that is reverted after {@code ticks}, unless something else replaced it. */
    public static void placeTemporary(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state, int ticks) {
        // Only air is replaced, so previous is always an air state. The size check lets the list
        // reach 241 entries before placements are refused.
        if (TEMP.size() > 240 || !level.getBlockState(pos).isAir()) {
            return;
        }

        net.minecraft.world.level.block.state.BlockState previous = level.getBlockState(pos);
        level.setBlock(pos, state, Block.UPDATE_ALL);
        TEMP.add(new TempBlock(level.dimension(), pos.immutable(), previous, state.getBlock(),
                level.getGameTime() + ticks));
    }

    /** Track a summoned entity so it is discarded when its time is up. Over the cap it is discarded at once. */
    public static void track(net.minecraft.server.level.ServerLevel level, Entity entity, int ticks, UUID owner) {
        // Once more than 32 summons are tracked, new ones are refused and discarded, so no summon
        // goes untracked past its time.
        if (SUMMONS.size() > 32) {
            entity.discard();
            return;
        }

        SUMMONS.add(new Summon(level.dimension(), entity.getUUID(), owner, level.getGameTime() + ticks));
    }

    // ── Queries ───────────────────────────────────────────────────────────────

    public static boolean holding(LivingEntity entity, Item item) {
        return item != null && (entity.getMainHandItem().is(item) || entity.getOffhandItem().is(item));
    }

    public static boolean wearing(LivingEntity entity, Item item) {
        if (item == null) {
            return false;
        }
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            if (slot.isArmor() && entity.getItemBySlot(slot).is(item)) {
                return true;
            }
        }
        return false;
    }

    public static java.util.List<LivingEntity> nearby(net.minecraft.server.level.ServerLevel level, LivingEntity origin,
            double radius, java.util.function.Predicate<LivingEntity> test) {
        AABB box = origin.getBoundingBox().inflate(radius);
        return level.getEntities(EntityTypeTest.forClass(LivingEntity.class), box,
                entity -> entity.isAlive() && test.test(entity));
    }

    private static java.util.List<net.minecraft.world.entity.player.Player> players(
            net.minecraft.server.level.ServerLevel level, Player self, double radius, int cap) {
        List<net.minecraft.world.entity.player.Player> found = new ArrayList<>();
        AABB box = self.getBoundingBox().inflate(radius);
        found.add(self);
        for (net.minecraft.world.entity.player.Player player : level.players()) {
            if (player == self || !player.getBoundingBox().intersects(box)) {
                continue;
            }

            found.add(player);
            if (found.size() >= cap) {
                break;
            }
        }
        return found;
    }

    private static void reflectMelee(net.minecraft.server.level.ServerLevel level, LivingEntity victim,
            LivingEntity attacker, float amount) {
        if (!wearing(victim, SternGear.SWAPSCAR) || !(victim instanceof Player player)) {
            return;
        }
        ItemStack chest = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
        if (!chest.is(SternGear.SWAPSCAR) || player.getCooldowns().isOnCooldown(chest)) {
            return;
        }
        // The chestplate is locked for 160 ticks (8 seconds), and the ready mark is removed at
        // once rather than left to expire. The attacker takes half the incoming amount as thorns
        // damage, with its invulnerability frames cleared.
        player.getCooldowns().addCooldown(chest, 160);
        player.removeEffect(dev.anthony.mineversity.effect.MarkEffects.SWAPSCAR_READY);
        attacker.setInvulnerableTime(0);
        attacker.hurtServer(level, level.damageSources().thorns(victim), amount * 0.5F);
        burst(level, victim.position().add(0.0D, 1.0D, 0.0D), GearParticles.SWAPSCAR_SHATTER, 8, 0.3D);
    }

    private static void star(LivingEntity wearer) {
        int next = STARS.getOrDefault(wearer.getUUID(), 0) + 1;
        // The fifth hit cashes in the stack. Stacks 1 to 4 show as amplifier 0 to 3; then the
        // count resets with a 4-health heal and Speed II for four seconds. The count in STARS does
        // not run out with the effect.
        if (next >= 5) {
            STARS.remove(wearer.getUUID());
            wearer.removeEffect(dev.anthony.mineversity.effect.MarkEffects.STAR_STACK);
            wearer.heal(4.0F);
            mark(wearer, MobEffects.SPEED, 80, 1);
            if (wearer.level() instanceof net.minecraft.server.level.ServerLevel level) {
                burst(level, wearer.position().add(0.0D, 1.2D, 0.0D), GearParticles.STAR_GLITTER, 8, 0.3D);
            }
            return;
        }

        STARS.put(wearer.getUUID(), next);
        mark(wearer, dev.anthony.mineversity.effect.MarkEffects.STAR_STACK, 200, next - 1);
    }

    private static void retargetZombie(net.minecraft.server.level.ServerLevel level, Zombie zombie, UUID owner) {
        // A living target that is not a player is kept. Otherwise the nearest monster within 12
        // blocks that is not a tracked summon is chosen, or none if there is no such monster in range.
        if (zombie.getTarget() instanceof LivingEntity target && target.isAlive() && !(target instanceof Player)) {
            return;
        }

        LivingEntity next = null;
        double best = 144.0D; // 12 blocks, squared
        for (LivingEntity entity : nearby(level, zombie, 12.0D,
        candidate -> candidate != zombie && candidate.getType().getCategory() == MobCategory.MONSTER
                && SUMMONS.stream().noneMatch(summon -> summon.id().equals(candidate.getUUID())))) {
            double dist = entity.distanceToSqr(zombie);
            if (dist < best) {
                best = dist;
                next = entity;
            }
        }

        zombie.setTarget(next);
        // A summon never keeps its own owner as its target.
        if (owner != null && zombie.getTarget() instanceof Player player && owner.equals(player.getUUID())) {
            zombie.setTarget(null);
        }
    }

    private static void pullAggro(net.minecraft.server.level.ServerLevel level, IronGolem golem) {
        int shown = 0;
        for (Mob mob : level.getEntities(EntityTypeTest.forClass(Mob.class),
                golem.getBoundingBox().inflate(12.0D), entity -> entity != golem && entity.isAlive()
                && entity.getType().getCategory() == MobCategory.MONSTER)) {
            if (shown++ >= 12) {
                break;
            }

            // Only monsters that are idle or after a player are turned on the golem; fights with
            // other mobs are left alone.
            if (mob.getTarget() == null || mob.getTarget() instanceof Player) {
                mob.setTarget(golem);
            }
        }
    }

    private record Ramp(UUID target, int stacks) {
    }

    private record TempBlock(ResourceKey<Level> dimension, BlockPos pos, BlockState previous, Block placed, long until) {
    }

    private record Summon(ResourceKey<Level> dimension, UUID id, UUID owner, long until) {
    }
}
