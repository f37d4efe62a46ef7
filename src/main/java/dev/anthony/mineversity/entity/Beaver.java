/*
 * Defines a pine-woods animal that floats in water, strips bark from nearby logs, and rests close
 * to trees. It has two server-side behaviours. aiStep tries to strip a log about every 40 ticks
 * and then waits 200 ticks. RelaxGoal stops movement for a while when wood is near. Both feed one
 * synced "working" flag that clients read. A player standing behind the animal can pull castorium
 * from it once per overworld day, and that day is saved. Death drops raw meat and, rarely,
 * castorium.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.BarkStrip;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.world.PineWoods;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Semi-aquatic animal: strips bark from nearby logs, drops sticks, and rests near wood. */
public class Beaver extends Animal {
    private static final TagKey<Item> FOOD = TagKey.create(Registries.ITEM, Mineversity.id("beaver_food"));
    private static final EntityDataAccessor<Boolean> DATA_WORKING =
            SynchedEntityData.defineId(Beaver.class, EntityDataSerializers.BOOLEAN);

    /**
     * Relax time left in ticks. RelaxGoal sets it and counts it down, and an unfinished value lets
     * the goal resume.
     */
    public int relaxTicks;
    /**
     * Set by RelaxGoal. aiStep reads it to build the synced working flag.
     */
    public boolean relaxing;
    /**
     * Server countdown after a strip. While it is above zero no new strip is tried, and it keeps
     * the working flag on.
     */
    private int stripWait;
    /** World day of the last castorium pull, so a beaver only gives it up once a day. */
    private int castoriumDay = -1;

    public Beaver(EntityType<? extends Beaver> type, Level level) {
        super(type, level);
        // With zero malus, paths through water and along its edge cost the same as paths over
        // land.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
    }

    /** True while the beaver is relaxing or has recently stripped a log. */
    public boolean working() {
        return entityData.get(DATA_WORKING);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_WORKING, false);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Babies get a fixed small box. Adults use the size from their entity type.
        if (this.isBaby()) return EntityDimensions.scalable(0.35F, 0.4F).withEyeHeight(0.28F);
        return super.getDefaultDimensions(pose);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    public static boolean checkSpawn(EntityType<Beaver> type, ServerLevelAccessor level, EntitySpawnReason reason,
                                     BlockPos pos, RandomSource random) {
        // Natural spawns need the Overworld, the pine woods biome and a solid block underneath, on
        // top of the usual animal spawn rules.
        return level.getLevel().dimension() == Level.OVERWORLD
                && level.getBiome(pos).is(PineWoods.KEY)
                && level.getBlockState(pos.below()).isSolidRender()
                && Animal.checkAnimalSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(2, new TemptGoal(this, 1.15, stack -> stack.is(FOOD), false));
        // RelaxGoal ranks below tempting and breeding but above strolling, so food can still draw
        // a resting beaver.
        this.goalSelector.addGoal(3, new RelaxGoal());
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(FOOD);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Feeding and breeding come first. The castorium path runs only if the base class did not
        // handle the click.
        InteractionResult fed = super.mobInteract(player, hand);
        if (fed != InteractionResult.PASS && fed != InteractionResult.TRY_WITH_EMPTY_HAND) return fed;
        Vec3 look = this.getLookAngle();
        double toPlayerX = player.getX() - this.getX();
        double toPlayerZ = player.getZ() - this.getZ();
        // The dot product of the facing and the direction to the player on the horizontal plane is
        // zero or more when the player is in front or to the side. With facing (1,0,0) and the
        // player 2 blocks toward -x, it is -2, so the player is behind.
        if (look.x * toPlayerX + look.z * toPlayerZ >= 0.0) return InteractionResult.PASS;
        // The client reports success without rolling; the server decides what drops.
        if (!(this.level() instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        // Behind the beast: reaching under the tail for the castorium. Once per in-game day.
        int day = (int) (server.getOverworldClockTime() / 24000L);
        if (castoriumDay == day) return InteractionResult.PASS;
        // The day is used up even when the roll below gives nothing.
        castoriumDay = day;
        Item castorium = ModItems.BY_ID.get("castorium");
        // 0..2 items, so one pull in three yields nothing, but the sound still plays.
        int amount = random.nextInt(3);
        if (castorium != null && amount > 0) {
            this.spawnAtLocation(server, new ItemStack(castorium, amount));
        }
        server.playSound(null, this.blockPosition(), SoundEvents.FOX_AMBIENT, SoundSource.NEUTRAL, 0.6F, 0.8F);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("CastoriumDay", castoriumDay);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        castoriumDay = input.getIntOr("CastoriumDay", -1);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        Item raw = BuiltInRegistries.ITEM.getValue(Mineversity.id("raw_beaver"));
        if (raw != null && raw != Items.AIR) {
            // 1 or 2 raw beaver, plus a 1-in-20 chance of one castorium.
            this.spawnAtLocation(level, new ItemStack(raw, 1 + this.random.nextInt(2)));
        }
        if (this.random.nextInt(20) == 0) {
            Item castorium = ModItems.BY_ID.get("castorium");
            if (castorium != null && castorium != Items.AIR) {
                this.spawnAtLocation(level, new ItemStack(castorium, 1));
            }
        }
    }

    @Override
    public Beaver getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModEntities.BEAVER.create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.isInWater()) {
            Vec3 motion = this.getDeltaMovement();
            // Each tick in water, a vertical speed below 0.08 gets +0.04, so sinking at -0.1
            // becomes -0.06 and the beaver rises over the next ticks.
            if (motion.y < 0.08) this.setDeltaMovement(motion.x, motion.y + 0.04, motion.z);
        }
        if (!this.level().isClientSide() && !this.isBaby()) {
            if (stripWait > 0) {
                stripWait--;
            } else if (this.tickCount % 40 == 0 && this.random.nextInt(4) == 0 && stripNearby()) {
                stripWait = 200;
            }
        }
        if (!this.level().isClientSide()) {
            boolean working = this.relaxing || stripWait > 0;
            // The flag is written only when it changes, so an unchanged value is not sent to
            // clients again.
            if (working != entityData.get(DATA_WORKING)) entityData.set(DATA_WORKING, working);
        }
    }

