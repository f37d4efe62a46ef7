/*
 * A rideable board that steers from its rider's keys and floats at a set height over ground or
 * water. travel builds horizontal motion through MountControl, replaces vertical speed with
 * hoverLift, and moves the board each tick with gravity off. A hit from anyone but its rider, or a
 * sneaking player getting off, turns it back into an item through giveBack, which hands the item
 * out at most once.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public final class Hoverboard extends RideMount {

    /**
     * Horizontal speed cap passed to MountControl.limit.
     */
    private static final double CAP = 0.55;
    /**
     * Cleared on the first return so later removals cannot hand out a second item; keepItem(false)
     * makes the board vanish without one.
     */
    private boolean returnItem = true;

    public Hoverboard(EntityType<? extends Hoverboard> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public void keepItem(boolean keep) {
        this.returnItem = keep;
    }

    @Override
    public void travel(Vec3 input) {
        Input keys = MountControl.keys(this);
        MountControl.turn(this, keys, 3.2F);
        Vec3 motion = MountControl.limit(MountControl.push(this, this.getDeltaMovement(), keys, 0.06, 0.02), CAP);
        // Horizontal speed is damped to 90 percent each tick, so a capped 0.55 becomes 0.495;
        // vertical speed is replaced, so no falling speed builds up.
        motion = new Vec3(motion.x * 0.9, this.hoverLift(), motion.z * 0.9);
        this.setDeltaMovement(motion);
        this.move(MoverType.SELF, motion);
        // Fall distance is reset every tick, so landing never deals fall damage.
        this.resetFallDistance();
        // Client side only, every other tick while ridden, a particle appears just below the
        // board.
        if (this.level().isClientSide() && this.getFirstPassenger() != null && (this.tickCount & 1) == 0) {
            this.level().addParticle(ParticleTypes.END_ROD, this.getX(), this.getY() + 0.02, this.getZ(), 0.0, -0.01, 0.0);
        }
    }

    // Vertical speed that pulls the board toward a fixed height above water or solid ground below it.
    private double hoverLift() {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(this.getX(), this.getY(), this.getZ());
        // Checks the board's own block and up to three below, and water is tested before a solid
        // top in the same block. Example: at y 65.0 over a sturdy block at y 63 the goal is 64.35,
        // so the change of -0.65 is clamped to -0.28 this tick.
        for (int i = 0; i < 4; i++) {
            FluidState fluid = this.level().getFluidState(cursor);
            if (fluid.is(FluidTags.WATER)) {
                double surface = cursor.getY() + fluid.getHeight(this.level(), cursor) + 0.4;
                return Mth.clamp(surface - this.getY(), -0.28, 0.28);
            }
            if (this.level().getBlockState(cursor).isFaceSturdy(this.level(), cursor, Direction.UP)) {
                double surface = cursor.getY() + 1.35;
                return Mth.clamp(surface - this.getY(), -0.28, 0.28);
            }
            cursor.move(Direction.DOWN);
        }
        // With nothing found within four blocks, the board sinks slowly.
        return -0.05;
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return this.position().add(0.0, 0.32, 0.0);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Hits from the controlling rider are ignored; any other hit, even with no source entity,
        // returns the board and reports damage.
        if (this.isRemoved() || (source.getEntity() != null && source.getEntity() == this.getControllingPassenger())) {
            return false;
        }
        this.giveBack(source.getEntity() instanceof Player player ? player : null);
        return true;
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        // Only a sneaking player, and only on the server, takes the board back when getting off.
        if (!this.level().isClientSide() && passenger instanceof Player player && player.isShiftKeyDown()) {
            this.giveBack(player);
        }
    }

    private void giveBack(Player player) {
        if (this.isRemoved() || !this.returnItem) {
            this.discard();
            return;
        }
        this.returnItem = false;
        Item item = ModItems.BY_ID.get("hoverboard");
        if (item == null) {
            this.discard();
            return;
        }
        ItemStack stack = new ItemStack(item);
        // A full inventory drops the stack at the player; with no player it drops at the board;
        // otherwise it went into the inventory.
        if (player != null && !player.getInventory().add(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        } else if (player == null && this.level() instanceof ServerLevel server) {
            this.spawnAtLocation(server, stack);
        }
        this.discard();
    }

    @Override
    protected Item dropItem() {
        // Falls back to air when the hoverboard item is not registered.
        Item item = ModItems.BY_ID.get("hoverboard");
        return item == null ? Items.AIR : item;
    }
}
