/*
 * Defines a ball entity that moves under its own physics on the server. Players holding a club can
 * hit it, and the golf game logic drives it. `claim` tags the ball with an owner id, a display
 * name and whether it belongs to a course game, and those three values are saved and restored.
 * Both attacking and using the ball with a club route to `GolfPlay.swing`, whose aiming ends in
 * `strike` here. Each server tick applies gravity, moves the ball, damps it according to the
 * ground below, and hands it to `GolfHoleBlock.sink` when a hole block is near its feet.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.GolfHoleBlock;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class GolfBall extends Entity {
    /**
     * Horizontal speed kept per tick while rolling on turf. A 0.72 hit becomes about 0.709 after
     * one tick and, ignoring collisions, falls below the 0.01 stop threshold after roughly 283
     * ticks.
     */
    private static final double ROLL = 0.985D;
    private UUID owner;
    private String ownerName = "";
    private boolean game;
    /**
     * Entity id of the most recent hitter, or -1 before any strike. It is not written by
     * `addAdditionalSaveData`, so it returns to -1 after a reload.
     */
    private int lastHitter = -1;

    public GolfBall(EntityType<? extends GolfBall> type, Level level) {
        super(type, level);
    }

    public int lastHitter() {
        return this.lastHitter;
    }

    public UUID owner() {
        return this.owner;
    }

    public boolean game() {
        return this.game;
    }

    /**
     * A null name is stored as empty. The visible custom name is only set for a non-empty name, so
     * an empty name leaves any existing custom name in place.
     */
    public void claim(UUID id, String name, boolean game) {
        this.owner = id;
        this.ownerName = name == null ? "" : name;
        this.game = game;
        if (!this.ownerName.isEmpty()) {
            this.setCustomName(Component.literal(this.ownerName));
            this.setCustomNameVisible(true);
        }
    }

    /**
     * The caller's x and z become the whole horizontal velocity, with a small 0.02 lift. The two
     * flags mark the new motion for synchronisation to clients.
     */
    public void strike(Entity hitter, double x, double z) {
        this.lastHitter = hitter.getId();
        this.setDeltaMovement(x, 0.02D, z);
        this.syncVelocity = true;
        this.needsSync = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Mirrors `addAdditionalSaveData`: the owner UUID is rebuilt from its two halves only when
     * `HasOwner` was written true. The name tag is re-applied because it is derived from
     * `ownerName`.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.game = input.getBooleanOr("Game", false);
        this.ownerName = input.getStringOr("OwnerName", "");
        if (input.getBooleanOr("HasOwner", false)) {
            this.owner = new UUID(input.getLongOr("OwnerMost", 0L), input.getLongOr("OwnerLeast", 0L));
        }
        if (!this.ownerName.isEmpty()) {
            this.setCustomName(Component.literal(this.ownerName));
            this.setCustomNameVisible(true);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putBoolean("Game", this.game);
        output.putString("OwnerName", this.ownerName);
        // Writing an explicit flag lets a null owner load back as null rather than as a UUID built
        // from default longs.
        output.putBoolean("HasOwner", this.owner != null);
        if (this.owner != null) {
            output.putLong("OwnerMost", this.owner.getMostSignificantBits());
            output.putLong("OwnerLeast", this.owner.getLeastSignificantBits());
        }
    }

    /**
     * Being pickable and attackable lets players target and punch the ball, which reaches
     * `hurtServer`.
     */
    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Physics runs only on the server; clients receive the result through the sync flags set
        // in `strike`.
        if (this.level().isClientSide() || !this.isAlive()) {
            return;
        }
        this.applyGravity();
        Vec3 fall = this.getDeltaMovement();
        if (!this.onGround()) {
            // Extra downward pull on top of `applyGravity` makes the ball drop faster than the
            // default.
            fall = new Vec3(fall.x, fall.y - 0.14D, fall.z);
            this.setDeltaMovement(fall);
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 motion = this.getDeltaMovement();
        if (this.onGround()) {
            if (this.onTurf()) {
                double x = motion.x * ROLL;
                double z = motion.z * ROLL;
                // Squared speed under 0.0001 means speed under 0.01 per tick; the ball is stopped
                // outright instead of creeping forever.
                if (x * x + z * z < 0.0001D) {
                    x = 0.0D;
                    z = 0.0D;
                } else {
                    // Spins the model 28 degrees per tick only while it is actually rolling.
                    this.setYRot(this.getYRot() + 28.0F);
                }
                this.setDeltaMovement(x, 0.0D, z);
            } else {
                // Off turf the ball keeps just 35% per tick, so 0.72 becomes 0.252, then about
                // 0.088.
                this.setDeltaMovement(motion.x * 0.35D, 0.0D, motion.z * 0.35D);
            }
        } else {
            this.setDeltaMovement(motion.x * 0.99D, motion.y, motion.z * 0.99D);
        }
        if (this.onGround() && this.level() instanceof ServerLevel level) {
            // Three positions are probed: the block just below the bounding box, the block
            // containing the ball, and the one above the first. A hole in any of them sinks the
            // ball.
            BlockPos under = BlockPos.containing(this.getX(), this.getBoundingBox().minY - 0.05D, this.getZ());
            BlockPos at = BlockPos.containing(this.getX(), this.getY(), this.getZ());
            if (level.getBlockState(under).is(ModBlocks.GOLF_HOLE)
                    || level.getBlockState(at).is(ModBlocks.GOLF_HOLE)
                    || level.getBlockState(under.above()).is(ModBlocks.GOLF_HOLE)) {
                GolfHoleBlock.sink(level, this);
            }
        }
    }

    private boolean onTurf() {
        // Probing 0.05 below the box bottom reaches the supporting block even when the ball rests
        // exactly on its top face.
        BlockPos under = BlockPos.containing(this.getX(), this.getBoundingBox().minY - 0.05D, this.getZ());
        return this.level().getBlockState(under).is(ModBlocks.TURF);
    }

    /**
     * Always returns false, so the ball never takes damage. A player attack with a club in the
     * main hand becomes a swing instead.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (source.getEntity() instanceof ServerPlayer player && club(player.getMainHandItem())) {
            GolfPlay.swing(player, this);
        }
        return false;
    }

    /**
     * When sneaking on a ball outside a game, the player picks it up: a golf ball item is given
     * unless the player is in creative mode, it is dropped if the inventory is full, and the
     * entity is discarded. Game balls ignore this. The client only reports success; the server
     * does the work. Without sneaking, a club in the used hand swings.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 at) {
        if (player.isShiftKeyDown()) {
            if (this.game) {
                return InteractionResult.PASS;
            }
            if (player.level().isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            if (player.level() instanceof ServerLevel level) {
                Item ball = ModItems.BY_ID.get("golf_ball");
                if (ball != null && !player.getAbilities().instabuild) {
                    ItemStack stack = new ItemStack(ball);
                    if (!player.getInventory().add(stack)) {
                        player.drop(stack, false, Prediction.SERVER_ONLY);
                    }
                }
                level.playSound(null, this.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.NEUTRAL, 0.4F, 1.4F);
                this.discard();
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer server && club(player.getItemInHand(hand))) {
            GolfPlay.swing(server, this);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /**
     * The registered golf club counts as a club. Only when no golf club is registered does any hoe
     * count instead.
     */
    private static boolean club(ItemStack stack) {
        Item club = ModItems.BY_ID.get("golf_club");
        if (club != null && stack.is(club)) {
            return true;
        }
        return club == null && stack.is(ItemTags.HOES);
    }
}
