/*
 * Defines essence items, each fixed to one Kind that selects what casting does. Using the item on
 * a block or in the air casts the full effect of `apply` on the user and consumes one item. Wands
 * call `applyWand`, which has lighter versions for six kinds and delegates the rest to `apply`.
 * `applyStrike` gives short, effect-only versions. `applyCurse` is the full effect aimed at
 * another entity. The private helpers place blocks, strike lightning, burst wind, teleport, grow
 * plants, hand out apples and set mobs alight for the kinds that need them.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.effect.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.AbstractWindCharge;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Essences: use to cast the kind's effect on yourself; wands and curses cast it on other entities. */
public final class EssenceItem extends Item {
    /**
     * 200 ticks is ten seconds at 20 ticks per second.
     */
    private static final int TEN_SECONDS = 200;
    /**
     * Sin effects last 300 ticks, fifteen seconds.
     */
    private static final int SIN_TIME = 15 * 20;

    /**
     * Every EssenceItem instance carries one of these; the switches below branch on it.
     */
    public enum Kind {
        FIRE, ICE, WATER, LIGHTNING, LIGHT, DARKNESS, WIND, EARTH, NATURE, VOID, DEMONIC, NATURE_LEAF, LIFE, DISEASE, FOREST, SEA, SUN, DUNE, BEAST, RADIATION, GALAXY, ROBOTICS,
        PRIDE, WRATH, SLOTH, ENVY, LUST, GLUTTONY, GREED, SPACE
    }

    private final Kind kind;

    public EssenceItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    /** Applies this essence's full effect to `subject`. */
    public void applyCurse(ServerLevel level, ServerPlayer caster, LivingEntity subject) {
        apply(level, caster, subject, null);
    }

    /**
     * Applies the brief effect for a wand hit without placing blocks or
     * spawning lightning.
     */
    public void applyStrike(LivingEntity subject) {
        // 100 ticks, five seconds, for every kind in this method.
        int duration = 5 * 20;
        // NATURE, NATURE_LEAF and FOREST fall to the empty default here, so a strike with them
        // does nothing. No kind plays a sound or changes blocks.
        switch (kind) {
            case FIRE -> subject.setRemainingFireTicks(duration);
            case ICE -> effect(subject, ModEffects.ICY, duration, 0);
            case WATER -> effect(subject, ModEffects.WET, duration, 0);
            case LIGHTNING -> effect(subject, ModEffects.STATIC, duration, 0);
            case LIGHT -> effect(subject, ModEffects.BLIND, duration, 0);
            case DARKNESS -> effect(subject, MobEffects.DARKNESS, duration, 0);
            case WIND -> effect(subject, MobEffects.SLOW_FALLING, duration, 0);
            case EARTH -> effect(subject, ModEffects.HEAVY, duration, 0);
            case VOID -> effect(subject, MobEffects.NAUSEA, duration, 0);
            case DEMONIC -> {
                // Amplifier 3 is level IV; the subject gets both effects at once.
                effect(subject, MobEffects.STRENGTH, duration, 3);
                effect(subject, MobEffects.WEAKNESS, duration, 3);
            }
            case LIFE -> effect(subject, ModEffects.TRUE_LOVE, duration, 0);
            case DISEASE -> effect(subject, ModEffects.BLACK_PLAGUE, duration, 0);
            case SEA -> {
                effect(subject, MobEffects.CONDUIT_POWER, duration, 0);
                effect(subject, MobEffects.DOLPHINS_GRACE, duration, 0);
            }
            case SUN -> effect(subject, MobEffects.SATURATION, duration, 0);
            case DUNE -> { effect(subject, MobEffects.SPEED, duration, 3); effect(subject, MobEffects.HUNGER, duration, 3); }
            case BEAST -> { effect(subject, ModEffects.BLOODTHIRSTY, duration, 0); effect(subject, MobEffects.HUNGER, duration, 3); }
            case RADIATION -> effect(subject, ModEffects.IRRADIATED, duration, 0);
            case GALAXY -> { effect(subject, MobEffects.LEVITATION, duration, 0); effect(subject, ModEffects.DIZZY, duration, 0); }
            case ROBOTICS -> effect(subject, MobEffects.HASTE, duration, 4);
            case PRIDE -> effect(subject, ModEffects.PRIDE, duration, 0);
            case WRATH -> effect(subject, ModEffects.WRATH, duration, 0);
            case SLOTH -> effect(subject, ModEffects.SLOTH, duration, 0);
            case ENVY -> effect(subject, ModEffects.ENVY, duration, 0);
            case LUST -> effect(subject, ModEffects.LUST, duration, 0);
            case GLUTTONY -> effect(subject, ModEffects.GLUTTONY, duration, 0);
            case GREED -> effect(subject, ModEffects.GREED, duration, 0);
            case SPACE -> { effect(subject, MobEffects.SLOW_FALLING, duration, 0); effect(subject, MobEffects.NIGHT_VISION, duration, 0); }
            default -> {
            }
        }
    }

