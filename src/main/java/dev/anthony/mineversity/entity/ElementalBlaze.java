/*
 * Defines a floating monster that takes one of four elemental forms from its entity type and
 * attacks with ElementalShot. shotKind maps the type to a shot kind, and the particle and sound
 * methods switch on that kind. checkBlizz and checkStizz gate spawns by time, weather and ground.
 * tickPlayer runs a timed spawner that adds Bubblze in ocean monuments and Spaze in the space
 * dimension or in end cities, capped per player area. While targeting, blazeAttack moves it toward
 * the target and steps the chargeStep and chargeTime pair through a charge, three shots and a
 * cooldown.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.world.Space;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;

/**
 * A hovering elemental blaze whose element follows its entity type: it charges up, then
 * fires a volley of elemental shots at its target.
 */
public final class ElementalBlaze extends Monster {
    /**
     * Volley phase between calls: 0 idle, 1 charging, 2..4 after each of the three shots. It
     * briefly reaches 5 and is reset in the same call.
     */
    private int chargeStep;
    /**
     * Ticks left before blazeAttack may advance chargeStep again; it only counts down while a live
     * target exists.
     */
    private int chargeTime;

    public ElementalBlaze(EntityType<? extends ElementalBlaze> type, Level level) {
        super(type, level);
        // Gravity is off for the whole life of the entity; movement comes only from the velocity
        // set in aiStep.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    /** The {@link ElementalShot} kind this one fires, chosen by its entity type. */
    public int shotKind() {
        // Types other than Blizz, Stizz and Bubblze, including Spaze, fall back to the Spaze shot.
        if (this.getType() == ModEntities.BLIZZ) return ElementalShot.BLIZZ;
        if (this.getType() == ModEntities.STIZZ) return ElementalShot.STIZZ;
        if (this.getType() == ModEntities.BUBBLZE) return ElementalShot.BUBBLZE;
        return ElementalShot.SPAZE;
    }

    /** Blizz: natural spawns only at night; always needs open space over solid ground. */
    public static boolean checkBlizz(
            EntityType<ElementalBlaze> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        if (reason == EntitySpawnReason.NATURAL
                || reason == EntitySpawnReason.CHUNK_GENERATION) {
            // Time of day is the clock modulo 24000; only 13000..23000 inclusive passes, so 12999
            // or 23001 rejects.
            long dayTime = level.getLevel().getOverworldClockTime() % 24000L;
            if (dayTime < 13000L || dayTime > 23000L) {
                return false;
            }
        }
        // Spawns for other reasons, such as spawn eggs, skip the time test but still need ground.
        return ground(level, pos);
    }

    /** Stizz: natural spawns only in overworld thunderstorms under open sky. */
    public static boolean checkStizz(
            EntityType<ElementalBlaze> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        if (reason == EntitySpawnReason.NATURAL
                || reason == EntitySpawnReason.CHUNK_GENERATION) {
            // Natural spawns need the Overworld, an active thunderstorm and open sky at the spawn
            // position.
            if (level.getLevel().dimension() != Level.OVERWORLD
                    || !level.getLevel().isThundering() || !level.getLevel().canSeeSky(pos)) {
                return false;
            }
        }
        return ground(level, pos);
    }

    /** Occasionally summons a Bubblze in ocean monuments and a Spaze in space or end cities. */
    public static void tickPlayer(ServerPlayer player) {
        // Unlike ElementSpirits, every player shares the same phase here, passing on ticks that
        // are multiples of 80.
        if (player.tickCount % 80 != 0) {
            return;
        }
        ServerLevel level = player.level();
        if (level.getRandom().nextInt(12) != 0) {
            return;
        }
        // Both branches can be checked in the same call; at most one can pass, since each requires
        // a different dimension.
        if (level.dimension() == Level.OVERWORLD && structure(level, player.blockPosition(), "ocean_monument")) {
            summon(level, player, ModEntities.BUBBLZE, true);
        }
        boolean space = level.dimension() == Space.LEVEL;
        boolean city = level.dimension() == Level.END
                && structure(level, player.blockPosition(), "end_city");
        if (space || city) {
            // In the space dimension no floor is needed, so Spaze can appear mid-air; in an end
            // city it must have a floor.
            summon(level, player, ModEntities.SPAZE, !space);
        }
    }

    /**
     * Looks the structure up by path in the default namespace. True only when the position lies
     * inside a valid piece of that structure.
     */
    private static boolean structure(ServerLevel level, BlockPos pos, String path) {
        var holder = level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .get(Identifier.withDefaultNamespace(path));
        // A missing registry entry counts as not inside rather than throwing.
        if (holder.isEmpty()) {
            return false;
        }
        Structure structure = holder.get().value();
        return level.structureManager().getStructureAt(pos, structure).isValid();
    }

    private static void summon(ServerLevel level, ServerPlayer player,
                               EntityType<ElementalBlaze> type, boolean needFloor) {
        if (type == null) {
            return;
        }
        // At most one living blaze of that type may exist within 64 blocks of the player's box
        // before another is added.
        int cap = 1;
        if (level.getEntitiesOfClass(ElementalBlaze.class,
                player.getBoundingBox().inflate(64.0),
                e -> e.getType() == type && e.isAlive()).size() >= cap) {
            return;
        }
        RandomSource random = level.getRandom();
        for (int tries = 0; tries < 8; tries++) {
            // Candidate offsets are -12..12 on x and z and -4..4 on y; y is clamped so the
            // two-high space stays inside the level.
            int x = player.getBlockX() + random.nextInt(25) - 12;
            int y = Mth.clamp(
                    player.getBlockY() + random.nextInt(9) - 4,
                    level.getMinY() + 2, level.getMaxY() - 3);
            int z = player.getBlockZ() + random.nextInt(25) - 12;
            BlockPos pos = new BlockPos(x, y, z);
            if (!open(level, pos, needFloor)) {
                continue;
            }
            // A null create ends the whole attempt rather than trying the next position.
            ElementalBlaze blaze = type.create(level, EntitySpawnReason.NATURAL);
            if (blaze == null) {
                return;
            }
            blaze.snapTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360.0F, 0.0F);
            // finalizeSpawn runs before the entity is added, using the local difficulty at the
            // spawn position.
            blaze.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
            level.addFreshEntity(blaze);
            return;
        }
    }

