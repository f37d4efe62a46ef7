/*
 * Registers a set of combat and utility items and implements their right-click behaviour on top of
 * two shared helpers: a look-ray block clip and a hitscan bolt that hurts the single nearest
 * living entity inside a box drawn along the shot. Blaster, Ray and Beam differ only in when they
 * fire: at once on a cooldown, on release scaled by hold time, or on every fifth tick of a hold.
 * Each wears one durability per bolt after WeaponHits.canPayDurability allows it. Grenade spends a
 * stack item for an area hit, Breacher tries to open a closed blast door before falling back to a
 * bolt, and Octave switches a teleporter's ring on.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.station.ShipBlocks;
import dev.anthony.mineversity.station.ShipPlay;
import dev.anthony.mineversity.station.StationBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The pulp arsenal: blaster, ray beams, a grenade, and a breacher that can crack a sealed door open. */
public final class StageWeapons {

    private StageWeapons() {}

    /**
     * Called at the end of StationItems.init. The loops below check ModItems.BY_ID first, so an id
     * that is already registered is skipped rather than registered a second time.
     */
    public static void init() {
        // The scepter below reuses Blaster with 6 damage and a 20-tick cooldown, against 8 damage
        // and 10 ticks here.
        ModItems.register("station_blaster", p -> new Blaster(p, 8.0F, 10), new Item.Properties().durability(250));
        ModItems.register("airlock_ray", Ray::new, new Item.Properties().durability(200));
        ModItems.register("containment_beam", Beam::new, new Item.Properties().durability(200));
        // Grenades carry no durability; each throw spends one item from the stack instead.
        ModItems.register("pulse_grenade", Grenade::new, new Item.Properties().stacksTo(16));
        // The Sentinel's Scepter -- a ranged staff.
        ModItems.register("sentinel_scepter", p -> new Blaster(p, 6.0F, 20), new Item.Properties().durability(180));
        // The Station Breacher -- cracks a blast door open.
        ModItems.register("station_breacher", Breacher::new, new Item.Properties().durability(220));
        // The Octave Ring -- used on a teleporter's matrix ring to wake the pad.
        ModItems.register("octave_ring", Octave::new, new Item.Properties().stacksTo(1));
        // One nav key per entry in ShipPlay.PLANETS; the guard also absorbs a planet name that
        // appears twice.
        for (String planet : ShipPlay.PLANETS) {
            if (!ModItems.BY_ID.containsKey("nav_key_" + planet))
                ModItems.register("nav_key_" + planet, Item::new, new Item.Properties().stacksTo(1));
        }
        // Reward materials.
        for (String id : List.of("thrumm_spore_core", "resonant_core", "forge_heart", "storm_bell",
                "brood_gland", "lure_pearl", "mainspring", "null_crown_shard")) {
            if (!ModItems.BY_ID.containsKey(id)) ModItems.register(id, Item::new, new Item.Properties());
        }
    }

