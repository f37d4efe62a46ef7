/*
 * Registers the Nimbrel items, armor and block items, and defines the item classes whose
 * right-click behaviour they use. init() builds each item's properties and passes them to
 * ModItems.register, keeping several results in static fields that Held compares stacks against.
 * Those properties include durability, a starting charge of 30 for the three charged weapons, and
 * a named use cooldown from group(). The harpoon, weapons, scepter and glider only start a long
 * hold in use(), gated by cooldown, charge or airborne state; the harpoon also throws on release,
 * and the relic consumes itself to set a sky mark on the player. init() reads NimbrelMobs.type for
 * the spawn eggs, so NimbrelMobs.register must run first.
 */
package dev.anthony.mineversity.nimbrel;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamItems;
import dev.anthony.mineversity.loam.LoamMarks;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class NimbrelItems {
    private static final ResourceKey<EquipmentAsset> SILK_ASSET = ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("driftsilk"));
    private static final TagKey<Item> SILK_REPAIR = TagKey.create(Registries.ITEM, Mineversity.id("repairs_driftsilk_armor"));
    /**
     * Per-slot defense is 3 boots, 6 leggings, 8 chestplate, 3 helmet and 8 body; 33 is the
     * durability multiplier, 15 the enchantability, 3 the toughness and 0 the knockback
     * resistance, and repairs use any item in the repairs_driftsilk_armor tag.
     */
    public static final ArmorMaterial DRIFTSILK = new ArmorMaterial(33, Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8, ArmorType.HELMET, 3, ArmorType.BODY, 8), 15, SoundEvents.ARMOR_EQUIP_LEATHER, 3, 0, SILK_REPAIR, SILK_ASSET);
    /**
     * Each is null until init() runs, and Held.use compares stacks against RAY, BLASTER and BEAM,
     * so init must have been called before those checks mean anything.
     */
    public static Item HARPOON, RAY, BLASTER, BEAM, SCEPTER, GLIDER, RELIC, FRAGMENT;

    private NimbrelItems() {
    }

    public static void init() {
        // The 0.9 second group cooldown equals the 18 ticks Harpoon.releaseUsing adds after a
        // throw, at 20 ticks per second.
        HARPOON = ModItems.register("tether_harpoon", Harpoon::new, new Item.Properties().durability(400).stacksTo(1).component(DataComponents.USE_COOLDOWN, group(0.9f, "tether_harpoon")));
        // The ray, blaster and beam start with 30 charge, the same value Held.use assumes when a
        // stack has no charge component.
        RAY = ModItems.register("stormbell_ray", Held::new, new Item.Properties().durability(250).stacksTo(1).component(LoamItems.CHARGE, 30).component(DataComponents.USE_COOLDOWN, group(0.85f, "stormbell_ray")));
        BLASTER = ModItems.register("gale_blaster", Held::new, new Item.Properties().durability(250).stacksTo(1).component(LoamItems.CHARGE, 30).component(DataComponents.USE_COOLDOWN, group(0.625f, "gale_blaster")));
        BEAM = ModItems.register("sevenfold_arc_beam", Held::new, new Item.Properties().durability(250).stacksTo(1).component(LoamItems.CHARGE, 30).component(DataComponents.USE_COOLDOWN, group(2f, "sevenfold_arc_beam")));
        // The scepter's cooldown group is aurelles_bell rather than its item id; the group id, not
        // the item id, decides which stacks share a cooldown.
        SCEPTER = ModItems.register("aurelles_bell_scepter", Scepter::new, new Item.Properties().durability(180).stacksTo(1).component(DataComponents.USE_COOLDOWN, group(6f, "aurelles_bell")));
        FRAGMENT = ModItems.register("gale_fragment", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
        ModItems.register("sigil_cumulith", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_galeblossom_siren", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_lightning_shepherd", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        // The four driftsilk pieces take defense, toughness and repair tag from DRIFTSILK for
        // their slot through humanoidArmor.
        ModItems.register("driftsilk_helmet", Item::new, new Item.Properties().humanoidArmor(DRIFTSILK, ArmorType.HELMET));
        ModItems.register("driftsilk_chestplate", Item::new, new Item.Properties().humanoidArmor(DRIFTSILK, ArmorType.CHESTPLATE));
        ModItems.register("driftsilk_leggings", Item::new, new Item.Properties().humanoidArmor(DRIFTSILK, ArmorType.LEGGINGS));
        ModItems.register("driftsilk_boots", Item::new, new Item.Properties().humanoidArmor(DRIFTSILK, ArmorType.BOOTS));
        // The ingot is looked up by id, so the glider is made repairable only when this lookup
        // returns an item, which needs the ingot to be registered before init runs.
        Item repair = BuiltInRegistries.ITEM.getValue(Mineversity.id("skycopper_ingot"));
        Item.Properties glider = new Item.Properties().durability(432).stacksTo(1);
        if (repair != null) glider = glider.repairable(repair);
        GLIDER = ModItems.register("bell_glider", Glider::new, glider);
        RELIC = ModItems.register("perk_relic_skyborn", Relic::new, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
        // Each of these calls is skipped if its block is still null or its id is already
        // registered, so an existing item for that id stays in place.
        block("storm_capacitor", NimbrelBlocks.CAPACITOR);
        block("sigil_socket_vael", NimbrelBlocks.SOCKET);
        block("storm_wall", NimbrelBlocks.WALL);
        block("gale_plate", NimbrelBlocks.PLATE);
        // type() reads a map that NimbrelMobs.register fills, so these eggs get a null type if the
        // mob types were not registered first.
        ModItems.spawnEgg("sky_jelly_spawn_egg", NimbrelMobs.type(NimbrelMobs.Kind.JELLY));
        ModItems.spawnEgg("puffwing_spawn_egg", NimbrelMobs.type(NimbrelMobs.Kind.PUFF));
        ModItems.spawnEgg("driftling_spawn_egg", NimbrelMobs.type(NimbrelMobs.Kind.DRIFT));
        ModItems.spawnEgg("static_gull_spawn_egg", NimbrelMobs.type(NimbrelMobs.Kind.GULL));
        ModItems.spawnEgg("thunderhead_spawn_egg", NimbrelMobs.type(NimbrelMobs.Kind.THUNDER));
        ModItems.spawnEgg("lantern_bell_scout_spawn_egg", NimbrelMobs.type(NimbrelMobs.Kind.SCOUT));
        ModItems.spawnEgg("stormbell_lancer_spawn_egg", NimbrelMobs.type(NimbrelMobs.Kind.LANCER));
        ModItems.spawnEgg("tendril_weaver_spawn_egg", NimbrelMobs.type(NimbrelMobs.Kind.WEAVER));
    }

    /**
     * Builds a UseCooldown of the given seconds in a named group; every stack whose component
     * names the same group shares one cooldown timer.
     */
    private static UseCooldown group(float seconds, String name) {
        return new UseCooldown(seconds, Optional.of(Mineversity.id(name)));
    }

    /**
     * Registers a plain BlockItem under the block's own id, only when the block exists and no item
     * already uses that id.
     */
    private static void block(String id, Block value) {
        if (value == null || ModItems.BY_ID.containsKey(id)) return;
        ModItems.register(id, properties -> new BlockItem(value, properties), new Item.Properties());
    }

    /**
     * Thrown by holding and then releasing: use() only starts the hold, and releaseUsing throws no
     * matter how long it lasted.
     */
    public static final class Harpoon extends Item {
        public Harpoon(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // While the cooldown group is active, use fails and no hold starts.
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        @Override
        public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int remaining) {
            // Only the server throws, and a sneaking player releases without throwing or starting
            // a cooldown.
            if (user instanceof ServerPlayer player && level instanceof ServerLevel server && !player.isShiftKeyDown()) {
                NimbrelPlay.throwHarpoon(server, player);
                // 18 ticks is 0.9 seconds, the same length as the item's group cooldown.
                player.getCooldowns().addCooldown(stack, 18);
            }
            return true;
        }

        /**
         * 72000 ticks is one hour, so the hold effectively lasts until the player lets go instead
         * of ending on its own.
         */
        @Override
        public int getUseDuration(ItemStack stack, LivingEntity user) {
            return 72000;
        }

        @Override
        public ItemUseAnimation getUseAnimation(ItemStack stack) {
            return ItemUseAnimation.SPEAR;
        }
    }

    /**
     * Shared by the ray, blaster and beam, which it tells apart by comparing the stack with the
     * static item fields.
     */
    public static final class Held extends Item {
        public Held(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            // Creative players skip both charge checks. The ray needs at least 3 charge: a ray at
            // 2 calls WeaponHits.empty and fails, and a stack lacking the component counts as 30.
            if (!player.getAbilities().instabuild && stack.is(RAY) && stack.getOrDefault(LoamItems.CHARGE, 30) < 3) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            // Blaster and beam only need some charge left: 1 passes, while 0 or below fails.
            if (!player.getAbilities().instabuild && (stack.is(BLASTER) || stack.is(BEAM)) && stack.getOrDefault(LoamItems.CHARGE, 30) <= 0) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            // Starting the hold is all use() does; no charge is spent in this method.
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity user) {
            return 72000;
        }

        @Override
        public ItemUseAnimation getUseAnimation(ItemStack stack) {
            return ItemUseAnimation.BOW;
        }
    }

    /**
     * The same cooldown-gated hold as the harpoon, with no release action defined in this class.
     */
    public static final class Scepter extends Item {
        public Scepter(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity user) {
            return 72000;
        }

        @Override
        public ItemUseAnimation getUseAnimation(ItemStack stack) {
            return ItemUseAnimation.BOW;
        }
    }

    /**
     * Opens only while airborne and not climbing, held like a crossbow.
     */
    public static final class Glider extends Item {
        public Glider(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // Fails on the ground or while moving upward faster than 0.05 blocks per tick, so it
            // opens near the top of a jump or during a fall but not on the way up.
            if (player.onGround() || player.getDeltaMovement().y > 0.05) return InteractionResult.FAIL;
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity user) {
            return 72000;
        }

        @Override
        public ItemUseAnimation getUseAnimation(ItemStack stack) {
            return ItemUseAnimation.CROSSBOW;
        }
    }

    /**
     * Grants the sky mark at most once per player and is used up when it does.
     */
    public static final class Relic extends Item {
        public Relic(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // On the client it returns SUCCESS without touching any state; only the server reads
            // the mark and consumes the item.
            if (player instanceof ServerPlayer server) {
                LoamMarks marks = server.getAttached(ModAttachments.LOAM);
                // A player with no attachment yet starts from LoamMarks.EMPTY.
                if (marks == null) marks = LoamMarks.EMPTY;
                // A player already marked gets FAIL and keeps the relic.
                if (marks.sky()) return InteractionResult.FAIL;
                server.setAttached(ModAttachments.LOAM, marks.withSky());
                // The stack shrinks by one only after the new mark has been stored.
                player.getItemInHand(hand).shrink(1);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.SUCCESS;
        }
    }
}
