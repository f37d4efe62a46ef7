package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.loam.LoamItems;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Shared weapon helpers: the beam damage type and the ammo / charge checks. */
public final class WeaponHits {

    private WeaponHits() {
    }

    /**
     * The key is looked up against the level's registry on every call, so a world whose registry
     * lacks this entry lands in the fallback below.
     */
    public static final ResourceKey<DamageType> BEAM =
            ResourceKey.create(Registries.DAMAGE_TYPE, Mineversity.id("beam"));

    /** Builds a beam damage source, falling back to a vanilla type if the beam type can't be looked up. */
    public static DamageSource beam(ServerLevel level, Entity owner, Entity direct) {
        try {
            final var regType = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE);
            final Holder.Reference<DamageType> type = regType.getOrThrow(BEAM);
            // The direct entity is used only together with an owner. A direct entity without an
            // owner gets the type-only source.
            if (direct != null && owner != null) {
                return new DamageSource(type, direct, owner);
            } else if (owner != null) {
                return new DamageSource(type, owner);
            }
            return new DamageSource(type);
        } catch (RuntimeException e) {
            // Never crash the shot: fall back to a vanilla type.
            if (owner instanceof LivingEntity living) {
                return level.damageSources().mobAttack(living);
            }
            return level.damageSources().magic();
        }
    }

    /** Plays the empty-ammo cue and tells the player they're out of ammo. */
    public static void empty(Player player) {
        if (player.level() instanceof ServerLevel level) {
            // A null player means everyone in range hears the cue, the shooter included.
            level.playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.45F, 1.6F);
            if (player instanceof ServerPlayer sp) {
                try {
                    // true sends the text to the action bar rather than chat.
                    sp.sendSystemMessage(Component.literal("Out of ammo."), true);
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    /** Whether the player carries at least one {@code ammo} (always true in creative). */
    public static boolean has(Player player, Item ammo) {
        if (player.getAbilities().instabuild) return true;
        if (ammo == null) return false;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            final var stack = player.getInventory().getItem(i);
            // The isEmpty check skips slots left holding a zero-count stack.
            if (stack.is(ammo) && !stack.isEmpty()) return true;
        }
        return false;
    }

    /** Consumes one {@code ammo} from the inventory; plays the empty cue if none is found. */
    public static boolean take(Player player, Item ammo) {
        if (player.getAbilities().instabuild) return true;
        if (ammo == null) return false;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            final var stack = player.getInventory().getItem(i);
            if (stack.is(ammo) && !stack.isEmpty()) {
                // The first matching slot in container order pays. has() scans in the same order,
                // so the two agree on whether ammo exists.
                stack.shrink(1);
                return true;
            }
        }
        empty(player);
        return false;
    }

    /** Whether the stored charge can pay {@code cost}; on a shortfall it plays the empty cue. */
    public static boolean ready(Player player, ItemStack gun, int cost, int capacity) {
        if (player.getAbilities().instabuild) return true;
        // A gun without a CHARGE component counts as full at capacity. For example, with capacity
        // 100 and cost 10 a fresh gun is ready, and payCharge then stores 90.
        final int charge = gun.getOrDefault(LoamItems.CHARGE, capacity);
        if (charge >= cost) return true;
        empty(player);
        return false;
    }

    /** Drain {@code cost} from the weapon's stored charge (creative on the house). */
    public static boolean payCharge(Player player, ItemStack gun, int cost, int capacity) {
        if (player.getAbilities().instabuild) return true;
        final int charge = gun.getOrDefault(LoamItems.CHARGE, capacity);
        // On a shortfall the stored charge is left untouched.
        if (charge < cost) {
            empty(player);
            return false;
        }
        gun.set(LoamItems.CHARGE, charge - cost);
        return true;
    }

    /** A shot may not break a gun: answer whether vanilla durability allows it. */
    public static boolean canPayDurability(Player player, ItemStack gun) {
        if (player.getAbilities().instabuild) return true;
        // An item with no max damage (0) never wears out, so it may always fire.
        if (gun.getMaxDamage() <= 0) return true;
        // For example, with max 250 a gun at damage 249 may still fire, and at 250 it may not.
        return gun.getDamageValue() < gun.getMaxDamage();
    }
}
