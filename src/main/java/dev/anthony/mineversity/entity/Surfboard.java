package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * A rideable surfboard. A player steers it with movement keys; an {@link AdvancedCitizen} as the controlling passenger cruises it along its
 * {@code surfHeading}. Both share the same float and speed-cap physics.
 */
public final class Surfboard extends RideMount {
    private static final double ACCEL = 0.07;
    /**
     * Horizontal cap in blocks per tick. With 0.9 drag, holding forward settles where (v + 0.07) *
     * 0.9 = v, at v = 0.63, so the cap only bites when outside velocity pushes the board faster.
     */
    private static final double MAX_SPEED = 0.68;
    /**
     * Citizen throttle: (v + 0.05) * 0.9 = v settles at 0.45 blocks per tick.
     */
    private static final double CRUISE = 0.05;

    /** Whether breaking the board gives the item back. */
    private boolean returnItem = true;
    /** Citizen boards drop no death loot. */
    private boolean citizenBoard;
    /** Re-entrancy guard for the discard after a citizen dismounts. */
    private boolean closing;

    public Surfboard(EntityType<? extends Surfboard> type, Level level) {
        super(type, level);
    }

    public void keepItem(boolean keep) {
        this.returnItem = keep;
    }

    /** Marks a board ridden by a citizen: it gives no item back and drops no death loot. */
    public void markCitizenBoard() {
        this.returnItem = false;
        this.citizenBoard = true;
    }

    @Override
    public void travel(Vec3 input) {
        // A cruising citizen at the controls steers the board itself.
        if (getControllingPassenger() instanceof AdvancedCitizen ac && ac.cruising()) {
            cruise(ac);
            return;
        }

        // A. Steering
        Input keys = MountInput.of(this);
        float turnSpeed = 3.5f;

        float turnAmount = 0.0f;
        if (keys.left()) turnAmount -= turnSpeed;
        if (keys.right()) turnAmount += turnSpeed;
        if (turnAmount != 0.0f) this.setYRot(this.getYRot() + turnAmount);

        // B. Propulsion and bobbing
        Vec3 motion = this.getDeltaMovement();

        if (this.onWater()) {
            // On Water: Travel in the direction the board is intentionally pointing
            if (keys.forward() || keys.backward()) {
                Vec3 lookDirection = Vec3.directionFromRotation(0, this.getYRot());
                // Holding back settles at 0.27 blocks per tick in reverse.
                double stroke = keys.forward() ? ACCEL : -0.03;
                motion = motion.add(lookDirection.scale(stroke));
            }

            // Float level, then cap the SPEED but not the DIRECTION (clamping each axis separately silently steers you one way).
            motion = new Vec3(motion.x * 0.9, lift(), motion.z * 0.9);
            double speed = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            // Both axes are scaled by the same factor, so the heading is kept.
            if (speed > MAX_SPEED) motion = new Vec3(motion.x * (MAX_SPEED / speed), motion.y, motion.z * (MAX_SPEED / speed));
        } else {
            // In Air: Gravity, stays aimed
            motion = new Vec3(motion.x * 0.6, motion.y - 0.08, motion.z * 0.6);
        }

        this.setDeltaMovement(motion);
        this.move(MoverType.SELF, motion);
    }

    /** An AI rider steering toward its heading: turn rate capped, throttle always on, same physics. */
    private void cruise(AdvancedCitizen ac) {
        float yaw = this.getYRot();
        // wrapDegrees keeps delta within ±180, so the board turns the short way.
        float delta = Mth.wrapDegrees(ac.surfHeading() - yaw);
        float turn = 4.0f; // a touch sharper than a player's turn rate
        if (delta > turn) delta = turn;
        else if (delta < -turn) delta = -turn;
        if (delta != 0.0f) this.setYRot(yaw + delta);
        // Keep the rider facing the board's heading.
        ac.setYRot(this.getYRot());
        ac.setYHeadRot(this.getYRot());

        Vec3 motion = this.getDeltaMovement();
        if (this.onWater()) {
            motion = motion.add(Vec3.directionFromRotation(0, this.getYRot()).scale(CRUISE));
            motion = new Vec3(motion.x * 0.9, lift(), motion.z * 0.9);
            double speed = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            if (speed > MAX_SPEED) motion = new Vec3(motion.x * (MAX_SPEED / speed), motion.y, motion.z * (MAX_SPEED / speed));
        } else {
            motion = new Vec3(motion.x * 0.6, motion.y - 0.08, motion.z * 0.6);
        }

        this.setDeltaMovement(motion);
        this.move(MoverType.SELF, motion);
    }

    /** Afloat when in water, or when water lies just below the board's bottom. */
    private boolean onWater() {
        if (this.isInWater() || this.level().getFluidState(this.blockPosition()).is(FluidTags.WATER)) return true;
        // Catches a board resting on the surface whose own block is air.
        BlockPos below = BlockPos.containing(this.getX(), this.getBoundingBox().minY - 0.08, this.getZ());
        return this.level().getFluidState(below).is(FluidTags.WATER);
    }

    /** Gentle upward push while the board sits below the water surface. */
    private double lift() {
        BlockPos at = BlockPos.containing(this.getX(), this.getY(), this.getZ());
        FluidState fluid = this.level().getFluidState(at);
        if (!fluid.is(FluidTags.WATER)) return 0.0;
        double surface = at.getY() + fluid.getHeight(this.level(), at);
        // Pushes up 0.06 per tick until the board is within 0.02 of the surface, then 0, so it
        // settles there.
        return this.getY() < surface - 0.02 ? 0.06 : 0.0;
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // Seat the rider low on the board.
        return this.position().add(0.0, 0.28, 0.0);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any hit not from the rider breaks the board.
        if (this.isRemoved() || (source.getEntity() != null && source.getEntity() == this.getControllingPassenger())) return false;
        giveBack(source.getEntity() instanceof Player player ? player : null);
        return true;
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        if (this.level().isClientSide() || this.isRemoved() || closing) return;
        if (passenger instanceof AdvancedCitizen) {
            // Set before discard, so any passenger removal reached during that discard returns
            // early.
            closing = true;
            keepItem(false);
            this.discard(); // a citizen's board goes away with its rider
        } else if (passenger instanceof Player player && player.isShiftKeyDown()) {
            giveBack(player);
        }
    }

    // Citizen boards drop no death loot.
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean hit) {
        if (!citizenBoard) super.dropCustomDeathLoot(level, source, hit);
    }

    private void giveBack(Player player) {
        if (this.isRemoved() || !returnItem) {
            this.discard();
            return;
        }
        // Cleared first, so a second call can only discard and never gives a second item.
        returnItem = false;
        ItemStack stack = new ItemStack(ModItems.SURFBOARD);
        // With a full inventory the item drops at the player. With no player it drops at the
        // board.
        if (player != null && !player.getInventory().add(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        } else if (player == null && level() instanceof ServerLevel server) {
            spawnAtLocation(server, stack);
        }
        this.discard();
    }

    @Override
    protected Item dropItem() {
        return ModItems.SURFBOARD;
    }
}
