/*
 * A pathfinding mob that plays a town citizen in one of six numbered roles. Role, skin, duty,
 * look, the baby flag and two overhead item ids live in synced entity data, so client and server
 * read the same values. Everything else sits in plain fields that addAdditionalSaveData writes and
 * readAdditionalSaveData restores. On the server, aiStep runs the contract countdown, hunger,
 * periodic look, post and guard refreshes, horse handling and CitizenMotion before the vanilla AI
 * step, then runs CitizenLife. The inner goal classes read the outer fields (home, leisure,
 * contract, employer) and hand the detailed work to helpers such as CitizenJobs, CitizenTown and
 * CitizenLeisure. Items are held in six equipment slots plus a 27-slot satchel, addressed together
 * by one gear index.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.menu.BankMenu;
import dev.anthony.mineversity.menu.EnforcerMenu;
import dev.anthony.mineversity.menu.ScientistMenu;
import dev.anthony.mineversity.menu.ShopMenu;
import dev.anthony.mineversity.menu.WizardMenu;
import dev.anthony.mineversity.world.DeeperCaves;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A town citizen whose role makes him a resident, shopkeeper, hired enforcer, banker, scientist or wizard. */
public final class AdvancedCitizen extends PathfinderMob {
    /**
     * Role ids stored in DATA_ROLE and saved as "Role". place and assignRole derive the skin as
     * role times two plus one low bit, so each role owns two skin numbers; for example role 2 gets
     * skins 4 and 5.
     */
    public static final int ROLE_RESIDENT = 0;
    public static final int ROLE_SHOP = 1;
    public static final int ROLE_GUARD = 2;
    public static final int ROLE_BANK = 3;
    public static final int ROLE_SCIENTIST = 4;
    public static final int ROLE_WIZARD = 5;

    /**
     * LEASH is the distance in blocks from home beyond which an unhired citizen is pulled back by
     * LeashGoal and ElevatorGoal declines. farFromHome squares it, so 48 becomes 2304. PACK is the
     * satchel size.
     */
    public static final int LEASH = 48;
    public static final int PACK = 27;

    /** Where a citizen takes their time off. */
    public static final int LEISURE_NONE = 0;
    /**
     * finalizeSpawn only ever picks beach or forest from the spawn biome; any other value reaches
     * the field through setLeisure or a save.
     */
    public static final int LEISURE_BEACH = 1;
    public static final int LEISURE_FOREST = 2;
    public static final int LEISURE_TROPICAL = 3;

    /** How a beach-goer passes the time. */
    public static final int WAVE_STROLL = 1;
    /**
     * Zero, the default and the saved fallback, means no wave activity. cruising() is true only
     * for WAVE_SURF on a beach by day.
     */
    public static final int WAVE_SWIM = 2;
    public static final int WAVE_SURF = 3;