    /** Strips the first unstripped log found nearby and drops sticks; returns whether one was stripped. */
    private boolean stripNearby() {
        // Scans a 5×4×5 box from one block below to two above, going by x, then y, then z, and
        // stops at the first log that can be stripped.
        BlockPos around = this.blockPosition();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pos = around.offset(dx, dy, dz);
                    BlockState state = this.level().getBlockState(pos);
                    if (!state.is(BlockTags.LOGS)) continue;
                    Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    // The stripped form is found by name: "oak_log" maps to "stripped_oak_log" in
                    // the same namespace. Logs that are already stripped are skipped.
                    if (id == null || id.getPath().startsWith("stripped_")) continue;
                    Block stripped = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath(id.getNamespace(), "stripped_" + id.getPath()));
                    // The lookup falls back to air when no block has that name, so logs without a
                    // stripped form are skipped.
                    if (stripped == null || stripped == Blocks.AIR || stripped == state.getBlock()) continue;
                    BlockState next = stripped.defaultBlockState();
                    if (state.hasProperty(RotatedPillarBlock.AXIS) && next.hasProperty(RotatedPillarBlock.AXIS)) {
                        // The axis is copied so that a log lying on its side stays on its side.
                        next = next.setValue(RotatedPillarBlock.AXIS, state.getValue(RotatedPillarBlock.AXIS));
                    }
                    this.level().setBlock(pos, next, Block.UPDATE_ALL);
                    BarkStrip.grant(this.level(), pos, id);
                    if (this.level() instanceof ServerLevel server) {
                        // 3 to 7 sticks drop for each log stripped.
                        this.spawnAtLocation(server, new ItemStack(Items.STICK, 3 + this.random.nextInt(5)));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts logs or leaves as wood, from one block below to three above. A radius of 5 checks
     * 11×11×5 = 605 positions.
     */
    private boolean nearWood(int radius) {
        BlockPos around = this.blockPosition();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockState state = this.level().getBlockState(around.offset(dx, dy, dz));
                    if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) return true;
                }
            }
        }
        return false;
    }

    private final class RelaxGoal extends Goal {
        private RelaxGoal() {
            // MOVE and LOOK keep the stroll and look goals from running while the beaver rests.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // A rest that was cut short resumes right away, without the wood check or the random
            // roll.
            if (Beaver.this.relaxTicks > 0) return true;
            return Beaver.this.tickCount % 40 == 0 && Beaver.this.nearWood(5) && Beaver.this.random.nextInt(4) == 0;
        }

        @Override
        public void start() {
            // A new length of 80 to 159 ticks is picked only when none is left over, so a resumed
            // rest keeps the time it had left.
            if (Beaver.this.relaxTicks <= 0) Beaver.this.relaxTicks = 80 + Beaver.this.random.nextInt(80);
            Beaver.this.getNavigation().stop();
            Beaver.this.relaxing = true;
        }

        @Override
        public void tick() {
            Beaver.this.relaxTicks--;
            Beaver.this.relaxing = Beaver.this.relaxTicks > 0;
            // Navigation is stopped again every tick so that no other path moves the beaver while
            // it rests.
            Beaver.this.getNavigation().stop();
        }

        @Override
        public boolean canContinueToUse() {
            return Beaver.this.relaxTicks > 0;
        }

        @Override
        public void stop() {
            // Clears the flag even when the goal is interrupted with ticks left, so the working
            // flag drops while relaxTicks keeps the rest time for later.
            Beaver.this.relaxing = false;
        }
    }
}
