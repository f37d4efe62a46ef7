/*
 * Registers the Tick::Fall items and keeps references to the ones other code checks against:
 * weapons, the Horologe Plate armour set, sigils, the relic, the hour fragment and spawn eggs, all
 * created through ModItems when init runs. The public item fields stay null until init runs. Held
 * dispatches on which item a stack is: it checks the cooldown and remaining charge, then hands the
 * effect to TickfallPlay on the server. The ray instead starts a hold and fires from releaseUsing.
 * The charge bar for the ray and the blaster reads the same CHARGE component that use checks.
 * Relic grants a one-time permanent attack modifier.
 */
package dev.anthony.mineversity.tickfall;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamItems;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.Level;

/** Tick::Fall's items: the weapons, the Horologe Plate armour, sigils, relics and spawn eggs.
 *  The ray and the blaster spend a visible charge stored on the item. */
public final class TickfallItems {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private TickfallItems() {}

    // ── Weapons ──────────────────────────────────────────────────────────
    public static Item SABER;
    // The ray and the blaster carry their own CHARGE component.
    public static Item RAY;
    public static Item BLASTER;
    public static Item BOOMERANG;
    public static Item SCEPTER;
    public static Item WATCH;

    // ── Atlas pieces ─────────────────────────────────────────────────────
    public static Item RELIC;       // the Borrowed Second perk relic
    public static Item FRAGMENT;

