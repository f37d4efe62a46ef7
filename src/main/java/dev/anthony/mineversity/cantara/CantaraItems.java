/*
 * Registers every item of the Cantara content (weapons, sigils, the prism mantle armor set, block
 * items, hidden items and spawn eggs) and holds the use logic for the weapons and tools that need
 * it. init must run before any of the public Item fields are read, since they stay null until it
 * assigns them. The ray and blaster share a charge component that their use methods check and that
 * regen refills one point per call. Weapon cooldowns are keyed by named groups, so every stack of
 * one weapon shares a single cooldown. mantle reports whether all four armor slots hold a mantle
 * piece.
 */
package dev.anthony.mineversity.cantara;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamItems;
import dev.anthony.mineversity.loam.LoamMarks;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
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
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public final class CantaraItems {
    /**
     * Equipment asset key that the mantle armor points at for its worn model.
     */
    private static final ResourceKey<EquipmentAsset> MANTLE_ASSET = ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("prism_mantle"));
    /**
     * Item tag whose members can repair mantle armor in an anvil.
     */
    private static final TagKey<Item> MANTLE_REPAIR = TagKey.create(Registries.ITEM, Mineversity.id("repairs_prism_mantle_armor"));

    /**
     * Arguments in order: durability multiplier 24, defense per armor type (chestplate 7, leggings
     * 5, helmet and boots 2), enchantability 15, equip sound, toughness 2.0 and knockback
     * resistance 0.
     */
    public static final ArmorMaterial PRISM_MANTLE = new ArmorMaterial(24,
            Map.of(ArmorType.BOOTS, 2, ArmorType.LEGGINGS, 5, ArmorType.CHESTPLATE, 7, ArmorType.HELMET, 2, ArmorType.BODY, 5), 15,
            SoundEvents.ARMOR_EQUIP_LEATHER, 2.0f, 0.0f, MANTLE_REPAIR, MANTLE_ASSET);

    /**
     * These fields are null until init assigns them.
     */
    public static Item GLAIVE;
    public static Item RAY;
    public static Item BLASTER;
    public static Item DISC;
    public static Item SCEPTER;
    public static Item FRAGMENT;
    public static Item BEACON;
    public static Item RELIC;

    private CantaraItems() {
    }

    public static void init() {
        // The player base attack damage is 1 and the base attack speed is 4, so the glaive deals 1
        // + 13 = 14 damage at 4 - 2.4 = 1.6 swings per second. Both reach modifiers add one block
        // to entity and block reach while it is in the main hand.
        ItemAttributeModifiers glaiveAttributes = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 13.0D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -2.4D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(Mineversity.id("glaive_entity_reach"), 1.0D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(Mineversity.id("glaive_block_reach"), 1.0D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
        GLAIVE = ModItems.register("harmonic_glaive", Item::new, new Item.Properties().durability(900).stacksTo(1).attributes(glaiveAttributes));
        // New rays and blasters start with a full 30 charge. The named UseCooldown group makes a
        // cooldown on one stack apply to every stack in the same group.
        RAY = ModItems.register("shatterchord_ray", Ray::new, new Item.Properties().durability(250).stacksTo(1)
                .component(LoamItems.CHARGE, 30)
                .component(DataComponents.USE_COOLDOWN, group(0.75F, "shatterchord")));
        BLASTER = ModItems.register("echo_blaster", Blaster::new, new Item.Properties().durability(250).stacksTo(1)
                .component(LoamItems.CHARGE, 30)
                .component(DataComponents.USE_COOLDOWN, group(1.0F, "echo_blaster")));
        DISC = ModItems.register("prism_disc", Disc::new, new Item.Properties().durability(400).stacksTo(1)
                .component(DataComponents.USE_COOLDOWN, group(1.5F, "prism_disc")));
        SCEPTER = ModItems.register("perfect_pitch_scepter", Scepter::new, new Item.Properties().durability(180).stacksTo(1)
                .component(DataComponents.USE_COOLDOWN, group(0.8F, "perfect_pitch")));
        // Fire resistance keeps a dropped fragment from burning in fire or lava.
        FRAGMENT = ModItems.register("chord_fragment", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
        ModItems.register("sigil_tuning_fork_colossus", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_glass_choir", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("sigil_shatterwing", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        ModItems.register("prism_mantle_helmet", Item::new, new Item.Properties().humanoidArmor(PRISM_MANTLE, ArmorType.HELMET));
        ModItems.register("prism_mantle_chestplate", Item::new, new Item.Properties().humanoidArmor(PRISM_MANTLE, ArmorType.CHESTPLATE));
        ModItems.register("prism_mantle_leggings", Item::new, new Item.Properties().humanoidArmor(PRISM_MANTLE, ArmorType.LEGGINGS));
        ModItems.register("prism_mantle_boots", Item::new, new Item.Properties().humanoidArmor(PRISM_MANTLE, ArmorType.BOOTS));
        BEACON = ModItems.register("tuning_beacon", Beacon::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        RELIC = ModItems.register("perk_relic_perfect_pitch", Relic::new, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
        // Block items go through block(), which skips any id already in ModItems.BY_ID.
        block("tuning_pylon_core", CantaraBlocks.PYLON);
        block("sigil_socket_chorai", CantaraBlocks.SOCKET);
        block("chord_gate", CantaraBlocks.GATE);
        // Hidden items are plain items with no extra properties, registered outside
        // ModItems.register.
        hidden("pitch_note_gold");
        hidden("pitch_note_violet");
        hidden("pitch_note_white");
        // Each spawn egg is bound to the entity type that CantaraMobs.type returns for its Kind.
        ModItems.spawnEgg("chimehorn_spawn_egg", CantaraMobs.type(CantaraMobs.Kind.CHIMEHORN));
        ModItems.spawnEgg("hummer_spawn_egg", CantaraMobs.type(CantaraMobs.Kind.HUMMER));
        ModItems.spawnEgg("shardling_spawn_egg", CantaraMobs.type(CantaraMobs.Kind.SHARDLING));
        ModItems.spawnEgg("prism_sentinel_spawn_egg", CantaraMobs.type(CantaraMobs.Kind.SENTINEL));
        ModItems.spawnEgg("glasswing_spawn_egg", CantaraMobs.type(CantaraMobs.Kind.GLASSWING));
        ModItems.spawnEgg("resonant_duelist_spawn_egg", CantaraMobs.type(CantaraMobs.Kind.DUELIST));
        ModItems.spawnEgg("tone_warden_spawn_egg", CantaraMobs.type(CantaraMobs.Kind.WARDEN));
        ModItems.spawnEgg("chorai_scout_prism_spawn_egg", CantaraMobs.type(CantaraMobs.Kind.SCOUT));
    }

    /**
     * Nothing recharges while the player holds the ray in use, so a channelled ray cannot refill
     * its own charge mid-fire. Each call adds one charge to every ray or blaster stack in any
     * inventory slot, capped at 30. A stack without the component counts as full and is left
     * alone.
     */
    public static void regen(ServerPlayer player) {
        if (player.isUsingItem() && player.getUseItem().is(RAY)) return;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(RAY) || stack.is(BLASTER)) {
                int max = 30;
                int charge = stack.getOrDefault(LoamItems.CHARGE, max);
                if (charge < max) stack.set(LoamItems.CHARGE, charge + 1);
            }
            if (stack.is(BLASTER)) {
                // The cooldown percent runs from 1 down to 0 as the cooldown expires and is 0 when
                // no cooldown is active. With the 20-tick blaster cooldown it drops below 0.8
                // after 4 ticks, and from then on reload is true until charge is back at 30.
                float cooldown = player.getCooldowns().getCooldownPercent(stack, 0.0F);
                boolean reload = cooldown < 0.8F && stack.getOrDefault(LoamItems.CHARGE, 30) < 30;
                // The flag is written as the only boolean in the custom model data, so a model can
                // switch on it. It is rewritten on every call, even when it has not changed.
                stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(), List.of(reload), List.of(), List.of()));
            }
        }
    }

    /**
     * All four slots must match, and any empty slot fails the check.
     */
    public static boolean mantle(Player player) {
        return piece(player, EquipmentSlot.HEAD) && piece(player, EquipmentSlot.CHEST)
                && piece(player, EquipmentSlot.LEGS) && piece(player, EquipmentSlot.FEET);
    }

    private static boolean piece(Player player, EquipmentSlot slot) {
        // Only the registry path is checked, not the namespace, so any item whose path starts with
        // "prism_mantle_" counts as a piece.
        Identifier id = BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slot).getItem());
        return id != null && id.getPath().startsWith("prism_mantle_");
    }

    /**
     * The group id is the namespaced form of name, and that id is the key cooldowns are stored
     * under.
     */
    private static UseCooldown group(float seconds, String name) {
        return new UseCooldown(seconds, Optional.of(Mineversity.id(name)));
    }

    private static void block(String id, Block block) {
        if (ModItems.BY_ID.containsKey(id)) return;
        // Each BlockItem wraps the given block and uses default properties.
        ModItems.register(id, properties -> new BlockItem(block, properties), new Item.Properties());
    }

    private static void hidden(String id) {
        if (ModItems.BY_ID.containsKey(id)) return;
        // Item.Properties must carry the id before the Item is constructed. The item is then put
        // straight into the vanilla registry and recorded in BY_ID, so a repeat call returns early
        // at the check above.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Mineversity.id(id));
        Item item = new Item(new Item.Properties().setId(key));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        ModItems.BY_ID.put(id, item);
    }

    public static final class Ray extends Item {
        public Ray(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // A non-creative player needs at least 3 charge to start firing, with a missing
            // component counted as 30. When this check fails, WeaponHits.empty runs and the use
            // fails.
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            if (!player.getAbilities().instabuild && stack.getOrDefault(LoamItems.CHARGE, 30) < 3) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            // use only starts the channel, and all shots come from onUseTick.
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            // 72000 ticks keeps the item in use until the player releases it.
            return 72000;
        }

        @Override
        public ItemUseAnimation getUseAnimation(ItemStack stack) {
            return ItemUseAnimation.BOW;
        }

        @Override
        public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int ticksLeft) {
            // used is the number of ticks held. The first shot fires at 14 and then one every 15
            // ticks, at 14, 29, 44 and so on. For example, ticksLeft 71971 gives used 29, and (29
            // - 14) % 15 is 0, so it fires.
            int used = getUseDuration(stack, entity) - ticksLeft;
            if (used < 14) return;
            if ((used - 14) % 15 != 0) return;
            // Shots fire only for server players. Client ticks fall through without effect.
            if (entity instanceof ServerPlayer player) CantaraPlay.ray(player, stack);
        }
    }

    public static final class Blaster extends Item {
        public Blaster(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            // The blaster needs only 2 charge to fire, and creative players skip the charge check.
            if (!player.getAbilities().instabuild && stack.getOrDefault(LoamItems.CHARGE, 30) < 2) {
                WeaponHits.empty(player);
                return InteractionResult.FAIL;
            }
            // The blast runs on the server only, but the cooldown below is added on both sides.
            if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
                CantaraPlay.blast(serverLevel, serverPlayer, stack);
            }
            // 20 ticks matches the 1.0 second set in the item's UseCooldown component.
            player.getCooldowns().addCooldown(stack, 20);
            return InteractionResult.SUCCESS;
        }
    }

    public static final class Disc extends Item {
        public Disc(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            if (level instanceof ServerLevel serverLevel) {
                Vec3 look = player.getLookAngle();
                // The disc is launched from eye height with the look vector scaled to length 1.05.
                // The 18.0F value is passed through to CantaraShot.disc unchanged.
                CantaraShot.disc(serverLevel, player, player.getEyePosition(), look.scale(1.05), 18.0F);
                serverLevel.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.8F, 1.1F);
            }
            // The 30-tick cooldown is added whether or not a disc was thrown on this side.
            player.getCooldowns().addCooldown(stack, 30);
            return InteractionResult.SUCCESS;
        }
    }

    public static final class Scepter extends Item {
        public Scepter(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            // On the client this returns SUCCESS at once, with no mana check, cast or cooldown.
            if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
            // A cast on the beat costs no mana. Off the beat it costs 12 mana, and if that cannot
            // be spent the use fails before any cast or cooldown.
            boolean beat = CantaraPlay.onBeat(serverLevel, 12, 4);
            if (!beat && !LoreService.spendMana(serverPlayer, 12.0D)) return InteractionResult.FAIL;
            CantaraPlay.cast(serverLevel, serverPlayer, beat);
            player.getCooldowns().addCooldown(stack, 16);
            // The bell sounds at pitch 1.2 on the beat and 1.0 off it. The chime is the same
            // either way.
            serverLevel.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.7F, beat ? 1.2F : 1.0F);
            serverLevel.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.5F, 1.4F);
            return InteractionResult.SUCCESS;
        }
    }

    public static final class Beacon extends Item {
        public Beacon(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
            if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
                // The box search is inflated by 24 blocks and then cut down to a sphere by
                // comparing the squared distance with 576 (24 squared). The user and dead entities
                // are excluded. Glowing lasts 100 ticks, which is 5 seconds.
                for (LivingEntity entity : serverLevel.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(24.0D), living -> living != player && living.isAlive())) {
                    if (entity.distanceToSqr(player) <= 24.0D * 24.0D) entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
                }
                CantaraPlay.showEcho(serverPlayer);
                serverLevel.playSound(null, player.blockPosition(), SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            // 600 ticks is a 30-second cooldown, added even on the client, where no entities are
            // marked.
            player.getCooldowns().addCooldown(stack, 600);
            return InteractionResult.SUCCESS;
        }
    }

    public static final class Relic extends Item {
        public Relic(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.SUCCESS;
            // A player with no attachment yet is treated as having empty marks.
            LoamMarks marks = serverPlayer.getAttached(ModAttachments.LOAM);
            if (marks == null) marks = LoamMarks.EMPTY;
            // A player who already has the pitch mark gets FAIL, and the relic is not consumed.
            if (marks.pitch()) return InteractionResult.FAIL;
            // The mark is stored before the relic is consumed and before CantaraPlay.applyPitch
            // runs.
            serverPlayer.setAttached(ModAttachments.LOAM, marks.withPitch());
            player.getItemInHand(hand).shrink(1);
            CantaraPlay.applyPitch(serverPlayer);
            return InteractionResult.SUCCESS;
        }
    }
}