    /** Wand effects; kinds without a wand-specific effect fall back to the full essence effect. */
    public void applyWand(ServerLevel level, LivingEntity actor, LivingEntity subject) {
        // Only these six kinds have a wand form; each matches the non-block part of `apply`.
        switch (kind) {
            case FIRE -> subject.setRemainingFireTicks(300);
            case ICE -> effect(subject, ModEffects.ICY, TEN_SECONDS, 0);
            case WATER -> effect(subject, ModEffects.WET, TEN_SECONDS, 0);
            // Lightning is credited to the actor only when it is a server player.
            case LIGHTNING -> lightning(level, subject, actor);
            case LIGHT -> effect(subject, ModEffects.BLIND, TEN_SECONDS, 0);
            case EARTH -> effect(subject, ModEffects.HEAVY, TEN_SECONDS, 0);
            default -> {
                // Returns right away because `apply` already plays its own chime; falling through
                // would play a second one.
                apply(level, actor, subject, null);
                return;
            }
        }
        // Pitch 1.2 instead of the 1.0 used by `apply`.
        level.playSound(null, subject.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        Player p = ctx.getPlayer();
        // With no player there is no one to cast on, so the use is passed on.
        if (p == null) return InteractionResult.PASS;
        // The client only reports success; the effect and the consumption happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ServerLevel server = (ServerLevel) level;
        // The player is both caster and target, and the context lets FIRE place a fire block
        // against the clicked face.
        apply(server, p, p, ctx);
        // One item is used up after the effect has been applied.
        consume(p, ctx.getHand());
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // No context here, so FIRE sets the player alight but places no block.
        apply((ServerLevel) level, player, player, null);
        consume(player, hand);
        return InteractionResult.SUCCESS;
    }

    /**
     * `owner` is used only to credit lightning; `ctx` is non-null only for a use on a block, and
     * only FIRE reads it.
     */
    private void apply(ServerLevel level, LivingEntity owner, LivingEntity target, UseOnContext ctx) {
        switch (kind) {
            case FIRE -> {
                // 300 ticks is fifteen seconds of burning.
                target.setRemainingFireTicks(300);
                if (ctx != null) placeFire(level, ctx);
            }
            case ICE -> {
                effect(target, ModEffects.ICY, TEN_SECONDS, 0);
                // Powder snow goes into the target's own block space, and only if that space is
                // air or replaceable.
                placeAtFeet(level, target, Blocks.POWDER_SNOW);
            }
            case WATER -> {
                effect(target, ModEffects.WET, TEN_SECONDS, 0);
                placeAtFeet(level, target, Blocks.WATER);
            }
            case LIGHTNING -> lightning(level, target, owner);
            case LIGHT -> {
                effect(target, ModEffects.BLIND, TEN_SECONDS, 0);
                // Only players receive the experience.
                if (target instanceof Player pl) pl.giveExperiencePoints(150);
            }
            case DARKNESS -> effect(target, MobEffects.DARKNESS, TEN_SECONDS, 0);
            case WIND -> {
                windBurst(level, target);
                effect(target, MobEffects.SLOW_FALLING, TEN_SECONDS, 0);
            }
            case EARTH -> {
                effect(target, ModEffects.HEAVY, TEN_SECONDS, 0);
                // The block is rolled in `earthBlock` and placed under the same air-or-replaceable
                // rule.
                placeAtFeet(level, target, earthBlock(target));
            }
            case NATURE, NATURE_LEAF -> bonemealAround(level, target);
            case VOID -> {
                effect(target, MobEffects.NAUSEA, TEN_SECONDS, 0);
                // Offsets of up to 10 on each axis.
                safeTeleport(level, target, 10);
            }
            case DEMONIC -> {
                int brief = 3 * 20; // 3 seconds
                effect(target, MobEffects.STRENGTH, brief, 3);
                effect(target, MobEffects.WEAKNESS, brief, 3);
            }
            case LIFE -> effect(target, ModEffects.TRUE_LOVE, TEN_SECONDS, 0);
            case DISEASE -> effect(target, ModEffects.BLACK_PLAGUE, TEN_SECONDS, 0);
            // A player receives the apples in their inventory; any other target drops them at its
            // position.
            case FOREST -> forestLoot(target);
            case SEA -> {
                effect(target, MobEffects.CONDUIT_POWER, TEN_SECONDS, 0);
                effect(target, MobEffects.DOLPHINS_GRACE, TEN_SECONDS, 0);
            }
            case SUN -> {
                effect(target, MobEffects.SATURATION, TEN_SECONDS, 0);
                // Sets every non-player within 5 blocks alight for 300 ticks; the target itself is
                // excluded.
                igniteMobs(level, target, 5, 15 * 20);
            }
            case DUNE -> {
                effect(target, MobEffects.SPEED, TEN_SECONDS, 3);
                effect(target, MobEffects.HUNGER, TEN_SECONDS, 3);
            }
            case BEAST -> {
                effect(target, ModEffects.BLOODTHIRSTY, TEN_SECONDS, 0);
                effect(target, MobEffects.HUNGER, TEN_SECONDS, 3);
            }
            case RADIATION -> effect(target, ModEffects.IRRADIATED, TEN_SECONDS, 0);
            case GALAXY -> {
                effect(target, MobEffects.LEVITATION, TEN_SECONDS, 0);
                effect(target, ModEffects.DIZZY, TEN_SECONDS, 0);
            }
            case ROBOTICS -> effect(target, MobEffects.HASTE, TEN_SECONDS, 4);
            case PRIDE -> effect(target, ModEffects.PRIDE, SIN_TIME, 0);
            case WRATH -> effect(target, ModEffects.WRATH, SIN_TIME, 0);
            case SLOTH -> effect(target, ModEffects.SLOTH, SIN_TIME, 0);
            case ENVY -> effect(target, ModEffects.ENVY, SIN_TIME, 0);
            case LUST -> effect(target, ModEffects.LUST, SIN_TIME, 0);
            case GLUTTONY -> effect(target, ModEffects.GLUTTONY, SIN_TIME, 0);
            case GREED -> effect(target, ModEffects.GREED, SIN_TIME, 0);
            case SPACE -> {
                effect(target, MobEffects.SLOW_FALLING, TEN_SECONDS, 0);
                effect(target, MobEffects.NIGHT_VISION, TEN_SECONDS, 0);
            }
            default -> { }
        }
        // Plays for every kind, including those that changed nothing in the world.
        level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.0f);
    }

