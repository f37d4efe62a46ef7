package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.entity.Companion;
import dev.anthony.mineversity.entity.MountInput;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Companion hooks on living entities: which gear slots a companion may use and
 * which items it accepts, steering, speed and jumping while ridden, holding
 * position, bat flight, swimming up and down on water mounts, and the rider's
 * seat offset. The rules themselves live in Companion.
 **/
@Mixin(LivingEntity.class)
public abstract class CompanionLivingMixin {

    @Inject(method = "canUseSlot", at = @At("HEAD"), cancellable = true)
    private void mineversity$tamedGear(EquipmentSlot slot, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Mob mob) || !Companion.limitsGear(mob, slot)) return;
        // For slots Companion limits, canWear alone decides, whether true or false.
        cir.setReturnValue(Companion.canWear(mob));
    }

    @Inject(method = "isEquippableInSlot", at = @At("HEAD"), cancellable = true)
    private void mineversity$acceptHorseGear(ItemStack stack, EquipmentSlot slot, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // This can only widen what a mob accepts. A false from acceptsGear leaves vanilla's
        // answer.
        if (!(self instanceof Mob mob) || !Companion.acceptsGear(mob, stack, slot)) return;
        cir.setReturnValue(true);
    }

    //steerable companions take their ridden input from Companion instead of vanilla
    @Inject(method = "getRiddenInput", at = @At("RETURN"), cancellable = true)
    private void mineversity$riddenInput(Player player, Vec3 input, CallbackInfoReturnable<Vec3> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Mob mob) || !Companion.canSteer(mob)) return;
        // Replaces vanilla's computed input at RETURN. The player and input arguments are not used
        // for steerable companions.
        cir.setReturnValue(Companion.riddenInput(mob));
    }

    @Inject(method = "tickRidden", at = @At("TAIL"))
    private void mineversity$riddenTick(Player player, Vec3 input, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Mob mob) || !Companion.canSteer(mob)) {
            return;
        }
        //align head and body to where the rider is looking
        mob.setYRot(player.getYRot());
        // Runs after vanilla's ridden tick, so these rotations override whatever it set.
        mob.setYBodyRot(player.getYRot());
        //hop with the held jump key where the creature jumps, while on the ground
        if (Companion.jumps(mob)
                && MountInput.of(mob).jump()
                && mob.onGround()) {
            // Fires on every grounded tick while jump is held, so holding the key gives repeated
            // hops.
            mob.jumpFromGround();
        }
    }

    //steerable companions take their ridden speed from Companion
    @Inject(method = "getRiddenSpeed", at = @At("RETURN"), cancellable = true)
    private void mineversity$riddenSpeed(Player player, CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Mob mob) || !Companion.canSteer(mob)) return;
        cir.setReturnValue(Companion.riddenSpeed(mob));
    }

    //"stay put": while the companion is holding position, drop the horizontal
    //movement input; vertical input is kept, so it still falls/lands
    @ModifyVariable(method = "travel", at = @At("HEAD"), argsOnly = true)
    private Vec3 mineversity$stayPut(Vec3 vec3) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Rebuilds the vector with x and z at 0 and y kept, e.g. (0.3, -0.08, 0.5) becomes (0,
        // -0.08, 0).
        if (self instanceof Mob mob && Companion.holding(mob)) return new Vec3(0, vec3.y, 0);
        return vec3;
    }

    //bat flight: a steerable bat ridden by a player flies via Companion.flyBat
    //instead of the vanilla travel
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void mineversity$batFlight(Vec3 input, CallbackInfo ci) {
        // Horses are excluded even when steerable, so only other mobs can take the bat path.
        if (!((LivingEntity) (Object) this instanceof Mob mob)
                || mob instanceof AbstractHorse
                || !Companion.canSteer(mob)) {
            return;
        }
        // Only bats carrying a player as first passenger fly this way; other steerable mobs keep
        // vanilla travel.
        if (mob.getType() == EntityTypes.BAT && mob.getPassengers().get(0) instanceof Player rider) {
            Companion.flyBat(mob, rider);
            ci.cancel();
        }
    }

    //water rise: on a steerable water mount, hold jump to swim up / shift to dive
    @Inject(method = "travel", at = @At("TAIL"))
    private void mineversity$waterRise(Vec3 input, CallbackInfo ci) {
        if (!((LivingEntity) (Object) this instanceof Mob mob) || !Companion.canSteer(mob)
                || !Companion.isWaterMount(mob)) {
            return;
        }
        Input keys = MountInput.of(mob);
        // With neither key held, vanilla's vertical motion from travel stays as it is.
        if (!(keys.jump() || keys.shift())) return; //free-float when neutral
        Vec3 move = mob.getDeltaMovement();
        // Jump wins when both keys are held: 0.18 upward, otherwise 0.18 downward. x and z are
        // kept.
        mob.setDeltaMovement(move.x, keys.jump() ? 0.18 : -0.18, move.z);
    }

    //species seat offset: a non-zero Companion.seatOffset shifts the rider's
    //attach point up or down
    @Inject(method = "getPassengerRidingPosition", at = @At("RETURN"), cancellable = true)
    private void mineversity$seat(Entity passenger, CallbackInfoReturnable<Vec3> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Mob mob)) return;
        double offset = Companion.seatOffset(mob);
        // A zero offset keeps vanilla's seat. Any other value shifts y only, e.g. 0.25 lifts the
        // rider a quarter block.
        if (offset != 0.0) cir.setReturnValue(cir.getReturnValue().add(0.0, offset, 0.0));
    }
}
