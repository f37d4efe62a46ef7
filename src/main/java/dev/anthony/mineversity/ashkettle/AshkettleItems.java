/*
 * Registers the Ashkettle items at startup: a heavy maul, two charge-based ranged weapons, a
 * javelin and a scepter gated by cooldowns, a relic, sigils, kilnplate armor, a gauntlet, block
 * items, two bare items and spawn eggs. init must run after AshkettleMobs.register, because each
 * spawn egg takes its entity type from AshkettleMobs.type, which reads a map that register fills.
 * The nested item classes first check the player's cooldown, and the blaster and beam also check
 * the stack's CHARGE component. The javelin, scepter and relic hand their effect to AshkettlePlay
 * only on the server, and the blaster does the same. The beam only starts a held use.
 */
package dev.anthony.mineversity.ashkettle;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamItems;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Registry;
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
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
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
import net.minecraft.world.level.block.Block;

public final class AshkettleItems {
    /**
     * Names the equipment asset the kilnplate armor renders with.
     */
    private static final ResourceKey<EquipmentAsset> KILN_ASSET = ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("kilnplate"));
    /**
     * Items in this tag act as the repair material for kilnplate pieces.
     */
    private static final TagKey<Item> KILN_REPAIR = TagKey.create(Registries.ITEM, Mineversity.id("repairs_kilnplate_armor"));
    /**
     * Arguments follow the ArmorMaterial order: durability multiplier 30, defense per slot,
     * enchantability 12, equip sound, toughness 3, knockback resistance 0.05, repair tag and asset
     * key.
     */
    public static final ArmorMaterial KILNPLATE = new ArmorMaterial(30, Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 7, ArmorType.HELMET, 3, ArmorType.BODY, 8), 12, SoundEvents.ARMOR_EQUIP_NETHERITE, 3f, 0.05f, KILN_REPAIR, KILN_ASSET);
    /**
     * These fields stay null until init runs. Only some registered items get a field; the sigils,
     * armor, block items and spawn eggs are registered without one.
     */
    public static Item MAUL;
    public static Item BLASTER;
    public static Item BEAM;
    public static Item JAVELIN;
    public static Item SCEPTER;
    public static Item FRAGMENT;
    public static Item GAUNTLET;
    public static Item RELIC;
    private AshkettleItems() {}

    public static void init() {
        // The modifiers reuse the vanilla base ids. With a player's base attack damage of 1 and
        // attack speed of 4, the +24 and -3 give 25 damage and one swing per second.
        ItemAttributeModifiers maul = ItemAttributeModifiers.builder().add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 24.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -3.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).build();
        MAUL = ModItems.register("heatsink_maul", Item::new, new Item.Properties().durability(900).stacksTo(1).attributes(maul).fireResistant());
        // The blaster and beam start with 30 CHARGE, the same fallback their use methods read when
        // the component is missing. Each USE_COOLDOWN group id lets stacks that share it share one
        // cooldown.
        BLASTER = ModItems.register("slagcaster_blaster", Blaster::new, new Item.Properties().durability(250).stacksTo(1).component(LoamItems.CHARGE, 30).component(DataComponents.USE_COOLDOWN, group(0.67f, "slagcaster")).fireResistant());
        BEAM = ModItems.register("bellowsbreath_beam", Beam::new, new Item.Properties().durability(250).stacksTo(1).component(LoamItems.CHARGE, 30).component(DataComponents.USE_COOLDOWN, group(2.5f, "bellowsbreath")).fireResistant());
        JAVELIN = ModItems.register("molten_javelin", Javelin::new, new Item.Properties().durability(400).stacksTo(1).component(DataComponents.USE_COOLDOWN, group(1f, "molten_javelin")).fireResistant());
        SCEPTER = ModItems.register("ignavars_brand_scepter", Scepter::new, new Item.Properties().durability(180).stacksTo(1).component(DataComponents.USE_COOLDOWN, group(1f, "ignavars_brand")).fireResistant());
        FRAGMENT = ModItems.register("ember_fragment", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
        ModItems.register("sigil_pourmaster", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_quench_twins", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_hammer_saint_brannoch", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("kilnplate_helmet", Item::new, new Item.Properties().humanoidArmor(KILNPLATE, ArmorType.HELMET).fireResistant());
        ModItems.register("kilnplate_chestplate", Item::new, new Item.Properties().humanoidArmor(KILNPLATE, ArmorType.CHESTPLATE).fireResistant());
        ModItems.register("kilnplate_leggings", Item::new, new Item.Properties().humanoidArmor(KILNPLATE, ArmorType.LEGGINGS).fireResistant());
        ModItems.register("kilnplate_boots", Item::new, new Item.Properties().humanoidArmor(KILNPLATE, ArmorType.BOOTS).fireResistant());
        // The ingot is looked up when init runs, so it is found only if it was registered before
        // this call. The gauntlet gets repairable only when the lookup returns non-null.
        Item repair = BuiltInRegistries.ITEM.getValue(Mineversity.id("slagbrass_ingot"));
        Item.Properties gauntlet = new Item.Properties().durability(512).stacksTo(1);
        if (repair != null) gauntlet = gauntlet.repairable(repair);
        GAUNTLET = ModItems.register("smelter_gauntlet", Item::new, gauntlet);
        RELIC = ModItems.register("perk_relic_forgeheart", Relic::new, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
        // Block items take their blocks from AshkettleBlocks fields. block() skips a null block,
        // so these blocks must exist before init runs.
        block("sigil_socket_kilnborn", AshkettleBlocks.SOCKET);
        block("forge_gate", AshkettleBlocks.GATE);
        block("bellows_pillar", AshkettleBlocks.PILLAR);
        // These ids match the slag_glob and phantom_anvil shot entity types in AshkettleMobs. They
        // go through hidden(), which bypasses ModItems.register.
        hidden("slag_glob");
        hidden("phantom_anvil");
        // AshkettleMobs.type returns null for a kind that has not been registered, so these calls
        // need AshkettleMobs.register to have run.
        ModItems.spawnEgg("ash_beetle_spawn_egg", AshkettleMobs.type(AshkettleMobs.Kind.BEETLE));
        ModItems.spawnEgg("bellows_imp_spawn_egg", AshkettleMobs.type(AshkettleMobs.Kind.IMP));
        ModItems.spawnEgg("cinder_hound_spawn_egg", AshkettleMobs.type(AshkettleMobs.Kind.HOUND));
        ModItems.spawnEgg("tongsnapper_spawn_egg", AshkettleMobs.type(AshkettleMobs.Kind.TONG));
        ModItems.spawnEgg("anvilguard_spawn_egg", AshkettleMobs.type(AshkettleMobs.Kind.GUARD));
        ModItems.spawnEgg("slagcaster_spawn_egg", AshkettleMobs.type(AshkettleMobs.Kind.CASTER));
        ModItems.spawnEgg("kilnborn_scout_barge_spawn_egg", AshkettleMobs.type(AshkettleMobs.Kind.BARGE));
    }

    /**
     * Builds a cooldown of the given seconds whose group is the namespaced id of name. For
     * example, group(1f, "molten_javelin") gives a 1 second cooldown in the molten_javelin group.
     */
    private static UseCooldown group(float seconds, String name) {
        return new UseCooldown(seconds, Optional.of(Mineversity.id(name)));
    }

    /**
     * Registers a plain BlockItem for the block unless the block is null or ModItems.BY_ID already
     * holds the id, so a repeat call or an id claimed elsewhere is left alone.
     */
    private static void block(String id, Block block) {
        if (block != null && !ModItems.BY_ID.containsKey(id))
            ModItems.register(id, properties -> new BlockItem(block, properties), new Item.Properties());
    }

    /**
     * Registers a bare item straight into the game registry and records it in ModItems.BY_ID, so
     * later lookups and repeat calls see it. An id that is already present returns at once.
     */
    private static void hidden(String id) {
        if (ModItems.BY_ID.containsKey(id)) return;
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Mineversity.id(id));
        // The registry key has to be set on the properties before the Item is constructed.
        Item item = new Item(new Item.Properties().setId(key));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        ModItems.BY_ID.put(id, item);
    }

    /**
     * Fires on use when off cooldown and holding at least 2 charge; players with instabuild skip
     * the charge check.
     */
    public static final class Blaster extends Item {
        public Blaster(Properties properties) { super(properties); }
        @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            // Reads CHARGE with 30 as the fallback, matching the registered default. A stack with
            // 1 charge is refused and shows the empty feedback, while a stack with 2 passes.
            if (!player.getAbilities().instabuild && stack.getOrDefault(LoamItems.CHARGE, 30) < 2) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            // The blast runs only when both player and level are server-side. The cooldown below
            // sits outside that check, so the client and server copies of the player both record
            // it.
            if (player instanceof ServerPlayer server && level instanceof ServerLevel serverLevel) AshkettlePlay.blast(serverLevel, server, stack);
            // 13 ticks is about 0.65 seconds.
            player.getCooldowns().addCooldown(stack, 13);
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * Starts a held use instead of firing at once. It needs charge above zero unless the player
     * has instabuild.
     */
    public static final class Beam extends Item {
        public Beam(Properties properties) { super(properties); }
        @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            if (!player.getAbilities().instabuild && stack.getOrDefault(LoamItems.CHARGE, 30) <= 0) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            // With startUsingItem and CONSUME, the item stays in use until the player releases it
            // or the 72000-tick duration (one hour) runs out.
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }
        /**
         * The bow animation is shown while the beam is held.
         */
        @Override public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.BOW; }
    }

    public static final class Javelin extends Item {
        public Javelin(Properties properties) { super(properties); }
        @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            // The throw runs only on the server; the 20-tick cooldown, one second, is recorded on
            // both sides.
            if (player instanceof ServerPlayer server && level instanceof ServerLevel serverLevel) AshkettlePlay.javelin(serverLevel, server);
            player.getCooldowns().addCooldown(stack, 20);
            return InteractionResult.SUCCESS;
        }
    }

    public static final class Scepter extends Item {
        public Scepter(Properties properties) { super(properties); }
        @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            // The stack is passed along so AshkettlePlay.scepter can act on the held item; the
            // cooldown is again 20 ticks.
            if (player instanceof ServerPlayer server && level instanceof ServerLevel serverLevel) AshkettlePlay.scepter(serverLevel, server, stack);
            player.getCooldowns().addCooldown(stack, 20);
            return InteractionResult.SUCCESS;
        }
    }

    public static final class Relic extends Item {
        public Relic(Properties properties) { super(properties); }
        @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // On the server, the result follows the boolean from useRelic. The client always
            // reports SUCCESS, leaving the real outcome to the server.
            return player instanceof ServerPlayer server
                ? (AshkettlePlay.useRelic(server, player.getItemInHand(hand)) ? InteractionResult.SUCCESS : InteractionResult.FAIL)
                : InteractionResult.SUCCESS;
        }
    }
}
