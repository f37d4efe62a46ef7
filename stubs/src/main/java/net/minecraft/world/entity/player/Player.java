// Stand-in for Minecraft's Player: keeps an inventory, abilities, food, experience, cooldowns, the open menu and the messages sent to it.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.damagesource.DamageSource;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Component> messages = new ArrayList<>();
    private final SimpleContainer enderChest = new SimpleContainer(27);
    public final InventoryMenu inventoryMenu = new InventoryMenu(this.inventory, this);
    public AbstractContainerMenu containerMenu = this.inventoryMenu;
    public FishingHook fishing;
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    private int containerCounter;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        this.setUUID(gameProfile.id());
        this.attributes = new AttributeMap(createAttributes().build());
        this.setHealth(this.getMaxHealth());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
            .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
            .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0).add(Attributes.BLOCK_BREAK_SPEED).add(Attributes.WATER_MOVEMENT_EFFICIENCY)
            .add(Attributes.OXYGEN_BONUS);
    }

    @Override
    public void tick() {
        super.tick();
        this.cooldowns.tick();
        if (this instanceof net.minecraft.server.level.ServerPlayer server) this.foodData.tick(server);
    }

    @Override
    protected void dropEquipment(net.minecraft.server.level.ServerLevel level) {
        super.dropEquipment(level);
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    @Override
    protected Component getTypeName() {
        return Component.literal(this.gameProfile.name());
    }

    @Override
    public String getScoreboardName() {
        return this.gameProfile.name();
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public SimpleContainer getEnderChestInventory() {
        return this.enderChest;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public void onUpdateAbilities() {
    }

    public FoodData getFoodData() {
        return this.foodData;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    public boolean isCreative() {
        return this.abilities.instabuild;
    }

    public float getLuck() {
        return (float) this.getAttributeValue(Attributes.LUCK);
    }

    // messages

    public void sendSystemMessage(Component message) {
        this.messages.add(message);
    }

    public List<Component> getMessages() {
        return this.messages;
    }

    // equipment lives in the inventory: the selected hotbar slot, armour and offhand

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return this.inventory.getSelectedItem();
        int index = Inventory.slotFor(slot);
        return index < 0 ? super.getItemBySlot(slot) : this.inventory.getItem(index);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int index = slot == EquipmentSlot.MAINHAND ? this.inventory.getSelectedSlot() : Inventory.slotFor(slot);
        if (index < 0) super.setItemSlot(slot, stack);
        else this.inventory.setItem(index, stack);
    }

    public boolean addItem(ItemStack stack) {
        return this.inventory.add(stack);
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return this.drop(stack, includeThrowerName, Prediction.SERVER_ONLY);
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName, Prediction prediction) {
        if (stack.isEmpty() || !(this.level() instanceof ServerLevel level)) return null;
        ItemEntity item = new ItemEntity(level, this.getX(), this.getEyeY() - 0.3, this.getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public boolean isSecondaryUseActive() {
        return this.isShiftKeyDown();
    }

    public float getDestroySpeed(BlockState state) {
        return (float) this.getAttributeValue(Attributes.BLOCK_BREAK_SPEED);
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || this.getMainHandItem().isCorrectToolForDrops(state);
    }

    // No attack cooldown is kept: every hit is at full strength.
    public float getAttackStrengthScale(float partialTick) {
        return 1.0F;
    }

    /** A hit with the weapon in hand: the weapon's damage bonus, then on a hit its hurtEnemy and postHurtEnemy. */
    public void attack(Entity target) {
        if (this.level() instanceof ServerLevel level && target.isAttackable()) {
            DamageSource source = this.damageSources().playerAttack(this);
            ItemStack weapon = this.getWeaponItem();
            float base = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
            float damage = base + weapon.getItem().getAttackDamageBonus(target, base, source);
            if (target.hurtServer(level, source, damage)) {
                EnchantmentHelper.doPostAttackEffects(level, target, source);
                if (!weapon.isEmpty() && target instanceof LivingEntity living) {
                    weapon.hurtEnemy(living, this);
                    weapon.postHurtEnemy(living, this);
                }
            }
        }
    }

    /** A right click on an entity once the callback passed: the entity's interact, then the held item's. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) {
        if (this.isSpectator()) return InteractionResult.PASS;
        ItemStack stack = this.getItemInHand(hand);
        int count = stack.getCount();
        InteractionResult result = entity.interact(this, hand, location);
        if (result.consumesAction()) {
            if (this.isCreative() && stack == this.getItemInHand(hand) && stack.getCount() < count) stack.setCount(count);
            return result;
        }
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            result = stack.interactLivingEntity(this, living, hand);
            if (this.isCreative()) stack.setCount(count);
            if (result.consumesAction()) {
                if (stack.isEmpty()) this.setItemInHand(hand, ItemStack.EMPTY);
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    // menus

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (this.containerMenu != this.inventoryMenu) this.closeContainer();
        this.containerCounter = this.containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(this.containerCounter, this.inventory, this);
        if (menu == null) return OptionalInt.empty();
        this.containerMenu = menu;
        return OptionalInt.of(this.containerCounter);
    }

    public void closeContainer() {
        if (this.containerMenu != this.inventoryMenu) this.containerMenu.removed(this);
        this.containerMenu = this.inventoryMenu;
    }

    // experience

    public void giveExperiencePoints(int points) {
        this.totalExperience = Math.max(0, this.totalExperience + points);
        this.experienceProgress += (float) points / this.getXpNeededForNextLevel();
        while (this.experienceProgress >= 1.0F) {
            this.experienceProgress = (this.experienceProgress - 1.0F) * this.getXpNeededForNextLevel();
            this.giveExperienceLevels(1);
            this.experienceProgress /= this.getXpNeededForNextLevel();
        }
        while (this.experienceProgress < 0.0F && this.experienceLevel > 0) {
            this.giveExperienceLevels(-1);
            this.experienceProgress += 1.0F;
        }
        if (this.experienceProgress < 0.0F) this.experienceProgress = 0.0F;
    }

    public void giveExperienceLevels(int levels) {
        this.experienceLevel = Math.max(0, this.experienceLevel + levels);
        if (this.experienceLevel == 0) {
            this.experienceProgress = 0.0F;
            this.totalExperience = 0;
        }
    }

    public int getXpNeededForNextLevel() {
        if (this.experienceLevel >= 30) return 112 + (this.experienceLevel - 30) * 9;
        return this.experienceLevel >= 15 ? 37 + (this.experienceLevel - 15) * 5 : 7 + this.experienceLevel * 2;
    }

    // movement (the client moves its player; the server keeps its keys, its ride and what it touches)

    @Override
    public void aiStep() {
        if (this instanceof ServerPlayer sp) {
            Input keys = sp.getLastClientInput();
            this.xxa = (keys.left() ? 1.0F : 0.0F) - (keys.right() ? 1.0F : 0.0F);
            this.zza = (keys.forward() ? 1.0F : 0.0F) - (keys.backward() ? 1.0F : 0.0F);
        }
        if (!this.level().isClientSide() && this.isPassenger() && this.wantsToStopRiding()) {
            this.stopRiding();
            this.setShiftKeyDown(false);
        }
        super.aiStep();
        if (this.isAlive() && !this.isSpectator()) {
            for (Entity touched : this.level().getEntities(this, this.getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
                touched.playerTouch(this);
            }
        }
    }

    @Override
    public void travel(Vec3 input) {
        super.travel(input);
    }

    @Override
    protected void updateSwimming() {
        this.setSwimming(!this.abilities.flying && this.isSprinting() && this.isInWater() && !this.isPassenger());
    }

    protected boolean wantsToStopRiding() {
        return this.isShiftKeyDown();
    }

    @Override
    public boolean onClimbable() {
        return !this.abilities.flying && super.onClimbable();
    }

    @Override
    public void makeStuckInBlock(BlockState state, Vec3 motion) {
        if (!this.abilities.flying) super.makeStuckInBlock(state, motion);
    }
}
