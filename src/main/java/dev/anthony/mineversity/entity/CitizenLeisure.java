package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Leisure behaviour for citizens, selected by their leisure kind. By day beach
 * citizens stroll the shore, swim or surf, other kinds go to day labour; by
 * night they rest at their shelter or home, or the group shares a lodge or a
 * campfire picked by its leader.
 */
public final class CitizenLeisure {
    /** Radius used when counting leisure citizens around a position. */
    public static final int RADIUS = 256;
    /** Cap for beach citizens. */
    public static final int BEACH_CAP = 5;
    public static final int FOREST_CAP = 3;

    /** Same-kind actors within this range form one bedding/camping group. */
    private static final int GROUP = 24;
    private static final double GROUP_PULL = 8.0;

    private CitizenLeisure() {}

    /** How many living citizens of {@code kind} are within the radius of the position. */
    public static int count(ServerLevel level, BlockPos center, int kind) {
        AABB box = new AABB(center).inflate(RADIUS, 48, RADIUS);
        int n = 0;
        for (AdvancedCitizen c : level.getEntitiesOfClass(AdvancedCitizen.class, box,
                c -> c.isAlive() && c.leisure() == kind)) {
            double dx = c.getX() - (center.getX() + 0.5);
            double dz = c.getZ() - (center.getZ() + 0.5);
            // The box is square, so this trims it to a horizontal circle of radius 256 around the
            // block centre. Height stays limited by the 48-block inflate.
            if (dx * dx + dz * dz <= (double) RADIUS * RADIUS) n++;
        }
        return n;
    }

    /** Per-tick leisure behaviour for a citizen. */
    public static void tick(AdvancedCitizen c) {
        if (c.leisure() == AdvancedCitizen.LEISURE_TROPICAL) {
            TropicalLife.tick(c);
            return;
        }
        // Kind 0 has no leisure, and nothing runs off the server. Kind 3 is handed over before
        // this check.
        if (!(c.level() instanceof ServerLevel level) || c.leisure() == AdvancedCitizen.LEISURE_NONE) return;
        boolean beach = c.leisure() == AdvancedCitizen.LEISURE_BEACH;
        boolean night = level.isDarkOutside();

        // This is checked every 40 ticks, and only the leader marks, so a group marks once.
        if (night && c.tickCount % 40 == 0) {
            // The group leader marks the camp night.
            AdvancedCitizen lead = leader(level, c);
            if (c == lead) CitizenSettlement.markCampNight(level, lead);
        }

        // While engaged by the settlement, leisure yields to it entirely.
        if (CitizenSettlement.engaged(c)) {
            CitizenSettlement.tick(c);
            return;
        }
        // By day a citizen whose post is a workplace goes to work.
        if (!night && CitizenPosts.workplace(level, c.post())) {
            CitizenSettlement.work(level, c);
            return;
        }

        if (c.leisureAct() > 0) c.setLeisureAct(c.leisureAct() - 1);

        // Beach citizens keep a nearby shore position up to date.
        if (beach && c.tickCount % 40 == 0) {
            BlockPos shore = findShore(level, c.blockPosition(), 32);
            if (shore != null) c.setShore(shore);
        }
        AdvancedCitizen lead = leader(level, c);
        // Daybreak: the leader puts out the night's campfire.
        if (!night && c == lead && c.camp() != null) {
            BlockPos f = c.camp();
            if (level.isLoaded(f) && level.getBlockState(f).is(Blocks.CAMPFIRE))
                level.destroyBlock(f, false);
        }
        if (!night) {
            // Camp and lodge are chosen afresh each night.
            c.setCamp(null);
            c.setLodge(null);
        }
        if (beach && !night && c == lead) rollDay(c, level);
        if (c != lead) {
            // Only non-zero values are copied, so a follower keeps its own activity until the
            // leader has rolled one. A heading of exactly 0 is likewise treated as unset and not
            // copied.
            if (lead.wave() != 0) c.setWave(lead.wave());
            if (lead.surfHeading() != 0f) c.setSurfHeading(lead.surfHeading());
            // At night followers take over the leader's lodge or camp once chosen.
            if (night && lead.lodge() != null) c.setLodge(lead.lodge());
            if (night && lead.camp() != null) c.setCamp(lead.camp());
        }

        if (night) {
            // Riders get off so they can walk to their rest spot.
            if (c.isPassenger()) c.stopRiding();
            // A dedicated shelter wins over the home.
            BlockPos home = c.shelterPos() != null ? c.shelterPos() : c.homePos();
            if (home != null) CitizenTown.rest(c, home);
            else night(c, lead, level, beach);
        } else {
            CitizenTown.wake(c);
            if (beach) dayBeach(c, lead, level);
            else {
                if (c.isPassenger()) c.stopRiding();
                CitizenSettlement.dayLabor(level, c);
            }
        }
    }