    private static void consume(Player p, InteractionHand hand) {
        p.getItemInHand(hand).consume(1, p);
    }

    private static void effect(LivingEntity t, Holder<MobEffect> effect, int duration, int amp) {
        // Each call adds a fresh instance with default flags; `amp` 0 is level I.
        t.addEffect(new MobEffectInstance(effect, duration, amp));
    }

    /** Ignites a vanilla-style fire block against what you clicked. */
    private static void placeFire(ServerLevel level, UseOnContext ctx) {
        // The fire goes in the block next to the clicked face, not in the clicked block.
        BlockPos at = ctx.getClickedPos().relative(ctx.getClickedFace());
        if (BaseFireBlock.canBePlacedAt(level, at, ctx.getClickedFace())) {
            // `getState` picks the fire variant that fits the spot.
            level.setBlockAndUpdate(at, BaseFireBlock.getState(level, at));
        }
    }

    /** Places `block` at the target's feet when that spot is air or replaceable. */
    private static void placeAtFeet(ServerLevel level, LivingEntity target, Block block) {
        BlockPos at = target.blockPosition();
        BlockState existing = level.getBlockState(at);
        // Solid blocks are never overwritten, so on a full block the placement is skipped and only
        // the effect applies.
        if (existing.isAir() || existing.canBeReplaced()) {
            level.setBlockAndUpdate(at, block.defaultBlockState());
        }
    }