    /** The first block the player's look ray hits within range. */
    private static BlockHitResult clip(Player player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        // The ray runs from the eyes to eye plus look times range and stops on block collision
        // shapes only; fluids are ignored, and entities never stop it, so bolt finds targets
        // separately.
        return player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    /**
     * Ends the shot at the first block hit or at full range, sweeps an axis-aligned box from the
     * eyes to that end grown by 0.4, and hurts only the living entity closest to the player.
     * Because the box is axis-aligned, a diagonal shot covers the whole rectangular volume between
     * eye and end, not a narrow tube.
     */
    private static void bolt(ServerLevel level, Player player, float damage, double range) {
        BlockHitResult hit = clip(player, range);
        // On a miss the end point is recomputed at full range rather than taken from the hit
        // result.
        Vec3 end = hit.getType() == HitResult.Type.MISS
                ? player.getEyePosition().add(player.getLookAngle().scale(range)) : hit.getLocation();
        AABB sweep = new AABB(player.getEyePosition(), end).inflate(0.4);
        LivingEntity nearest = null;
        // Starting at range squared (576 for a 24-block shot) drops entities farther than range
        // from the player, which the inflated box corners can still contain; the strict comparison
        // keeps the first one found on a tie.
        double best = range * range;
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, sweep,
                e -> e != player && e.isAlive())) {
            double d = living.distanceToSqr(player);
            if (d < best) {
                best = d;
                nearest = living;
            }
        }
        if (nearest != null) {
            // Only one entity is hurt per shot, even when several lie in the sweep.
            nearest.hurtServer(level, WeaponHits.beam(level, player, null), damage);
        }
    }

    /** Pulse blaster — one hitscan pulse per shot on a cooldown. */
    public static final class Blaster extends Item {
        /**
         * Damage dealt by each bolt.
         */
        private final float damage;
        /**
         * Ticks the item stays unusable after each shot.
         */
        private final int cooldown;

        public Blaster(Properties properties, float damage, int cooldown) {
            super(properties);
            this.damage = damage;
            this.cooldown = cooldown;
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // The cooldown check comes first, so a blocked click neither tests durability nor
            // triggers the empty feedback.
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            // When durability cannot be paid, WeaponHits.empty is called and the shot is refused
            // without starting a cooldown.
            if (!WeaponHits.canPayDurability(player, stack)) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            // The cooldown is set on both client and server, before the server-only shot.
            player.getCooldowns().addCooldown(stack, cooldown);
            if (level instanceof ServerLevel server) {
                bolt(server, player, damage, 24.0);
                level.playSound(null, player.blockPosition(), SoundEvents.FIREWORK_ROCKET_BLAST,
                        SoundSource.PLAYERS, 0.4F, 1.6F);
                // The slot is chosen from the hand used, so the break is reported for the right
                // slot.
                stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** Airlock ray — charged by holding; a longer hold fires a stronger shot on release. */
    public static final class Ray extends Item {
        public Ray(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // Durability is checked when the hold starts and again on release, since it may have
            // changed during the hold.
            if (!WeaponHits.canPayDurability(player, player.getItemInHand(hand))) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        public int getUseDuration(ItemStack stack, LivingEntity user) {
            // A very long use duration keeps the hold from ending by itself; releaseUsing measures
            // charge time against this value.
            return 72000;
        }

        public ItemUseAnimation getUseAnimation(ItemStack stack) {
            return ItemUseAnimation.BOW;
        }

        public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int ticksLeft) {
            if (user instanceof Player player && level instanceof ServerLevel server) {
                if (!WeaponHits.canPayDurability(player, stack)) {
                    WeaponHits.empty(player);
                    return false;
                }
                // Ticks held. Example: released with 71990 ticks left gives 72000 - 71990 = 10.
                int held = getUseDuration(stack, user) - ticksLeft;
                // 14 or more ticks gives 12 damage, 7 to 13 gives 7, and under 7 gives 3, so the
                // 10-tick example fires for 7.
                float power = held >= 14 ? 12.0F : held >= 7 ? 7.0F : 3.0F;
                bolt(server, player, power, 16.0);
                // releaseUsing receives no hand, so the hand comes from getUsedItemHand.
                stack.hurtAndBreak(1, player, player.getUsedItemHand() == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                return true;
            }
            // Client-side or non-player releases do nothing.
            return false;
        }
    }

    /** Containment beam — a steady stream that fires a weak bolt every few ticks while held. */
    public static final class Beam extends Item {
        public Beam(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // The cooldown checked here is set only by releaseUsing or finishUsingItem.
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            if (!WeaponHits.canPayDurability(player, stack)) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        public int getUseDuration(ItemStack stack, LivingEntity user) {
            // A hold is capped at 40 ticks; reaching the cap calls finishUsingItem.
            return 40;
        }

        public ItemUseAnimation getUseAnimation(ItemStack stack) {
            return ItemUseAnimation.BOW;
        }

        public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
            if (!(level instanceof ServerLevel server) || !(user instanceof Player player)
                    || remaining % 5 != 0) return;
            if (!WeaponHits.canPayDurability(player, stack)) {
                WeaponHits.empty(player);
                // Ends the hold so no further bolts are attempted on an item that cannot pay.
                player.stopUsingItem();
                return;
            }
            bolt(server, player, 3.0F, 12.0);
            stack.hurtAndBreak(1, player, player.getUsedItemHand() == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }

        public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int ticksLeft) {
            // The 60-tick cooldown is applied on release or at the end of a full hold, however
            // long the beam was held.
            if (user instanceof Player player) player.getCooldowns().addCooldown(stack, 60);
            return true;
        }

        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
            // Runs when the full 40-tick hold completes; the stack is returned unchanged, so
            // nothing is consumed.
            if (user instanceof Player player) player.getCooldowns().addCooldown(stack, 60);
            return stack;
        }
    }

    /** Pulse grenade — a blast six blocks along the player's line of sight. */
    public static final class Grenade extends Item {
        public Grenade(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            // The 30-tick cooldown is set on both sides, before the server-only blast.
            player.getCooldowns().addCooldown(stack, 30);
            if (level instanceof ServerLevel server) {
                // The centre is six blocks along the look direction with no block clip, so the
                // blast can land inside or beyond a wall.
                Vec3 centre = player.getEyePosition().add(player.getLookAngle().scale(6.0));
                // Every living entity except the thrower in a 7-block cube around the centre takes
                // a flat 8 damage, with no falloff and no alive filter.
                for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class,
                        new AABB(centre, centre).inflate(3.5), e -> e != player)) {
                    living.hurtServer(server, WeaponHits.beam(server, player, null), 8.0F);
                }
                server.playSound(null, BlockPos.containing(centre), SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.PLAYERS, 0.6F, 1.4F);
                // Creative players keep the grenade.
                if (!player.getAbilities().instabuild) stack.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** Station breacher — opens a closed blast door within reach, otherwise fires a short-range bolt. */
    public static final class Breacher extends Item {
        public Breacher(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // Durability is checked up front for both paths, though opening a door costs 2 and a
            // bolt costs 1.
            if (!WeaponHits.canPayDurability(player, stack)) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            if (level instanceof ServerLevel server) {
                // Doors count only within 4 blocks of the eyes.
                BlockHitResult hit = clip(player, 4.0);
                if (hit.getType() == HitResult.Type.BLOCK) {
                    BlockPos pos = hit.getBlockPos();
                    BlockState state = level.getBlockState(pos);
                    // Only a blast door whose OPEN property is false is handled here; an already
                    // open door falls through to the bolt.
                    if (state.is(StationBlocks.BLAST_DOOR)
                            && !state.getValue(StationBlocks.BlastDoorBlock.OPEN)) {
                        // UPDATE_ALL notifies neighbours and sends the change to clients.
                        level.setBlock(pos, state.setValue(StationBlocks.BlastDoorBlock.OPEN, true), Block.UPDATE_ALL);
                        player.getItemInHand(hand).hurtAndBreak(2, player,
                                hand == InteractionHand.MAIN_HAND
                                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                        // The door path returns early with no bolt and no cooldown.
                        return InteractionResult.SUCCESS;
                    }
                }
                // The fallback is a short bolt of 9 damage at 3.5 blocks, then 1 durability and a
                // 12-tick cooldown.
                bolt(server, player, 9.0F, 3.5);
                stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                player.getCooldowns().addCooldown(stack, 12);
                return InteractionResult.SUCCESS;
            }
            // The client side reports success without acting.
            return InteractionResult.SUCCESS;
        }
    }

    /** Octave ring — click a teleporter's matrix ring to bring the pad online. */
    public static final class Octave extends Item {
        public Octave(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult useOn(UseOnContext ctx) {
            Level level = ctx.getLevel();
            BlockPos pos = ctx.getClickedPos();
            BlockState state = level.getBlockState(pos);
            // Only a click on the top face of a teleporter block counts; anything else passes to
            // other handlers.
            if (!state.is(ShipBlocks.TELEPORTER)
                    || ctx.getClickedFace() != Direction.UP) return InteractionResult.PASS;
            if (!(level.getBlockEntity(pos) instanceof ShipBlocks.TeleporterBlock.Machine pad)) {
                return InteractionResult.PASS;
            }
            // The client reports success at once; the state change happens on the server.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            // An already ringed pad refuses, and the item is not spent.
            if (pad.ring()) return InteractionResult.FAIL;
            // Both the block entity flag and the RING block-state property are set so they stay in
            // step.
            pad.setRing(true);
            level.setBlock(pos, state.setValue(ShipBlocks.TeleporterBlock.RING, true), Block.UPDATE_ALL);
            // The player can be null; the item is spent only for a present, non-creative player.
            if (ctx.getPlayer() != null && !ctx.getPlayer().getAbilities().instabuild) {
                ctx.getItemInHand().shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
    }
}