    /** Once per day the leader rolls the beach activity: ashore, swimming or surfing. */
    private static void rollDay(AdvancedCitizen c, ServerLevel level) {
        // This is a day index from the clock; for example, time 50000 gives day 2. The roll
        // happens at most once per index.
        long day = level.getOverworldClockTime() / 24000L;
        if (c.outingDay() == day) return;
        boolean morning = c.outingDay() < 0;
        c.setOutingDay(day);
        // An outingDay below zero means no roll has happened yet. On that first roll an activity
        // that is already set is kept, and only the day is recorded.
        if (morning && c.wave() != 0) return; // first roll keeps an already set activity
        c.setWave(1 + c.getRandom().nextInt(3)); // ashore, swimmer, or surfer
        c.setSurfHeading(c.getRandom().nextFloat() * 360f);
    }

    // === Night routines ============================================

    private static void night(AdvancedCitizen c, AdvancedCitizen lead, ServerLevel level, boolean beach) {
        // A beach citizen still out in the water first heads back to shore before any lodge or
        // camp is considered.
        if (beach && !ashore(level, c)) {
            returnToShore(c, level);
            return;
        }
        // The leader looks for a house for the whole group; if found, the camp is put out.
        if (c == lead && c.tickCount % 40 == 0 && c.lodge() == null) {
            BlockPos house = findHouse(level, c.blockPosition());
            if (house != null) {
                extinguish(level, c.camp());
                // Every member in the leader's box gets the lodge and drops its camp, so the whole
                // group rests at the same house.
                for (AdvancedCitizen m : group(level, c)) {
                    m.setCamp(null);
                    m.setLodge(house);
                }
            }
        }
        if (c.lodge() != null) {
            CitizenTown.rest(c, c.lodge());
            return;
        }
        // No lodge: the leader joins a group fire nearby or lights one.
        if (c == lead && c.camp() == null && c.tickCount % 40 == 0 && !c.isInWater()) {
            BlockPos shared = sharedCamp(level, c);
            if (shared != null) c.setCamp(shared);
            else placeFire(level, c);
        }
        // A follower without a camp keeps walking to its leader.
        if (c.camp() != null) CitizenTown.rest(c, c.camp());
        else if (c != lead) path(c, lead.blockPosition(), 0.9);
    }

    // === Beach =====================================================

    private static void dayBeach(AdvancedCitizen c, AdvancedCitizen lead, ServerLevel level) {
        int w = c.wave();
        if (w == AdvancedCitizen.WAVE_SURF) {
            surf(c, lead, level); // surfer
            return;
        }
        // Any ride ends here unless the citizen surfs.
        if (c.isPassenger()) c.stopRiding();
        if (w == AdvancedCitizen.WAVE_SWIM) {
            swim(c, lead, level); // swimmer
            return;
        }
        c.setSwimming(false);
        // Still in the water: head back to shore.
        if (c.isInWater()) {
            returnToShore(c, level);
            return;
        }
        stroll(c, lead, level, true); // ashore
    }

    private static void surf(AdvancedCitizen c, AdvancedCitizen lead, ServerLevel level) {
        steer(c, lead);
        if (c.getVehicle() instanceof Surfboard) {
            c.getNavigation().stop();
            c.setSwimming(false);
            return;
        }
        // Waiting after a failed mount: stroll the shore meanwhile.
        if (c.leisureAct() > 0) {
            stroll(c, lead, level, true);
            return;
        }
        // Find nearby water and mount a board once within 1.5 blocks of it.
        BlockPos water = c.swimTarget();
        // The target is re-searched every 20 ticks, and at once if the stored target is no longer
        // water.
        if (water == null || c.tickCount % 20 == 0 || !level.getFluidState(water).is(FluidTags.WATER)) {
            water = waterNear(level, c.blockPosition(), 16);
            c.setSwimTarget(water);
        }
        if (water == null) {
            c.setSwimming(false); // no water nearby: stroll instead
            stroll(c, lead, level, true);
            return;
        }
        double dx = c.getX() - (water.getX() + 0.5), dz = c.getZ() - (water.getZ() + 0.5);
        // 2.25 is 1.5 squared, the distance within which the board is mounted.
        if (dx * dx + dz * dz > 2.25) {
            if (c.isInWater()) swimMove(c);
            else path(c, water, 0.9);
            return;
        }
        mountBoard(c, level, water);
    }