    // ── The Horologe Plate armour material ───────────────────────────────
    private static final ResourceKey<EquipmentAsset> PLATE_ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, Mineversity.id("horologe_plate"));
    /**
     * Items in this tag are the repair material for the plate pieces; the tag's contents come from
     * data files.
     */
    private static final TagKey<Item> PLATE_REPAIR = TagKey.create(Registries.ITEM,
            Mineversity.id("repairs_horologe_plate_armor"));
    /**
     * Arguments in order: durability multiplier 37, defence per piece, enchantability 15, equip
     * sound, toughness 3.0, knockback resistance 0.05, repair tag and model asset. Vanilla scales
     * durability per piece, so a chestplate (16 units) gets 16 × 37 = 592.
     */
    public static final ArmorMaterial PLATE = new ArmorMaterial(37,
            Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6,
                    ArmorType.CHESTPLATE, 8, ArmorType.HELMET, 3, ArmorType.BODY, 8),
            15, SoundEvents.ARMOR_EQUIP_LEATHER, 3.0F, 0.05F, PLATE_REPAIR, PLATE_ASSET);

    public static void init() {
        // The modifiers reuse the vanilla base attack ids, so the tooltip shows them as the
        // weapon's own stats. A player's base damage 1 plus 33 gives 34. Base speed 4.0 minus 2.4
        // gives 1.6 attacks per second.
        ItemAttributeModifiers saberMods = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 33, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -2.4, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
        SABER = ModItems.register("paradox_saber", Item::new, new Item.Properties()
                .durability(250).stacksTo(1).attributes(saberMods)
                .component(DataComponents.USE_COOLDOWN, group(1.0F, "paradox_saber")));

        // Stacks start with 30 charge. Use needs at least 4 outside creative. After firing,
        // releaseUsing also adds a 15-tick cooldown.
        RAY = ModItems.register("stasis_ray", Held::new, new Item.Properties().stacksTo(1)
                .component(LoamItems.CHARGE, 30)
                .component(DataComponents.USE_COOLDOWN, group(0.75F, "stasis_ray")));
        BLASTER = ModItems.register("second_hand_blaster", Held::new, new Item.Properties().stacksTo(1)
                .component(LoamItems.CHARGE, 30)
                .component(DataComponents.USE_COOLDOWN, group(40.0F / 72.0F, "second_hand_blaster")));
        BOOMERANG = ModItems.register("clockhand_boomerang", Held::new, new Item.Properties()
                .durability(250).stacksTo(1)
                .component(DataComponents.USE_COOLDOWN, group(1.4F, "clockhand_boomerang")));
        SCEPTER = ModItems.register("mainspring_scepter", Held::new, new Item.Properties()
                .stacksTo(1)
                .component(DataComponents.USE_COOLDOWN, group(0.9F, "mainspring_scepter")));
        // The 15-second group matches the 300 ticks that use adds after a successful trigger.
        WATCH = ModItems.register("stasis_watch", Held::new, new Item.Properties()
                .stacksTo(1)
                .component(DataComponents.USE_COOLDOWN, group(15.0F, "stasis_watch")));

        // Fire resistance keeps the dropped fragment from burning in fire or lava.
        FRAGMENT = ModItems.register("hour_fragment", Item::new, new Item.Properties()
                .stacksTo(1).rarity(Rarity.EPIC).fireResistant());
        // The three trinket sigils.
        ModItems.register("sigil_pendulum", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_chronophage", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_echo_knight", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

        // The Horologe Plate set.
        ModItems.register("horologe_plate_helmet", Item::new, new Item.Properties()
                .humanoidArmor(PLATE, ArmorType.HELMET));
        ModItems.register("horologe_plate_chestplate", Item::new, new Item.Properties()
                .humanoidArmor(PLATE, ArmorType.CHESTPLATE));
        ModItems.register("horologe_plate_leggings", Item::new, new Item.Properties()
                .humanoidArmor(PLATE, ArmorType.LEGGINGS));
        ModItems.register("horologe_plate_boots", Item::new, new Item.Properties()
                .humanoidArmor(PLATE, ArmorType.BOOTS));

        // Atlas relic — using it grants a permanent +5 % attack damage perk.
        RELIC = ModItems.register("perk_relic_borrowed_second", Relic::new, new Item.Properties()
                .stacksTo(1).rarity(Rarity.EPIC));

        // ── The Hour's retinue: one egg per species. ──
        ModItems.spawnEgg("gearfinch_spawn_egg", TickfallMobs.type(TickfallMobs.Kind.FINCH));
        ModItems.spawnEgg("dust_moth_spawn_egg", TickfallMobs.type(TickfallMobs.Kind.MOTH));
        ModItems.spawnEgg("tick_mite_spawn_egg", TickfallMobs.type(TickfallMobs.Kind.MITE));
        ModItems.spawnEgg("echo_pilgrim_spawn_egg", TickfallMobs.type(TickfallMobs.Kind.PILGRIM));
        ModItems.spawnEgg("bellwright_spawn_egg", TickfallMobs.type(TickfallMobs.Kind.BELLWRIGHT));
        ModItems.spawnEgg("hourglass_sentinel_spawn_egg", TickfallMobs.type(TickfallMobs.Kind.SENTINEL));
        ModItems.spawnEgg("second_hand_spawn_egg", TickfallMobs.type(TickfallMobs.Kind.SECOND));
        ModItems.spawnEgg("minute_abbot_spawn_egg", TickfallMobs.type(TickfallMobs.Kind.ABBOT));
        ModItems.spawnEgg("hourglass_scout_spawn_egg", TickfallMobs.type(TickfallMobs.Kind.SCOUT));
    }

    /**
     * Cooldowns are tracked per group id. Every item here gets its own name, so no two of them
     * share a cooldown.
     */
    private static UseCooldown group(float seconds, String name) {
        return new UseCooldown(seconds, Optional.of(Mineversity.id(name)));
    }

    /** A Tick::Fall weapon. The ray is held to charge and fires on release; the watch, blaster,
     *  boomerang and scepter act immediately on use. Anything else falls back to a plain hold. */
    public static final class Held extends Item {
        public Held(Properties props) { super(props); }

        /**
         * Checks run in a fixed order: cooldown, then charge for the ray and the blaster, then
         * side. The client makes the same refusals, so an empty weapon is rejected on both sides.
         * The client never runs an effect.
         */
        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // This looks up the stack's cooldown group, so a cooldown started by the group
            // component and one added here both block use.
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            // Out of charge: play the empty-weapon cue and refuse.
            if (!player.getAbilities().instabuild && stack.is(RAY)
                    && stack.getOrDefault(LoamItems.CHARGE, 30) < 4) {
                // The ray needs 4 charge per shot. A stack holding 3 is refused with the empty
                // cue. A stack without the component counts as full (30). Creative skips the
                // check.
                WeaponHits.empty(player); return InteractionResult.FAIL;
            }
            // A free shot from TickfallPlay.freeShot skips the charge test entirely. Otherwise one
            // charge is the minimum.
            if (!player.getAbilities().instabuild && stack.is(BLASTER)
                    && !TickfallPlay.freeShot(stack)
                    && stack.getOrDefault(LoamItems.CHARGE, 30) < 1) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            // On the client this returns CONSUME so the hand animates, and the effect stays on the
            // server.
            if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) return InteractionResult.CONSUME;
            // Holding only starts the use timer. Nothing fires until the player lets go.
            if (stack.is(RAY)) { player.startUsingItem(hand); return InteractionResult.CONSUME; } // fires on release
            if (stack.is(WATCH)) {
                // The cooldown only starts when the watch actually triggered.
                if (TickfallPlay.watch(sl, sp, stack)) {
                    // 300 ticks is 15 seconds at 20 ticks per second.
                    sp.getCooldowns().addCooldown(stack, 300);
                }
                return InteractionResult.SUCCESS;
            }
            if (stack.is(BLASTER)) { TickfallPlay.blaster(sl, sp, stack); return InteractionResult.SUCCESS; }
            if (stack.is(BOOMERANG)) { TickfallPlay.boomerang(sl, sp, stack); return InteractionResult.SUCCESS; }
            if (stack.is(SCEPTER)) { TickfallPlay.scepter(sl, sp, stack); return InteractionResult.SUCCESS; }
            // Any other Held item just starts a hold, and releaseUsing then returns false for it
            // because it is not the ray.
            player.startUsingItem(hand); return InteractionResult.CONSUME;
        }

        // ── The ray's hold-to-fire ────────────────────────────────────────
        @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
        /**
         * The 72000-tick duration (one hour) means the hold effectively never ends on its own. The
         * bow pose shows while the ray is held.
         */
        @Override public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.BOW; }

        /**
         * Only the ray fires here, and only on the server while not cooling down. Ticks held is
         * the full duration minus the time left: released after 10 ticks, timeLeft is 71990,
         * giving 10. A release within the same tick gives 0 and is ignored. Each shot adds a
         * 15-tick cooldown on top of the group's.
         */
        @Override
        public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
            if (!(entity instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) return false;
            if (!stack.is(RAY) || sp.getCooldowns().isOnCooldown(stack)) return false;
            int ticks = getUseDuration(stack, entity) - timeLeft;   // ticks held
            if (ticks < 1) return false;
            TickfallPlay.ray(sl, sp, stack);
            sp.getCooldowns().addCooldown(stack, 15);
            return true;
        }

        // ── The charge bar for the ray and the blaster, driven by the CHARGE component ──
        @Override public boolean isBarVisible(ItemStack stack) { return stack.is(RAY) || stack.is(BLASTER); }
        @Override public int getBarWidth(ItemStack stack) {
            // The bar is 13 pixels wide. Full charge 30 gives 13. Charge 15 gives 6.5, which
            // rounds to 7. A stack without the component shows an empty bar.
            int charge = stack.getOrDefault(LoamItems.CHARGE, 0); // full at 30
            return Math.round(charge * 13.0F / 30.0F);
        }
        /**
         * The colour stays fixed whatever the charge level.
         */
        @Override public int getBarColor(ItemStack stack) { return 0xF6EBC8; }
    }

    /** The Borrowed Second relic: using it grants a permanent +5 % attack damage modifier once and
     *  is consumed outside creative mode. */
    public static final class Relic extends Item {
        public Relic(Properties props) { super(props); }

        /**
         * On the client this reports SUCCESS without granting anything. The server adds the
         * modifier once and then shrinks the stack. ADD_MULTIPLIED_BASE scales the base plus flat
         * additions. With the saber held, 34 × 0.05 adds 1.7, giving 35.7. As a permanent modifier
         * it is saved with the player.
         */
        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
            AttributeInstance attack = sp.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attack == null) return InteractionResult.FAIL;
            // The modifier id marks the perk; a second use is refused.
            Identifier markerId = Mineversity.id("perk/borrowed_second");
            // A refused second use returns before the shrink, so the relic is kept.
            if (attack.hasModifier(markerId)) return InteractionResult.FAIL;        // already granted
            attack.addPermanentModifier(new AttributeModifier(markerId, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Creative players keep the relic after using it.
            if (!sp.getAbilities().instabuild) sp.getItemInHand(hand).shrink(1);
            return InteractionResult.SUCCESS;
        }
    }
}
