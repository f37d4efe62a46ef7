package dev.anthony.mineversity.item;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.LaserBolt;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.util.Look;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * One generic item type for all twenty-one legendaries. {@link Kind} selects
 * the ability:
 * <ul>
 *   <li>Bloodstone Reaver / Frostbite / Glitchblade - Wither, Icy or Glitched on hit</li>
 *   <li>Staff of the Void - teleport forward + Nausea</li>
 *   <li>Icarus' Bow / Angelic Wings - Icarus + Jump Boost</li>
 *   <li>Thunder Wrench - right-click a block to place the current colour;
 *       shift-right-click to cycle it; shocks the looked-at target</li>
 *   <li>Gorgon's Gaze - Stoned on the target, one-time use</li>
 *   <li>Divine Lantern - Holy on self, Blessed on the target</li>
 *   <li>Plague Staff - Black Plague on the target</li>
 *   <li>Beastbreaker Axe - bonus damage vs CREATURE mobs</li>
 *   <li>Sea King's Trident - Water Breathing + Dolphin's Grace</li>
 *   <li>Desert Scorcher - burning + Hunger</li>
 *   <li>Rootbound Hammer - Rooted</li>
 *   <li>Radiation Blaster - Irradiated</li>
 *   <li>Heartseeker - bonus damage vs targets at or below half health</li>
 *   <li>Laser Blaster - fires a laser bolt</li>
 *   <li>Gravity Core - Levitation + Slow Falling</li>
 *   <li>Werewolf Claw - Strength at night</li>
 *   <li>Demon Core - Strength + Wither</li>
 *   <li>Excalibur - bonus magic damage vs undead</li>
 * </ul>
 */
public final class UniqueItem extends Item {
    public enum Kind {
        BLOODSTONE_REAVER, STAFF_OF_THE_VOID, ICARUS_BOW, FROSTBITE, THUNDER_WRENCH,
        GORGONS_GAZE, DIVINE_LANTERN, PLAGUE_STAFF, BEASTBREAKER_AXE, SEA_KINGS_TRIDENT,
        DESERT_SCORCHER, ROOTBOUND_HAMMER, RADIATION_BLASTER, HEARTSEEKER, GLITCHBLADE,
        GRAVITY_CORE, WEREWOLF_CLAW, ANGELIC_WINGS, DEMON_CORE, EXCALIBUR, LASER_BLASTER
    }

    private final Kind kind;