    private static void swim(AdvancedCitizen c, AdvancedCitizen lead, ServerLevel level) {
        steer(c, lead);
        // Refresh the water target; a failed search keeps the old one.
        BlockPos water = c.swimTarget();
        if (water == null || c.tickCount % 20 == 0) {
            BlockPos w = waterNear(level, c.blockPosition(), 16);
            if (w != null) {
                water = w;
                c.setSwimTarget(w);
            }
        }
        // In the water: swim along the heading, turning back once far from shore.
        if (c.isInWater()) {
            BlockPos shore = c.shore();
            // 900 is 30 squared, so a swimmer more than 30 blocks from shore is turned back toward
            // it.
            if (shore != null && flat(c, shore.getX() + 0.5, shore.getZ() + 0.5) > 900)
                c.setSurfHeading(yaw(c, shore.getX() + 0.5, shore.getZ() + 0.5));
            swimMove(c);
            return;
        }
        if (water == null) {
            stroll(c, lead, level, true); // no water in reach
            return;
        }
        path(c, water, 0.9);
    }

    /** Straight-line swim along the surf heading. */
    private static void swimMove(AdvancedCitizen c) {
        c.getNavigation().stop();
        c.setSwimming(true);
        float yaw = c.surfHeading();
        c.setYRot(yaw);
        c.setYHeadRot(yaw);
        Vec3 h = Vec3.directionFromRotation(0, yaw);
        Vec3 dm = c.getDeltaMovement();
        // Only the horizontal velocity is set, 0.14 along the heading, and vertical movement is
        // kept. Navigation is stopped first so path following does not overwrite it.
        c.setDeltaMovement(h.x * 0.14, dm.y, h.z * 0.14);
    }

    /** Followers steer toward their leader; the leader wanders and heads back when far from shore. */
    private static void steer(AdvancedCitizen c, AdvancedCitizen lead) {
        if (c != lead && c.distanceToSqr(lead) > 8 * 8) {
            c.setSurfHeading(yaw(c, lead.getX(), lead.getZ()));
            return;
        }
        if (c != lead) {
            c.setSurfHeading(lead.surfHeading());
            return;
        }
        BlockPos shore = c.shore();
        // More than 30 blocks from shore: head back toward it.
        if (shore != null && flat(c, shore.getX() + 0.5, shore.getZ() + 0.5) > 900)
            c.setSurfHeading(yaw(c, shore.getX() + 0.5, shore.getZ() + 0.5));
        else if (c.tickCount % 100 == 0) {
            // This applies a random turn of up to 35 degrees either way, every 100 ticks.
            float turn = (c.getRandom().nextFloat() - 0.5f) * 70f;
            c.setSurfHeading(Mth.wrapDegrees(c.surfHeading() + turn));
        }
    }

    // === Forest ====================================================

    private static void dayForest(AdvancedCitizen c, AdvancedCitizen lead, ServerLevel level) {
        c.setSwimming(false);
        if (c.isPassenger()) c.stopRiding();
        if (c != lead && c.distanceToSqr(lead) > 8 * 8) {
            path(c, lead.blockPosition(), 0.85);
            return;
        }
        // Near a settled citizen with a home: only stroll.
        if (nearOutpost(level, c)) {
            stroll(c, lead, level, false);
            return;
        }
        // Mid-activity: keep strolling without a new roll.
        if (c.leisureAct() > 0) {
            if (c.getNavigation().isDone()) stroll(c, lead, level, false);
            return;
        }
        int act = c.getRandom().nextInt(5);
        // feedAnimal moves the citizen, so it is called only on roll 2. Rolls 3 and 4 fall through
        // to a stroll.
        int fed = act == 2 ? feedAnimal(c, level) : 0; // feed only on the animal roll
        boolean acted = switch (act) {
            case 0 -> pickFlower(c, level);
            case 1 -> plantFlower(c, level);
            case 2 -> fed > 0;
            default -> false;
        };
        if (!acted) stroll(c, lead, level, false);
        // Timer length by outcome: animal fed, walking to an animal, or anything else.
        c.setLeisureAct(fed == 2 ? 200 : fed == 1 ? 10 : 30 + c.getRandom().nextInt(50));
    }

