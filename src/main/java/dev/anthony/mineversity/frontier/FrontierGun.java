/*
 * Single-shot firearm item. use checks the cooldown and revolver_round ammo, spawns a BulletShot
 * on the server, plays a sound, consumes a round, then starts the cooldown. capacity 1 with loaded
 * 0 means nothing is kept in the stack: each shot draws from the player's inventory.
 */
package dev.anthony.mineversity.frontier;

import dev.anthony.mineversity.entity.BulletShot;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.item.GunItem;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.WeaponHits;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class FrontierGun extends Item implements GunItem {
    private final float damage; private final int cooldown; private final float speed;

    public FrontierGun(Properties properties, float damage, int cooldown, float speed) {
        super(properties);
        this.damage = damage;
        this.cooldown = cooldown;
        this.speed = speed;
    }

    @Override public int capacity() { return 1; }
    @Override public int loaded(ItemStack stack) { return 0; }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(gun)) return InteractionResult.FAIL;
        Item ammo = ModItems.BY_ID.get("revolver_round");
        if (!WeaponHits.has(player, ammo)) {
            // The empty-gun feedback runs only on the server, so it is not triggered twice.
            if (!level.isClientSide()) WeaponHits.empty(player);
            return InteractionResult.FAIL;
        }
        // The client reports success after the ammo check but spawns nothing; the server creates
        // the bullet.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        ServerLevel server = (ServerLevel) level;
        // If no revolver_round item is registered, the bullet carries an iron nugget stack
        // instead.
        Item round = ammo == null ? Items.IRON_NUGGET : ammo;
        BulletShot shot = new BulletShot(ModEntities.BULLET_SHOT, player, server, new ItemStack(round));
        shot.arm(damage, 0, false);
        // A cooldown of 3 ticks or less marks a fast gun: spread is 2.5 instead of 0.6, and the
        // shot sound is quieter and higher-pitched.
        shot.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, speed, cooldown <= 3 ? 2.5F : 0.6F);
        server.addFreshEntity(shot);
        server.playSound(null, player.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS,
                cooldown <= 3 ? 0.35F : 0.8F, cooldown <= 3 ? 1.8F : 1.15F);
        // The round is taken after the bullet spawns. If taking it fails, the bullet is discarded
        // and no cooldown is applied.
        if (!WeaponHits.take(player, ammo)) { shot.discard(); return InteractionResult.FAIL; }
        player.getCooldowns().addCooldown(gun, cooldown);
        return InteractionResult.SUCCESS;
    }
}
