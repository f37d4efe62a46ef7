/*
 * Registers the abyssal-depths items when init runs: six held items built on Held, boss drops,
 * four suit pieces using the SUIT material, the relic and one spawn egg per PelagiaMobs kind
 * listed. Held blocks use while on cooldown and, for the ray and beam, while the LoamItems.CHARGE
 * component is too low, and otherwise keeps the item in use until it is released. On release only
 * the lance acts: it passes a charged flag to PelagiaPlay.lance, takes one durability and starts a
 * 15-tick cooldown. Relic adds a permanent attack damage modifier on first use. The public item
 * fields stay null until init runs, and Held compares stacks against them.
 */
package dev.anthony.mineversity.pelagia;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamItems;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.Level;

/**
 * Abyssal-depths item set: the pressure lance, the lurelight ray and abyssal gaze beam, the depth charge,
 * the lowlight-tide scepter, the lure lantern, boss drops, the abyssal suit, a perk relic and spawn eggs.
 * {@link #init}
 */
public final class PelagiaItems {

    /**
     * Equipment asset key for the suit, under the equipment assets root, with the mod id
     * abyssal_suit.
     */
    private static final ResourceKey<EquipmentAsset> SUIT_ASSET = ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("abyssal_suit"));
    /**
     * Item tag holding the materials that repair suit armour.
     */
    private static final net.minecraft.tags.TagKey<Item> SUIT_REPAIR = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, Mineversity.id("repairs_abyssal_suit_armor"));
    /** Diver suit armour material. */
    public static final ArmorMaterial SUIT = new ArmorMaterial(37, Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8, ArmorType.HELMET, 3, ArmorType.BODY, 8), 12, SoundEvents.ARMOR_EQUIP_LEATHER, 3f, 0.1f, SUIT_REPAIR, SUIT_ASSET);

    /**
     * Assigned in init; they are null until it has run, so Held's stack.is checks depend on init
     * having been called.
     */
    public static Item LANCE, RAY, BEAM, CHARGE, SCEPTER, LANTERN, RELIC, FRAGMENT;
    private PelagiaItems() {}

    /**
     * Every register call uses its string as the item's registry name, so renaming one changes the
     * saved item id.
     */
    public static void init() {
        // Pressure lance — a short hold is a quick thrust, holding 16 ticks or more is the charged attack.
        LANCE = ModItems.register("pressure_lance", Held::new, new Item.Properties()
                .durability(250).stacksTo(1).component(DataComponents.USE_COOLDOWN, group(0.75f, "pressure_lance")));
        // Lurelight ray — starts with 30 charge, needs at least 3 to fire.
        RAY = ModItems.register("lurelight_ray", Held::new, new Item.Properties()
                .stacksTo(1).component(LoamItems.CHARGE, 30).component(DataComponents.USE_COOLDOWN, group(0.7f, "lurelight_ray")));
        // Abyssal gaze beam — starts with 30 charge, fires while any charge is left.
        BEAM = ModItems.register("abyssal_gaze_beam", Held::new, new Item.Properties()
                .stacksTo(1).component(LoamItems.CHARGE, 30).component(DataComponents.USE_COOLDOWN, group(2f, "abyssal_gaze_beam")));
        // Depth charge — stacks to 16.
        CHARGE = ModItems.register("depth_charge", Held::new, new Item.Properties()
                .stacksTo(16).component(DataComponents.USE_COOLDOWN, group(1.5f, "depth_charge")));
        // Lowlight-tide scepter.
        SCEPTER = ModItems.register("lowlight_tide_scepter", Held::new, new Item.Properties()
                .stacksTo(1).component(DataComponents.USE_COOLDOWN, group(1f, "lowlight_tide_scepter")));
        // Lure lantern — stacks to 16, 10 second cooldown.
        LANTERN = ModItems.register("lure_lantern", Held::new, new Item.Properties()
                .stacksTo(16).component(DataComponents.USE_COOLDOWN, group(10f, "lure_lantern")));
        // Drops — the tide fragment and the sigils.
        FRAGMENT = ModItems.register("tide_fragment", Item::new, new Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.EPIC).fireResistant());
        // The sigils keep no field; their registered items are not held here.
        ModItems.register("sigil_gulpmaw", Item::new, new Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.RARE));
        ModItems.register("sigil_lamplighter_abbot", Item::new, new Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.RARE));
        ModItems.register("sigil_kelpwraith", Item::new, new Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.RARE));
        // Abyssal suit — diver armour.
        ModItems.register("abyssal_suit_helmet", Item::new, new Item.Properties().humanoidArmor(SUIT, ArmorType.HELMET));
        // Each piece takes its defence from SUIT's map, so the chestplate gives 8 and the boots 3.
        ModItems.register("abyssal_suit_chestplate", Item::new, new Item.Properties().humanoidArmor(SUIT, ArmorType.CHESTPLATE));
        ModItems.register("abyssal_suit_leggings", Item::new, new Item.Properties().humanoidArmor(SUIT, ArmorType.LEGGINGS));
        ModItems.register("abyssal_suit_boots", Item::new, new Item.Properties().humanoidArmor(SUIT, ArmorType.BOOTS));
        // Perk relic — Lowlight (+5% attack damage).
        RELIC = ModItems.register("perk_relic_lowlight", Relic::new, new Item.Properties().stacksTo(1).rarity(net.minecraft.world.item.Rarity.EPIC));
        // Abyssal-depths spawn eggs.
        ModItems.spawnEgg("shellback_spawn_egg", PelagiaMobs.type(PelagiaMobs.Kind.SHELLBACK));
        // Each egg name is paired by hand with a Kind constant, and the two names differ (for
        // example lumen_krill and KRILL), so keep each pair matched when adding or renaming mobs.
        ModItems.spawnEgg("lumen_krill_spawn_egg", PelagiaMobs.type(PelagiaMobs.Kind.KRILL));
        ModItems.spawnEgg("lanternjaw_spawn_egg", PelagiaMobs.type(PelagiaMobs.Kind.JAW));
        ModItems.spawnEgg("gulper_eel_spawn_egg", PelagiaMobs.type(PelagiaMobs.Kind.EEL));
        ModItems.spawnEgg("brine_crawler_spawn_egg", PelagiaMobs.type(PelagiaMobs.Kind.CRAWLER));
        ModItems.spawnEgg("lure_stalker_spawn_egg", PelagiaMobs.type(PelagiaMobs.Kind.STALKER));
        ModItems.spawnEgg("pressure_diver_spawn_egg", PelagiaMobs.type(PelagiaMobs.Kind.DIVER));
        ModItems.spawnEgg("pale_lure_scout_spawn_egg", PelagiaMobs.type(PelagiaMobs.Kind.SCOUT));
    }

    /**
     * Builds a use cooldown in seconds tied to a named group; stacks that share the group share
     * the cooldown. For example, group(0.75f, "pressure_lance") is 0.75 seconds, the same 15 ticks
     * the lance adds by hand on release.
     */
    private static UseCooldown group(float seconds, String name) {
        return new UseCooldown(seconds, Optional.of(Mineversity.id(name)));
    }

    /** Shared held-item logic for the lance, ray, beam, charge, scepter and lantern. */
    public static final class Held extends Item {
        public Held(Properties properties) { super(properties); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.getItemInHand(hand);
            // A cooldown blocks use before any charge check or pose starts.
            if (player.getCooldowns().isOnCooldown(held)) return InteractionResult.FAIL;
            // Outside creative, the ray needs at least 3 charge and the beam any charge left.
            if (!player.getAbilities().instabuild && held.is(RAY) && held.getOrDefault(LoamItems.CHARGE, 30) < 3) {
                // A stack with no charge component counts as 30, so it passes. A ray with 2 charge
                // fails here and one with 3 goes on; creative players skip both checks.
                WeaponHits.empty(player); return InteractionResult.FAIL;
            }
            // The beam fails only at 0 or less, so 1 charge is enough.
            if (!player.getAbilities().instabuild && held.is(BEAM) && held.getOrDefault(LoamItems.CHARGE, 30) <= 0) {
                WeaponHits.empty(player); return InteractionResult.FAIL;
            }
            // hold the spear/bow pose until released
            player.startUsingItem(hand);
            // Nothing fires at this point; the lance acts in releaseUsing, and no other item acts
            // in this class.
            return InteractionResult.CONSUME;
        }

        /**
         * Use lasts far longer than any real hold, so it ends only when the player releases, and
         * timeLeft counts down from this value.
         */
        @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

        @Override
        public net.minecraft.world.item.ItemUseAnimation getUseAnimation(ItemStack stack) {
            // The lance gets the spear pose and every other Held item the bow pose.
            return stack.is(LANCE) ? net.minecraft.world.item.ItemUseAnimation.SPEAR : net.minecraft.world.item.ItemUseAnimation.BOW;
        }

        @Override
        public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
            // Only a server player on a server level gets a result; client-side calls return
            // false.
            if (!(entity instanceof ServerPlayer player) || !(level instanceof ServerLevel server)) return false;
            // Ticks the item was held: released after 20 ticks, timeLeft is 71980 and charged is
            // 20, which is 16 or more, so it is the charged attack; after 10 ticks it is the quick
            // thrust.
            int charged = getUseDuration(stack, entity) - timeLeft;
            if (stack.is(LANCE)) {
                // The cooldown is checked again because it may have started while the lance was
                // held, and a charge of 0 (released in the same tick) does nothing.
                if (player.getCooldowns().isOnCooldown(stack) || charged < 1) return false;
                PelagiaPlay.lance(server, player, stack, charged >= 16);
                // Durability is taken from whichever hand was using the lance.
                stack.hurtAndBreak(1, player, player.getUsedItemHand() == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                player.getCooldowns().addCooldown(stack, 15); // 15 ticks, about 0.75 seconds
                return true;
            }
            // The ray, beam, charge, scepter and lantern do nothing on release here.
            return false;
        }
    }

    /** Lowlight perk relic: consumed for a permanent attack damage bonus. */
    public static final class Relic extends Item {
        public Relic(Properties properties) { super(properties); }

        /** Adds +5% base attack damage once; fails if the perk is already applied. */
        @Override
        public net.minecraft.world.InteractionResult use(Level level, Player player, InteractionHand hand) {
            // Client side reports success without change; the modifier is applied only on the
            // server.
            if (!(player instanceof ServerPlayer server)) return net.minecraft.world.InteractionResult.SUCCESS;
            net.minecraft.world.entity.ai.attributes.AttributeInstance attr =
                    server.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
            // A player without an attack damage attribute can't take the perk.
            if (attr == null) return net.minecraft.world.InteractionResult.FAIL;
            // The fixed modifier id is what lets hasModifier spot an earlier use, so the bonus
            // applies at most once per player.
            Identifier folded = Mineversity.id("perk/lowlight");
            if (attr.hasModifier(folded)) return net.minecraft.world.InteractionResult.FAIL; // already applied
            // ADD_MULTIPLIED_BASE adds 5% of the base value: with base attack damage 4 the bonus
            // is 0.2.
            attr.addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    folded, 0.05, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Creative players keep the relic; others lose one from the stack in the hand used.
            if (!server.getAbilities().instabuild) server.getItemInHand(hand).shrink(1);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
    }

}
