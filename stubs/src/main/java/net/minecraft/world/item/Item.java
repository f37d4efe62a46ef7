// Stand-in for Minecraft's Item: keeps what its Properties set and gives the default behaviour the mod's items build on.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Item implements ItemLike {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }
    public net.minecraft.core.component.DataComponentMap components() { return new net.minecraft.core.component.DataComponentMap(properties.components); }
    public int getDefaultMaxStackSize() { return properties.maxStackSize; }
    public Item getCraftingRemainder() { return properties.craftRemainder; }

    @Override
    public Item asItem() { return this; }

    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }

    /** "item.<namespace>.<path>", or "block..." for a block item not set to the item prefix. */
    public String getDescriptionId() {
        // An item with no id gets "unregistered" here. Minecraft throws instead when it builds an
        // item whose Properties have no id.
        String prefix = this instanceof BlockItem && !properties.descriptionPrefix ? "block." : "item.";
        Identifier id = properties.id == null ? null : properties.id.identifier();
        return id == null ? prefix + "unregistered" : prefix + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // This reads the consumable from the Properties, not from the stack's consumable
        // component, and starts use whatever the player's hunger. In Minecraft, a food that is not
        // always edible fails when the player cannot eat.
        if (properties.consumable != null) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            // Swaps the held stack with what is worn in its slot.
            ItemStack worn = player.getItemBySlot(equippable.slot()).copy();
            player.setItemSlot(equippable.slot(), stack.copy());
            player.setItemInHand(hand, worn);
            return InteractionResult.SUCCESS.heldItemTransformedTo(worn);
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    /** The block the player looks at within reach (4.5 blocks), seeing fluids as the mode says. */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluidMode) {
        // Reach is fixed here. Minecraft uses the player's block interaction range attribute
        // instead.
        Vec3 eye = player.getEyePosition();
        return level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(4.5)), ClipContext.Block.OUTLINE,
                fluidMode, player));
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity entity, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = properties.consumable;
        if (consumable == null) return stack;
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player) player.getFoodData().eat(food);
        consumable.applyEffects(level, stack, entity);
        stack.consume(1, entity);
        return stack;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { return false; }
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) { }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return properties.consumable != null ? properties.consumable.animation() : ItemUseAnimation.NONE;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return properties.consumable != null ? properties.consumable.consumeTicks() : 0;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) { }
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { }
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { }
    public boolean useOnRelease(ItemStack stack) { return false; }
    public float getAttackDamageBonus(Entity target, float baseAttackDamage, DamageSource damageSource) { return 0.0F; }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) { }

    public boolean isFoil(ItemStack stack) {
        Boolean glint = stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return glint != null ? glint : stack.has(DataComponents.ENCHANTMENTS);
    }

    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }
    public int getBarWidth(ItemStack stack) {
        // Unlike Minecraft, the width is not clamped to 0..13. For example, damage 20 on a maximum
        // of 10 gives round(13 - 26) = -13.
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }
    /** Green at full durability through yellow to red when nearly broken. */
    public int getBarColor(ItemStack stack) {
        float left = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        return java.awt.Color.HSBtoRGB(left / 3.0F, 1.0F, 1.0F);
    }

    @Override
    public String toString() {
        return properties.id == null ? "Item" : properties.id.identifier().toString();
    }

    /** What an item is built from; each setter changes and returns this object. */
    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        ResourceKey<Item> id;
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        Item repairItem;
        Item craftRemainder;
        Consumable consumable;
        ItemAttributeModifiers attributes;
        ToolMaterial toolMaterial;
        EntityType<?> spawnEgg;
        ResourceKey<JukeboxSong> song;
        boolean descriptionPrefix;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        /**
         * Minecraft sets a max-stack-size component here and a max-damage one in durability. Here
         * both stay fields, so ItemStack reads them from the item and no stack can change them.
         */
        public Properties stacksTo(int size) { this.maxStackSize = size; return this; }

        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            components.put(DataComponents.DAMAGE, 0);
            return this;
        }

        /**
         * Minecraft turns rarity, fire resistance, the repair item, attributes and the jukebox
         * song into item components. Here they are only fields, so ItemStack.get finds none of
         * them on a stack.
         */
        public Properties rarity(Rarity rarity) { this.rarity = rarity; return this; }
        public Properties fireResistant() { this.fireResistant = true; return this; }
        public Properties repairable(Item item) { this.repairItem = item; return this; }
        public Properties craftRemainder(Item item) { this.craftRemainder = item; return this; }
        public Properties attributes(ItemAttributeModifiers attributes) { this.attributes = attributes; return this; }
        public Properties spawnEgg(EntityType<?> type) { this.spawnEgg = type; return this; }
        public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) { this.song = song; return this; }
        public Properties useItemDescriptionPrefix() { this.descriptionPrefix = true; return this; }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties food(FoodProperties food) {
            return food(food, Consumable.builder().build());
        }

        public Properties food(FoodProperties food, Consumable consumable) {
            components.put(DataComponents.FOOD, food);
            this.consumable = consumable;
            return this;
        }

        public Properties enchantable(int value) {
            components.put(DataComponents.ENCHANTABLE, value);
            return this;
        }

        public Properties cookingFuel(ResourceKey<ContextIntProvider> time) {
            components.put(DataComponents.COOKING_FUEL, time);
            return this;
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            durability(type.getDurability(material.durability()));
            enchantable(material.enchantmentValue());
            this.attributes = material.createAttributes(type);
            components.put(DataComponents.EQUIPPABLE, Equippable.builder(type.getSlot())
                    .setEquipSound(material.equipSound()).setAsset(material.assetId()).build());
            return this;
        }

        /**
         * All five share one path here and set no tool component, so no kind gets its own mining
         * rules, unlike in Minecraft.
         */
        public Properties sword(ToolMaterial material, float damage, float speed) { return tool(material, damage, speed); }
        public Properties pickaxe(ToolMaterial material, float damage, float speed) { return tool(material, damage, speed); }
        public Properties axe(ToolMaterial material, float damage, float speed) { return tool(material, damage, speed); }
        public Properties hoe(ToolMaterial material, float damage, float speed) { return tool(material, damage, speed); }
        public Properties shovel(ToolMaterial material, float damage, float speed) { return tool(material, damage, speed); }

        private Properties tool(ToolMaterial material, float damage, float speed) {
            durability(material.durability());
            enchantable(material.enchantmentValue());
            this.toolMaterial = material;
            this.attributes = material.createToolAttributes(damage, speed);
            return this;
        }
    }

    public interface TooltipContext {
    }
}
