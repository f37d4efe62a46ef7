/*
 * A hostile sea raider that spawns over ocean or tropical-island biomes and carries an iron sword;
 * one in five becomes a leader with a skull banner on its head and two parrots. On the server,
 * aiStep drops targets who wear the pirate flag and have not hurt it. With no target it counts
 * idle ticks and scans once a second; with one it fights, using the sword up close and flintlock
 * bullets at range. After that, boat boarding, boat steering and parrot following run. The leader
 * flag, shot counter, reload timer, idle count and the following parrot's UUID are kept in save
 * data.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.EquipSlots;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.TropicalItems;
import dev.anthony.mineversity.world.TropicalIsland;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BannerPatterns;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Pirate extends Monster {

    /**
     * Client-visible copy of the leader flag; leader() reads this, not the plain field.
     */
    private static final EntityDataAccessor<Boolean> DATA_LEADER =
            SynchedEntityData.defineId(Pirate.class, EntityDataSerializers.BOOLEAN);

    /**
     * Consecutive server ticks without a live target; reset to 0 while fighting, and at 2400 the
     * pirate removes itself.
     */
    private int calm;
    /**
     * Saved mirror of DATA_LEADER; only setLeader writes it, so the two stay equal.
     */
    private boolean leader;
    /**
     * Shots fired since the last reload pause, counting 0 to 15.
     */
    private int fired;
    /**
     * Ticks left before the next shot may fire; set to 40 after the sixteenth shot and decremented
     * once per aiStep.
     */
    private int reload;
    /**
     * UUID of the free-flying parrot spawned for a leader; null for ordinary pirates.
     */
    private UUID follower;

    public Pirate(EntityType<? extends Pirate> type, Level level) {
        super(type, level);
    }

    public boolean leader() {
        return this.entityData.get(DATA_LEADER);
    }

    /**
     * Writes both the saved field and the synced entry, so a leader loaded from disk also shows as
     * a leader to clients.
     */
    private void setLeader(boolean value) {
        this.leader = value;
        this.entityData.set(DATA_LEADER, value);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // The synced entry must be registered here with its default before leader() or setLeader
        // can read or write it.
        b.define(DATA_LEADER, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * Spawns from a spawn egg, command or dispenser always pass. Natural spawns also need a
     * difficulty other than Peaceful, Y of 48 or more, an ocean-tagged or tropical-island biome, a
     * 1 in 3 roll and the standard monster rules.
     */
    public static boolean oceanSpawn(EntityType<Pirate> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.DISPENSER) {
            return true;
        }
        if (level.getDifficulty() == Difficulty.PEACEFUL || pos.getY() < 48) {
            return false;
        }
        Holder<Biome> biome = level.getBiome(pos);
        if (!(biome.is(BiomeTags.IS_OCEAN) || biome.is(TropicalIsland.KEY))) {
            return false;
        }
        if (random.nextInt(3) != 0) {
            return false;
        }
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Speed modifier 1.2; true keeps chasing the target even when it is out of sight.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, true));
        // No nearest-target goal is added; apart from retaliation, targets come only from scan().
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, SpawnGroupData data) {
        // The base setup runs first, so the sword given afterwards replaces whatever it put in the
        // main hand.
        SpawnGroupData spawned = super.finalizeSpawn(level, difficulty, reason, data);
        hold(Items.IRON_SWORD);
        if (this.getRandom().nextInt(5) == 0) {
            setLeader(true);
            banner(level);
            birds(level);
        }
        return spawned;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide()) {
            return;
        }

        // Players wearing the pirate flag are left alone unless they struck first
        LivingEntity target = this.getTarget();
        if (target instanceof ServerPlayer player
                && TropicalItems.PIRATE_FLAG != null
                && EquipSlots.wearing(player, TropicalItems.PIRATE_FLAG)
                && this.getLastHurtByMob() != player) {
            this.setTarget(null);
            target = null;
        }

        if (target == null || !target.isAlive()) {
            this.calm++;
            // Scanning once every 20 ticks bounds the entity queries while idle.
            if (this.tickCount % 20 == 0) {
                scan();
            }
        } else {
            this.calm = 0;
            fight(target);
        }

        // 2400 ticks is two minutes at 20 ticks per second. With checkDespawn reduced to the
        // Peaceful check, this is the only way an idle pirate removes itself outside Peaceful.
        if (this.calm >= 2400) {
            Entity vehicle = this.getVehicle();
            this.discard();
            // Only a Boat vehicle is discarded with the pirate, so no empty boat is left behind.
            if (vehicle instanceof Boat) {
                vehicle.discard();
            }
            return;
        }

        boat();
        leadBird();
        // The countdown runs every tick, idle or not, but firing is checked only on ticks
        // divisible by 16.
        if (this.reload > 0) {
            this.reload--;
        }
    }

    /**
     * Picks the nearest entity that passes hostile() inside a box grown by 24 blocks, comparing
     * squared distances against 576 (24²). Entities in the box corners beyond 24 blocks are
     * therefore skipped, and when none qualify the target is left unchanged.
     */
    private void scan() {
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        AABB area = this.getBoundingBox().inflate(24.0);
        LivingEntity best = null;
        double distance = 24.0 * 24.0;
        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, area, Entity::isAlive)) {
            if (!hostile(entity)) {
                continue;
            }
            double range = this.distanceToSqr(entity);
            if (range < distance) {
                distance = range;
                best = entity;
            }
        }
        if (best != null) {
            this.setTarget(best);
        }
    }

    /**
     * Excludes itself, dead entities, other pirates, armor stands, parrots, spectators,
     * invulnerable players, and flag-wearing players who have not hurt it. Every other living
     * entity counts, including passive animals.
     */
    private boolean hostile(LivingEntity entity) {
        if (entity == this || !entity.isAlive() || entity instanceof Pirate
                || entity instanceof ArmorStand || entity instanceof Parrot) {
            return false;
        }
        if (entity instanceof Player player && (player.isSpectator() || player.getAbilities().invulnerable)) {
            return false;
        }
        if (entity instanceof ServerPlayer player && TropicalItems.PIRATE_FLAG != null
                && EquipSlots.wearing(player, TropicalItems.PIRATE_FLAG)
                && this.getLastHurtByMob() != player) {
            return false;
        }
        return true;
    }

    /**
     * Within 4 blocks (squared distance under 16), it switches to the sword and leaves the hit to
     * the melee goal. Farther away it holds the flintlock and may fire.
     */
    private void fight(LivingEntity target) {
        double distance = this.distanceToSqr(target);
        if (distance < 16.0) {
            hold(Items.IRON_SWORD);
            return;
        }
        if (TropicalItems.FLINTLOCK != null) {
            hold(TropicalItems.FLINTLOCK);
        }
        // At most one shot per 16 ticks; with no registered bullet entity type it never fires.
        if (this.reload > 0 || this.tickCount % 16 != 0 || ModEntities.BULLET_SHOT == null) {
            return;
        }
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        BulletShot bullet = new BulletShot(ModEntities.BULLET_SHOT, this, server, new ItemStack(
                TropicalItems.BULLET != null ? TropicalItems.BULLET : Items.IRON_NUGGET));
        bullet.arm(7.0F, 0, false);
        // Launch speed 3.2 with inaccuracy 1.5 along the pirate's current pitch and yaw.
        bullet.shootFromRotation(this, this.getXRot(), this.getYRot(), 0.0F, 3.2F, 1.5F);
        server.addFreshEntity(bullet);
        this.swingForAttack(InteractionHand.MAIN_HAND);
        // Reload pause after 16 shots
        this.fired++;
        // Trace: the sixteenth shot at tick T sets reload to 40, and the same tick's decrement
        // leaves 39. At T+32 it is still 8, so the next shot comes at T+48.
        if (this.fired >= 16) {
            this.fired = 0;
            this.reload = 40;
        }
    }

    /**
     * Skipping when the item is already held keeps per-tick calls from replacing the stack; drop
     * chance 0 means the weapon never drops on death.
     */
    private void hold(Item item) {
        if (item == null || this.getMainHandItem().is(item)) {
            return;
        }
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Every 20 ticks, a pirate riding nothing checks its own block and the four horizontal
     * neighbours for water. If it finds any, it spawns a new oak boat at its own position and
     * mounts it.
     */
    private void boat() {
        if (!(this.level() instanceof ServerLevel server) || this.getVehicle() != null || this.tickCount % 20 != 0) {
            return;
        }
        // Board a fresh boat when standing in or next to water
        boolean wet = this.isInWater() || server.getFluidState(this.blockPosition()).is(FluidTags.WATER);
        if (!wet) {
            BlockPos pos = this.blockPosition();
            wet = server.getFluidState(pos.north()).is(FluidTags.WATER)
                    || server.getFluidState(pos.south()).is(FluidTags.WATER)
                    || server.getFluidState(pos.east()).is(FluidTags.WATER)
                    || server.getFluidState(pos.west()).is(FluidTags.WATER);
        }
        if (!wet) {
            return;
        }
        Boat boat = new Boat(EntityTypes.OAK_BOAT, server, () -> Items.OAK_BOAT);
        boat.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
        server.addFreshEntity(boat);
        this.startRiding(boat, true, true);
        if (this.getTarget() != null && this.getVehicle() instanceof AbstractBoat ride) {
            steer(ride, this.getTarget());
        }
    }

    /**
     * While it rides a boat with a target, steering is reapplied every tick. A follower parrot
     * that is found and alive is sent toward the pirate each tick.
     */
    private void leadBird() {
        if (this.getVehicle() instanceof AbstractBoat ride && this.getTarget() != null) {
            steer(ride, this.getTarget());
        }
        if (this.follower == null || !(this.level() instanceof ServerLevel server)) {
            return;
        }
        if (server.getEntity(this.follower) instanceof Parrot parrot && parrot.isAlive()) {
            parrot.getNavigation().moveTo(this, 1.1);
        }
    }

    /**
     * atan2 gives the angle from +X in degrees; subtracting 90 converts it to Minecraft yaw, where
     * 0 faces +Z. Example: dx=3, dz=4 gives length 5 and horizontal motion (0.21, 0.28), while
     * vertical motion is kept.
     */
    private void steer(AbstractBoat boat, LivingEntity target) {
        double x = target.getX() - boat.getX();
        double z = target.getZ() - boat.getZ();
        float yaw = (float) (Mth.atan2(z, x) * (180.0 / Math.PI)) - 90.0F;
        boat.setYRot(yaw);
        this.setYRot(yaw);
        double length = Math.sqrt(x * x + z * z);
        // Within half a block the boat is only turned, which avoids dividing by a near-zero
        // length.
        if (length > 0.5) {
            Vec3 motion = boat.getDeltaMovement();
            boat.setDeltaMovement(x / length * 0.35, motion.y, z / length * 0.35);
        }
    }

    /**
     * Randomly a black banner with a white skull and border, or the reverse; a pattern missing
     * from the registry is just skipped. It is worn on the head with drop chance 0.
     */
    private void banner(ServerLevelAccessor level) {
        boolean black = this.getRandom().nextBoolean();
        ItemStack stack = new ItemStack(black ? Items.BANNER.black() : Items.BANNER.white());
        DyeColor overlay = black ? DyeColor.WHITE : DyeColor.BLACK;
        Registry<BannerPattern> patterns = level.registryAccess().lookupOrThrow(Registries.BANNER_PATTERN);
        List<BannerPatternLayers.Layer> layers = new ArrayList<>();
        patterns.get(BannerPatterns.SKULL).ifPresent(pattern -> layers.add(new BannerPatternLayers.Layer(pattern, overlay)));
        patterns.get(BannerPatterns.BORDER).ifPresent(pattern -> layers.add(new BannerPatternLayers.Layer(pattern, overlay)));
        stack.set(DataComponents.BANNER_PATTERNS, new BannerPatternLayers(layers));
        this.setItemSlot(EquipmentSlot.HEAD, stack);
        this.setDropChance(EquipmentSlot.HEAD, 0.0F);
    }

    /**
     * One parrot is mounted on the pirate; the second is placed one block toward +X and remembered
     * as follower. Both are marked persistent, so they are not despawned independently.
     */
    private void birds(ServerLevelAccessor level) {
        if (!(level.getLevel() instanceof ServerLevel server)) {
            return;
        }
        Parrot shoulder = new Parrot(EntityTypes.PARROT, server);
        shoulder.snapTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0F);
        shoulder.setPersistenceRequired();
        server.addFreshEntity(shoulder);
        shoulder.startRiding(this, true, true);

        Parrot fly = new Parrot(EntityTypes.PARROT, server);
        fly.snapTo(this.getX() + 1.0, this.getY(), this.getZ(), this.getYRot(), 0.0F);
        fly.setPersistenceRequired();
        server.addFreshEntity(fly);
        this.follower = fly.getUUID();
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!this.level().isClientSide()) {
            // Iterates over a copy because discarding a passenger changes the live passenger list.
            for (Entity passenger : List.copyOf(this.getPassengers())) {
                passenger.discard();
            }
            if (this.follower != null && this.level() instanceof ServerLevel server) {
                Entity entity = server.getEntity(this.follower);
                if (entity != null) {
                    entity.discard();
                }
            }
        }
        super.remove(reason);
    }

    /**
     * Only removes pirates in Peaceful, so the usual distance despawn checks never remove pirates;
     * the idle timer in aiStep takes their place.
     */
    @Override
    public void checkDespawn() {
        if (this.level().getDifficulty() == Difficulty.PEACEFUL) {
            this.discard();
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * Each nextInt(n) amount ranges from 0 to n-1, and drop() skips zeros; the ruby always drops 1
     * to 4 when that item resolves.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        drop(level, Items.GOLD_INGOT, random.nextInt(4));
        drop(level, Items.GOLD_NUGGET, random.nextInt(24));
        drop(level, Items.EMERALD, random.nextInt(22));
        drop(level, ModItems.COIN_1, random.nextInt(31));
        drop(level, Items.DIAMOND, random.nextInt(3));
        drop(level, BestiaryDrops.item("ruby"), 1 + random.nextInt(4));
        drop(level, Items.GUNPOWDER, random.nextInt(5));
        drop(level, TropicalItems.BULLET, random.nextInt(4));

        if (this.random.nextFloat() < 0.10F && TropicalItems.FLINTLOCK != null) {
            ItemStack gun = new ItemStack(TropicalItems.FLINTLOCK);
            int max = Math.max(1, gun.getMaxDamage());
            // nextInt(33)+5 gives 5 to 37 percent wear; for a max damage of 250 and 20 percent,
            // 250*20/100 = 50. Math.max keeps the multiplier at least 1.
            gun.setDamageValue(max * (5 + this.random.nextInt(33)) / 100);
            spawnAtLocation(level, gun);
        }
        if (this.random.nextFloat() < 0.06F && TropicalItems.PIRATE_FLAG != null) {
            drop(level, new ItemStack(TropicalItems.PIRATE_FLAG));
        }
    }

    private void drop(ServerLevel level, Item item, int amount) {
        if (item == null || amount <= 0) {
            return;
        }
        spawnAtLocation(level, new ItemStack(item, amount));
    }

    private void drop(ServerLevel level, ItemStack stack) {
        if (stack == null || stack.isEmpty() || stack.getCount() <= 0) {
            return;
        }
        spawnAtLocation(level, stack);
    }

    /**
     * The follower UUID is stored as two longs and omitted when null.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Calm", this.calm);
        output.putBoolean("Leader", this.leader);
        output.putInt("Fired", this.fired);
        output.putInt("Reload", this.reload);
        if (this.follower != null) {
            output.putLong("ParrotMost", this.follower.getMostSignificantBits());
            output.putLong("ParrotLeast", this.follower.getLeastSignificantBits());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.calm = input.getIntOr("Calm", 0);
        // Goes through setLeader so the synced client value is restored along with the field.
        setLeader(input.getBooleanOr("Leader", false));
        this.fired = input.getIntOr("Fired", 0);
        this.reload = input.getIntOr("Reload", 0);
        long most = input.getLongOr("ParrotMost", 0L);
        long least = input.getLongOr("ParrotLeast", 0L);
        // When neither half was saved, both defaults are 0 and follower stays null.
        if (most != 0L || least != 0L) {
            this.follower = new UUID(most, least);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PILLAGER_DEATH;
    }
}