    // === Shared ====================================================

    /**
     * Wander to a random nearby spot, shore only for beachgoers. Followers more
     * than 8 blocks from their leader walk back to it.
     */
    private static void stroll(AdvancedCitizen c, AdvancedCitizen lead, ServerLevel level, boolean beach) {
        if (c != lead && c.distanceToSqr(lead) > 8 * 8) {
            path(c, lead.blockPosition(), 0.85);
            return;
        }
        // A new spot is only chosen once the current path is done, so strolls are not cut short.
        if (!c.getNavigation().isDone()) return;
        BlockPos spot = wanderSpot(level, c, beach);
        if (spot != null) path(c, spot, 0.72);
    }

    private static void returnToShore(AdvancedCitizen c, ServerLevel level) {
        BlockPos shore = c.shore();
        if (shore == null) {
            shore = findShore(level, c.blockPosition(), 32);
            if (shore != null) c.setShore(shore);
        }
        if (shore == null) return;
        c.setSurfHeading(yaw(c, shore.getX() + 0.5, shore.getZ() + 0.5));
        if (c.isInWater()) swimMove(c);
        else path(c, shore, 0.9);
    }

    /** Out of the water and within 4 blocks of the shore or on solid ground. */
    private static boolean ashore(ServerLevel level, AdvancedCitizen c) {
        if (c.isInWater()) return false;
        BlockPos shore = c.shore();
        if (shore == null) return solid(level, c.blockPosition());
        // 16 is 4 squared.
        return flat(c, shore.getX() + 0.5, shore.getZ() + 0.5) <= 16 || solid(level, c.blockPosition());
    }

    private static void mountBoard(AdvancedCitizen c, ServerLevel level, BlockPos water) {
        Surfboard board = ModEntities.SURFBOARD.create(level, EntitySpawnReason.TRIGGERED);
        if (board == null) return;
        // This is the fluid surface height within the block. When it reads 0, the top is taken as
        // 0.85, and the board sits 0.05 below that surface.
        float h = level.getFluidState(water).getHeight(level, water);
        double top = water.getY() + (h > 0 ? h : 0.85f);
        board.setPos(water.getX() + 0.5, top - 0.05, water.getZ() + 0.5);
        board.setYRot(c.surfHeading());
        board.markCitizenBoard();
        level.addFreshEntity(board);
        // A board that cannot be ridden is removed again, so no empty board is left behind. The
        // 40-tick wait makes surf() stroll meanwhile, since leisureAct counts down by one each
        // tick in tick().
        if (!c.startRiding(board, true, true)) {
            board.discard();
            c.setLeisureAct(40); // mount failed: wait before trying again
        }
    }

    // === Gardening =================================================

    private static boolean pickFlower(AdvancedCitizen c, ServerLevel level) {
        if (c.heldFlower() != null) return false; // already holding one
        BlockPos flower = findFlower(level, c.blockPosition());
        if (flower == null) return false;
        BlockState state = level.getBlockState(flower);
        // The state is read before the block is destroyed, because afterwards the position holds
        // air and the flower kind would be lost.
        if (!level.destroyBlock(flower, false)) return false;
        c.setHeldFlower(state.getBlock());
        return true;
    }

    private static boolean plantFlower(AdvancedCitizen c, ServerLevel level) {
        // A stored AIR is cleared as well.
        if (c.heldFlower() == null || c.heldFlower() == Blocks.AIR) {
            c.setHeldFlower(null);
            return false;
        }
        BlockPos spot = findSoil(level, c.blockPosition(), c.heldFlower().defaultBlockState());
        if (spot == null) return false; // no spot: keep holding it
        level.setBlockAndUpdate(spot, c.heldFlower().defaultBlockState());
        c.setHeldFlower(null);
        return true;
    }

    // === Animal husbandry =========================================

