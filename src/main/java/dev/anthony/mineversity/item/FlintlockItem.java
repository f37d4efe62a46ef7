/*
 * Stores a round count in the stack's custom data under "Loaded" and runs a hold-to-load,
 * tap-to-fire cycle. A completed use hold sets that count from the smaller of the player's bullet
 * and gunpowder totals, capped at CAPACITY, without removing any items. Ammo is taken only when a
 * shot fires. On the server, fire spawns an armed BulletShot scaled by Power, Punch and Flame
 * levels, spends one bullet and one gunpowder unless the shot is free or saved, lowers the count
 * and damages the gun. After each successful shot, use adds a 10-tick cooldown that blocks both
 * firing and loading.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.BulletShot;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/**
 * Pirate flintlock. Load it by holding Right-Click (loads as many rounds as
 * there are {@code gunpowder + bullet} pairs in your inventory), then tap to
 * fire. Tapping an empty gun, or sneaking, starts the loading hold instead.
 * Enchantments that scale it: Power (damage), Punch (knockback), Flame (ember).
 */
public final class FlintlockItem extends Item implements GunItem {

    /** Rounds one charge loads. */
    public static final int CAPACITY = 16;

    public FlintlockItem(Properties properties) {
        super(properties);
    }

    @Override
    public int capacity() {
        return CAPACITY;
    }

    @Override
    public int loaded(ItemStack gun) {
        // Missing custom data falls back to an empty tag and a missing key to 0, so a fresh gun
        // reads as unloaded.
        return gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("Loaded", 0);
    }

    public static void setLoaded(ItemStack gun, int rounds) {
        // Keeps the stored count within 0..CAPACITY; for example, 20 stores 16 and -1 stores 0.
        int clamped = Math.max(0, Math.min(CAPACITY, rounds));
        CustomData.update(DataComponents.CUSTOM_DATA, gun, tag -> tag.putInt("Loaded", clamped));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        // A gun on cooldown refuses both firing and starting a reload.
        if (player.getCooldowns().isOnCooldown(gun)) {
            return InteractionResult.FAIL;
        }
        // sneaking or an empty gun starts the loading hold; otherwise fire
        if (player.isShiftKeyDown() || loaded(gun) <= 0) {
            // The hold runs on both sides; once getUseDuration ticks pass, finishUsingItem does
            // the actual load.
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        // The client reports success without firing; spawning, ammo use and the cooldown happen
        // only on the server path below.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS; // client predicts, no hold starts
        }
        // A failed fire, from no rounds, no ammo or an unregistered entity type, adds no cooldown,
        // so the player can retry at once.
        if (!fire((ServerLevel) level, player, gun)) {
            return InteractionResult.FAIL;
        }
        // A 10-tick gap between shots allows at most two shots per second.
        player.getCooldowns().addCooldown(gun, 10); // the cadence gate
        return InteractionResult.SUCCESS;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 40; // crossbow-length hold: one charge = a full reload
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.CROSSBOW;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack gun, Level level, LivingEntity entity) {
        // Creative players fill to CAPACITY regardless of inventory.
        if (entity instanceof Player player && player.getAbilities().instabuild) {
            setLoaded(gun, CAPACITY);
            return gun;
        }
        if (entity instanceof Player player) {
            // loads min(bullets, gunpowder) rounds; ammo is spent on firing
            int rounds = Math.min(count(player, TropicalItems.BULLET), count(player, Items.GUNPOWDER));
            // For example, 5 bullets and 20 gunpowder give 5 rounds, while having none of either
            // sets the gun to 0.
            setLoaded(gun, Math.min(CAPACITY, rounds));
        }
        return gun;
    }

    private boolean fire(ServerLevel level, Player player, ItemStack gun) {
        int rounds = loaded(gun);
        if (rounds <= 0 || ModEntities.BULLET_SHOT == null) {
            return false;
        }
        // Free shots skip both the ammo check and consumption.
        boolean free = player.getAbilities().instabuild;
        // wearing the pirate flag = a 5% chance each shot not to consume ammo
        boolean saved = !free && player instanceof ServerPlayer flagged && TropicalItems.PIRATE_FLAG != null
                && EquipSlots.wearing(flagged, TropicalItems.PIRATE_FLAG)
                && player.getRandom().nextFloat() < 0.05F;
        // A loaded round still needs one bullet and one gunpowder in the inventory to fire; a
        // saved shot skips this check.
        if (!free && !saved && (count(player, TropicalItems.BULLET) < 1 || count(player, Items.GUNPOWDER) < 1)) {
            WeaponHits.empty(player); // out of ammo
            return false;
        }
        // Power 3 gives 7 + 3 × 1.5 = 11.5 damage.
        float damage = 7.0F + enchant(level, gun, Enchantments.POWER) * 1.5F;
        int punch = enchant(level, gun, Enchantments.PUNCH);
        boolean flame = enchant(level, gun, Enchantments.FLAME) > 0;
        BulletShot shot = new BulletShot(ModEntities.BULLET_SHOT, player, level,
                new ItemStack(TropicalItems.BULLET != null ? TropicalItems.BULLET : Items.IRON_NUGGET));
        shot.arm(damage, punch, flame);
        // Fires along the player's view with no roll offset, velocity 3.2 and inaccuracy 1.0.
        shot.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 3.2F, 1.0F);
        level.addFreshEntity(shot);
        level.playSound(null, player.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 0.9F, 1.2F);
        if (!free && !saved) {
            consume(player, TropicalItems.BULLET);
            consume(player, Items.GUNPOWDER);
        }
        // The count drops on every shot, including free and saved ones.
        setLoaded(gun, rounds - 1);
        // Durability is charged to whichever hand holds this exact stack, compared by reference.
        gun.hurtAndBreak(1, player, gun == player.getOffhandItem() ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
        return true;
    }

    private int enchant(ServerLevel level, ItemStack gun, ResourceKey<Enchantment> key) {
        // Returns 0 when the enchantment is missing from the registry or not on the gun.
        return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(key)
                .map(holder -> EnchantmentHelper.getItemEnchantmentLevel(holder, gun))
                .orElse(0);
    }

    /**
     * Sums stack sizes across every inventory slot; a null item counts as 0.
     */
    private static int count(Player player, Item item) {
        if (item == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    private static void consume(Player player, Item item) {
        if (item == null) {
            return;
        }
        // Takes one item from the first matching slot only, so each call spends exactly one unit.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                stack.shrink(1);
                return;
            }
        }
    }
}