    /** Weighted random block: sand, gravel or ores, rarely diamond ore or ancient debris. */
    private static Block earthBlock(LivingEntity target) {
        float roll = target.getRandom().nextFloat();
        // First roll: below 0.001 is a 0.1% chance of debris, and 0.001 to 0.011 is a 1% chance of
        // diamond ore.
        if (roll < 0.001f) return Blocks.ANCIENT_DEBRIS;     // netherite source
        if (roll < 0.011f) return Blocks.DIAMOND_ORE;
        // For the other 98.9%, a second roll from 0 to 79 gives sand, gravel and coal 20 values
        // (25%) each, copper and iron 8 (10%) each, and gold the last 4 (5%).
        int pick = target.getRandom().nextInt(80);
        if (pick < 20) return Blocks.SAND;
        if (pick < 40) return Blocks.GRAVEL;
        if (pick < 60) return Blocks.COAL_ORE;
        if (pick < 68) return Blocks.COPPER_ORE;
        if (pick < 76) return Blocks.IRON_ORE;
        return Blocks.GOLD_ORE;
    }

    /** Applies bone meal across a 7x3x7 area around the target. */
    private static void bonemealAround(ServerLevel level, LivingEntity target) {
        BlockPos center = target.blockPosition();
        ItemStack meal = new ItemStack(Items.BONE_MEAL, 64);
        // The corners are inclusive, so this covers 7 by 3 by 7, 147 positions, from one block
        // below the target's feet to one above.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-3, -1, -3), center.offset(3, 1, 3))) {
            // Tries crop growth first and falls back to water-plant growth only when that fails.
            if (!BoneMealItem.growCrop(meal, level, pos)) {
                BoneMealItem.growWaterPlant(meal, level, pos, Direction.UP);
            }
            if (meal.isEmpty()) meal = new ItemStack(Items.BONE_MEAL, 64); // refill so the supply never runs out
        }
    }

    /** Strikes a lightning bolt at the target, credited to a player caster. */
    private static void lightning(ServerLevel level, LivingEntity target, LivingEntity caster) {
        LightningBolt bolt = new LightningBolt(EntityTypes.LIGHTNING_BOLT, level);
        // The bolt lands on the target's exact position.
        bolt.setPos(target.getX(), target.getY(), target.getZ());
        if (caster instanceof ServerPlayer sp) bolt.setCause(sp);
        level.addFreshEntity(bolt);
    }

    /** Wind charge style burst: knockback without breaking blocks. */
    private static void windBurst(ServerLevel level, LivingEntity target) {
        // Power 3 with no fire, the wind charge's damage rules and TRIGGER interaction; the target
        // itself is passed as the source, and the block particle list is empty.
        level.explode(target, null, AbstractWindCharge.EXPLOSION_DAMAGE_CALCULATOR,
                target.getX(), target.getY(), target.getZ(), 3.0f, false,
                Level.ExplosionInteraction.TRIGGER,
                ParticleTypes.GUST_EMITTER_SMALL,
                ParticleTypes.GUST_EMITTER_LARGE,
                WeightedList.of(), SoundEvents.BREEZE_WIND_CHARGE_BURST);
    }

    /**
     * Teleports the target up to `range` blocks in a random direction,
     * landing only in free space (never inside a block). Up to 24 tries.
     */
    private static void safeTeleport(ServerLevel level, LivingEntity target, double range) {
        for (int i = 0; i < 24; i++) {
            // Each axis is drawn on its own from -range to range, so the area searched is a cube:
            // with range 10 a jump can reach about 17.3 blocks diagonally.
            double dx = (target.getRandom().nextDouble() * 2 - 1) * range;
            double dy = (target.getRandom().nextDouble() * 2 - 1) * range;
            double dz = (target.getRandom().nextDouble() * 2 - 1) * range;
            Vec3 dest = target.position().add(dx, dy, dz);
            // The bounding box is shifted by the same offset, so the check tests the exact space
            // the target would fill.
            AABB box = target.getBoundingBox().move(dest.subtract(target.position()));
            if (level.noCollision(target, box)) {
                target.teleportTo(dest.x, dest.y, dest.z);
                // Clears fall distance built up before the jump so it is not carried to the new
                // spot.
                target.resetFallDistance();
                return;
            }
        }
        // no free spot found: stay in place
    }

    /** 1–15 apples, a 5% chance of 3 golden apples, 1-in-1000 for an enchanted one. */
    private static void forestLoot(LivingEntity target) {
        RandomSource rng = target.getRandom();
        // nextInt(15) gives 0 to 14, so 1 to 15 apples.
        int apples = 1 + rng.nextInt(15);
        boolean golden = rng.nextFloat() < 0.05f;
        // The three rolls are independent, so golden and enchanted apples can both come in one
        // cast.
        boolean notch = rng.nextInt(1000) == 0;
        if (target instanceof ServerPlayer sp) {
            give(sp, Items.APPLE, apples);
            if (golden) give(sp, Items.GOLDEN_APPLE, 3);
            if (notch) give(sp, Items.ENCHANTED_GOLDEN_APPLE, 1);
        } else {
            drop(target, Items.APPLE, apples);
            if (golden) drop(target, Items.GOLDEN_APPLE, 3);
            if (notch) drop(target, Items.ENCHANTED_GOLDEN_APPLE, 1);
        }
    }

    /** Sets every non-player living entity within `range` of the target alight. */
    private static void igniteMobs(ServerLevel level, LivingEntity target, double range, int ticks) {
        // The box is a cheap first filter; the distance test then cuts it to a true radius.
        AABB box = target.getBoundingBox().inflate(range);
        List<LivingEntity> hit = new ArrayList<>();
        level.getEntities(EntityTypeTest.forClass(LivingEntity.class), box,
                e -> e != target && !(e instanceof Player) && e.distanceTo(target) <= range, hit);
        for (LivingEntity e : hit) e.setRemainingFireTicks(ticks);
    }

    private static void give(ServerPlayer sp, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        // If the inventory cannot take the whole stack, whatever is left in it is dropped as an
        // item on the server.
        if (!sp.getInventory().add(stack)) sp.drop(stack, false, Prediction.SERVER_ONLY);
    }

    private static void drop(LivingEntity target, Item item, int count) {
        // Spawns the item entity only when the target's level is a server level.
        if (target.level() instanceof ServerLevel level) {
            level.addFreshEntity(new ItemEntity(level,
                    target.getX(), target.getY(), target.getZ(), new ItemStack(item, count)));
        }
    }
}