    /**
     * Walks to the nearest wheat- or seed-eating animal that can breed and puts
     * it in love mode. Returns {@code 2} when the animal was just fed,
     * {@code 1} while walking to it, {@code 0} when none is near.
     */
    private static int feedAnimal(AdvancedCitizen c, ServerLevel level) {
        AABB box = c.getBoundingBox().inflate(8.0, 3.0, 8.0);
        Animal best = null;
        // This starts at 64, the square of 8, so only animals closer than 8 blocks qualify.
        double bestD = 64.0; // 8-block reach
        ItemStack wheat = new ItemStack(Items.WHEAT), seeds = new ItemStack(Items.WHEAT_SEEDS);
        for (Animal a : level.getEntitiesOfClass(Animal.class, box, LivingEntity::isAlive)) {
            if (!a.canFallInLove() || !(a.isFood(wheat) || a.isFood(seeds))) continue;
            double d = c.distanceToSqr(a);
            if (d < bestD) { bestD = d; best = a; }
        }
        if (best == null) return 0;
        // An animal more than 2 blocks away (4 is 2 squared) is walked to first, and 1 is
        // reported.
        if (bestD > 4.0) {
            c.getNavigation().moveTo(best, 0.85);
            return 1;
        }
        best.setInLove(null); // no player is credited
        level.playSound(null, c.blockPosition(), SoundEvents.GENERIC_EAT.value(),
                SoundSource.NEUTRAL, 0.7f, 1.0f);
        c.getNavigation().stop();
        return 2;
    }

    // === Camping helpers ===========================================