    /** The six equipment slots, then the satchel. */
    public static final int GEAR_SLOTS = 33;
    /**
     * Payments.charge takes HIRE_PRICE when he is hired. tickContract counts HIRE_TICKS down by
     * one per server aiStep; 120000 ticks is five 24000-tick days, which matches the "Hired for 5
     * days" message.
     */
    public static final int HIRE_PRICE = 100;
    public static final int HIRE_TICKS = 120000;
    /**
     * This order fixes gear indices 0 to 5: head 0, chest 1, legs 2, feet 3, main hand 4, off hand
     * 5. Gear index 6 and above map to pack[index minus 6], so 6 plus 27 gives GEAR_SLOTS of 33.
     */
    private static final EquipmentSlot[] EQUIPMENT = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    /**
     * Each accessor must also be defined in defineSynchedData. The setters here write these synced
     * values, and getters such as role() and skin() read them back, so the server's value reaches
     * clients without extra packets.
     */
    private static final EntityDataAccessor<Integer> DATA_ROLE =
            SynchedEntityData.defineId(AdvancedCitizen.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(AdvancedCitizen.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_BABY =
            SynchedEntityData.defineId(AdvancedCitizen.class, EntityDataSerializers.BOOLEAN);
    /**
     * Written by setLook and restored from "Look"; aiStep asks CitizenNames.applyLook to refresh
     * it every 40 ticks.
     */
    private static final EntityDataAccessor<Integer> DATA_LOOK =
            SynchedEntityData.defineId(AdvancedCitizen.class, EntityDataSerializers.INT);
    /** Item ids shown overhead while he works; zero when none. */
    private static final EntityDataAccessor<Integer> DATA_ACT_A =
            SynchedEntityData.defineId(AdvancedCitizen.class, EntityDataSerializers.INT);
    /**
     * Second overhead item id; overheadStack alternates it with the first when both are non-zero.
     */
    private static final EntityDataAccessor<Integer> DATA_ACT_B =
            SynchedEntityData.defineId(AdvancedCitizen.class, EntityDataSerializers.INT);
    /** What he is working as. */
    private static final EntityDataAccessor<Integer> DATA_DUTY =
            SynchedEntityData.defineId(AdvancedCitizen.class, EntityDataSerializers.INT);

    /**
     * Every slot is kept as a real stack, with ItemStack.EMPTY for nothing. Both the constructor
     * and readAdditionalSaveData fill it this way, so most loops call isEmpty without a null
     * check.
     */
    private final ItemStack[] pack = new ItemStack[PACK];

    /**
     * home anchors LeashGoal, DayStrollGoal, the ElevatorGoal range check and the teleport when a
     * contract ends. indoor and roof together form shelter(), which prefers indoor.
     */
    private BlockPos home;
    private BlockPos indoor;
    private BlockPos roof;
    /**
     * The lift pad he uses, set by place or rememberShaft and saved as "Shaft".
     */
    private BlockPos shaft;
    /** The block he works at. */
    private BlockPos job;
    /** His stall. */
    private BlockPos post;
    /**
     * owner is set only while hired and cleared when the contract runs out. lastOwner survives
     * that, so the former employer can still open the guard's gear.
     */
    private UUID owner;
    private UUID lastOwner;
    /**
     * Ticks left on the hire; zero means not hired. It is saved, so a contract survives reloads.
     */
    private int contract;
    /** The floor height he is riding the lift to; Integer.MIN_VALUE when none. */
    private int floorGoal = Integer.MIN_VALUE;

    int shotCooldown;
    /** Seeds a shopkeeper's stock so every shopkeeper trades differently; zero means not picked yet. */
    private int stockSeed;
    private boolean tent;
    /** What he is working as. */
    private int duty;
    /** His family group. */
    private int family;
    private long clinicAt;
    /** Where he works; null if he has no job. */
    private BlockPos work;
    private BlockPos goal;
    /** Where he goes when he sickens; null if he has no hospital to go to. */
    private BlockPos hospital;
    /** His school; null if he has none. */
    private BlockPos school;
    /** Where his last kill fell, so he can gather what it dropped. */
    private BlockPos lootAt;
    /**
     * Absolute tickCount value up to which gatheringLoot stays true. tickCount is not saved here,
     * so this only has meaning within one load.
     */
    private int lootUntil;
    /** What he does with his free time; LEISURE_NONE for none. */
    private int leisure;
    private boolean oceanNomad;
    /** What a beach-goer is doing: strolling, swimming or surfing. */
    private int wave;
    /** The way a surfer is heading, held for a while so he keeps his line. */
    private float surfHeading;
    /** The day of his last outing; -1 if none. */
    private long outingDay = -1L;
    /** Ticks left on the current leisure act; zero picks the next. */
    private int leisureAct;
    /** His camp; null if he has none. */
    private BlockPos camp;
    /** His lodge; null if he has none. */
    private BlockPos lodge;
    /** The shore spot he uses; null if he has not found one yet. */
    private BlockPos shore;
    /** Where he is swimming to. Not saved. */
    private BlockPos swimTarget;
    /** The flower he holds: null until he's picked one. */
    private Block heldFlower;
    /** Given name; empty if he has none. */
    private String givenName = "";
    /** Family name; empty if he has none. */
    private String familyName = "";
    /** Nights slept out at camp. */
    private int campNights;
    /** The day he last slept out; -1 if never. */
    private long lastCampDay = -1L;
    /** The settlement he eats from; null if he has none. */
    private BlockPos settlement;
    /** Rises over time up to 40; from 16 he looks for food. */
    private int hunger;
    /**
     * Saved flag with a plain getter and setter; nothing in this class reads it for behaviour.
     */
    private boolean summoned;
    /** An enforcer who rides a horse. */
    private boolean ridesHorse;
    /** True when his home has been signed. */
    private boolean homeSigned;

    /** The player he is afraid of, until threatUntil. */
    private UUID threatId;
    /**
     * Absolute tick value stored as given by scareFrom; calm resets it to zero along with
     * threatId.
     */
    private int threatUntil;

    /** Ticks left before the current phone stint ends; zero and the phone stays away. */
    private int phoneLeft;
    /** Ticks before he may reach for it again; zero and he may. */
    private int phoneCooldown;
    /**
     * Ticks before he may talk again; stored and read through talkCooldown and setTalkCooldown but
     * not counted down in this class.
     */
    private int talkCooldown;
    /** While tools are in hand, when his tools go away; not saved. */
    private int workUntil;

    /**
     * Persistence is required and removeWhenFarAway returns false, so citizens are never despawned
     * for distance. Door opening on the navigation works with the OpenDoorGoal registered later.
     */
    public AdvancedCitizen(EntityType<? extends AdvancedCitizen> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        this.getNavigation().setCanOpenDoors(true);
        // Fills the satchel with EMPTY so no slot is ever null before the first save or load.
        for (int i = 0; i < PACK; i++) {
            pack[i] = ItemStack.EMPTY;
        }
    }

    /**
     * STEP_HEIGHT 1.0 lets him walk up full blocks without jumping. SCALE starts at 1.0, and the
     * baby code keeps it there.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.SCALE, 1.0);
    }

    /** Builds a citizen for a structure and moves him in. */
    public static AdvancedCitizen place(ServerLevelAccessor level, BlockPos feet, int role, int skin,
                                        BlockPos home, BlockPos indoor, BlockPos roof, BlockPos shaft,
                                        boolean ironChest) {
        // The entity type's create may return null, in which case nothing is spawned and the
        // caller gets null.
        AdvancedCitizen citizen = ModEntities.ADVANCED_CITIZEN.create(level.getLevel(), EntitySpawnReason.STRUCTURE);
        if (citizen == null) {
            return null;
        }
        // Skin derivation: for role 1 with a skin argument of 7, 1*2 + (7 & 1) = 3, so only the
        // parity of the given skin matters.
        citizen.setProfile(role, role * 2 + (skin & 1), home, indoor, roof);
        citizen.shaft = shaft == null ? null : shaft.immutable();
        // Spawned guards get an iron sword and a chestplate (iron or leather by ironChest). The
        // drop chance is zero so neither falls on death.
        if (role == ROLE_GUARD) {
            citizen.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            citizen.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            citizen.setItemSlot(EquipmentSlot.CHEST,
                    new ItemStack(ironChest ? Items.IRON_CHESTPLATE : Items.LEATHER_CHESTPLATE));
            citizen.setDropChance(EquipmentSlot.CHEST, 0.0F);
        }
        float heading = level.getRandom().nextFloat() * 360.0F;
        // Centres him on the block and gives him a random yaw between 0 and 360 degrees.
        citizen.snapTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, heading, 0.0F);
        level.addFreshEntity(citizen);
        // Names are refreshed only after the entity has been added to the level.
        dev.anthony.mineversity.entity.CitizenNames.refresh(citizen);
        return citizen;
    }

    /** Copies his town state: family, duty and the places he goes. */
    public void copyTown(int family, int duty, long clinicAt,
                         BlockPos work, BlockPos goal, BlockPos hospital, BlockPos school) {
        // Positions are copied as immutable so a caller reusing a mutable BlockPos cannot move
        // them later. setDuty keeps the synced copy in step.
        this.family = family;
        setDuty(duty);
        this.clinicAt = clinicAt;
        this.work = work == null ? null : work.immutable();
        this.goal = goal == null ? null : goal.immutable();
        this.hospital = hospital == null ? null : hospital.immutable();
        this.school = school == null ? null : school.immutable();
    }

    public void setBabyCitizen(boolean baby) {
        // The baby flag alone sets the smaller hitbox through getDefaultDimensions; the scale
        // attribute is held at 1.0 here and again in aiStep.
        this.entityData.set(DATA_BABY, baby);
        net.minecraft.world.entity.ai.attributes.AttributeInstance scale =
                this.getAttribute(Attributes.SCALE);
        if (scale != null) {
            scale.setBaseValue(1.0);
        }
    }

    public boolean isBabyCitizen() {
        return this.entityData.get(DATA_BABY);
    }

    @Override
    public boolean isBaby() {
        return this.isBabyCitizen();
    }

    @Override
    protected net.minecraft.world.entity.EntityDimensions getDefaultDimensions(
            net.minecraft.world.entity.Pose pose) {
        // Baby hitbox is 0.3 wide by 0.98 tall with eyes at 0.85; adults use the type's own size.
        if (this.isBabyCitizen()) {
            return net.minecraft.world.entity.EntityDimensions.scalable(0.3F, 0.98F)
                    .withEyeHeight(0.85F);
        }
        return super.getDefaultDimensions(pose);
    }

    /** What he is working as; zero is just a townsman. */
    public int duty() {
        return this.entityData.get(DATA_DUTY);
    }

    public void setDuty(int duty) {
        // Writes both the saved field and the synced value, so callers should go through here
        // rather than set either one alone.
        this.duty = duty;
        this.entityData.set(DATA_DUTY, duty);
    }

    public void setWorkPos(BlockPos pos) {
        this.work = pos == null ? null : pos.immutable();
    }

    /** Marks where a kill fell; he gathers there for the next 80 ticks. */
    public void markLoot(BlockPos feet) {
        this.lootAt = feet == null ? null : feet.immutable();
        this.lootUntil = this.tickCount + 80;
    }

    /** True while he is still gathering what his kill left behind. */
    public boolean gatheringLoot() {
        return lootAt != null && this.tickCount <= lootUntil;
    }

    public BlockPos lootPos() {
        return lootAt;
    }

    /** Sets his home and indoor shelter; either may be null. */
    public void setShelter(BlockPos home, BlockPos indoor) {
        this.home = home == null ? null : home.immutable();
        this.indoor = indoor == null ? null : indoor.immutable();
    }

    public String givenName() {
        return this.givenName;
    }

    public String familyName() {
        return this.familyName;
    }

    /** Sets both name parts at once; null becomes empty. */
    public void setNames(String given, String family) {
        this.givenName = given == null ? "" : given;
        this.familyName = family == null ? "" : family;
    }

    public int campNights() { return this.campNights; }

    public void setCampNights(int nights) { this.campNights = nights; }

    public long lastCampDay() { return this.lastCampDay; }

    public void setLastCampDay(long day) { this.lastCampDay = day; }

    public BlockPos settlement() { return this.settlement; }

    public void setSettlement(BlockPos pos) { this.settlement = pos == null ? null : pos.immutable(); }

    public int hunger() { return this.hunger; }

    /**
     * Only the lower bound is clamped here; aiStep stops raising hunger at 40, but a caller may
     * set it higher.
     */
    public void setHunger(int hunger) { this.hunger = Math.max(0, hunger); }

    public boolean summoned() { return this.summoned; }

    public void setSummoned(boolean summoned) { this.summoned = summoned; }

    public boolean homeSigned() { return this.homeSigned; }

    public void setHomeSigned(boolean signed) { this.homeSigned = signed; }

    public int look() {
        return this.entityData.get(DATA_LOOK);
    }

    public void setLook(int look) {
        this.entityData.set(DATA_LOOK, look);
    }

    public int family() {
        return this.family;
    }

    public long clinicAt() {
        return this.clinicAt;
    }

    public void setClinicAt(long day) {
        this.clinicAt = day;
    }

    public BlockPos workPos() {
        return this.work;
    }

    public BlockPos goalPos() {
        return this.goal;
    }

    public BlockPos hospitalPos() {
        return this.hospital;
    }

    public BlockPos schoolPos() {
        return this.school;
    }

    public void setProfile(int role, int skin, BlockPos home, BlockPos indoor, BlockPos roof) {
        this.entityData.set(DATA_ROLE, role);
        this.entityData.set(DATA_SKIN, skin);
        this.home = home == null ? null : home.immutable();
        this.indoor = indoor == null ? null : indoor.immutable();
        this.roof = roof == null ? null : roof.immutable();
    }

    public int role() {
        return this.entityData.get(DATA_ROLE);
    }

    public int skin() {
        return this.entityData.get(DATA_SKIN);
    }

    public boolean isShopkeeper() {
        return role() == ROLE_SHOP;
    }

    /** True when this enforcer rides a horse. */
    public boolean ridesHorse() {
        return this.ridesHorse;
    }

    public void setRidesHorse(boolean rides) {
        this.ridesHorse = rides;
    }

    /** His shop's stock seed, picked at random on first use. */
    public int stockSeed() {
        // OR-ing with 1 makes the seed odd, so it can never be zero and zero stays free to mean
        // "not picked yet". A seed of 0 read from a save is therefore picked afresh on the next
        // call.
        if (this.stockSeed == 0) {
            this.stockSeed = this.random.nextInt() | 1;
        }
        return this.stockSeed;
    }

    public void setStockSeed(int stockSeed) {
        // Zero is mapped to 1 for the same reason, so an explicit set never leaves the seed
        // unpicked.
        this.stockSeed = stockSeed == 0 ? 1 : stockSeed;
    }

    /**
     * Spawn rule: needs solid ground and air. Natural spawns are rare in the deeper caves, never
     * at night, and capped per beach or forest area.
     */
    public static boolean checkWizard(EntityType<AdvancedCitizen> type, ServerLevelAccessor level,
                                      EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Needs a face on the block below that is sturdy upward and air at the feet. Every spawn
        // reason must pass this.
        boolean fits = level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                && level.getBlockState(pos).isAir();
        if (!fits) {
            return false;
        }
        // Chunk-generation spawns count as natural, so the same caps apply during world
        // generation.
        boolean natural = reason == EntitySpawnReason.NATURAL
                || reason == EntitySpawnReason.CHUNK_GENERATION;
        if (!natural) {
            // Non-natural spawns skip the remaining checks.
            return true;
        }
        if (level.getLevel().dimension() == DeeperCaves.LEVEL) {
            // In the deeper caves, one natural attempt in five succeeds (nextInt(5) == 0), with no
            // time or biome check.
            return random.nextInt(5) == 0;
        }
        if (level.getLevel().isDarkOutside()) {
            return false;
        }
        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome = level.getBiome(pos);
        // Beach spawns stop once CitizenLeisure.count finds 5 beach citizens near pos, and forest
        // spawns once it finds 3. Any other biome rejects natural spawns entirely.
        if (biome.is(net.minecraft.tags.BiomeTags.IS_BEACH)) {
            return CitizenLeisure.count(level.getLevel(), pos, LEISURE_BEACH) < 5;
        }
        if (biome.is(net.minecraft.tags.BiomeTags.IS_FOREST)) {
            return CitizenLeisure.count(level.getLevel(), pos, LEISURE_FOREST) < 3;
        }
        return false;
    }

    /**
     * Out-of-range indices return EMPTY instead of throwing. For example, slot 4 returns the main
     * hand and slot 10 returns pack[4].
     */
    public ItemStack gear(int slot) {
        if (slot < 0 || slot >= GEAR_SLOTS) {
            return ItemStack.EMPTY;
        }
        if (slot < EQUIPMENT.length) {
            return getItemBySlot(EQUIPMENT[slot]);
        }
        ItemStack held = pack[slot - EQUIPMENT.length];
        return held == null ? ItemStack.EMPTY : held;
    }

    /**
     * Out-of-range indices are ignored. Putting a stack into an equipment slot sets its drop
     * chance to 1, so gear placed through here falls on death, while cleared slots go back to 0.
     */
    public void setGear(int slot, ItemStack stack) {
        if (slot < 0 || slot >= GEAR_SLOTS) {
            return;
        }
        ItemStack value = stack == null ? ItemStack.EMPTY : stack;
        if (slot < EQUIPMENT.length) {
            setItemSlot(EQUIPMENT[slot], value);
            setDropChance(EQUIPMENT[slot], value.isEmpty() ? 0.0F : 1.0F);
        } else {
            pack[slot - EQUIPMENT.length] = value;
        }
    }

    /** Puts a stack into the satchel; whatever does not fit falls at his feet. */
    public void keep(ItemStack loot) {
        // Empty input does nothing. The stack is copied, so the caller's stack is never changed.
        if (loot.isEmpty()) {
            return;
        }
        ItemStack left = loot.copy();
        // First pass tops up matching stacks up to their max. For example, 60 arrows held with 10
        // incoming gives room min(10, 64 - 60) = 4, leaving 6 to carry on.
        for (int i = 0; i < PACK && !left.isEmpty(); i++) {
            ItemStack held = pack[i];
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, left)) {
                int room = Math.min(left.getCount(), held.getMaxStackSize() - held.getCount());
                if (room > 0) {
                    held.grow(room);
                    left.shrink(room);
                }
            }
        }
        // Second pass drops whatever is left, whole, into the first empty slot and then stops.
        for (int i = 0; i < PACK && !left.isEmpty(); i++) {
            if (pack[i].isEmpty()) {
                pack[i] = left;
                left = ItemStack.EMPTY;
            }
        }
        // Only the part that fit neither pass is popped as an item at his block, and only on the
        // server.
        if (!left.isEmpty() && level() instanceof ServerLevel server) {
            net.minecraft.world.level.block.Block.popResource(server, blockPosition(), left);
        }
    }

    /** What he carries of one item: hand first, then the satchel, never his armour. */
    public int countCarried(Item item) {
        // Counts the main hand and the satchel only; off hand and armour are left out.
        int total = 0;
        if (getMainHandItem().is(item)) {
            total += getMainHandItem().getCount();
        }
        for (ItemStack held : pack) {
            if (held.is(item)) {
                total += held.getCount();
            }
        }
        return total;
    }

    /** Takes them if he has them all; takes nothing otherwise. */
    public boolean takeCarried(Item item, int count) {
        // Zero or negative counts succeed without taking anything.
        if (count <= 0) {
            return true;
        }
        // The total is checked up front, so a short supply takes nothing; for example, asking for
        // 5 with 3 carried returns false untouched.
        if (countCarried(item) < count) {
            return false;
        }
        ItemStack hand = getMainHandItem();
        if (hand.is(item)) {
            int taken = Math.min(count, hand.getCount());
            hand.shrink(taken);
            count -= taken;
            // A fully used hand stack is replaced with EMPTY in the slot itself, not just left at
            // count zero.
            if (hand.isEmpty()) {
                setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            }
        }
        for (int i = 0; i < pack.length && count > 0; i++) {
            ItemStack held = pack[i];
            if (held.is(item)) {
                int taken = Math.min(count, held.getCount());
                held.shrink(taken);
                count -= taken;
                if (held.isEmpty()) {
                    pack[i] = ItemStack.EMPTY;
                }
            }
        }
        return count <= 0;
    }

    /** Takes one arrow, from the off-hand first, then from the satchel. */
    public ItemStack takeArrow() {
        // split(1) takes one arrow out of the held stack in place and returns it. The off hand is
        // checked before the satchel slots in index order, and EMPTY means none.
        ItemStack hand = getOffhandItem();
        if (hand.is(Items.ARROW)) {
            return hand.split(1);
        }
        for (int i = 0; i < PACK; i++) {
            if (pack[i].is(Items.ARROW)) {
                return pack[i].split(1);
            }
        }
        return ItemStack.EMPTY;
    }

    public boolean contractActive() {
        // Both are needed: owner is cleared when the contract ends, but contract alone could be
        // non-zero from a save.
        return contract > 0 && owner != null;
    }

    /** True for a guard's current or last employer. */
    public boolean canOpenGear(Player player) {
        // Only guards have gear to open; owner or lastOwner must match the player's UUID.
        if (role() != ROLE_GUARD) {
            return false;
        }
        java.util.UUID id = player.getUUID();
        return id.equals(owner) || id.equals(lastOwner);
    }

    /** The player this enforcer is working for, or null when not hired or not in this level. */
    public ServerPlayer employer() {
        // Looks the owner up by UUID in the server player list. It gives null when he is offline
        // or in another dimension, so FollowGoal idles then.
        if (contractActive() && level() instanceof ServerLevel server) {
            ServerPlayer player = server.getServer().getPlayerList().getPlayer(owner);
            return player != null && player.level() == level() ? player : null;
        }
        return null;
    }

    public BlockPos shaft() {
        return shaft;
    }

    /** Remembers the lift pad he uses. */
    public void rememberShaft(BlockPos pos) {
        // The position must not be null; it is made immutable before storing.
        this.shaft = pos.immutable();
    }

    public int floorGoal() {
        return floorGoal;
    }

    public void setFloorGoal(int floorGoal) {
        this.floorGoal = floorGoal;
    }

    /** His lift ride is over, or he never had a destination. */
    public void clearFloorGoal() {
        this.floorGoal = Integer.MIN_VALUE;
    }

    /** Ticks before he may take the lift again. */
    private int elevatorCooldown;

    public boolean coolingElevator() {
        // Counts down once per call, not per tick, so after coolElevator the next eight calls
        // return true.
        if (elevatorCooldown > 0) {
            elevatorCooldown--;
            return true;
        }
        return false;
    }

    public void coolElevator() {
        elevatorCooldown = 8;
    }

    /** Rebinds him to another role, with its name badge and gear. */
    public void assignRole(int newRole) {
        // Keep the skin half so a rebind does not reshuffle his look.
        int keptSkin = skin() & 1;
        // keptSkin holds only the low bit, so rebinding to role 3 from skin 1 gives skin 3*2 + 1 =
        // 7.
        this.entityData.set(DATA_ROLE, newRole);
        this.entityData.set(DATA_SKIN, newRole * 2 + keptSkin);
        Component badge = switch (newRole) {
            case ROLE_SHOP -> Component.translatable("mineversity.citizen.shop");
            case ROLE_GUARD -> Component.translatable("mineversity.citizen.enforcer");
            case ROLE_BANK -> Component.translatable("mineversity.citizen.bank");
            case ROLE_SCIENTIST -> Component.translatable("mineversity.citizen.scientist");
            case ROLE_WIZARD -> Component.translatable("mineversity.citizen.wizard");
            // Residents, and any id outside the five named roles, get no badge, which clears and
            // hides the custom name.
            default -> null;
        };
        setCustomName(badge);
        setCustomNameVisible(badge != null);
        // The name refresh runs after the badge is set, so CitizenNames sees the new role and
        // badge.
        dev.anthony.mineversity.entity.CitizenNames.refresh(this);
        // A new guard gets an iron sword only if CitizenJobs.fights rejects his current hand item.
        // He gets leather armour only if his chest slot is empty, and both have zero drop chance.
        if (newRole == ROLE_GUARD && !CitizenJobs.fights(getMainHandItem())) {
            // A new guard without a weapon gets a sword, and armour if he has none.
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            if (getItemBySlot(EquipmentSlot.CHEST).isEmpty()) {
                setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
                setDropChance(EquipmentSlot.CHEST, 0.0F);
            }
        }
        // Wizards get a wand at once; aiStep repeats holdWand every 40 ticks in case it is lost.
        if (newRole == ROLE_WIZARD) {
            holdWand();
        }
    }

    public BlockPos post() {
        return post;
    }

    public void setPost(BlockPos post) {
        this.post = post == null ? null : post.immutable();
    }

    public BlockPos job() {
        return job;
    }

    public void setJob(BlockPos job) {
        this.job = job == null ? null : job.immutable();
    }

    public BlockPos shelterPos() {
        return shelter();
    }

    public BlockPos homePos() {
        return home;
    }

    /**
     * Stores registry ids, with 0 for null or air, and starts an 80-tick timer that fadeWork
     * checks.
     */
    public void setWork(Item first, Item second) {
        this.entityData.set(DATA_ACT_A, itemId(first));
        this.entityData.set(DATA_ACT_B, itemId(second));
        this.workUntil = this.tickCount + 80;
    }

    /** Puts his tools away once the work has stopped for long enough. */
    public void fadeWork() {
        // workUntil of 0 means nothing to clear. The ids stay while a phone stint runs, even after
        // the 80 ticks have passed.
        if (workUntil != 0 && this.tickCount > workUntil && phoneLeft <= 0) {
            this.entityData.set(DATA_ACT_A, 0);
            this.entityData.set(DATA_ACT_B, 0);
            this.workUntil = 0;
        }
    }

    public int workA() {
        return this.entityData.get(DATA_ACT_A);
    }

    public int workB() {
        return this.entityData.get(DATA_ACT_B);
    }

    /** The item shown over his head; with two, it alternates every 40 ticks. */
    public ItemStack overheadStack() {
        // With both ids set, ticks 0–39 show the first, 40–79 the second, and so on. With only one
        // set, that one shows all the time.
        int a = workA();
        int b = workB();
        int shown = a != 0 ? a : b;
        if (a != 0 && b != 0) {
            shown = ((this.tickCount / 40) % 2 == 0) ? a : b;
        }
        if (shown == 0) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.byId(shown);
        // An id the registry resolves to air or null gives EMPTY, so a stale id renders nothing.
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /** What he is carrying: everything but the tools that stay with him. */
    public int carried() {
        // Axes, pickaxes, swords and the phone are excluded, so a guard's sword does not count as
        // cargo.
        int total = 0;
        ItemStack hand = getMainHandItem();
        if (!hand.isEmpty() && !keptTool(hand)) {
            total += hand.getCount();
        }
        for (ItemStack held : pack) {
            if (held != null && !held.isEmpty() && !keptTool(held)) {
                total += held.getCount();
            }
        }
        return total;
    }

    /** Takes one carried stack off him, satchel first, then the hand. */
    public ItemStack takeCarry() {
        // Returns the whole stack and empties its slot. The satchel is searched before the hand,
        // and kept tools are never handed over.
        for (int i = 0; i < PACK; i++) {
            ItemStack held = pack[i];
            if (held != null && !held.isEmpty() && !keptTool(held)) {
                pack[i] = ItemStack.EMPTY;
                return held;
            }
        }
        ItemStack hand = getMainHandItem();
        if (!hand.isEmpty() && !keptTool(hand)) {
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            return hand;
        }
        return ItemStack.EMPTY;
    }

    public UUID threatId() {
        return threatId;
    }

    public int threatUntil() {
        return threatUntil;
    }

    public void scareFrom(UUID player, int untilTick) {
        this.threatId = player;
        this.threatUntil = untilTick;
    }

    public void calm() {
        this.threatId = null;
        this.threatUntil = 0;
    }

    public int phoneLeft() {
        return phoneLeft;
    }

    public void setPhoneLeft(int ticks) {
        this.phoneLeft = ticks;
    }

    public int phoneCooldown() {
        return phoneCooldown;
    }

    public void setPhoneCooldown(int ticks) {
        this.phoneCooldown = ticks;
    }

    public boolean phoneReady() {
        // True only when no stint is running and the cooldown has run out.
        return phoneLeft <= 0 && phoneCooldown <= 0;
    }

    public void startPhone() {
        // Starts an 80-tick phone stint; while phoneLeft is positive, fadeWork keeps the overhead
        // items showing.
        this.phoneLeft = 80;
    }

    public int talkCooldown() {
        return talkCooldown;
    }

    public void setTalkCooldown(int ticks) {
        this.talkCooldown = ticks;
    }

    private static int itemId(Item item) {
        // Uses the registry's numeric id. Null and air both map to 0, which overheadStack treats
        // as none.
        return item == null || item == Items.AIR ? 0 : BuiltInRegistries.ITEM.getId(item);
    }

    /** The gear he keeps: axes, pickaxes, swords and the phone. */
    private static boolean keptTool(ItemStack stack) {
        if (stack.is(ItemTags.AXES) || stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.SWORDS)) {
            return true;
        }
        // The phone is looked up by the string key "phone" in ModItems.BY_ID; if that key is
        // absent, only the tool tags count.
        Item phone = ModItems.BY_ID.get("phone");
        return phone != null && stack.is(phone);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every synced accessor must get its default here, or reading or writing it later fails.
        super.defineSynchedData(builder);
        builder.define(DATA_ROLE, ROLE_RESIDENT);
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_BABY, false);
        builder.define(DATA_LOOK, 0);
        builder.define(DATA_ACT_A, 0);
        builder.define(DATA_ACT_B, 0);
        builder.define(DATA_DUTY, 0);
    }

    @Override
    public void aiStep() {
        // On the server, a baby's scale is forced back to 1.0 whenever something has changed it.
        if (this.isBabyCitizen() && !this.level().isClientSide()) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance scale =
                    this.getAttribute(Attributes.SCALE);
            if (scale != null && scale.getBaseValue() != 1.0) {
                scale.setBaseValue(1.0);
            }
        }
        if (!this.level().isClientSide()) {
            // The contract ticks once per server aiStep, so HIRE_TICKS counts server ticks.
            tickContract();
            // Beach-goers never run out of air in the water.
            if (this.leisure == LEISURE_BEACH && this.isInWater()) {
                this.setAirSupply(this.getMaxAirSupply());
            }
            // Hunger rises every 200 ticks, up to 40.
            if (tickCount % 200 == 0 && hunger < 40) {
                // One point per 200 ticks: from 0 he reaches 16, where feeding starts, after 3200
                // ticks and stops at 40 after 8000.
                hunger++;
            }
            if (tickCount % 40 == 0) {
                CitizenNames.applyLook(this);
            }
            if (tickCount % 40 == 0) {
                CitizenJobs.refreshPost(this);
            }
            // Guards run the wanted-player check every 10 ticks.
            if (role() == ROLE_GUARD && tickCount % 10 == 0) {
                CitizenWanted.tickGuard(this);
            }
            // A horse-riding guard gets back on his horse when off it, and when mounted
            // steers toward his target and strikes it when close.
            if (role() == ROLE_GUARD && ridesHorse) {
                // When not on a horse, he tries to remount only every 40 ticks. When mounted, he
                // steers at speed 1.15 toward a living target.
                if (!(getVehicle() instanceof net.minecraft.world.entity.animal.equine.AbstractHorse)) {
                    if (tickCount % 40 == 0) {
                        EnforcerMount.stay(this);
                    }
                } else if (getTarget() instanceof LivingEntity quarry && quarry.isAlive()) {
                    EnforcerMount.steer(this, quarry.blockPosition(), 1.15);
                    // He strikes only within 3 blocks (9 squared) and at most once every 20 ticks,
                    // calling doHurtTarget directly because the melee goal does not drive a
                    // mounted rider.
                    if (distanceToSqr(quarry) <= 9.0 && tickCount % 20 == 0
                            && this.level() instanceof ServerLevel server) {
                        doHurtTarget(server, quarry);
                    }
                }
            }
            // Runs every server tick, before the role-specific wand and feeding checks.
            CitizenMotion.tick(this);

            if (role() == ROLE_WIZARD && tickCount % 40 == 0) {
                holdWand();
            }
            // Every 80 ticks a citizen with hunger of 16 or more tries to eat from his settlement.
            if (tickCount % 80 == 0 && hunger >= 16
                    && this.level() instanceof ServerLevel server) {
                CitizenSettlement.feed(server, this);
            }
        }
        // The vanilla step runs the goals and movement. CitizenLife runs after it, so it sees this
        // tick's result.
        super.aiStep();
        if (!this.level().isClientSide() && this.level() instanceof ServerLevel server) {
            CitizenLife.tick(server, this);
        }
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. LeisureGoal, TownLifeGoal and WorkGoal share priority 6, so their
        // flags and canUse decide which runs. The elevator outranks the leash, and fighting
        // outranks following and leisure.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new ElevatorGoal());
        this.goalSelector.addGoal(2, new LeashGoal());
        this.goalSelector.addGoal(3, new RangedGoal());
        this.goalSelector.addGoal(4, new SwordAttackGoal());
        this.goalSelector.addGoal(5, new FollowGoal());
        this.goalSelector.addGoal(6, new LeisureGoal());
        this.goalSelector.addGoal(6, new TownLifeGoal());
        this.goalSelector.addGoal(6, new WorkGoal());
        this.goalSelector.addGoal(7, new ShelterGoal());
        this.goalSelector.addGoal(8, new OpenDoorGoal(this, true));
        this.goalSelector.addGoal(9, new DayStrollGoal());
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(11, new RandomLookAroundGoal(this));

        // Defending a citizen outranks hunting monsters. The monster search rechecks at a random
        // interval of about 10 and needs line of sight but not a reachable path.
        this.targetSelector.addGoal(1, new DefendGoal());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Mob.class, 10, true, false, this::hostileTarget));
    }

    /** Armed non-guards go after nearby monsters; never players or other citizens. */
    private boolean hostileTarget(LivingEntity entity, net.minecraft.server.level.ServerLevel level) {
        // Guards skip this because DefendGoal and CitizenWanted pick their targets. Others join in
        // only with a weapon that CitizenJobs.fights accepts.
        if (role() == ROLE_GUARD || !CitizenJobs.fights(getMainHandItem())) {
            return false;
        }
        if (entity instanceof Player || entity instanceof AdvancedCitizen) {
            return false;
        }
        // Only the MONSTER category within 16 blocks (256 squared) qualifies, so passive mobs are
        // never chosen.
        return entity.getType().getCategory() == MobCategory.MONSTER
                && entity.distanceToSqr(this) <= 256.0;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        // Never despawned for distance, which matches setPersistenceRequired in the constructor.
        return false;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A sneaking player holding a phone gets SUCCESS at once, so no menu or hire happens for
        // that click.
        if (player.isShiftKeyDown() && dev.anthony.mineversity.item.PhoneItem.isPhone(player.getItemInHand(hand))) {
            return InteractionResult.SUCCESS;
        }
        // Off-hand clicks and residents pass, so the main-hand click is handled once and residents
        // have no menu.
        if (hand != InteractionHand.MAIN_HAND || role() == ROLE_RESIDENT) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // A blocked balance stops every role's menu and any hire, with the message sent to the
            // action bar.
            if (dev.anthony.mineversity.money.Payments.blocked(serverPlayer)) {
                serverPlayer.sendSystemMessage(Component.literal(
                        "Your balance is -$500 or worse. Nobody will deal with you until it is above that."), true);
                return InteractionResult.CONSUME;
            }
            switch (role()) {
                case ROLE_SHOP -> ShopMenu.open(serverPlayer, this);
                case ROLE_BANK -> BankMenu.open(serverPlayer, this);
                case ROLE_SCIENTIST -> ScientistMenu.open(serverPlayer, this);
                case ROLE_WIZARD -> WizardMenu.open(serverPlayer, this);
                // Sneaking opens the gear only for the current or last employer and silently does
                // nothing for anyone else. A plain click tries to hire.
                case ROLE_GUARD -> {
                    if (serverPlayer.isShiftKeyDown()) {
                        // Only his current or last employer may open his gear.
                        if (canOpenGear(serverPlayer)) {
                            EnforcerMenu.open(serverPlayer, this);
                        }
                    } else {
                        tryHire(serverPlayer);
                    }
                }
                default -> {
                    return InteractionResult.PASS;
                }
            }
        }
        // The client side falls through to SUCCESS too, so both sides agree the click was handled.
        return InteractionResult.SUCCESS;
    }

    private void tryHire(ServerPlayer player) {
        // Re-hiring during a contract is refused. A failed charge leaves owner, lastOwner and
        // contract unchanged.
        if (contractActive()) {
            player.sendSystemMessage(Component.literal("Already hired."), true);
            return;
        }
        if (!dev.anthony.mineversity.money.Payments.charge(player, HIRE_PRICE)) {
            return;
        }
        // lastOwner is set together with owner, so the employer keeps gear access after the
        // contract ends.
        owner = player.getUUID();
        lastOwner = owner;
        contract = HIRE_TICKS;
        player.sendSystemMessage(Component.literal("Hired for 5 days."), true);
    }

    private void tickContract() {
        // Zero means no contract. The end-of-contract work below runs only on the tick that moves
        // it from 1 to 0.
        if (contract <= 0) {
            return;
        }
        contract--;
        if (contract > 0) {
            return;
        }
        // Contract over: stand down and go home.
        UUID hirer = owner;
        // The hirer is saved before owner is cleared so the notice can still find him. Target and
        // path are dropped so the guard stops fighting.
        owner = null;
        setTarget(null);
        getNavigation().stop();
        // With a home, he teleports to its block centre with motion and fall distance reset; with
        // none, he stays where he is.
        if (home != null) {
            teleportTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
            setDeltaMovement(0.0, 0.0, 0.0);
            resetFallDistance();
        }
        if (hirer != null && level() instanceof ServerLevel server) {
            ServerPlayer player = server.getServer().getPlayerList().getPlayer(hirer);
            if (player != null) {
                player.sendSystemMessage(Component.literal("The enforcer returned home."), true);
            }
        }
    }

    /** Drops his satchel and up to ten coins. */
    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Satchel stacks are dropped as copies and the slots emptied, so the items cannot be
        // dropped twice.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (int i = 0; i < PACK; i++) {
            ItemStack held = pack[i];
            if (held != null && !held.isEmpty()) {
                this.spawnAtLocation(level, held.copy());
                pack[i] = ItemStack.EMPTY;
            }
        }
        // nextInt(11) gives 0 to 10; zero drops no coins, and for example 7 drops one stack of
        // seven COIN_1.
        int paper = this.random.nextInt(11);
        if (paper > 0) {
            spawnAtLocation(level, new ItemStack(dev.anthony.mineversity.item.ModItems.COIN_1, paper));
        }
    }

    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty,
            EntitySpawnReason reason, net.minecraft.world.entity.SpawnGroupData data) {
        net.minecraft.world.entity.SpawnGroupData result =
                super.finalizeSpawn(level, difficulty, reason, data);
        // Natural, spawn-egg and dispenser spawns get a random skin; commands keep theirs.
        boolean natural = reason == EntitySpawnReason.NATURAL
                || reason == EntitySpawnReason.CHUNK_GENERATION;
        boolean chosen = reason == EntitySpawnReason.SPAWN_ITEM_USE
                || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.DISPENSER;
        // Natural, spawn-egg and dispenser spawns roll a skin of 0 to 3; command and structure
        // spawns keep whatever skin they already have.
        if (natural || reason == EntitySpawnReason.SPAWN_ITEM_USE
                || reason == EntitySpawnReason.DISPENSER) {
            entityData.set(DATA_SKIN, random.nextInt(4));
        }
        // Only natural spawns outside the deeper caves take a leisure from the biome; beach is
        // checked before forest.
        boolean deeper = level.getLevel().dimension() == DeeperCaves.LEVEL;
        if (natural && !deeper) {
            net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome =
                    level.getBiome(blockPosition());
            if (biome.is(net.minecraft.tags.BiomeTags.IS_BEACH)) {
                this.leisure = LEISURE_BEACH;
            } else if (biome.is(net.minecraft.tags.BiomeTags.IS_FOREST)) {
                this.leisure = LEISURE_FOREST;
            }
        }
        dev.anthony.mineversity.entity.CitizenNames.refresh(this);
        return result;
    }

    /** Turns him into a homeless wizard with a wand. */
    public void becomeWizard() {
        // setProfile puts home at his current block, then home is cleared, leaving him homeless.
        // The skin is a random 0 to 3, and stockSeed() is called so the seed is picked now.
        setProfile(ROLE_WIZARD, random.nextInt(4), blockPosition(), null, null);
        stockSeed();
        this.home = null;
        holdWand();
        dev.anthony.mineversity.entity.CitizenNames.refresh(this);
    }

    public void holdWand() {
        // Nothing happens for non-wizards or if a wand is already in hand, so the 40-tick call in
        // aiStep does not keep swapping wands.
        if (role() != ROLE_WIZARD || getMainHandItem().getItem() instanceof dev.anthony.mineversity.item.WandItem) {
            return;
        }
        net.minecraft.world.item.ItemStack wand = dev.anthony.mineversity.item.WandItem.randomStack(random);
        // randomStack may yield nothing, in which case the hand is left as it was.
        if (wand.isEmpty()) {
            return;
        }
        setItemSlot(EquipmentSlot.MAINHAND, wand);
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // A guard's hit marks where the target stands, for gathering its drops.
        if (hit && role() == ROLE_GUARD && target instanceof LivingEntity corpse) {
            // Any landed hit on a living target marks it, kill or not, and each new hit restarts
            // the 80-tick gathering window.
            markLoot(corpse.blockPosition());
        }
        return hit;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isSleeping() || getPose() == net.minecraft.world.entity.Pose.SLEEPING) {
            // A sleeper is woken before damage is applied, so he reacts to the hit awake.
            dev.anthony.mineversity.entity.CitizenTown.wake(this);
        }
        boolean hurt = super.hurtServer(level, source, amount);
        // Only damage that landed and came from a server player is reported, both to the wanted
        // system and to CitizenLife.
        if (hurt && source.getEntity() instanceof ServerPlayer player) {
            dev.anthony.mineversity.entity.CitizenWanted.attacked(this, player);
            dev.anthony.mineversity.entity.CitizenLife.struck(this, player);
        }
        // A struck wizard turns on his attacker, unless it is a citizen or a creative or
        // spectating player.
        if (hurt && role() == ROLE_WIZARD && source.getEntity() instanceof LivingEntity attacker
                && attacker != this && !(attacker instanceof AdvancedCitizen)
                && (!(attacker instanceof Player candidate)
                || !candidate.isCreative() && !candidate.isSpectator())) {
            // Retaliation is by wizards only, and never against himself, another citizen, or a
            // creative or spectating player.
            this.setTarget(attacker);
        }
        return hurt;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Synced values are saved through their getters. Positions and UUIDs go through writePos
        // and writeId, which add a Has flag so null survives the round trip.
        output.putInt("Role", role());
        output.putInt("Skin", skin());
        output.putInt("Contract", contract);
        output.putInt("StockSeed", stockSeed);
        output.putBoolean("Tent", tent);
        output.putInt("Duty", duty);
        // "Family" holds the family group number, while the family name is saved under "Surname".
        output.putInt("Family", family);
        output.putLong("Clinic", clinicAt);
        output.putBoolean("Baby", isBabyCitizen());
        output.putInt("Leisure", leisure);
        output.putBoolean("OceanNomad", oceanNomad);
        output.putString("Given", givenName == null ? "" : givenName);
        output.putString("Surname", familyName == null ? "" : familyName);
        output.putInt("CampNights", campNights);
        output.putLong("LastCampDay", lastCampDay);
        output.putInt("Hunger", hunger);
        output.putBoolean("Summoned", summoned);
        output.putBoolean("RidesHorse", ridesHorse);
        output.putBoolean("HomeSigned", homeSigned);
        output.putInt("Look", look());
        writePos(output, "Settlement", settlement);
        output.putInt("Wave", wave);
        output.putFloat("SurfHeading", surfHeading);
        writePos(output, "Camp", camp);
        writePos(output, "Lodge", lodge);
        // The held flower is turned into a string by CitizenLeisure.flowerId and read back by
        // readFlower.
        output.putString("Flower", CitizenLeisure.flowerId(this));
        writePos(output, "Work", work);
        writePos(output, "Goal", goal);
        writePos(output, "Hospital", hospital);
        writePos(output, "School", school);
        output.putInt("FloorGoal", floorGoal);
        writePos(output, "Home", home);
        writePos(output, "Indoor", indoor);
        writePos(output, "Roof", roof);
        writePos(output, "Shaft", shaft);
        writePos(output, "Post", post);
        writeId(output, "Owner", owner);
        writeId(output, "LastOwner", lastOwner);
        // Empty slots are stored too, so list positions match satchel indices when read back.
        java.util.ArrayList<ItemStack> packList = new java.util.ArrayList<>();
        for (ItemStack stack : pack) {
            packList.add(stack == null ? ItemStack.EMPTY : stack);
        }
        output.store("Pack", ItemStack.OPTIONAL_CODEC.listOf(), packList);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Each read falls back to a default when its key is absent, so a save missing any key
        // still loads.
        this.entityData.set(DATA_ROLE, input.getIntOr("Role", ROLE_RESIDENT));
        this.entityData.set(DATA_SKIN, input.getIntOr("Skin", 0));
        this.contract = input.getIntOr("Contract", 0);
        this.stockSeed = input.getIntOr("StockSeed", 0);
        this.tent = input.getBooleanOr("Tent", false);
        // Duty goes through setDuty so the synced copy matches the saved field.
        setDuty(input.getIntOr("Duty", CitizenTown.DUTY_NONE));
        this.clinicAt = input.getLongOr("Clinic", 0L);
        // setBabyCitizen also resets the scale attribute to 1.0 on load.
        setBabyCitizen(input.getBooleanOr("Baby", false));
        this.leisure = input.getIntOr("Leisure", LEISURE_NONE);
        this.oceanNomad = input.getBooleanOr("OceanNomad", false);
        this.givenName = input.getStringOr("Given", "");
        this.familyName = input.getStringOr("Surname", "");
        // When "Surname" is empty but "Family" reads as a non-empty string, that string becomes
        // the family name and the family group is set to 0 instead of read from "Family".
        boolean migration = false;
        if (this.familyName.isEmpty()) {
            String old = input.getStringOr("Family", "");
            if (!old.isEmpty()) { this.familyName = old; migration = true; }
        }
        this.family = migration ? 0 : input.getIntOr("Family", 0);
        this.campNights = input.getIntOr("CampNights", 0);
        this.lastCampDay = input.getLongOr("LastCampDay", -1L);
        this.hunger = input.getIntOr("Hunger", 0);
        this.summoned = input.getBooleanOr("Summoned", false);
        this.ridesHorse = input.getBooleanOr("RidesHorse", false);
        this.homeSigned = input.getBooleanOr("HomeSigned", false);
        this.entityData.set(DATA_LOOK, input.getIntOr("Look", 0));
        this.settlement = readPos(input, "Settlement");
        this.wave = input.getIntOr("Wave", 0);
        this.surfHeading = input.getFloatOr("SurfHeading", 0.0F);
        this.camp = readPos(input, "Camp");
        this.lodge = readPos(input, "Lodge");
        CitizenLeisure.readFlower(this, input.getStringOr("Flower", ""));
        this.work = readPos(input, "Work");
        this.goal = readPos(input, "Goal");
        this.hospital = readPos(input, "Hospital");
        this.school = readPos(input, "School");
        // A missing key restores the no-destination marker Integer.MIN_VALUE, not zero.
        this.floorGoal = input.getIntOr("FloorGoal", Integer.MIN_VALUE);
        this.home = readPos(input, "Home");
        this.indoor = readPos(input, "Indoor");
        this.roof = readPos(input, "Roof");
        this.shaft = readPos(input, "Shaft");
        this.post = readPos(input, "Post");
        this.owner = readId(input, "Owner");
        this.lastOwner = readId(input, "LastOwner");
        // Slots are cleared first, so any slot past the end of the saved list ends up empty.
        for (int i = 0; i < PACK; i++) {
            pack[i] = ItemStack.EMPTY;
        }
        input.read("Pack", ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(list -> {
            // A saved list longer than PACK is cut at 27 entries.
            for (int i = 0; i < Math.min(PACK, list.size()); i++) {
                ItemStack stack = list.get(i);
                pack[i] = stack == null ? ItemStack.EMPTY : stack;
            }
        });
    }

    private void writePos(ValueOutput output, String prefix, BlockPos pos) {
        // A home at (10, 64, -3) is written as HasHome true, HomeX 10, HomeY 64, HomeZ -3. A null
        // position writes only HasHome false.
        output.putBoolean("Has" + prefix, pos != null);
        if (pos != null) {
            output.putInt(prefix + "X", pos.getX());
            output.putInt(prefix + "Y", pos.getY());
            output.putInt(prefix + "Z", pos.getZ());
        }
    }

    private BlockPos readPos(ValueInput input, String prefix) {
        // A missing or false Has flag gives null; missing coordinates fall back to 0.
        if (!input.getBooleanOr("Has" + prefix, false)) {
            return null;
        }
        return new BlockPos(input.getIntOr(prefix + "X", 0), input.getIntOr(prefix + "Y", 0), input.getIntOr(prefix + "Z", 0));
    }

    private void writeId(ValueOutput output, String prefix, UUID id) {
        // A UUID is split into its two 64-bit halves under prefix+"Most" and prefix+"Least".
        output.putBoolean("Has" + prefix, id != null);
        if (id != null) {
            output.putLong(prefix + "Most", id.getMostSignificantBits());
            output.putLong(prefix + "Least", id.getLeastSignificantBits());
        }
    }

    private UUID readId(ValueInput input, String prefix) {
        if (!input.getBooleanOr("Has" + prefix, false)) {
            return null;
        }
        return new UUID(input.getLongOr(prefix + "Most", 0L), input.getLongOr(prefix + "Least", 0L));
    }

    private boolean farFromHome(double distance) {
        // Measures from the block centre with squared distances; with no home he is never far, so
        // LeashGoal stays idle.
        return home != null && distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5) > distance * distance;
    }

    private boolean nearHome(double distance) {
        // With no home this is always true, so a homeless citizen may stroll anywhere by day.
        return home == null || distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5) <= distance * distance;
    }

    public int leisure() { return leisure; }

    public void setLeisure(int leisure) { this.leisure = leisure; }

    public boolean oceanNomad() { return oceanNomad; }

    public void setOceanNomad(boolean ocean) { this.oceanNomad = ocean; }

    int wave() { return wave; }

    void setWave(int wave) { this.wave = wave; }

    float surfHeading() { return surfHeading; }

    void setSurfHeading(float heading) { this.surfHeading = heading; }

    /**
     * True only for a surfing beach citizen while it is not dark.
     */
    boolean cruising() { return leisure == LEISURE_BEACH && wave == WAVE_SURF && !level().isDarkOutside(); }

    long outingDay() { return outingDay; }

    void setOutingDay(long day) { this.outingDay = day; }

    int leisureAct() { return leisureAct; }

    void setLeisureAct(int ticks) { this.leisureAct = ticks; }

    BlockPos camp() { return camp; }

    void setCamp(BlockPos camp) { this.camp = camp == null ? null : camp.immutable(); }

    BlockPos lodge() { return lodge; }

    void setLodge(BlockPos lodge) { this.lodge = lodge == null ? null : lodge.immutable(); }

    BlockPos shore() { return shore; }

    void setShore(BlockPos shore) { this.shore = shore == null ? null : shore.immutable(); }

    BlockPos swimTarget() { return swimTarget; }

    void setSwimTarget(BlockPos swimTarget) { this.swimTarget = swimTarget == null ? null : swimTarget.immutable(); }

    net.minecraft.world.level.block.Block heldFlower() { return heldFlower; }

    void setHeldFlower(net.minecraft.world.level.block.Block flower) { this.heldFlower = flower; }

    /** His indoor spot, else the roof. */
    private BlockPos shelter() {
        if (indoor != null) {
            return indoor;
        }
        return roof;
    }

    /**
     * At night, an unhired citizen with a shelter walks toward it at speed 0.8 until within 1.5
     * blocks (2.25 squared). The path is re-issued every tick.
     */
    private final class ShelterGoal extends Goal {

        private ShelterGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return wantsShelter() && away();
        }

        @Override
        public boolean canContinueToUse() {
            return wantsShelter() && away();
        }

        private boolean wantsShelter() {
            return !contractActive() && level().isDarkOutside() && shelter() != null;
        }

        private boolean away() {
            BlockPos mark = shelter();
            return mark != null
                    && distanceToSqr(mark.getX() + 0.5, mark.getY(), mark.getZ() + 0.5) > 2.25;
        }

        @Override
        public void tick() {
            BlockPos mark = shelter();
            if (mark != null) {
                getNavigation().moveTo(mark.getX() + 0.5, mark.getY(), mark.getZ() + 0.5, 0.8);
            }
        }
    }

    /**
     * Runs for unhired, non-baby citizens with any leisure. CitizenLeisure.tick runs first each
     * tick. At night he rests at his shelter, else his home, else where he stands, once his path
     * is done.
     */
    private final class LeisureGoal extends Goal {

        private LeisureGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return leisure != LEISURE_NONE
                    && !contractActive()
                    && !isBabyCitizen();
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void tick() {
            CitizenLeisure.tick(AdvancedCitizen.this);
            if (level() instanceof ServerLevel server) {
                if (server.isDarkOutside()) {
                    if (!isSleeping() && getNavigation().isDone()) {
                        BlockPos mark = shelterPos();
                        if (mark == null) mark = homePos();
                        if (mark == null) mark = blockPosition();
                        CitizenTown.rest(AdvancedCitizen.this, mark);
                    }
                    return;
                }
                // By day he is woken each tick. Non-beach citizens then take up an activity
                // through CitizenTown.occupy whenever they are idle, while beach-goers are left to
                // CitizenLeisure.
                CitizenTown.wake(AdvancedCitizen.this);
                if (leisure() != LEISURE_BEACH && getNavigation().isDone()) {
                    CitizenTown.occupy(AdvancedCitizen.this);
                }
            }
        }
    }

    /**
     * Starts whenever CitizenJobs.hasJob agrees, but keeps running only while a job block is also
     * set.
     */
    private final class WorkGoal extends Goal {

        private WorkGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return CitizenJobs.hasJob(AdvancedCitizen.this);
        }

        @Override
        public boolean canContinueToUse() {
            return job() != null && CitizenJobs.hasJob(AdvancedCitizen.this);
        }

        @Override
        public void tick() {
            CitizenJobs.work(AdvancedCitizen.this);
        }
    }

    /** Town life for citizens without leisure or a contract. */
    private final class TownLifeGoal extends Goal {

        private TownLifeGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Runs for unhired citizens without leisure, so it never overlaps LeisureGoal.
            // CitizenTown.live runs every tick, day or night.
            return leisure == LEISURE_NONE && !contractActive();
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void tick() {
            CitizenTown.live(AdvancedCitizen.this);
            if (level() instanceof ServerLevel server) {
                if (!server.isDarkOutside()) {
                    if (getNavigation().isDone()) {
                        CitizenTown.occupy(AdvancedCitizen.this);
                    }
                    return;
                }
            }
        }
    }

    /** A guard takes on whoever threatens a citizen. */
    private final class DefendGoal extends Goal {
        /**
         * Uses only the TARGET flag, so it does not compete with movement goals. It re-reads the
         * threat each tick so the target follows whoever is currently threatening.
         */
        private DefendGoal() {
            setFlags(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            if (role() != ROLE_GUARD) {
                return false;
            }
            return CitizenJobs.citizenThreat(AdvancedCitizen.this) != null;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            setTarget(CitizenJobs.citizenThreat(AdvancedCitizen.this));
        }

        @Override
        public void tick() {
            LivingEntity victim = CitizenJobs.citizenThreat(AdvancedCitizen.this);
            if (victim != null) {
                setTarget(victim);
            }
        }
    }

    /** Keeps up with the employer, teleporting to him when more than 24 blocks away. */
    private final class FollowGoal extends Goal {
        private FollowGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        /**
         * Starts only when the employer is online in this level and more than 3 blocks (9 squared)
         * away; closer than that, other goals take over.
         */
        @Override
        public boolean canUse() {
            ServerPlayer player = employer();
            return player != null && distanceToSqr(player) > 9.0;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void tick() {
            ServerPlayer player = employer();
            if (player == null) {
                return;
            }
            // Beyond 24 blocks he lands one block along +x from the player with motion cleared;
            // otherwise he paths to the player at speed 1.05.
            if (distanceToSqr(player) > 24.0 * 24.0) {
                teleportTo(player.getX() + 1.0, player.getY(), player.getZ());
                setDeltaMovement(0.0, 0.0, 0.0);
                return;
            }
            getNavigation().moveTo(player, 1.05);
        }
    }

    /** Melee attacks only while holding a melee weapon. */
    private final class SwordAttackGoal extends MeleeAttackGoal {
        private SwordAttackGoal() {
            super(AdvancedCitizen.this, 1.0, false);
        }

        @Override
        public boolean canUse() {
            // The weapon check comes before the vanilla target checks, so dropping the weapon ends
            // the attack on the next check.
            return CitizenJobs.melee(getMainHandItem()) && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return CitizenJobs.melee(getMainHandItem()) && super.canContinueToUse();
        }
    }

    /** Closes to range with a ranged weapon and shoots; wands reach farther. */
    private final class RangedGoal extends Goal {
        private RangedGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Needs a living target and a hand item that CitizenJobs.ranged accepts; it outranks
            // the sword goal.
            LivingEntity target = getTarget();
            if (target == null || !target.isAlive()) {
                return false;
            }
            return CitizenJobs.ranged(getMainHandItem());
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) {
                return;
            }
            // Wands reach 12 blocks (144 squared) and other ranged items 6 (36 squared). Outside
            // that range he closes in; inside it he stops and holds position.
            double reach = getMainHandItem().getItem() instanceof dev.anthony.mineversity.item.WandItem
                    ? 12.0 * 12.0 : 6.0 * 6.0;
            if (distanceToSqr(target) > reach) {
                getNavigation().moveTo(target, 1.0);
            } else {
                getNavigation().stop();
            }
            // CitizenJobs.shoot is called every tick whether he is closing in or holding.
            CitizenJobs.shoot(AdvancedCitizen.this, target);
        }
    }

    /** Rides the lift when he needs another floor. */
    private final class ElevatorGoal extends Goal {
        private ElevatorGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // An unhired citizen beyond LEASH from home skips the lift so LeashGoal can bring him
            // back first. A hired one may ride anywhere.
            if (!contractActive() && farFromHome(LEASH)) {
                return false;
            }
            // ponder runs before needsElevator on every check, so any decision it makes is in
            // place before the lift need is tested.
            dev.anthony.mineversity.entity.CitizenJobs.ponder(AdvancedCitizen.this);
            return dev.anthony.mineversity.entity.CitizenJobs.needsElevator(AdvancedCitizen.this);
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void tick() {
            dev.anthony.mineversity.entity.CitizenJobs.ride(AdvancedCitizen.this);
        }
    }

    /**
     * Has no canContinueToUse override, so the Goal default re-runs canUse. It stops once he is
     * back within 48 blocks of home or is hired.
     */
    private final class LeashGoal extends Goal {
        private LeashGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return !contractActive() && farFromHome(LEASH);
        }

        @Override
        public void tick() {
            BlockPos mark = home;
            if (mark != null) {
                // Walks home at speed 0.9, re-issuing the path every tick.
                getNavigation().moveTo(mark.getX() + 0.5, mark.getY(), mark.getZ() + 0.5, 0.9);
            }
        }
    }

    /** Drifts about near home by day. */
    private final class DayStrollGoal extends WaterAvoidingRandomStrollGoal {
        private DayStrollGoal() {
            super(AdvancedCitizen.this, 0.7);
        }

        @Override
        public boolean canUse() {
            // Only for unhired citizens without leisure, in daylight and within 28 blocks of home
            // (or with no home). The vanilla check then decides whether to wander this time.
            return leisure == LEISURE_NONE && !contractActive()
                    && !level().isDarkOutside() && nearHome(28.0) && super.canUse();
        }
    }
}
