package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.WandBolt;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/**
 * A wand: hold to charge, release to loose a {@link WandBolt} of one essence.
 * Charge rises one step per second held, up to five, each step marked by a
 * rising chime; even a quick tap fires at charge 1. Higher charge fires a
 * slower bolt. Firing costs one durability. Players struck in melee receive
 * the essence's strike effect.
 */
public final class WandItem extends Item {
    private static final int CHARGE_STEP = 20; // ticks per charge step (1 s)
    private static final int MAX_CHARGE = 5;

    private final EssenceItem essence;

    public WandItem(EssenceItem essence, Item.Properties properties) {
        super(properties);
        this.essence = essence;
    }

    public EssenceItem essence() {
        return essence;
    }

    /** A random registered wand, or an empty stack if none was found in as many tries as there are ids. */
    public static ItemStack randomStack(RandomSource random) {
        String[] drops = {"wand_fire", "wand_ice", "wand_water", "wand_lightning", "wand_light", "wand_darkness", "wand_wind", "wand_earth", "wand_nature", "wand_void", "wand_demonic", "wand_life", "wand_disease", "wand_forest", "wand_sea", "wand_sun", "wand_dune", "wand_beast", "wand_radiation", "wand_galaxy", "wand_robotics"};
        for (int i = 0; i < drops.length; i++) {
            // The draws are with replacement, at most 21 of them. An unregistered id is just
            // skipped, so a registered wand can still be missed.
            Item wand = ModItems.BY_ID.get(drops[random.nextInt(drops.length)]);
            if (wand instanceof WandItem) return new ItemStack(wand);
        }
        return ItemStack.EMPTY;
    }

    /** Release charge for the ticks held: one step per second, clamped to 1..5. */
    public static int chargeFor(int usedTicks) {
        // Worked examples: 0 or 19 ticks give charge 1, 20 gives 2, 80 gives 5, and 100 would give
        // 6, which is clamped to 5.
        return Math.max(1, Math.min(MAX_CHARGE, 1 + usedTicks / CHARGE_STEP));
    }

    /** The bolt's flight speed per charge: higher charge flies slower. */
    public static float speedFor(int charge) {
        return switch (charge) {
            case 2 -> 1.25F;
            case 3 -> 0.95F;
            case 4 -> 0.68F;
            case 5 -> 0.42F;
            default -> 1.6F;
        };
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity victim, LivingEntity attacker) {
        // Server-side only; only players receive the essence's strike effect.
        if (victim.level().isClientSide()) return;
        // Non-player victims take only the normal melee damage.
        if (!(victim instanceof Player)) return;
        essence.applyStrike(victim);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        // CONSUME starts the hold. Nothing fires until release or completion.
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return MAX_CHARGE * CHARGE_STEP; // 5 steps × 1 s
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW; // the draw pose reads as aiming a cast
    }

    public boolean useOnRelease(ItemStack stack) {
        return true; // fires on release
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
        if (level.isClientSide() || !(level instanceof ServerLevel server)) return;
        // This is the number of ticks held so far. remaining counts down from 100.
        int used = getUseDuration(stack, user) - remaining;
        // Each second, a rising chime — the charge readout, counted by ear.
        if (used > 0 && used % CHARGE_STEP == 0 && used < getUseDuration(stack, user)) {
            int step = used / CHARGE_STEP;
            server.playSound(null, user.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.PLAYERS, 0.35F, 0.6F + step * 0.15F);
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int remaining) {
        if (level.isClientSide() || !(level instanceof ServerLevel server) || !(user instanceof Player player)) {
            return false;
        }
        int charge = chargeFor(getUseDuration(stack, user) - remaining);
        fire(server, player, stack, charge);
        return true;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (!level.isClientSide() && level instanceof ServerLevel server && user instanceof Player player) {
            // When the full 100 ticks run out, this fires in place of releaseUsing. chargeFor
            // would also give 5 here.
            fire(server, player, stack, MAX_CHARGE); // held to the end — fires full
        }
        return stack;
    }

    private void fire(ServerLevel server, Player player, ItemStack stack, int charge) {
        WandBolt bolt = new WandBolt(ModEntities.WAND_BOLT, player, server, new ItemStack(essence));
        bolt.setCharge(charge);
        bolt.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, speedFor(charge), 0.0f);
        server.addFreshEntity(bolt);
        stack.hurtAndBreak(1, player, player.getUsedItemHand());
        // Higher charge sounds louder and lower.
        float pitch = 0.9f - (charge - 1) * 0.1f;
        server.playSound(null, player.blockPosition(), SoundEvents.SNOWBALL_THROW,
                SoundSource.PLAYERS, 0.45f + charge * 0.08f, pitch);
    }
}