    /** Lights a campfire on the first free spot around the leader. */
    private static void placeFire(ServerLevel level, AdvancedCitizen leader) {
        BlockPos feet = leader.blockPosition();
        // The scan covers a 5 by 5 area with dy from -1 to 1, and the first spot in scan order
        // wins. If none fits, no fire is lit and camp stays null until the next 40-tick check.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            if (dx == 0 && dz == 0) continue; // not on the leader's own spot
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos p = feet.offset(dx, dy, dz);
                if (campSpot(level, p)) {
                    level.setBlockAndUpdate(p, Blocks.CAMPFIRE.defaultBlockState());
                    leader.setCamp(p.immutable());
                    level.playSound(null, p, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 0.6f, 1f);
                    return;
                }
            }
        }
    }

    private static boolean campSpot(ServerLevel level, BlockPos feet) {
        if (!level.isLoaded(feet) || !level.getBlockState(feet).isAir()
                || !level.getBlockState(feet.above()).isAir()) return false;
        if (level.getFluidState(feet).is(FluidTags.WATER)) return false;
        BlockPos below = feet.below();
        BlockState floor = level.getBlockState(below);
        // A campfire is never placed on TURF.
        return floor.isFaceSturdy(level, below, Direction.UP) && !floor.is(ModBlocks.TURF);
    }

    private static void extinguish(ServerLevel level, BlockPos camp) {
        if (camp != null && level.isLoaded(camp) && level.getBlockState(camp).is(Blocks.CAMPFIRE))
            level.destroyBlock(camp, false);
    }

    private static void gather(AdvancedCitizen c, BlockPos fire) {
        // Ring slot by id so members don't stack on one spot.
        double ring = (c.getId() & 7) * (Math.PI / 4);
        double tx = fire.getX() + 0.5 + Math.cos(ring) * 1.7;
        double tz = fire.getZ() + 0.5 + Math.sin(ring) * 1.7;
        // 1.4 is a squared distance, about 1.18 blocks.
        if (c.distanceToSqr(tx, fire.getY(), tz) > 1.4) c.getNavigation().moveTo(tx, fire.getY(), tz, 0.8);
        else {
            c.getNavigation().stop();
            c.getLookControl().setLookAt(fire.getX() + 0.5, fire.getY() + 0.4, fire.getZ() + 0.5);
        }
    }

    private static void path(AdvancedCitizen c, BlockPos target, double speed) {
        // Within 1.5 blocks the citizen stops and looks at the target one block up instead of
        // pathing again.
        if (c.distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5) > 1.5 * 1.5) {
            c.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, speed);
        } else {
            c.getNavigation().stop();
            c.getLookControl().setLookAt(target.getX() + 0.5, target.getY() + 1, target.getZ() + 0.5);
        }
    }

    private static BlockPos sharedCamp(ServerLevel level, AdvancedCitizen c) {
        for (AdvancedCitizen m : group(level, c)) {
            BlockPos camp = m.camp();
            if (camp != null && level.isLoaded(camp) && level.getBlockState(camp).is(Blocks.CAMPFIRE)) return camp;
        }
        return null;
    }

    /** Lowest entity id among same-kind citizens nearby. */
    private static AdvancedCitizen leader(ServerLevel level, AdvancedCitizen c) {
        // Each citizen works out its leader from its own 24-block box, so two citizens near the
        // edge of a group can see different leaders. The result is never null, since it starts at
        // c.
        AdvancedCitizen low = c;
        for (AdvancedCitizen o : group(level, c)) {
            if (o.getId() < low.getId()) low = o;
        }
        return low;
    }

    private static List<AdvancedCitizen> group(ServerLevel level, AdvancedCitizen c) {
        // The box is centred on c, so c itself is part of its own group while alive.
        AABB box = c.getBoundingBox().inflate(GROUP, 8, GROUP);
        return level.getEntitiesOfClass(AdvancedCitizen.class, box,
                o -> o.isAlive() && o.leisure() == c.leisure());
    }

    private static boolean nearOutpost(ServerLevel level, AdvancedCitizen c) {
        AABB box = c.getBoundingBox().inflate(32, 8, 32);
        // Settled citizens are looked for within 32 blocks horizontally and 8 vertically.
        return !level.getEntitiesOfClass(AdvancedCitizen.class, box,
                o -> o.leisure() == AdvancedCitizen.LEISURE_NONE && o.homePos() != null).isEmpty();
    }

    // === World scans ===============================================

    private static BlockPos findHouse(ServerLevel level, BlockPos c) {
        // This searches square rings outward, nearest ring first, up to 24 blocks out and 2 up or
        // down. The first door or bed with a standing spot beside it wins.
        for (int r = 1; r <= 24; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            // Interior cells were already covered by smaller rings.
            if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
            for (int dy = -2; dy <= 2; dy++) {
                BlockPos p = c.offset(dx, dy, dz);
                if (!level.isLoaded(p)) continue;
                BlockState s = level.getBlockState(p);
                if (s.getBlock() instanceof DoorBlock || s.is(BlockTags.BEDS)) {
                    BlockPos inside = standBeside(level, p);
                    if (inside != null) return inside;
                }
            }
        }
        return null;
    }

    /** A standing spot beside a door or bed - outdoors included. */
    private static BlockPos standBeside(ServerLevel level, BlockPos thing) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos side = thing.relative(d);
            if (campSpot(level, side) || solidFeet(level, side)) return side.immutable();
        }
        return null;
    }

    private static boolean solidFeet(ServerLevel level, BlockPos feet) {
        if (!level.isLoaded(feet) || !level.getBlockState(feet).isAir()
                || !level.getBlockState(feet.above()).isAir()) return false;
        BlockPos below = feet.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    private static BlockPos findFlower(ServerLevel level, BlockPos c) {
        for (int r = 1; r <= 6; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
            for (int dy = -2; dy <= 2; dy++) {
                BlockPos p = c.offset(dx, dy, dz);
                if (!level.isLoaded(p)) continue;
                BlockState s = level.getBlockState(p);
                if (s.is(Blocks.WITHER_ROSE)) continue; // wither roses are skipped
                if (s.is(BlockTags.SMALL_FLOWERS) && !level.getBlockState(p.below()).is(ModBlocks.TURF))
                    return p;
            }
        }
        return null;
    }

    private static BlockPos findSoil(ServerLevel level, BlockPos c, BlockState flower) {
        for (int r = 1; r <= 6; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
            for (int dy = -2; dy <= 2; dy++) {
                BlockPos p = c.offset(dx, dy, dz);
                if (!level.isLoaded(p) || !level.getBlockState(p).isAir()) continue;
                // Nothing is planted onto TURF, matching findFlower, which leaves flowers on TURF
                // alone.
                if (level.getBlockState(p.below()).is(ModBlocks.TURF)) continue;
                if (flower.canSurvive(level, p)) return p;
            }
        }
        return null;
    }

    private static BlockPos wanderSpot(ServerLevel level, AdvancedCitizen c, boolean beach) {
        BlockPos base = c.blockPosition();
        for (int i = 0; i < 8; i++) {
            // nextInt(17) - 8 gives -8 to 8.
            int dx = c.getRandom().nextInt(17) - 8;
            int dz = c.getRandom().nextInt(17) - 8;
            for (int dy = -2; dy <= 2; dy++) {
                BlockPos p = base.offset(dx, dy, dz);
                // There are up to 8 random tries. When all of them fail, null is returned and the
                // citizen stays put.
                if (solidFeet(level, p) && (!beach || shoreBlock(level, p))) return p;
            }
        }
        return null;
    }

    private static BlockPos findShore(ServerLevel level, BlockPos c, int radius) {
        if (shoreBlock(level, c)) return c.immutable();
        // Rings and columns step by 2, so only odd offsets are sampled (r = 1, 3, ... 31 for
        // radius 32), about a quarter of the cells. A one-block shore strip at an even offset is
        // not found.
        for (int r = 1; r <= radius; r += 2) for (int dx = -r; dx <= r; dx += 2) for (int dz = -r; dz <= r; dz += 2) {
            if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
            for (int dy = -2; dy <= 2; dy++) {
                BlockPos p = c.offset(dx, dy, dz);
                if (shoreBlock(level, p)) return p.immutable();
            }
        }
        return null;
    }

    private static BlockPos waterNear(ServerLevel level, BlockPos c, int radius) {
        // Nearest water by ring, from two blocks below to one above the origin.
        for (int r = 0; r <= radius; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            // Ring 0 is the origin column itself and is always checked.
            if (r > 0 && Math.abs(dx) != r && Math.abs(dz) != r) continue;
            for (int dy = -2; dy <= 1; dy++) {
                BlockPos p = c.offset(dx, dy, dz);
                if (level.isLoaded(p) && level.getFluidState(p).is(FluidTags.WATER)) return p.immutable();
            }
        }
        return null;
    }

    private static boolean shoreBlock(ServerLevel level, BlockPos feet) {
        if (!level.isLoaded(feet) || level.getFluidState(feet).is(FluidTags.WATER)) return false;
        BlockState here = level.getBlockState(feet);
        // The feet block may be air or replaceable, but not solid.
        if (!here.isAir() && !here.canBeReplaced()) return false;
        BlockPos below = feet.below();
        BlockState floor = level.getBlockState(below);
        if (sandy(floor)) return true;
        // Snow over sand still counts as shore.
        return (floor.is(Blocks.SNOW) || floor.is(Blocks.SNOW_BLOCK))
                && sandy(level.getBlockState(below.below()));
    }

    private static boolean sandy(BlockState b) {
        return b.is(Blocks.SAND) || b.is(Blocks.RED_SAND) || b.is(ModBlocks.WET_SAND);
    }

    private static boolean solid(ServerLevel level, BlockPos feet) {
        BlockPos below = feet.below();
        return level.isLoaded(below) && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                && !level.getFluidState(feet).is(FluidTags.WATER);
    }

    private static double flat(AdvancedCitizen c, double x, double z) {
        double dx = c.getX() - x, dz = c.getZ() - z;
        return dx * dx + dz * dz;
    }

    private static float yaw(AdvancedCitizen c, double x, double z) {
        // This converts to Minecraft yaw, where 0 faces +Z. For example, a target straight along
        // +Z gives atan2 of 90 degrees, minus 90 is 0, while one along +X gives 0 minus 90, so
        // -90.
        return (float) (Mth.atan2(z - c.getZ(), x - c.getX()) * (180f / (float) Math.PI)) - 90f;
    }

    // === Persistence ===============================================

    /** Held flower as a registry id, empty when none. */
    public static String flowerId(AdvancedCitizen c) {
        if (c.heldFlower() == null) return "";
        Identifier id = BuiltInRegistries.BLOCK.getKey(c.heldFlower());
        // Blocks without a registry key also give an empty string.
        return id == null ? "" : id.toString();
    }

    public static void readFlower(AdvancedCitizen c, String id) {
        if (id == null || id.isEmpty()) {
            c.setHeldFlower(null);
            return;
        }
        // A malformed id clears the flower instead of failing the load.
        try {
            Block b = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
            // AIR counts as no flower.
            c.setHeldFlower(b == null || b == Blocks.AIR ? null : b);
        } catch (RuntimeException ignored) {
            c.setHeldFlower(null); // unparsable id: no flower
        }
    }
}
