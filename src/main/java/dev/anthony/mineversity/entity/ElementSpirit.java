/*
 * Defines a hovering monster whose synced kind number, 0 to 8, selects one of nine elemental
 * behaviours. On the server, each AI step either glides toward the current target or drifts with a
 * slow bob. It then runs habit, which applies a timed aura to players in range and dispatches to
 * one per-kind routine. These routines edit nearby blocks, charge power storage, heal, strike or
 * push entities. Most routines gate themselves on tickCount modulo a period, spreading the work
 * over ticks. The faith-driven kinds read and write player lore through LoreService, and the Earth
 * kind keeps a per-day ore budget that is saved with the kind.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.PowerBlockEntity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.faith.FaithPlay;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A floating elemental spirit. Each kind has its own aura on nearby players and its own
 * habit in the world.
 */
public final class ElementSpirit extends Monster {
    /**
     * Kind numbers double as indexes into NAMES and ESSENCE, so their order must match both
     * arrays.
     */
    public static final int FIRE = 0, WATER = 1, LIGHTNING = 2, LIFE = 3, NATURE = 4, EARTH = 5, LIGHT = 6, DARK = 7, WIND = 8;
    public static final int COUNT = 9;
    /**
     * The kind is synced so the client can pick its particle and texture; only the server's value
     * drives behaviour.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(ElementSpirit.class, EntityDataSerializers.INT);
    private static final String[] NAMES = {"fire", "water", "lightning", "life", "nature", "earth", "light", "dark", "wind"};
    /** The essence each kind drops on death. */
    private static final String[] ESSENCE = {"fire_essence", "water_essence", "lightning_essence",
            "life_essence", "nature_essence", "earth_essence", "light_essence", "darkness_essence", "wind_essence"};

    /**
     * A pinned kind, or a negative value when the kind may change; it is final, so the pin holds
     * for the entity's lifetime.
     */
    private final int locked;
    /**
     * Ore conversions still allowed on earthDay; it is reset when the day index changes and is
     * saved with the entity.
     */
    private int earthLeft;
    /**
     * Starts at -1 so the first earth call always sees a new day and fills the budget.
     */
    private int earthDay = -1;
    /**
     * Cached position of the storage block being charged; it is cleared when that block no longer
     * stores energy.
     */
    private BlockPos generator;

    /**
     * Delegates with -1, so spirits built this way start as kind 0 (the synced default) and accept
     * later setKind calls.
     */
    public ElementSpirit(EntityType<? extends ElementSpirit> type, Level level) {
        this(type, level, -1);
    }

    /** {@code locked} pins the kind; {@code -1} leaves it free to change. */
    public ElementSpirit(EntityType<? extends ElementSpirit> type, Level level, int locked) {
        super(type, level);
        // locked is assigned before setKind runs, because setKind reads it. KIND is already
        // defined at this point, since the superclass constructor calls defineSynchedData.
        this.locked = locked;
        // Every spirit starts without gravity, which is why aiStep damps and bobs its velocity by
        // hand.
        this.setNoGravity(true);
        if (locked >= 0) setKind(locked);
    }

    /**
     * Extends the standard monster attributes with flight speed and a 24-block follow range used
     * by its targeting goals.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.FLYING_SPEED, 0.4)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /**
     * Wraps any integer into range first, for example -1 becomes 8 and yields "spirit_wind".
     */
    public static String texture(int kind) {
        return "spirit_" + NAMES[Math.floorMod(kind, COUNT)];
    }

    public int kind() {
        // The floorMod keeps callers safe from an out-of-range synced value, for example 10 reads
        // as 1 (water).
        return Math.floorMod(this.entityData.get(KIND), COUNT);
    }

    public void setKind(int kind) {
        // When pinned, the argument is ignored and the pinned kind is written back. This also
        // applies to kinds read from save data.
        this.entityData.set(KIND, locked >= 0 ? locked : Math.floorMod(kind, COUNT));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to 0, so an unset spirit behaves as fire.
        builder.define(KIND, 0);
    }

