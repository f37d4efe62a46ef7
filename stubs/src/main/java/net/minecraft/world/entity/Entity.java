// Stand-in for Minecraft's Entity: keeps position, motion, rotations, ids, tags, name, level and synched data in memory.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity implements AttachmentTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public boolean syncVelocity;
    public boolean noPhysics;
    public boolean needsSync;
    public boolean horizontalCollision, verticalCollision;
    public boolean isInPowderSnow;
    public double fallDistance;
    public Optional<BlockPos> mainSupportingBlockPos = Optional.empty();
    protected boolean onGround;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible, silent, noGravity, glowing, invisible, invulnerable, shiftKeyDown, sprinting, swimming;
    private int remainingFireTicks, ticksFrozen, airSupply = 300;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dimensions;
    private AABB bb;
    private int portalCooldown;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final Set<ServerPlayer> seenBy = new HashSet<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    @Override
    public Map<AttachmentType<?>, Object> attachments() {
        return this.attachments;
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    // The custom name, the persistent Fabric attachments, then the entity's own data.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean saveWithoutId(ValueOutput output) {
        // Only the name's plain text is saved, so its styling is lost. Position, motion, rotation,
        // UUID, fire, air and tags are not written, though Minecraft saves all of them.
        if (this.customName != null) output.putString("CustomName", this.customName.getString());
        ValueOutput saved = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : this.attachments.entrySet()) {
            if (!entry.getKey().isPersistent()) continue;
            if (saved == null) saved = output.child("fabric:attachments");
            saved.store(entry.getKey().identifier().toString(), (com.mojang.serialization.Codec) entry.getKey().persistenceCodec(), entry.getValue());
        }
        this.addAdditionalSaveData(output);
        return true;
    }

    // Reads back what saveWithoutId wrote.
    public void load(ValueInput input) {
        // Restores only the name as plain text, the attachments and the entity's own data.
        // Position, UUID and tags keep their current values.
        input.getString("CustomName").ifPresent(name -> this.customName = Component.literal(name));
        input.child("fabric:attachments").ifPresent(saved -> {
            for (String key : saved.keySet()) {
                AttachmentType<?> type = AttachmentRegistry.get(Identifier.parse(key));
                if (type != null && type.isPersistent()) saved.read(key, type.persistenceCodec()).ifPresent(value -> this.attachments.put(type, value));
            }
        });
        this.readAdditionalSaveData(input);
    }

    public void tick() {
        this.baseTick();
    }

    public void baseTick() {
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
        this.tickCount++;
        // Every entity here loses one fire tick per tick. In Minecraft a fire-immune entity loses
        // four, water puts the fire out, and lava, portals and air supply are handled in this tick
        // too.
        if (this.remainingFireTicks > 0) {
            // Burning hurts once a second, unless the entity is fire immune.
            if (!this.fireImmune() && this.remainingFireTicks % 20 == 0 && this.level instanceof ServerLevel server) this.hurtServer(server, this.damageSources().onFire(), 1.0F);
            this.remainingFireTicks--;
        }
        this.updateSwimming();
        this.checkBelowWorld();
    }

    // A passenger's tick: no motion of its own, then it is put back on its seat.
    public void rideTick() {
        this.setDeltaMovement(Vec3.ZERO);
        this.tick();
        if (this.isPassenger()) this.getVehicle().positionPassengers();
    }

    public void checkBelowWorld() {
        if (this.level != null && this.getY() < this.level.getMinY() - 64) this.onBelowWorld();
    }

    protected void onBelowWorld() {
        this.discard();
    }

    // Struck by lightning: set on fire and hurt.
    public void thunderHit(ServerLevel level, LightningBolt lightning) {
        this.setRemainingFireTicks(Math.max(this.remainingFireTicks + 1, 160));
        this.hurtServer(level, this.damageSources().lightningBolt(), 5.0F);
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    public boolean isCurrentlyGlowing() {
        return this.glowing;
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public Level level() {
        return this.level;
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return this.uuid.toString();
    }

    public String getScoreboardName() {
        return this.getStringUUID();
    }

    // position and motion

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public double getY(double scale) {
        return this.getY() + this.getBbHeight() * scale;
    }

    public double getEyeY() {
        return this.getY() + this.getEyeHeight();
    }

    public float getEyeHeight() {
        return this.dimensions.eyeHeight();
    }

    public int getBlockX() {
        return (int) Math.floor(this.getX());
    }

    public int getBlockY() {
        return (int) Math.floor(this.getY());
    }

    public int getBlockZ() {
        return (int) Math.floor(this.getZ());
    }

    public Vec3 position() {
        return this.position;
    }

    public BlockPos blockPosition() {
        return new BlockPos(this.getBlockX(), this.getBlockY(), this.getBlockZ());
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(this.blockPosition());
    }

    public BlockPos getOnPos() {
        return new BlockPos(this.getBlockX(), (int) Math.floor(this.getY() - 0.2), this.getBlockZ());
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.getX(), this.getEyeY(), this.getZ());
    }

    public void setPos(double x, double y, double z) {
        this.setPos(new Vec3(x, y, z));
    }

    public void setPos(Vec3 pos) {
        this.position = pos;
        this.bb = null;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.setYRot(yRot);
        this.setXRot(xRot);
    }

    public void snapTo(double x, double y, double z) {
        this.snapTo(x, y, z, this.yRot, this.xRot);
    }

    public void teleportTo(double x, double y, double z) {
        this.setPos(x, y, z);
    }

    /**
     * The relatives set and resetCamera are ignored, so coordinates and rotations are always taken
     * as absolute. Minecraft applies the relative flags.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        if (level != this.level) this.changeLevel(level);
        this.snapTo(x, y, z, yRot, xRot);
        return true;
    }

    public Entity teleport(TeleportTransition transition) {
        if (transition.newLevel() != this.level) this.changeLevel(transition.newLevel());
        this.snapTo(transition.position().x, transition.position().y, transition.position().z, transition.yRot(), transition.xRot());
        this.setDeltaMovement(transition.deltaMovement());
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    // Moves this entity from its level to another one.
    protected void changeLevel(Level to) {
        // The same object moves to the new level. For a non-player, Minecraft instead makes a copy
        // in the other level and removes this one.
        if (this.level != null) this.level.removeEntity(this);
        this.level = to;
        to.addFreshEntity(this);
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void push(double x, double y, double z) {
        this.setDeltaMovement(this.deltaMovement.add(x, y, z));
    }

    public void push(Vec3 motion) {
        this.push(motion.x, motion.y, motion.z);
    }

    /**
     * Empty here. In Minecraft, two entities that overlap push each other apart.
     */
    public void push(Entity entity) {
    }

    // The movement cut short by the blocks' collision shapes and the given shapes: up or down first, then the longer level way.
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> shapes) {
        // The world border is not added as a collision here, unlike in Minecraft.
        List<AABB> boxes = new ArrayList<>();
        for (VoxelShape shape : shapes) boxes.addAll(shape.toAabbs());
        AABB reach = box.expandTowards(movement);
        for (int x = (int) Math.floor(reach.minX); x < Math.ceil(reach.maxX); x++)
            for (int y = (int) Math.floor(reach.minY) - 1; y < Math.ceil(reach.maxY); y++)
                for (int z = (int) Math.floor(reach.minZ); z < Math.ceil(reach.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    for (AABB b : state.getCollisionShape(level, pos).toAabbs()) boxes.add(b.move(x, y, z));
                }
        double dy = clipAxis(Direction.Axis.Y, box, boxes, movement.y);
        box = box.move(0.0, dy, 0.0);
        boolean xFirst = Math.abs(movement.x) >= Math.abs(movement.z);
        double dx = 0.0, dz = 0.0;
        if (xFirst) {
            dx = clipAxis(Direction.Axis.X, box, boxes, movement.x);
            box = box.move(dx, 0.0, 0.0);
        }
        dz = clipAxis(Direction.Axis.Z, box, boxes, movement.z);
        box = box.move(0.0, 0.0, dz);
        if (!xFirst) dx = clipAxis(Direction.Axis.X, box, boxes, movement.x);
        return new Vec3(dx, dy, dz);
    }

    // How far the box may go along the axis before a box ahead of it stops it; boxes it is already in do not.
    private static double clipAxis(Direction.Axis axis, AABB box, List<AABB> boxes, double move) {
        if (Math.abs(move) < 1.0E-7) return 0.0;
        for (AABB b : boxes) {
            boolean across = switch (axis) {
                case X -> b.maxY > box.minY + 1.0E-7 && b.minY < box.maxY - 1.0E-7 && b.maxZ > box.minZ + 1.0E-7 && b.minZ < box.maxZ - 1.0E-7;
                case Y -> b.maxX > box.minX + 1.0E-7 && b.minX < box.maxX - 1.0E-7 && b.maxZ > box.minZ + 1.0E-7 && b.minZ < box.maxZ - 1.0E-7;
                case Z -> b.maxX > box.minX + 1.0E-7 && b.minX < box.maxX - 1.0E-7 && b.maxY > box.minY + 1.0E-7 && b.minY < box.maxY - 1.0E-7;
            };
            if (!across) continue;
            double lo = axis == Direction.Axis.X ? box.minX : axis == Direction.Axis.Y ? box.minY : box.minZ;
            double hi = axis == Direction.Axis.X ? box.maxX : axis == Direction.Axis.Y ? box.maxY : box.maxZ;
            double bLo = axis == Direction.Axis.X ? b.minX : axis == Direction.Axis.Y ? b.minY : b.minZ;
            double bHi = axis == Direction.Axis.X ? b.maxX : axis == Direction.Axis.Y ? b.maxY : b.maxZ;
            if (move > 0 && bLo >= hi - 1.0E-7) move = Math.min(move, bLo - hi);
            else if (move < 0 && bHi <= lo + 1.0E-7) move = Math.max(move, bHi - lo);
        }
        return move;
    }

    // Moves by the given amount, stopped by blocks (stepping up a low one); lands, falls, and steps on the block below.
    public void move(MoverType type, Vec3 motion) {
        // The MoverType is ignored here. In Minecraft, piston moves are limited and shulker moves
        // are handled separately.
        if (this.noPhysics) {
            this.setPos(this.position.add(motion));
            this.positionPassengers();
            return;
        }
        AABB box = this.getBoundingBox();
        Vec3 allowed = collideBoundingBox(this, motion, box, this.level, List.of());
        boolean blockedSideways = allowed.x != motion.x || allowed.z != motion.z;
        boolean landing = this.onGround || (motion.y != allowed.y && motion.y < 0.0);
        if (blockedSideways && landing && this.maxUpStep() > 0.0F) {
            Vec3 up = collideBoundingBox(this, new Vec3(motion.x, this.maxUpStep(), motion.z), box, this.level, List.of());
            Vec3 down = collideBoundingBox(this, new Vec3(0.0, -up.y + motion.y, 0.0), box.move(up.x, up.y, up.z), this.level, List.of());
            Vec3 stepped = up.add(down);
            if (stepped.horizontalDistanceSqr() > allowed.horizontalDistanceSqr()) allowed = stepped;
        }
        this.setPos(this.position.add(allowed));
        this.horizontalCollision = Math.abs(allowed.x - motion.x) > 1.0E-7 || Math.abs(allowed.z - motion.z) > 1.0E-7;
        this.verticalCollision = Math.abs(allowed.y - motion.y) > 1.0E-7;
        this.onGround = this.verticalCollision && motion.y < 0.0;
        BlockPos on = this.getOnPos();
        BlockState below = this.level.getBlockState(on);
        if (this.onGround) {
            if (this.fallDistance > 0.0) below.getBlock().fallOn(this.level, below, on, this, this.fallDistance);
            this.resetFallDistance();
        } else if (allowed.y < 0.0) {
            this.fallDistance -= allowed.y;
        }
        Vec3 m = this.deltaMovement;
        if (this.horizontalCollision) this.setDeltaMovement(allowed.x != motion.x ? 0.0 : m.x, m.y, allowed.z != motion.z ? 0.0 : m.z);
        if (this.verticalCollision) this.setDeltaMovement(this.deltaMovement.x, 0.0, this.deltaMovement.z);
        if (this.onGround && !this.isSteppingCarefully()) below.getBlock().stepOn(this.level, on, below, this);
        if (this.onGround && allowed.horizontalDistanceSqr() > 0.0 && !below.isAir()) this.playStepSound(on, below);
        this.positionPassengers();
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public boolean isSteppingCarefully() {
        return this.isShiftKeyDown();
    }

    // Riders are carried where the vehicle seats them.
    protected void positionPassengers() {
        for (Entity passenger : this.passengers) passenger.setPos(this.getPassengerRidingPosition(passenger));
    }

    protected void updateSwimming() {
        // Swimming starts just from being in water. Minecraft also needs the entity under water
        // and in a water block to start.
        this.setSwimming(this.isSprinting() && this.isInWater() && !this.isPassenger());
    }

    // The input turned by the entity's yaw and scaled to the speed, added to its motion.
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 v = (length > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(this.yRot)), cos = Math.cos(Math.toRadians(this.yRot));
        this.setDeltaMovement(this.deltaMovement.add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        this.fallDistance = 0;
    }

    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public double getGravity() {
        return this.isNoGravity() ? 0.0 : this.getDefaultGravity();
    }

    protected void applyGravity() {
        double g = this.getGravity();
        if (g != 0.0) this.setDeltaMovement(this.deltaMovement.add(0.0, -g, 0.0));
    }

    // rotations

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return this.yRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public Vec3 getLookAngle() {
        return this.calculateViewVector(this.xRot, this.yRot);
    }

    public Vec3 getViewVector(float partialTick) {
        // The partial tick is ignored, so this is the current rotation. Minecraft blends it with
        // the previous tick's rotation.
        return this.getLookAngle();
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double x = Math.toRadians(xRot), y = Math.toRadians(-yRot);
        return new Vec3(Math.sin(y) * Math.cos(x), -Math.sin(x), Math.cos(y) * Math.cos(x));
    }

    public Direction getDirection() {
        return Direction.from2DDataValue((int) Math.floor(this.yRot / 90.0 + 0.5));
    }

    public void lookAt(Entity target, float maxYRot, float maxXRot) {
        // Turns straight to the target, ignoring maxYRot and maxXRot. Minecraft turns by at most
        // those amounts per call.
        double dx = target.getX() - this.getX(), dz = target.getZ() - this.getZ();
        double dy = target.getEyeY() - this.getEyeY();
        this.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        this.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 from = this.getEyePosition();
        return this.level.clip(new ClipContext(from, from.add(this.getLookAngle().scale(distance)), ClipContext.Block.OUTLINE,
            fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // size

    public EntityDimensions getDimensions(Pose pose) {
        return this.dimensions;
    }

    public void refreshDimensions() {
        this.dimensions = this.getDimensions(this.pose);
        this.bb = null;
    }

    public float getBbWidth() {
        return this.dimensions.width();
    }

    public float getBbHeight() {
        return this.dimensions.height();
    }

    protected AABB makeBoundingBox(Vec3 pos) {
        double w = this.getBbWidth() / 2.0;
        return new AABB(pos.x - w, pos.y, pos.z - w, pos.x + w, pos.y + this.getBbHeight(), pos.z + w);
    }

    // Made from position and size, until set otherwise or moved.
    public AABB getBoundingBox() {
        if (this.bb == null) this.bb = this.makeBoundingBox(this.position);
        return this.bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public Pose getPose() {
        return this.pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.getX() - x, dy = this.getY() - y, dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return this.distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(this.distanceToSqr(other));
    }

    // life and removal

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public boolean isRemoved() {
        return this.removalReason != null;
    }

    public void remove(RemovalReason reason) {
        this.setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        this.removalReason = reason;
        if (this.level != null) this.level.removeEntity(this);
        for (ServerPlayer player : List.copyOf(this.seenBy)) this.stopSeenByPlayer(player);
        this.seenBy.clear();
    }

    // Pairs this entity with the players within its type's tracking range and unpairs those gone, as the server's entity tracker does.
    public void updateSeenBy(List<ServerPlayer> players) {
        // The range is the type's tracking range in chunks times 16 blocks, with no cap from the
        // server view distance as in Minecraft. For example, a range of 10 gives 160 blocks, so
        // players within a squared horizontal distance of 25600 are paired.
        double range = this.type.clientTrackingRange() * 16.0;
        for (ServerPlayer player : players) {
            double dx = player.getX() - this.getX(), dz = player.getZ() - this.getZ();
            boolean near = player != this && dx * dx + dz * dz <= range * range;
            if (near && this.seenBy.add(player)) this.startSeenByPlayer(player);
            else if (!near && this.seenBy.remove(player)) this.stopSeenByPlayer(player);
        }
        for (ServerPlayer player : List.copyOf(this.seenBy)) {
            if (!players.contains(player) && this.seenBy.remove(player)) this.stopSeenByPlayer(player);
        }
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public boolean shouldBeSaved() {
        return true;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return this.level instanceof ServerLevel server && this.hurtServer(server, source, amount);
    }

    public void setPermanentlyInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    // Server-side entities are run here, client-side ones are not.
    public boolean isLocalInstanceAuthoritative() {
        // Unlike in Minecraft, a vehicle steered by a player is not run by that player's client
        // here.
        return !this.level.isClientSide();
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public boolean fireImmune() {
        return this.type.fireImmune();
    }

    public boolean isOnFire() {
        return this.remainingFireTicks > 0 && !this.fireImmune();
    }

    public int getRemainingFireTicks() {
        return this.remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void clearFire() {
        this.remainingFireTicks = 0;
    }

    /**
     * Empty here. In Minecraft, lava sets the entity on fire and hurts it.
     */
    public void lavaHurt() {
    }

    public boolean canFreeze() {
        return true;
    }

    public void setPortalCooldown(int ticks) {
        this.portalCooldown = ticks;
    }

    public int getTicksFrozen() {
        return this.ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getAirSupply() {
        return this.airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // In water when the block at its position holds water; no swimming physics.
    public boolean isInWater() {
        return this.level != null && this.level.getFluidState(this.blockPosition()).is(FluidTags.WATER);
    }

    public boolean isInLava() {
        // Always false here. Minecraft checks the fluids the entity's box touches.
        return false;
    }

    // How far the fluid in its block rises above its feet, when that fluid is of the tag.
    public double getFluidHeight(TagKey<Fluid> fluid) {
        if (this.level == null) return 0.0;
        BlockPos pos = this.blockPosition();
        FluidState state = this.level.getFluidState(pos);
        if (!state.is(fluid)) return 0.0;
        return Math.max(0.0, pos.getY() + state.getHeight(this.level, pos) - this.getY());
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public boolean canStandOnFluid(FluidState fluid) {
        return false;
    }

    public VoxelShape getLiquidCollisionShape() {
        return Shapes.empty();
    }

    /**
     * Empty here, so cobwebs and similar blocks do not slow the entity as they do in Minecraft.
     */
    public void makeStuckInBlock(BlockState state, Vec3 motion) {
    }

    public boolean isSuppressingBounce() {
        return false;
    }

    // flags

    public Set<String> entityTags() {
        return this.tags;
    }

    public boolean addTag(String tag) {
        return this.tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return this.tags.remove(tag);
    }

    // The only component an entity keeps here is its custom name.
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return type == DataComponents.CUSTOM_NAME ? (T) this.customName : null;
    }

    public Component getName() {
        return this.customName != null ? this.customName : this.getTypeName();
    }

    protected Component getTypeName() {
        return this.type.getDescription();
    }

    public Component getDisplayName() {
        return this.getName();
    }

    public Component getCustomName() {
        return this.customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return this.customName != null;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return this.customNameVisible;
    }

    public boolean isSilent() {
        return this.silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean hasGlowingTag() {
        return this.glowing;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isCrouching() {
        return this.pose == Pose.CROUCHING;
    }

    public boolean isSprinting() {
        return this.sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isSwimming() {
        return this.swimming;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    public boolean isFlyingVehicle() {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public void playerTouch(Player player) {
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    /**
     * Plays nothing here. Minecraft plays the sound at the entity unless it is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemLike item) {
        return this.spawnAtLocation(level, new ItemStack(item));
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        // The item appears at the entity's feet, and setDefaultPickUpDelay is not called as it is
        // in Minecraft.
        ItemEntity item = new ItemEntity(level, this.getX(), this.getY(), this.getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    // riding

    public Entity getVehicle() {
        return this.vehicle;
    }

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(this.passengers);
    }

    public Entity getFirstPassenger() {
        return this.passengers.isEmpty() ? null : this.passengers.get(0);
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean startRiding(Entity vehicle) {
        return this.startRiding(vehicle, false, true);
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        // Unlike Minecraft, this does not refuse a vehicle that is this entity or that already
        // rides on it. The sendEvent flag is ignored.
        if (vehicle == this.vehicle || (!force && (!this.canRide(vehicle) || !vehicle.canAddPassenger(this)))) return false;
        this.stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (this.vehicle != null) {
            Entity old = this.vehicle;
            this.vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(this.passengers)) passenger.stopRiding();
    }

    protected boolean canRide(Entity vehicle) {
        return true;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return true;
    }

    protected void removePassenger(Entity passenger) {
        this.passengers.remove(passenger);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return new Vec3(this.getX(), this.getY() + this.getBbHeight(), this.getZ());
    }

    public enum RemovalReason {
        KILLED, DISCARDED
    }

    // The credit for a kill goes to its killer (a server player counts it for its criteria).
    public void awardKillScore(Entity killed, DamageSource source) {
    }
}