    /** Two-high passable column; with a floor required, it must stand on solid floor or in water. */
    private static boolean open(ServerLevel level, BlockPos pos, boolean needFloor) {
        // Air and water both count as open, so underwater spots in monuments are accepted.
        if (!passable(level, pos) || !passable(level, pos.above())) {
            return false;
        }
        if (!needFloor) {
            return true;
        }
        BlockPos floor = pos.below();
        // If the spawn block itself is water, the floor test is skipped, so the blaze may hover in
        // open water.
        return level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)
                || level.getBlockState(pos).is(Blocks.WATER);
    }

    private static boolean passable(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).isAir() || level.getBlockState(pos).is(Blocks.WATER);
    }

    /**
     * Stricter than open: both blocks must be air, not water, and the block below must have a
     * solid top face.
     */
    private static boolean ground(ServerLevelAccessor level, BlockPos pos) {
        if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) {
            return false;
        }
        BlockPos floor = pos.below();
        return level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP);
    }

    @Override
    protected void registerGoals() {
        // FloatGoal keeps it from sinking when in water. Target goals retaliate first, then pick
        // the nearest player with line of sight.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        // Client side only adds a particle every fourth tick; all steering and attack logic runs
        // on the server.
        if (this.level().isClientSide()) {
            if (this.tickCount % 4 == 0) {
                this.level().addParticle(particle(), this.getX(), this.getY() + 0.8, this.getZ(), 0.0, 0.01, 0.0);
            }
            super.aiStep();
            return;
        }
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            this.blazeAttack(target);
        } else {
            // Bob in place while unengaged.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.6).add(0, Math.sin(this.tickCount / 8.0) * 0.02, 0));
        }
        super.aiStep();
    }

    private void blazeAttack(LivingEntity target) {
        // Aims at the target's eye position, so the blaze tends toward head height.
        Vec3 toTarget = target.getEyePosition().subtract(this.position());
        double dist = toTarget.length();
        // Drift toward the target, slowing down while the volley is being fired.
        if (dist > 0.5) {
            // The slow speed holds from the charge start through the third shot, not only while
            // shots are leaving.
            double speed = chargeStep > 0 && chargeStep <= 4 ? 0.04 : 0.23;
            // Rescales the offset to a fixed speed: at distance 10, each component is multiplied
            // by 0.023, giving a step of length 0.23.
            Vec3 move = toTarget.scale(speed / dist);
            // Vertical speed is capped at 0.15 either way, so climbing or diving is slower than
            // horizontal approach.
            this.setDeltaMovement(move.x, Mth.clamp(move.y, -0.15, 0.15), move.z);
        }
        this.lookAt(target, 30.0F, 30.0F);
        // While waiting, no range or sight check is done, so a charge already started continues
        // even if the target moves out of view.
        if (this.chargeTime > 0) {
            this.chargeTime--;
            return;
        }
        // The cycle only advances within 28 blocks and with line of sight; otherwise it stays in
        // its current phase.
        if (dist > 28.0 || !this.getSensing().hasLineOfSight(target)) {
            return;
        }
        this.chargeStep++;
        // Timeline: the charge sound, then 60 ticks, then one shot each 6 ticks for three shots,
        // then a 100-tick cooldown before the next charge.
        if (this.chargeStep == 1) {
            this.chargeTime = 60;
            this.playSound(chargeSound(), 0.8F, 0.9F);
        } else if (this.chargeStep <= 4) {
            this.chargeTime = 6;
            ElementalShot.launch(this, shotKind());
        } else {
            this.chargeStep = 0;
            this.chargeTime = 100;
        }
    }

    /**
     * The fallback particle is never reached, since shotKind only returns the four listed kinds.
     */
    private ParticleOptions particle() {
        return switch (shotKind()) {
            case ElementalShot.BLIZZ -> ParticleTypes.SNOWFLAKE;
            case ElementalShot.STIZZ -> ParticleTypes.ELECTRIC_SPARK;
            case ElementalShot.BUBBLZE -> ParticleTypes.BUBBLE;
            case ElementalShot.SPAZE -> ParticleTypes.REVERSE_PORTAL;
            default -> ParticleTypes.HAPPY_VILLAGER;
        };
    }

    /**
     * Blizz, Stizz and Bubblze each have their own charge sound; Spaze uses the default chorus
     * sound.
     */
    private SoundEvent chargeSound() {
        return switch (shotKind()) {
            case ElementalShot.BLIZZ -> SoundEvents.GLASS_BREAK;
            case ElementalShot.STIZZ -> SoundEvents.LIGHTNING_BOLT_THUNDER;
            case ElementalShot.BUBBLZE -> SoundEvents.BUBBLE_COLUMN_BUBBLE_POP;
            default -> SoundEvents.CHORUS_FLOWER_GROW;
        };
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return switch (shotKind()) {
            case ElementalShot.BLIZZ -> SoundEvents.PLAYER_HURT_FREEZE;
            case ElementalShot.STIZZ -> SoundEvents.LIGHTNING_BOLT_THUNDER;
            case ElementalShot.BUBBLZE -> SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT;
            default -> SoundEvents.ENDERMAN_AMBIENT;
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return switch (shotKind()) {
            case ElementalShot.BLIZZ -> SoundEvents.GLASS_BREAK;
            case ElementalShot.STIZZ -> SoundEvents.LIGHTNING_BOLT_IMPACT;
            case ElementalShot.BUBBLZE -> SoundEvents.BUBBLE_COLUMN_BUBBLE_POP;
            default -> SoundEvents.CHORUS_FLOWER_DEATH;
        };
    }

    @Override
    protected SoundEvent getDeathSound() {
        return switch (shotKind()) {
            case ElementalShot.BLIZZ -> SoundEvents.GLASS_BREAK;
            case ElementalShot.STIZZ -> SoundEvents.LIGHTNING_BOLT_IMPACT;
            case ElementalShot.BUBBLZE -> SoundEvents.BUBBLE_COLUMN_BUBBLE_POP;
            default -> SoundEvents.CHORUS_FLOWER_DEATH;
        };
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        // Every form gives the same flat experience reward, whatever its element or the
        // difficulty.
        return 10;
    }
}
