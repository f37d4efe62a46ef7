package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.menu.MountMenu;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.phys.Vec3;

/**
 * Companions: any creature (not a monster, villager or golem) without a taming of its own (not a
 * pet, not a horse) can be tamed by feeding it golden apples. Its record ({@link CompanionData}, attached as
 * {@link ModAttachments#COMPANION}) holds the owner and the current order, follow or stay; the
 * owner toggles the order by sneak-clicking with an empty hand. Tamed companions that are big
 * enough (or bats) are mounts: the owner saddles them and rides them with an empty hand, steering
 * with the movement keys; sneak-clicking a saddled mount opens its gear ({@link MountMenu}). Kills make companions grow ({@link TameGrowth}).
 */
public final class Companion {
    public static final int FOLLOW = 0, STAY = 1;
    /** One feeding in three tames. */
    private static final int TAME_CHANCE = 3;

    private Companion() {
    }

    /** Registers the taming, order, saddling and mounting clicks. */
    public static void init() {
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            if (hand != InteractionHand.MAIN_HAND || !(entity instanceof Mob mob) || player.isSpectator()) {
                return InteractionResult.PASS;
            }
            ItemStack held = player.getItemInHand(hand);
            if (!isTamed(mob)) {
                if (!held.is(Items.GOLDEN_APPLE) || !tameable(mob)) return InteractionResult.PASS;
                if (level instanceof ServerLevel server) {
                    if (!player.getAbilities().instabuild) held.shrink(1);
                    boolean tamed = mob.getRandom().nextInt(TAME_CHANCE) == 0;
                    if (tamed) tame(mob, player);
                    server.sendParticles(tamed ? ParticleTypes.HEART : ParticleTypes.SMOKE,
                            mob.getX(), mob.getY(0.8), mob.getZ(), 7, 0.3, 0.3, 0.3, 0.02);
                }
                return InteractionResult.SUCCESS;
            }
            if (!isOwnedBy(mob, player)) return InteractionResult.PASS;
            if (isMount(mob) && held.is(Items.SADDLE) && !saddled(mob)) {
                if (!level.isClientSide()) {
                    mob.setItemSlot(EquipmentSlot.SADDLE, held.split(1));
                    mob.playSound(SoundEvents.HORSE_SADDLE.value(), 1.0F, 1.0F);
                }
                return InteractionResult.SUCCESS;
            }
            if (player.isShiftKeyDown() && isMount(mob) && saddled(mob)) {
                if (player instanceof ServerPlayer sp) MountMenu.open(sp, mob);
                return InteractionResult.SUCCESS;
            }
            if (!held.isEmpty()) return InteractionResult.PASS;
            if (player.isShiftKeyDown()) {
                if (!level.isClientSide()) {
                    CompanionData data = data(mob);
                    int order = data.order() == STAY ? FOLLOW : STAY;
                    mob.setAttached(ModAttachments.COMPANION, new CompanionData(true, data.owner(), order));
                    if (order == STAY) mob.getNavigation().stop();
                    if (player instanceof ServerPlayer sp) sp.sendSystemMessage(Component.literal(order == STAY ? "Stay." : "Follow."), true);
                }
                return InteractionResult.SUCCESS;
            }
            if (isMount(mob) && saddled(mob) && !mob.isVehicle()) {
                if (!level.isClientSide()) player.startRiding(mob);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });
    }

    /** Makes the mob the player's companion, following its owner. */
    public static void tame(Mob mob, Player owner) {
        mob.setAttached(ModAttachments.COMPANION, new CompanionData(true, owner.getUUID().toString(), FOLLOW));
        mob.setPersistenceRequired();
        mob.setTarget(null);
    }

    /** A companion, or a pet or horse the game tamed. */
    public static boolean isTamed(Mob mob) {
        return data(mob).tamed() || mob instanceof TamableAnimal pet && pet.isTame() || mob instanceof AbstractHorse horse && horse.isTamed();
    }

    public static boolean isOwnedBy(Mob mob, Player owner) {
        return owner != null && data(mob).ownerId().map(owner.getUUID()::equals).orElse(false);
    }

    /** A tamed companion big enough to carry a rider (at least 0.9 wide), or a tamed bat. */
    public static boolean isMount(Mob mob) {
        return data(mob).tamed() && !(mob instanceof AbstractHorse)
                && (mob.getBbWidth() >= 0.9F || mob.getType() == EntityTypes.BAT);
    }

    /** A mount that is a water creature: its rider swims with it instead of dismounting. */
    public static boolean isWaterMount(Entity entity) {
        return entity instanceof Mob mob && isMount(mob) && mob.getType().getCategory() == MobCategory.WATER_CREATURE;
    }

    /** Saddles and body armour. */
    public static boolean isGear(ItemStack stack) {
        if (stack.is(Items.SADDLE)) return true;
        Equippable equip = stack.get(DataComponents.EQUIPPABLE);
        return equip != null && equip.slot() == EquipmentSlot.BODY;
    }

    /** The saddle and body slots of a tamed companion follow the companion rules, not the mob's own. */
    public static boolean limitsGear(Mob mob, EquipmentSlot slot) {
        return data(mob).tamed() && !(mob instanceof AbstractHorse) && (slot == EquipmentSlot.SADDLE || slot == EquipmentSlot.BODY);
    }

    public static boolean canWear(Mob mob) {
        return isMount(mob);
    }

    public static boolean acceptsGear(Mob mob, ItemStack stack, EquipmentSlot slot) {
        if (!isMount(mob)) return false;
        if (slot == EquipmentSlot.SADDLE) return stack.is(Items.SADDLE);
        return slot == EquipmentSlot.BODY && !stack.is(Items.SADDLE) && isGear(stack);
    }

    /** A saddled mount ridden by its owner. */
    public static boolean canSteer(Mob mob) {
        return isMount(mob) && saddled(mob) && mob.getFirstPassenger() instanceof Player rider && isOwnedBy(mob, rider);
    }

    /** Rider keys as movement input: strafing at half strength, backing at a quarter. */
    public static Vec3 riddenInput(Mob mob) {
        Input keys = MountInput.of(mob);
        double strafe = ((keys.left() ? 1 : 0) - (keys.right() ? 1 : 0)) * 0.5;
        double forward = keys.forward() ? 1.0 : keys.backward() ? -0.25 : 0.0;
        return new Vec3(strafe, 0.0, forward);
    }

    public static float riddenSpeed(Mob mob) {
        return (float) mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    /** Land mounts hop with the jump key; water mounts and bats use it to rise instead. */
    public static boolean jumps(Mob mob) {
        return !isWaterMount(mob) && mob.getType() != EntityTypes.BAT;
    }

    /** A companion ordered to stay holds its position. */
    public static boolean holding(Mob mob) {
        return !mob.isVehicle() && isTamed(mob) && data(mob).order() == STAY;
    }

    /** Bat flight: flies where the rider looks while forward is held, rises on jump, sinks on sneak. */
    public static void flyBat(Mob bat, Player rider) {
        Input keys = MountInput.of(bat);
        bat.setYRot(rider.getYRot());
        bat.setYBodyRot(rider.getYRot());
        Vec3 motion = keys.forward() ? rider.getLookAngle().scale(0.45) : bat.getDeltaMovement().scale(0.8);
        if (keys.jump()) motion = motion.add(0.0, 0.12, 0.0);
        if (keys.shift()) motion = motion.add(0.0, -0.12, 0.0);
        bat.setDeltaMovement(motion);
        bat.move(MoverType.SELF, motion);
        bat.resetFallDistance();
    }

    /** Bats carry their rider below them; other mounts keep the usual seat. */
    public static double seatOffset(Mob mob) {
        return mob.getType() == EntityTypes.BAT && isMount(mob) ? -1.2 : 0.0;
    }

    /**
     * Every player tick: a rider of a water mount in water keeps full air, and once a second the
     * player's following companions within 32 blocks walk to within 4 blocks of their owner.
     */
    public static void tickRider(Player player) {
        if (player.level().isClientSide()) return;
        Entity ridden = player.getVehicle();
        if (ridden != null && isWaterMount(ridden) && ridden.isInWater()) player.setAirSupply(player.getMaxAirSupply());
        if (player.tickCount % 20 != 0) return;
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(32.0),
                m -> m.isAlive() && !m.isVehicle() && isOwnedBy(m, player) && data(m).order() == FOLLOW)) {
            if (mob.getTarget() == null && mob.distanceTo(player) > 6.0F) mob.getNavigation().moveTo(player, 1.2);
        }
    }

    private static boolean tameable(Mob mob) {
        return !(mob instanceof TamableAnimal) && !(mob instanceof AbstractHorse) && !(mob instanceof AdvancedCitizen)
                && mob.getType().getCategory() != MobCategory.MONSTER && mob.getType().getCategory() != MobCategory.MISC;
    }

    private static boolean saddled(Mob mob) {
        return mob.getItemBySlot(EquipmentSlot.SADDLE).is(Items.SADDLE);
    }

    private static CompanionData data(Entity entity) {
        CompanionData data = entity.getAttached(ModAttachments.COMPANION);
        return data == null ? CompanionData.EMPTY : data;
    }
}
