// Stand-in for Minecraft's AbstractHorse: keeps tamed state, owner and temper; is mounted, tamed by riding, and steered when saddled.
package net.minecraft.world.entity.animal.equine;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RunAroundLikeCrazyGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHorse extends Animal {
    public AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    private boolean tamed;
    private int temper;
    private LivingEntity owner;

    public boolean isTamed() {
        return this.tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public int getTemper() {
        return this.temper;
    }

    public void setTemper(int temper) {
        this.temper = temper;
    }

    public LivingEntity getOwner() {
        return this.owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Animal.createAnimalAttributes().add(Attributes.JUMP_STRENGTH, 0.7).add(Attributes.MAX_HEALTH, 53.0).add(Attributes.MOVEMENT_SPEED, 0.225);
    }

    public boolean tameWithName(Player player) {
        this.setOwner(player);
        this.setTamed(true);
        return true;
    }

    // The baby's health, jump and speed are the parents' average.
    protected void setOffspringAttributes(AgeableMob partner, AbstractHorse baby) {
        if (!(partner instanceof AbstractHorse other)) return;
        for (Holder<Attribute> a : List.of(Attributes.MAX_HEALTH, Attributes.JUMP_STRENGTH, Attributes.MOVEMENT_SPEED)) {
            // A plain mean of the two parents' base values, so health 20 and 30 gives 25;
            // Minecraft adds a random spread around the parents' values.
            baby.getAttribute(a).setBaseValue((this.getAttributeBaseValue(a) + other.getAttributeBaseValue(a)) / 2.0);
        }
    }

    public boolean canParent() {
        // Riding and health are not checked here; Minecraft also needs the horse unridden, not
        // riding anything, and at full health.
        return !this.isBaby() && this.isTamed() && this.isInLove();
    }

    private float playerJumpPendingScale;

    @Override
    protected void registerGoals() {
        // No float, follow-parent or tempt goals are added here, unlike Minecraft, whose horses
        // also register those.
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.2));
        this.goalSelector.addGoal(1, new RunAroundLikeCrazyGoal(this, 1.2));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    public int getMaxTemper() {
        return 100;
    }

    public int modifyTemper(int amount) {
        this.temper = Math.max(0, Math.min(this.getMaxTemper(), this.temper + amount));
        return this.temper;
    }

    // An empty hand (or an item with nothing to do) mounts a grown horse; the item's own use on it comes first.
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (this.isVehicle() || this.isBaby()) return super.mobInteract(player, hand);
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Items.SADDLE) && this.canUseSlot(EquipmentSlot.SADDLE) && !this.isSaddled()) {
            this.setItemSlot(EquipmentSlot.SADDLE, stack.split(1));
            return InteractionResult.SUCCESS;
        }
        if (!stack.isEmpty()) {
            InteractionResult result = super.mobInteract(player, hand);
            if (result != InteractionResult.PASS) return result;
        }
        this.doPlayerRide(player);
        return InteractionResult.SUCCESS;
    }

    // Only a grown, tamed horse takes a saddle.
    @Override
    public boolean canUseSlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.SADDLE ? this.isAlive() && !this.isBaby() && this.isTamed() : super.canUseSlot(slot);
    }

    protected void doPlayerRide(Player player) {
        if (this.level().isClientSide()) return;
        player.setYRot(this.getYRot());
        player.setXRot(this.getXRot());
        player.startRiding(this);
    }

    // A saddled horse is steered by the player on it.
    @Override
    public LivingEntity getControllingPassenger() {
        return this.isSaddled() && this.getFirstPassenger() instanceof Player player ? player : super.getControllingPassenger();
    }

    @Override
    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        float forward = rider.zza;
        return new Vec3(rider.xxa * 0.5F, 0.0, forward <= 0.0F ? forward * 0.25F : forward);
    }

    // Faces where the rider looks; a held jump key on the ground is a full jump (the client's charged jump).
    @Override
    protected void tickRidden(Player rider, Vec3 input) {
        super.tickRidden(rider, input);
        this.setYRot(rider.getYRot());
        this.setXRot(rider.getXRot() * 0.5F);
        this.yBodyRot = this.yHeadRot = this.getYRot();
        if (rider instanceof ServerPlayer player && player.getLastClientInput().jump() && this.onGround() && this.playerJumpPendingScale == 0.0F) {
            this.onPlayerJump(100);
        }
        if (this.onGround()) {
            if (this.playerJumpPendingScale > 0.0F) {
                double jump = this.getAttributeValue(Attributes.JUMP_STRENGTH) * this.playerJumpPendingScale;
                // Only vertical speed is set here, unlike Minecraft, which also pushes a
                // forward-moving horse ahead along its facing on a ridden jump.
                this.setDeltaMovement(this.getDeltaMovement().x, jump, this.getDeltaMovement().z);
            }
            this.playerJumpPendingScale = 0.0F;
        }
    }

    @Override
    protected float getRiddenSpeed(Player rider) {
        return (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    public void onPlayerJump(int strength) {
        if (!this.isSaddled()) return;
        this.playerJumpPendingScale = strength >= 90 ? 1.0F : 0.4F + 0.4F * Math.max(0, strength) / 90.0F;
    }
}
