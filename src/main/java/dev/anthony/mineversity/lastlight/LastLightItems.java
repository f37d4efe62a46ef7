/*
 * Defines and registers the Last Light items: five held weapons, three materials, three sigils,
 * four starveil armor pieces, a perk relic and nine spawn eggs. init creates all of them and keeps
 * the ones later code compares against in static fields. All five weapons share Held, which checks
 * cooldown and charge on use, holds the use, and on release hands the shot to LastLightPlay before
 * setting a tick cooldown. init must run after LastLightMobs.register, because the spawn eggs look
 * up entity types that exist only once that has filled its map.
 */
package dev.anthony.mineversity.lastlight;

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
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/** items + weapons + armor + perks + sigils. */
public final class LastLightItems {
    /**
     * Full charge for the cannon, ray and beam: their stacks start at this value, use treats a
     * stack without the charge component as full, and the durability bar divides by it.
     */
    public static final int CHARGE_MAX = 40;

    /**
     * Equipment asset id used to draw the starveil armor; it is the last ArmorMaterial argument.
     */
    private static final ResourceKey<EquipmentAsset> VEIL_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("starveil"));
    private static final TagKey<Item> VEIL_REPAIR =
            TagKey.create(Registries.ITEM, Mineversity.id("repairs_starveil_armor"));
    /** the starveil armor pieces. */
    public static final TagKey<Item> VEIL_ARMOR =
            TagKey.create(Registries.ITEM, Mineversity.id("starveil_armor"));

    /**
     * Arguments follow the vanilla ArmorMaterial order: durability multiplier 39, defense per
     * piece (helmet 3, chestplate 8, leggings 6, boots 3, body 8), enchantability 15, equip sound,
     * toughness 3.5, knockback resistance 0.05, repair tag and asset. Only the four humanoid
     * pieces are registered below.
     */
    public static final ArmorMaterial STARVEIL = new ArmorMaterial(
            39, Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8,
                    ArmorType.HELMET, 3, ArmorType.BODY, 8),
            15, SoundEvents.ARMOR_EQUIP_LEATHER, 3.5f, 0.05f, VEIL_REPAIR, VEIL_ASSET);

    // weapons
    public static Item CANNON;
    /**
     * Like CANNON, each weapon field stays null until init assigns it; Held tells the weapons
     * apart by comparing the stack against these fields.
     */
    public static Item RAY;
    public static Item BEAM;
    public static Item CHARGE;
    public static Item SCEPTER;
    // relics
    public static Item RELIC;
    // materials
    public static Item FRAGMENT;
    public static Item CORE;
    public static Item ANCHOR_CORE;

    private LastLightItems() {
    }

    /**
     * Registers every item through ModItems in a fixed order and stores the returned instances
     * that other code refers to; the sigils, armor pieces and spawn eggs are registered but not
     * kept.
     */
    public static void init() {
        // Each charged weapon starts at full charge and gets its own use-cooldown group keyed by
        // its name, so a cooldown on one weapon does not block the others; the seconds match the
        // tick cooldowns set in releaseUsing (1.2 s is 24 ticks).
        CANNON = ModItems.register("singularity_cannon", Held::new, new Item.Properties()
                .stacksTo(1).component(LoamItems.CHARGE, CHARGE_MAX)
                .component(DataComponents.USE_COOLDOWN, group(1.2f, "singularity_cannon")));
        RAY = ModItems.register("event_horizon_ray", Held::new, new Item.Properties()
                .stacksTo(1).component(LoamItems.CHARGE, CHARGE_MAX)
                .component(DataComponents.USE_COOLDOWN, group(0.65f, "event_horizon_ray")));
        BEAM = ModItems.register("starveil_beam", Held::new, new Item.Properties()
                .stacksTo(1).component(LoamItems.CHARGE, CHARGE_MAX)
                .component(DataComponents.USE_COOLDOWN, group(2.0f, "starveil_beam")));
        // The collapse charge stacks to 16 and carries no charge component, so use never blocks it
        // for lack of charge.
        CHARGE = ModItems.register("collapse_charge", Held::new, new Item.Properties()
                .stacksTo(16).component(DataComponents.USE_COOLDOWN, group(1.5f, "collapse_charge")));
        SCEPTER = ModItems.register("hierarchs_null_scepter", Held::new, new Item.Properties()
                .stacksTo(1).component(DataComponents.USE_COOLDOWN, group(0.7f, "hierarchs_null_scepter")));

        FRAGMENT = ModItems.register("void_fragment", Item::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
        CORE = ModItems.register("collapsed_star_core", Item::new,
                new Item.Properties().stacksTo(16).rarity(Rarity.RARE).fireResistant());
        ANCHOR_CORE = ModItems.register("anchor_core", Item::new, new Item.Properties().stacksTo(64));
        // sigils
        ModItems.register("sigil_event_horizon_sentinel", Item::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_eclipse_twins", Item::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_cartographer_of_nothing", Item::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        // humanoidArmor ties the STARVEIL material and slot to each piece, so these plain Items
        // still equip and give armor.
        ModItems.register("starveil_helmet", Item::new, new Item.Properties()
                .humanoidArmor(STARVEIL, ArmorType.HELMET));
        ModItems.register("starveil_chestplate", Item::new, new Item.Properties()
                .humanoidArmor(STARVEIL, ArmorType.CHESTPLATE));
        ModItems.register("starveil_leggings", Item::new, new Item.Properties()
                .humanoidArmor(STARVEIL, ArmorType.LEGGINGS));
        ModItems.register("starveil_boots", Item::new, new Item.Properties()
                .humanoidArmor(STARVEIL, ArmorType.BOOTS));
        RELIC = ModItems.register("perk_relic_event_horizon", Relic::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

        // spawn eggs
        ModItems.spawnEgg("star_moth_spawn_egg", LastLightMobs.type(LastLightMobs.Kind.MOTH));
        ModItems.spawnEgg("ember_ray_spawn_egg", LastLightMobs.type(LastLightMobs.Kind.RAY));
        ModItems.spawnEgg("umbral_courtier_spawn_egg", LastLightMobs.type(LastLightMobs.Kind.COURTIER));
        ModItems.spawnEgg("halo_hound_spawn_egg", LastLightMobs.type(LastLightMobs.Kind.HOUND));
        ModItems.spawnEgg("collapse_wisp_spawn_egg", LastLightMobs.type(LastLightMobs.Kind.WISP));
        ModItems.spawnEgg("gapling_spawn_egg", LastLightMobs.type(LastLightMobs.Kind.GAPLING));
        ModItems.spawnEgg("void_lancer_spawn_egg", LastLightMobs.type(LastLightMobs.Kind.LANCER));
        ModItems.spawnEgg("starveil_psion_spawn_egg", LastLightMobs.type(LastLightMobs.Kind.PSION));
        ModItems.spawnEgg("umbrine_gap_scout_spawn_egg", LastLightMobs.type(LastLightMobs.Kind.SCOUT));
    }

    /** a use cooldown whose group is keyed by the given id. */
    private static UseCooldown group(float seconds, String id) {
        // Wraps the id in a present Optional so the cooldown belongs to that named group rather
        // than to the item alone.
        return new UseCooldown(seconds, Optional.of(Mineversity.id(id)));
    }

    /** one held-weapon class for all the weapons; the behaviour is picked by which item the stack is. */
    public static final class Held extends Item {
        public Held(Properties properties) {
            super(properties);
        }

        /**
         * Only starts the held use; nothing fires here. An active cooldown fails first. Outside
         * creative, the cannon and ray need at least 4 charge and the beam at least 1, with a
         * missing component counted as full: a ray at 3 charge hits 3 < 4, calls WeaponHits.empty
         * and fails. Anything that passes starts using the hand and returns CONSUME, and the shot
         * follows in releaseUsing.
         */
        @Override
        public net.minecraft.world.InteractionResult use(net.minecraft.world.level.Level level,
                                                         net.minecraft.world.entity.player.Player player, InteractionHand hand) {
            ItemStack s = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(s)) return net.minecraft.world.InteractionResult.FAIL;
            if (!player.getAbilities().instabuild
                    && (s.is(CANNON) || s.is(RAY)) && s.getOrDefault(LoamItems.CHARGE, CHARGE_MAX) < 4) {
                WeaponHits.empty(player);
                return net.minecraft.world.InteractionResult.FAIL;
            }
            if (!player.getAbilities().instabuild
                    && s.is(BEAM) && s.getOrDefault(LoamItems.CHARGE, CHARGE_MAX) < 1) {
                WeaponHits.empty(player);
                return net.minecraft.world.InteractionResult.FAIL;
            }
            if (s.is(CHARGE) && s.isEmpty()) return net.minecraft.world.InteractionResult.FAIL;
            player.startUsingItem(hand);
            return net.minecraft.world.InteractionResult.CONSUME;
        }

        @Override
        public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity user) {
            // the beam holds for at most 120 ticks; the others until the button lifts
            return stack.is(BEAM) ? 120 : 72000;
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, net.minecraft.world.level.Level level,
                                         net.minecraft.world.entity.LivingEntity user) {
            // A beam held for its full duration ends here, so it releases the same way.
            if (stack.is(BEAM)) releaseUsing(stack, level, user, 0);
            return super.finishUsingItem(stack, level, user);
        }

        /**
         * The cannon aims like a crossbow, the scepter and collapse charge like a spear, and the
         * ray and beam fall through to the bow pose.
         */
        @Override
        public net.minecraft.world.item.ItemUseAnimation getUseAnimation(ItemStack stack) {
            if (stack.is(CANNON)) return net.minecraft.world.item.ItemUseAnimation.CROSSBOW;
            if (stack.is(SCEPTER) || stack.is(CHARGE))
                return net.minecraft.world.item.ItemUseAnimation.SPEAR;
            return net.minecraft.world.item.ItemUseAnimation.BOW;
        }

        /**
         * Fires when the use ends, and acts only for a server player in a server level; elsewhere
         * it returns false. The cooldown is checked again because use checked it only at the
         * start. The cannon, ray, collapse charge and scepter get a cooldown only when
         * LastLightPlay reports the action happened, while the beam always gets 40 ticks. Each of
         * the five weapons returns true even when its action fails; any other stack returns false.
         */
        @Override
        public boolean releaseUsing(ItemStack stack, net.minecraft.world.level.Level level,
                                    net.minecraft.world.entity.LivingEntity user, int remaining) {
            if (!(user instanceof ServerPlayer p) || !(level instanceof ServerLevel sl)) return false;
            if (p.getCooldowns().isOnCooldown(stack)) return false;
            if (stack.is(CANNON)) {
                // 24 ticks is 1.2 s, the cannon's group length; the ray's 13, the charge's 30 and
                // the scepter's 14 ticks likewise equal 0.65, 1.5 and 0.7 s.
                if (LastLightPlay.cannon(sl, p, stack)) p.getCooldowns().addCooldown(stack, 24);
                return true;
            }
            if (stack.is(RAY)) {
                if (LastLightPlay.ray(sl, p, stack)) p.getCooldowns().addCooldown(stack, 13);
                return true;
            }
            if (stack.is(BEAM)) {
                LastLightPlay.beamRelease(sl, p);
                p.getCooldowns().addCooldown(stack, 40);   // 2s
                return true;
            }
            if (stack.is(CHARGE)) {
                if (LastLightPlay.charge(sl, p, stack)) p.getCooldowns().addCooldown(stack, 30);
                return true;
            }
            if (stack.is(SCEPTER)) {
                if (LastLightPlay.scepter(sl, p, stack)) p.getCooldowns().addCooldown(stack, 14);
                return true;
            }
            return false;
        }

        /**
         * Only the three charged weapons show a bar; the collapse charge and scepter have none.
         */
        @Override
        public boolean isBarVisible(ItemStack stack) {
            return stack.is(CANNON) || stack.is(RAY) || stack.is(BEAM);
        }

        /**
         * Scales charge onto the 13-pixel vanilla bar: charge 20 gives round(20 * 13 / 40) =
         * round(6.5) = 7, and full charge 40 gives 13. A missing component reads as 0 here,
         * although use treats it as full.
         */
        @Override
        public int getBarWidth(ItemStack stack) {
            return Math.round(stack.getOrDefault(LoamItems.CHARGE, 0) * 13f / CHARGE_MAX);
        }

        @Override
        public int getBarColor(ItemStack stack) {
            return 0xFFD76A;
        }
    }

    /** grants a one-time ATTACK_DAMAGE modifier; the relic is used up outside creative. */
    public static final class Relic extends Item {
        public Relic(Properties properties) {
            super(properties);
        }

        /**
         * The client returns SUCCESS without changing anything; the server does the work. The
         * modifier id is fixed, so a player who already has it, or who has no attack-damage
         * attribute, gets FAIL and keeps the relic. ADD_MULTIPLIED_BASE with 0.05 adds 5% of base
         * attack damage, so a base of 1.0 gains 0.05. The modifier is permanent, so it is saved
         * with the player, and one relic is used up outside creative.
         */
        @Override
        public net.minecraft.world.InteractionResult use(net.minecraft.world.level.Level level,
                                                         net.minecraft.world.entity.player.Player player, InteractionHand hand) {
            if (!(player instanceof ServerPlayer sp)) return net.minecraft.world.InteractionResult.SUCCESS;
            var attr = sp.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attr == null) return net.minecraft.world.InteractionResult.FAIL;
            Identifier id = Mineversity.id("perk/event_horizon");
            if (attr.hasModifier(id)) return net.minecraft.world.InteractionResult.FAIL;
            attr.addPermanentModifier(new AttributeModifier(id, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            if (!sp.getAbilities().instabuild) sp.getItemInHand(hand).shrink(1);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
    }
}