    @Override
    protected void registerGoals() {
        // The goals only look around and retaliate; all movement toward targets is done by glide
        // in aiStep.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        // Being hurt sets the target, which aiStep then pursues with glide.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The client only shows the kind's particle every fourth tick; all behaviour below runs
        // server-side.
        if (this.level().isClientSide()) {
            if (this.tickCount % 4 == 0) {
                this.level().addParticle(particle(), this.getX(), this.getY() + 0.6, this.getZ(), 0.0, 0.02, 0.0);
            }
            return;
        }
        // Re-asserts no-gravity for lightning spirits that have touched the ground.
        if (kind() == LIGHTNING && this.onGround()) this.setNoGravity(true);

        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            // Pursuit overrides the velocity each tick with a fixed-speed heading toward the
            // target's eyes.
            glide(target, 0.18);
        } else {
            // Idle drift keeps 70% of the previous velocity and adds a sine bob of at most 0.015
            // per tick, with a period of about 63 ticks.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.7).add(0.0, Math.sin(this.tickCount / 10.0) * 0.015, 0.0));
        }

        if (this.level() instanceof ServerLevel level) habit(level);
    }

    /** True until nightfall of the third overworld day. */
    private boolean earlyNight(ServerLevel level) {
        // Time is always read from the overworld, so the result is the same whichever dimension
        // the spirit is in.
        ServerLevel overworld = level.getServer().overworld();
        long day = overworld.getOverworldClockTime() / 24000L;
        long time = Math.floorMod(overworld.getOverworldClockTime(), 24000L);
        // A day is 24000 ticks, so this is true until overworld tick 61000 (day index 2 at time
        // 13000). Day index 2 is the third day.
        return day < 2 || (day == 2 && time < 13_000L);
    }

    private void habit(ServerLevel level) {
        // The aura runs for every kind before the kind routine. Nature and light have no aura case
        // and get nothing there.
        aura(level);
        switch (kind()) {
            case FIRE -> light(level);
            case WATER -> extinguish(level);
            case LIGHTNING -> charge(level);
            // Life and dark stay dormant until earlyNight turns false.
            case LIFE -> { if (!earlyNight(level)) life(level); }
            case NATURE -> nature(level);
            case EARTH -> earth(level);
            case LIGHT -> lightFaith(level);
            case DARK -> { if (!earlyNight(level)) darkFaith(level); }
            case WIND -> gust(level);
            default -> { }
        }
    }

    /** Nearby players feel the element: fire burns, water soaks, the rest sap or buoy. */
    private void aura(ServerLevel level) {
        // Runs every 40 ticks while each effect lasts 80, so a player who stays in range never
        // sees the effect lapse.
        if (this.tickCount % 40 != 0) return;
        // Range is the spirit's bounding box grown 6 blocks each way, not a sphere.
        for (Player player : level.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(6.0), LivingEntity::isAlive)) {
            switch (kind()) {
                // Sets the burn time to 80 ticks rather than adding to it, so repeated pulses do
                // not stack.
                case FIRE -> player.setRemainingFireTicks(80);
                case WATER -> player.addEffect(new MobEffectInstance(ModEffects.WET, 80, 0), this);
                case LIGHTNING -> player.addEffect(new MobEffectInstance(ModEffects.STATIC, 80, 0), this);
                case LIFE -> player.addEffect(new MobEffectInstance(ModEffects.TRUE_LOVE, 80, 0), this);
                case EARTH -> player.addEffect(new MobEffectInstance(ModEffects.HEAVY, 80, 0), this);
                case DARK -> player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0), this);
                case WIND -> player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 80, 0), this);
                default -> { }
            }
        }
    }

    /** Fire now and then lights a fire nearby. */
    private void light(ServerLevel level) {
        // On average, one attempt in four pulses, which is one try every 120 ticks.
        if (this.tickCount % 30 != 0 || random.nextInt(4) != 0) return;
        // Picks a random block within 3 horizontally and 1 vertically.
        BlockPos pos = this.blockPosition().offset(random.nextInt(7) - 3, random.nextInt(3) - 1, random.nextInt(7) - 3);
        if (level.getBlockState(pos).isAir() && BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
            level.setBlock(pos, BaseFireBlock.getState(level, pos), Block.UPDATE_ALL);
        }
    }

    /** Water extinguishes flames nearby. */
    private void extinguish(ServerLevel level) {
        // Samples 8 random positions per pulse rather than scanning the whole 9×5×9 box, so fires
        // are put out gradually.
        if (this.tickCount % 10 != 0) return;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 8; i++) {
            cursor.set(this.blockPosition().offset(random.nextInt(9) - 4, random.nextInt(5) - 2, random.nextInt(9) - 4));
            if (level.getBlockState(cursor).is(Blocks.FIRE) || level.getBlockState(cursor).is(Blocks.SOUL_FIRE)) {
                // The false argument means the fire block is removed without a moving-piston flag.
                level.removeBlock(cursor, false);
                level.sendParticles(ParticleTypes.SPLASH,
                        cursor.getX() + 0.5, cursor.getY() + 0.5, cursor.getZ() + 0.5, 6, 0.2, 0.2, 0.2, 0.0);
            }
        }
    }

    /** Lightning seeks out a nearby energy store and charges it. */
    private void charge(ServerLevel level) {
        // Rescans on the first call and every 20 ticks, so a closer or newly placed store can
        // replace the cached one.
        if (generator == null || this.tickCount % 20 == 0) generator = findGenerator(level);
        // Charges on every third tick, adding 50 energy each time: six or seven times per 20
        // ticks, about 333 energy.
        if (generator == null || this.tickCount % 3 != 0) return;
        if (level.getBlockEntity(generator) instanceof PowerBlockEntity power && power.stores()) {
            power.addEnergy(50);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    generator.getX() + 0.5, generator.getY() + 1.0, generator.getZ() + 0.5, 4, 0.3, 0.3, 0.3, 0.01);
        } else {
            // Clearing makes the next call scan again instead of reusing a broken or non-storing
            // block.
            generator = null;
        }
    }

    /**
     * Scans 6 layers of 11×11 (726 positions), bottom layer first. It returns the first block
     * whose PowerBlockEntity reports stores(), or null if none does.
     */
    private BlockPos findGenerator(ServerLevel level) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos origin = this.blockPosition();
        for (int dy = -2; dy <= 3; dy++) {
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (level.getBlockEntity(cursor) instanceof PowerBlockEntity power && power.stores()) {
                        // The cursor is mutable and reused, so an immutable copy is returned for
                        // the cache.
                        return cursor.immutable();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Life gives regeneration to wounded non-monsters and divine players nearby, drifts toward
     * the weakest of them, puts nearby adult animals in love and now and then grows some brush.
     */
    private void life(ServerLevel level) {
        // Each 20-tick pulse both heals and picks a destination.
        if (this.tickCount % 20 == 0) {
            LivingEntity lowest = null;
            for (LivingEntity living : nearby(level, 8.0)) {
                // Skips dead and fully healed entities, so only the wounded are considered.
                if (living == this || !living.isAlive() || living.getHealth() >= living.getMaxHealth()) continue;
                // Monsters are never chosen as the patient, even when they are the most hurt.
                if (!(living instanceof Monster) && (lowest == null || living.getHealth() < lowest.getHealth())) lowest = living;
                // Divine players and all other non-monsters receive the same 40-tick Regeneration
                // I, ambient and without particles. Wounded monsters get none.
                if (living instanceof ServerPlayer sp
                        && "divine".equals(LoreService.get(sp).faith())) {
                    living.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, true, false));
                } else if (!(living instanceof Monster)) {
                    living.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, true, false));
                }
            }
            // Runs after aiStep's own movement, so on these ticks the drift toward the patient at
            // 0.16 replaces pursuit of any target.
            if (lowest != null) glide(lowest, 0.16);
        }
        if (this.tickCount % 80 == 0) {
            // The search box is grown 2 blocks, and the distance check below narrows it to within
            // 2 blocks of the spirit's position.
            for (Animal animal : level.getEntitiesOfClass(Animal.class, this.getBoundingBox().inflate(2.0))) {
                // Age 0 means an adult that is not on breeding cooldown, so babies and recent
                // parents are left alone.
                if (animal.getAge() == 0 && !animal.isInLove() && animal.distanceToSqr(this) <= 4.0) {
                    animal.setInLoveTime(600);
                }
            }
            // One chance in three per 80-tick pulse to place grass or fern.
            if (random.nextInt(3) == 0) growBush(level);
        }
    }

    /** Nature coaxes plant life — crops ripen and saplings stir as it passes by. */
    private void nature(ServerLevel level) {
        // Each 40-tick pulse changes at most one plant, since both branches return after acting.
        if (this.tickCount % 40 != 0) return;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos origin = this.blockPosition();
        for (int i = 0; i < 10; i++) {
            cursor.set(origin.offset(random.nextInt(9) - 4, random.nextInt(5) - 2, random.nextInt(9) - 4));
            BlockState state = level.getBlockState(cursor);
            // Fully grown crops are skipped and sampling goes on.
            if (state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state)) {
                crop.growCrops(level, cursor, state);
                return;
            }
            // A sapling has only a one-in-three chance per hit; a failed roll lets sampling
            // continue to the next position.
            if (state.getBlock() instanceof SaplingBlock sapling && random.nextInt(3) == 0) {
                sapling.advanceTree(level, cursor, state, random);
                return;
            }
        }
    }

    /** Earth turns a handful of nearby stone or deepslate blocks into ore each day. */
    private void earth(ServerLevel level) {
        // Integer division by 24000 gives the day index that keys the daily budget.
        int today = (int) (level.getOverworldClockTime() / 24000L);
        // A new day refills the budget to a random 5 to 10 conversions.
        if (earthDay != today) { earthDay = today; earthLeft = 5 + random.nextInt(6); }
        // Once the budget is spent, earth does nothing until the day index changes.
        if (earthLeft <= 0 || this.tickCount % 20 != 0) return;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos origin = this.blockPosition();
        for (int i = 0; i < 8; i++) {
            cursor.set(origin.offset(random.nextInt(7) - 3, random.nextInt(5) - 2, random.nextInt(7) - 3));
            BlockState state = level.getBlockState(cursor);
            // Only plain stone and deepslate are converted; the deepslate flag picks the matching
            // ore variant.
            if (state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE)) {
                level.setBlock(cursor, ore(state.is(Blocks.DEEPSLATE)), Block.UPDATE_ALL);
                earthLeft--;
                return;
            }
        }
    }

    private BlockState ore(boolean deep) {
        // Cumulative thresholds on 0 to 99 give coal 40%, iron 25%, gold 15%, redstone 8%, lapis
        // 6%, diamond 4% and emerald 2%. For example, a roll of 85 falls between 80 and 88 and
        // gives redstone.
        int roll = random.nextInt(100);
        if (roll < 40) return (deep ? Blocks.DEEPSLATE_COAL_ORE : Blocks.COAL_ORE).defaultBlockState();
        if (roll < 65) return (deep ? Blocks.DEEPSLATE_IRON_ORE : Blocks.IRON_ORE).defaultBlockState();
        if (roll < 80) return (deep ? Blocks.DEEPSLATE_GOLD_ORE : Blocks.GOLD_ORE).defaultBlockState();
        if (roll < 88) return (deep ? Blocks.DEEPSLATE_REDSTONE_ORE : Blocks.REDSTONE_ORE).defaultBlockState();
        if (roll < 94) return (deep ? Blocks.DEEPSLATE_LAPIS_ORE : Blocks.LAPIS_ORE).defaultBlockState();
        if (roll < 98) return (deep ? Blocks.DEEPSLATE_DIAMOND_ORE : Blocks.DIAMOND_ORE).defaultBlockState();
        return (deep ? Blocks.DEEPSLATE_EMERALD_ORE : Blocks.EMERALD_ORE).defaultBlockState();
    }

    /**
     * Light strikes and blinds the undead (which flee) and evil players (which it targets),
     * and heals and blesses divine players, taking on the monsters that hunt them.
     */
    private void lightFaith(ServerLevel level) {
        // Pulses every 10 ticks, but strike only lands on ticks divisible by 20, so damage and
        // blindness come on every other pulse.
        if (this.tickCount % 10 != 0) return;
        for (LivingEntity living : nearby(level, 10.0)) {
            if (living == this || !living.isAlive()) continue;
            // Entities with inverted heal and harm (the undead) are struck for 8 and driven off;
            // this is checked before the player branch.
            if (living.isInvertedHealAndHarm()) {
                if (strike(level, living, 8.0F)) {
                    living.addEffect(new MobEffectInstance(ModEffects.BLIND, 80, 0), this);
                }
                flee(living);
            } else if (living instanceof ServerPlayer player) {
                LoreData data = LoreService.get(player);
                // Faith strings other than "evil" and "divine" leave the player untouched.
                if ("evil".equals(data.faith())) {
                    if (strike(level, player, 7.0F)) player.addEffect(new MobEffectInstance(ModEffects.BLIND, 80, 0), this);
                    this.setTarget(player);
                } else if ("divine".equals(data.faith())) {
                    // Divine players regain 1 health every 10 ticks while in range.
                    player.heal(1.0F);
                    // The faith gain of 0.25 is saved only on 20-tick boundaries, so it is every
                    // other pulse.
                    if (this.tickCount % 20 == 0) {
                        LoreService.save(player, data.withFaithPoints(data.faithPoints() + 0.25));
                    }
                    FaithPlay.lightBless(player);
                    // Points the spirit at the first monster hunting this player, which overrides
                    // any target chosen earlier in the loop.
                    defend(level, player);
                }
            }
        }
    }

    /**
     * Dark is light's mirror: it strikes and targets divine players, and feeds evil ones,
     * raising their faith and taking on the monsters that hunt them.
     */
    private void darkFaith(ServerLevel level) {
        // Dark pulses every 5 ticks, but strike still lands only on 20-tick boundaries.
        if (this.tickCount % 5 != 0) return;
        for (LivingEntity living : nearby(level, 8.0)) {
            // Only living server players are affected; mobs in range are ignored here.
            if (!(living instanceof ServerPlayer player) || !player.isAlive()) continue;
            LoreData data = LoreService.get(player);
            if ("divine".equals(data.faith())) {
                strike(level, player, 7.0F);
                this.setTarget(player);
            } else if ("evil".equals(data.faith())) {
                // Evil players are fed 4 food with a 0.4 saturation modifier on every 5-tick
                // pulse.
                player.getFoodData().eat(4, 0.4F);
                if (this.tickCount % 20 == 0) {
                    LoreService.save(player, data.withFaithPoints(data.faithPoints() + 0.25));
                }
                defend(level, player);
            }
        }
    }

    /** Wind pushes nearby living things away from itself. */
    private void gust(ServerLevel level) {
        // Every 30 ticks, each living thing within 4 blocks gets a 0.35-strength knockback.
        if (this.tickCount % 30 != 0) return;
        for (LivingEntity living : nearby(level, 4.0)) {
            if (living == this) continue;
            double dx = living.getX() - this.getX();
            double dz = living.getZ() - this.getZ();
            // Only the horizontal offset from the spirit is passed, negated. The damage source
            // names the spirit as the cause.
            living.knockback(0.35, -dx, -dz, this.damageSources().mobAttack(this), 0.0F);
        }
    }

    /** Grows a tuft of grass or fern on nearby soil. */
    private void growBush(ServerLevel level) {
        // The soil position is within 3 horizontally and 1 vertically; the plant goes one block
        // above it.
        BlockPos pos = this.blockPosition().offset(random.nextInt(7) - 3, random.nextInt(3) - 1, random.nextInt(7) - 3);
        BlockState ground = level.getBlockState(pos);
        // Needs air above the soil so the new plant does not replace another block.
        if (!level.getBlockState(pos.above()).isAir()) return;
        if (ground.is(BlockTags.DIRT) || ground.is(Blocks.GRASS_BLOCK)) {
            BlockState plant = random.nextBoolean() ? Blocks.SHORT_GRASS.defaultBlockState()
                    : Blocks.FERN.defaultBlockState();
            level.setBlock(pos.above(), plant, Block.UPDATE_ALL);
        }
    }

    /** Targets the first nearby monster that is hunting the ward. */
    private void defend(ServerLevel level, ServerPlayer ward) {
        // Searches 12 blocks, wider than the light and dark ranges. The result depends on the
        // order in which the level returns entities.
        for (LivingEntity living : nearby(level, 12.0)) {
            if (living instanceof Monster monster && monster.getTarget() == ward) {
                this.setTarget(monster);
                return;
            }
        }
    }

    /**
     * Only mobs can be steered; other undead entities are struck but not moved.
     */
    private void flee(LivingEntity undead) {
        if (!(undead instanceof Mob mob)) return;
        Vec3 away = undead.position().subtract(this.position());
        // Skips when the two are within 0.1 blocks of each other, where the direction would be
        // undefined.
        if (away.lengthSqr() < 0.01) return;
        away = away.normalize();
        // The direction is normalized in 3D, so vertical offset shortens the horizontal run. For
        // example, an undead 3 east and 4 above gets (0.6, 0.8) and moves 4.8 blocks east.
        mob.getNavigation().moveTo(undead.getX() + away.x * 8.0, undead.getY(), undead.getZ() + away.z * 8.0, 1.3);
        // Drops its aggression toward this spirit so it does not turn back.
        if (mob.getTarget() == this) mob.setTarget(null);
    }

    private boolean strike(ServerLevel level, LivingEntity living, float damage) {
        // Only hits on 20-tick boundaries and when the victim is not already in hurt time.
        // Otherwise it returns false and callers skip the follow-up blindness.
        if (this.tickCount % 20 != 0 || living.hurtTime > 0) return false;
        boolean hit = living.hurtServer(level, this.damageSources().mobAttack(this), damage);
        if (hit) level.sendParticles(particle(), living.getX(), living.getEyeY(), living.getZ(), 8, 0.3, 0.3, 0.3, 0.02);
        return hit;
    }

    private void glide(LivingEntity target, double speed) {
        Vec3 delta = target.getEyePosition().subtract(this.position());
        // Within 1 block of the eye position, the current velocity is kept instead of
        // overshooting.
        if (delta.lengthSqr() > 1.0) this.setDeltaMovement(delta.normalize().scale(speed));
        this.lookAt(target, 30.0F, 30.0F);
    }

    /**
     * Uses the bounding box grown by range and already excludes the spirit itself.
     */
    private List<LivingEntity> nearby(ServerLevel level, double range) {
        return level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(range), e -> e != this);
    }

    /**
     * Wind has no case of its own and falls through to cloud.
     */
    private SimpleParticleType particle() {
        return switch (kind()) {
            case FIRE -> ParticleTypes.FLAME;
            case WATER -> ParticleTypes.SPLASH;
            case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
            case LIFE -> ParticleTypes.HEART;
            case NATURE -> ParticleTypes.HAPPY_VILLAGER;
            case EARTH -> ParticleTypes.ASH;
            case LIGHT -> ParticleTypes.END_ROD;
            case DARK -> ParticleTypes.SQUID_INK;
            default -> ParticleTypes.CLOUD;
        };
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saves the effective kind, which is the pinned one when locked.
        output.putInt("Element", kind());
        output.putInt("EarthLeft", earthLeft);
        output.putInt("EarthDay", earthDay);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing data gives kind 0 and earthDay -1, so the earth budget is refilled on the next
        // call.
        setKind(input.getIntOr("Element", 0));
        earthLeft = input.getIntOr("EarthLeft", 0);
        earthDay = input.getIntOr("EarthDay", -1);
    }

    /** Death yields the essence of its kind. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // kind() is always 0 to 8, so the index stays within ESSENCE. If the lookup returns null,
        // nothing extra drops.
        Item essence = BestiaryDrops.item(ESSENCE[kind()]);
        if (essence != null) this.spawnAtLocation(level, new ItemStack(essence));
    }
}