    public UniqueItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    /** On-hit effects of the legendary held in {@code blade}. */
    public static void onHit(ServerPlayer player, LivingEntity target, ItemStack blade) {
        // Callers may pass any held stack. Anything that is not a UniqueItem does nothing.
        if (!(blade.getItem() instanceof UniqueItem unique)) return;
        switch (unique.kind) {
            // 60 ticks is 3 s. The effect levels are amplifier + 1, so 0 means level I.
            case BLOODSTONE_REAVER -> target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
            case FROSTBITE -> target.addEffect(new MobEffectInstance(ModEffects.ICY, 100, 0));
            // Extra damage against creatures, ignoring the hurt cooldown.
            case BEASTBREAKER_AXE -> {
                if (target.getType().getCategory() == MobCategory.CREATURE) {
                    // The main hit has just started the hurt cooldown. Inside that window, a
                    // second hit only deals whatever exceeds the last damage, so without this
                    // reset the bonus would be mostly swallowed.
                    target.setInvulnerableTime(0);
                    target.hurt(player.damageSources().playerAttack(player), 5.0f);
                }
            }
            // Extra damage on targets at or below half health.
            case HEARTSEEKER -> {
                // For example, a target with 20 max health qualifies at 10 health or less.
                if (target.getHealth() <= target.getMaxHealth() * 0.5f) {
                    target.setInvulnerableTime(0);
                    target.hurt(player.damageSources().playerAttack(player), 4.0f);
                }
            }
            // Glitched for 5 s.
            case GLITCHBLADE -> target.addEffect(new MobEffectInstance(ModEffects.GLITCHED, 100, 0));
            // Strength only at night.
            case WEREWOLF_CLAW -> {
                // A day is 24000 ticks, so the remainder is the time of day. Night counts from
                // 13000 to 23000 inclusive.
                long dayTime = player.level().getOverworldClockTime() % 24000L;
                if (dayTime >= 13000 && dayTime <= 23000) {
                    // Amplifier 1 is Strength II, for 4 s. The ability renews on each night-time
                    // hit.
                    player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 80, 1));
                }
            }
            // Extra magic damage against undead.
            case EXCALIBUR -> {
                if (target.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)) {
                    target.setInvulnerableTime(0);
                    // The magic source carries no attacker, so this bonus is not credited to the
                    // player.
                    target.hurt(player.damageSources().magic(), 6.0f);
                }
            }
            default -> { }
        }
    }

    /** The Thunder Wrench shows its current colour in its name. Other
     *  legendaries keep their normal name. */
    @Override
    public Component getName(ItemStack stack) {
        if (kind == Kind.THUNDER_WRENCH) return WrenchItem.colorName(stack);
        return super.getName(stack);
    }

    /** The Thunder Wrench: shift-right-click cycles the colour; otherwise it
     *  places a block of the current colour and shocks the looked-at target.
     *  Other kinds use the default behaviour. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (kind != Kind.THUNDER_WRENCH) return super.useOn(context);
        Player player = context.getPlayer();
        // Cycling runs on both sides before the client returns, so the name shown by getName
        // follows the change.
        if (player != null && player.isShiftKeyDown()) {
            WrenchItem.cycle(context.getItemInHand());
            return InteractionResult.SUCCESS;
        }
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        boolean built = WrenchItem.place(context);
        boolean shocked = shock(player);
        // If no block was placed and nothing was shocked, the result is PASS and no durability is
        // spent.
        if (!built && !shocked) return InteractionResult.PASS;
        // Without a player there is no entity to charge the durability to, so the wrench takes no
        // damage.
        if (player != null) context.getItemInHand().hurtAndBreak(1, player, context.getHand());
        return InteractionResult.SUCCESS;
    }

    /** The Wrench's shock: lightning damage and Static on whatever the player
     *  looks at within six blocks. */
    private boolean shock(Player player) {
        // This returns false on the client or with no player, which lets useOn report a miss.
        if (player == null || !(player.level() instanceof ServerLevel level)) return false;
        LivingEntity target = Look.lookTarget(player, 6.0);
        if (target == null) return false;
        target.hurt(level.damageSources().lightningBolt(), 5.0f);
        target.addEffect(new MobEffectInstance(ModEffects.STATIC, 200, 0));
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.7f, 1.2f);
        if (player instanceof ServerPlayer server) LoreService.train(server);
        return true;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Thunder Wrench shift-use cycles the colour.
        if (kind == Kind.THUNDER_WRENCH && player.isShiftKeyDown()) {
            WrenchItem.cycle(player.getItemInHand(hand));
            return InteractionResult.SUCCESS;
        }
        // A Laser Blaster that cannot pay its durability fails and says so.
        if (kind == Kind.LASER_BLASTER
                && !WeaponHits.canPayDurability(player, player.getItemInHand(hand))) {
            WeaponHits.empty(player);
            return InteractionResult.FAIL;
        }
        // Abilities run on the server; the client just reports success.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ServerLevel server = (ServerLevel) level;
        LivingEntity looked = Look.targetOrSelf(player, 6.0);
        boolean fired = false;
        boolean oneTime = false;
        switch (kind) {
            // Nausea and a short teleport forward.
            case STAFF_OF_THE_VOID -> {
                player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 60, 0));
                if (player instanceof ServerPlayer sp) Look.teleportForward(sp, 8.0);
                fired = true;
            }
            case ICARUS_BOW, ANGELIC_WINGS -> {
                player.addEffect(new MobEffectInstance(ModEffects.ICARUS, 200, 0));
                player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 80, 1));
                fired = true;
            }
            case THUNDER_WRENCH -> fired = shock(player);
            // Permanent Stoned on the looked-at target; the item is used up.
            case GORGONS_GAZE -> {
                LivingEntity target = Look.lookTarget(player, 6.0);
                if (target != null) {
                    // A duration of -1 makes the effect last indefinitely.
                    target.addEffect(new MobEffectInstance(ModEffects.STONED, -1, 0));
                    fired = true;
                    oneTime = true;
                }
            }
            // Holy on self, Blessed on the target (or self if none).
            case DIVINE_LANTERN -> {
                player.addEffect(new MobEffectInstance(ModEffects.HOLY, 200, 0));
                looked.addEffect(new MobEffectInstance(ModEffects.BLESSED, 200, 0));
                fired = true;
            }
            case PLAGUE_STAFF -> {
                looked.addEffect(new MobEffectInstance(ModEffects.BLACK_PLAGUE, 200, 0));
                fired = true;
            }
            case SEA_KINGS_TRIDENT -> {
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 400, 0));
                player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 200, 0));
                fired = true;
            }
            case DESERT_SCORCHER -> {
                looked.setRemainingFireTicks(100);
                looked.addEffect(new MobEffectInstance(MobEffects.HUNGER, 160, 0));
                fired = true;
            }
            case ROOTBOUND_HAMMER -> {
                looked.addEffect(new MobEffectInstance(ModEffects.ROOTED, 100, 0));
                fired = true;
            }
            case RADIATION_BLASTER -> {
                looked.addEffect(new MobEffectInstance(ModEffects.IRRADIATED, 200, 0));
                fired = true;
            }
            case GRAVITY_CORE -> {
                player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 0));
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 160, 0));
                fired = true;
            }
            case DEMON_CORE -> {
                player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 160, 1));
                player.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0));
                fired = true;
            }
            case LASER_BLASTER -> {
                LaserBolt bolt = new LaserBolt(ModEntities.LASER_BOLT, player, server, new ItemStack(ModItems.LASER_BOLT));
                // The bolt flies at speed 2.8 with zero inaccuracy, so every shot goes straight
                // along the look direction.
                bolt.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, 2.8f, 0.0f);
                server.addFreshEntity(bolt);
                fired = true;
            }
            default -> { }
        }
        // A kind that did nothing gets PASS, with no sound, no training and no durability cost.
        // This covers a Gorgon's Gaze or Thunder Wrench with no target, and the melee-only kinds.
        if (!fired) return InteractionResult.PASS;

        server.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.7f, 1.0f);
        if (player instanceof ServerPlayer s) LoreService.train(s);

        ItemStack stack = player.getItemInHand(hand);
        // One-time items are used up instead of worn down.
        if (oneTime) {
            // Not consumed in creative.
            if (!player.getAbilities().instabuild) stack.shrink(1);
        } else {
            stack.hurtAndBreak(1, player, hand);
        }
        return InteractionResult.SUCCESS;
    }
}
