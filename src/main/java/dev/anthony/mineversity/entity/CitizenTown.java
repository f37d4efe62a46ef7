package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.BlueberryBushBlock;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModContent;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BeetrootBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;

/** The day cycle for settled citizens. At dark everyone goes home and sleeps, in a bed when one
 *  is near. By day each one follows their duty: hunters hunt monsters, woodcutters fell trees,
 *  farmers work the fields, miners dig. Chopping a log breaks it and the leaves above it,
 *  tending a plot tills, plants, waters and reaps the crops. */
public final class CitizenTown {
    /**
     * The duty values are matched only by the switch in live. Any other value falls to the default
     * branch.
     */
    public static final int DUTY_NONE = 0;
    public static final int DUTY_HUNTER = 1;
    public static final int DUTY_WOOD = 2;
    public static final int DUTY_FARM = 3;
    public static final int DUTY_MINE = 4;
    public static final int DUTY_GOLF = 5;
    public static final int DUTY_TEACHER = 6;

    private static final int DAY = 24000;

    private CitizenTown() {
    }

    public static void live(AdvancedCitizen c) {
        // The order matters. A contract overrides everything, then babies, then night, then a
        // posted workplace, then roles, then hospital visits, and only then duty.
        if (!(c.level() instanceof ServerLevel level) || c.contractActive()) {
            return;
        }
        if (c.isBabyCitizen()) {
            baby(c); // children follow their parent by day and sleep at home or beside the parent at dark
            return;
        }
        if (level.isDarkOutside()) {
            night(c);
            return;
        }
        wake(c);
        // a citizen posted at a workplace works there
        if (CitizenPosts.workplace(level, c.post())) {
            // A posted workplace takes precedence over the citizen's role and duty.
            CitizenSettlement.work(level, c);
            return;
        }
        if (c.role() == AdvancedCitizen.ROLE_GUARD) {
            guard(level, c);
            return;
        }
        // Roles 1, 3, 4 and 5 go to their post first, then always do day labour, even without a
        // post.
        if (c.role() == AdvancedCitizen.ROLE_SHOP || c.role() == AdvancedCitizen.ROLE_BANK || c.role() == AdvancedCitizen.ROLE_SCIENTIST || c.role() == AdvancedCitizen.ROLE_WIZARD) {
            // these roles keep to their post
            BlockPos post = c.post();
            if (post != null) {
                move(c, post);
            }
            // and do the settlement's day labour alongside
            CitizenSettlement.dayLabor(level, c);
            return;
        }
        if (clinic(level, c)) {
            return; // a due hospital visit takes priority
        }
        // DAY is 24000 ticks, so t is the time within the current day. Below 6000 counts as
        // morning, and below 9000 as before the afternoon.
        long t = level.getOverworldClockTime() % DAY;
        // in the morning teachers and parents of a baby go to the school
        if (t < 6000L && (c.duty() == DUTY_TEACHER || hasBaby(level, c))) {
            BlockPos class_ = c.schoolPos();
            if (class_ != null) {
                move(c, class_);
            }
            return;
        }
        switch (c.duty()) {
            case DUTY_HUNTER -> hunter(level, c);
            case DUTY_WOOD -> wood(level, c);
            case DUTY_FARM -> farm(level, c);
            case DUTY_MINE -> mine(level, c);
            case DUTY_GOLF -> golf(level, c);
            case DUTY_TEACHER -> {
                BlockPos class_ = c.schoolPos();
                // After 9000, a teacher gets no order here and stays wherever they are.
                if (class_ != null && t < 9000L) { // teach in the schoolhouse until the afternoon
                    move(c, class_);
                }
            }
            // no duty: work at the settlement's homes, otherwise do day labour
            default -> {
                if (c.settlement() != null && SettlementHomes.work(level, c)) {
                    return;
                }
                CitizenSettlement.dayLabor(level, c);
            }
        }
    }

    // at night a citizen sleeps at their shelter, home or settlement; without any of them
    // they seek out the nearest other citizen and sleep beside them
    private static void night(AdvancedCitizen c) {
        // a mounted guard patrols at night
        if (c.ridesHorse() && c.role() == AdvancedCitizen.ROLE_GUARD) {
            patrol(c);
            return;
        }
        // The fallback order is shelter, then home, then settlement.
        BlockPos bed = c.shelterPos();
        if (bed == null) {
            bed = c.homePos();
        }
        if (bed == null) {
            bed = c.settlement();
        }
        if (bed != null) {
            rest(c, bed);
            return;
        }
        if (!(c.level() instanceof ServerLevel lvl)) {
            return;
        }
        AdvancedCitizen refuge = null;
        // Only other living citizens within 48 blocks are considered. Within 2 blocks (4 is 2
        // squared) the citizen lies down at that one's position; otherwise they walk over. With
        // nobody in range they do nothing.
        double nearestHome = 48.0D * 48.0D;
        for (AdvancedCitizen other : lvl.getEntitiesOfClass(AdvancedCitizen.class,
                c.getBoundingBox().inflate(48.0D), LivingEntity::isAlive)) {
            if (other == c) {
                continue;
            }
            double d = other.distanceToSqr(c);
            if (d < nearestHome) {
                nearestHome = d;
                refuge = other;
            }
        }
        if (refuge != null) {
            if (nearestHome <= 4.0D) {
                rest(c, refuge.blockPosition());
            } else {
                move(c, refuge.blockPosition());
            }
        }
    }

    /** At night a child rests at their shelter or home, or beside their parent when they have
     *  neither. By day they follow the parent, and go to school once they are close to them. */
    private static void baby(AdvancedCitizen c) {
        if (c.level().isDarkOutside()) {
            BlockPos at = c.shelterPos();
            if (at == null) {
                at = c.homePos();
            }
            if (at == null) {
                AdvancedCitizen dad = parent(c);
                if (dad != null) {
                    at = dad.blockPosition();
                }
            }
            if (at != null) {
                rest(c, at);
            }
            return;
        }
        wake(c);
        AdvancedCitizen dad = parent(c);
        // A baby first catches up until within 2 blocks of the parent, since 4 is 2 squared, and
        // only then heads for school.
        if (dad != null && c.distanceToSqr(dad) > 4.0D) {
            move(c, dad.blockPosition());
            return; // catch up to the parent
        }
        BlockPos school = c.schoolPos();
        if (school != null) {
            move(c, school);
        }
    }

    /** Goes to the bed and lies there. */
    public static void rest(AdvancedCitizen c, BlockPos bed) {
        if (bed == null) {
            return;
        }
        // 2.25 is 1.5 squared, so the citizen walks until within 1.5 blocks of the block centre.
        if (!c.isSleeping() && c.distanceToSqr(bed.getX() + 0.5D, bed.getY(), bed.getZ() + 0.5D) > 2.25D) {
            wake(c);
            c.getNavigation().moveTo(bed.getX() + 0.5D, bed.getY(), bed.getZ() + 0.5D, c.isBabyCitizen() ? 1.05D : 0.8D);
            return;
        }
        c.getNavigation().stop();
        // A sleeper stays in its bed, which findBed now skips as occupied.
        if (c.isSleeping()) return;
        // Only the nearest bed head within a 9x5x9 box around the target counts, ranked by squared
        // offset.
        BlockPos berth = findBed(c, bed);
        if (berth != null) {
            if (!c.isSleeping()) {
                c.startSleeping(berth);
            }
        } else {
            c.setSleepingPos(bed);
            c.setPose(Pose.SLEEPING);
            c.setDeltaMovement(0, c.getDeltaMovement().y, 0);
        }
    }

    public static void wake(AdvancedCitizen c) {
        if (c.isSleeping()) {
            c.stopSleeping();
        }
        // stopSleeping ends a real bed sleep, but the pose-only sleep set in rest needs this reset
        // as well.
        if (c.getPose() == Pose.SLEEPING) {
            c.setPose(Pose.STANDING);
        }
    }

    /** A citizen with nothing else to do mills about near their work spot, post or current
     *  position, so they look busy rather than standing still. Golfers are left to their game. */
    public static void occupy(AdvancedCitizen c) {
        // A citizen that is already walking, fighting, sleeping, under contract or golfing is left
        // alone.
        if (c.isSleeping() || c.contractActive() || c.duty() == DUTY_GOLF || c.getTarget() != null
                || !c.getNavigation().isDone()) {
            return;
        }
        BlockPos centre = c.workPos();
        if (centre == null) {
            centre = c.post();
        }
        if (centre == null) {
            centre = c.blockPosition();
        }
        // step to a spot within three blocks of the centre that shifts every 40 ticks
        int spin = c.getId() * 3 + c.tickCount / 40;
        int x = centre.getX() + Math.floorMod(spin, 7) - 3;
        int z = centre.getZ() + Math.floorMod(spin / 2, 7) - 3;
        c.getNavigation().moveTo(x + 0.5D, centre.getY(), z + 0.5D, 0.7D);
        // an occasional swing makes the milling look like work rather than waiting
        if (c.tickCount % 30 == 0) {
            c.swingForAttack(InteractionHand.MAIN_HAND);
        }
    }

    private static BlockPos findBed(AdvancedCitizen c, BlockPos near) {
        if (!(c.level() instanceof ServerLevel level)) {
            return null;
        }
        BlockPos best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = -4; i <= 4; i++) {
            for (int j = -2; j <= 2; j++) {
                for (int k = -4; k <= 4; k++) {
                    BlockPos p = near.offset(i, j, k);
                    net.minecraft.world.level.block.state.BlockState s = level.getBlockState(p);
                    // only the head of a bed counts, or two footprints would claim each bunk at once
                    if (s.is(BlockTags.BEDS) && (!s.hasProperty(BedBlock.PART)
                            || s.getValue(BedBlock.PART) == BedPart.HEAD)
                            && (!s.hasProperty(BedBlock.OCCUPIED) || !s.getValue(BedBlock.OCCUPIED))) {
                        int d = i * i + j * j + k * k;
                        if (d < bestDist) {
                            bestDist = d;
                            best = p;
                        }
                    }
                }
            }
        }
        return best;
    }

    private static void guard(ServerLevel level, AdvancedCitizen c) {
        // pick up fresh loot first
        gatherLoot(level, c);
        // then head for the goal, else the work station, else patrol
        BlockPos armoury = c.goalPos();
        // The goal comes before the work position, and patrol is the last resort.
        if (armoury != null) {
            move(c, armoury);
            return;
        }
        BlockPos shelter = c.workPos();
        if (shelter != null) {
            move(c, shelter);
            return;
        }
        patrol(c);
    }

    /** Every 10 ticks moves fresh item drops around the loot spot into the work chest. */
    private static void gatherLoot(ServerLevel level, AdvancedCitizen c) {
        // Loot is gathered every 10 ticks, and only while the citizen is gathering loot and has
        // both a loot spot and a chest.
        if (!c.gatheringLoot() || c.tickCount % 10 != 0) {
            return;
        }
        BlockPos loot = c.lootPos();
        BlockPos chest = c.workPos();
        if (loot == null || chest == null) {
            return;
        }
        // Only drops 100 ticks old or younger are gathered, within 4 blocks of the loot spot.
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(loot).inflate(4.0))) {
            if (drop.getAge() > 100) {
                continue; // only fresh drops count as loot
            }
            ItemStack stack = drop.getItem();
            CitizenSettlement.into(level, chest, stack);
            // into may take only part of the stack. The drop is removed only once it is emptied,
            // so any remainder stays on the ground.
            if (stack.isEmpty()) {
                drop.discard();
            }
        }
    }

    /** Chases a live target, or wanders the ground around home and shelter. */
    private static void patrol(AdvancedCitizen c) {
        if (c.getTarget() instanceof LivingEntity foe && foe.isAlive()) {
            move(c, foe.blockPosition());
            return;
        }
        BlockPos road = c.homePos();
        BlockPos post = c.shelterPos();
        if (road == null) {
            road = post;
        }
        if (road == null) {
            return;
        }
        // every so often the guard returns to the shelter
        if (post != null && (c.tickCount / 200) % 5 == 0) {
            move(c, post);
            return;
        }
        // The offsets stay in -26..26 around the home. With id 2 at tick 2000, phase is 80 + 10 =
        // 90, so x shifts by 90 mod 53 - 26 = +11 and z by 30 mod 53 - 26 = +4. The id spreads
        // guards apart, and the target changes every 200 ticks.
        int phase = c.getId() * 40 + (c.tickCount / 200);
        int gx = road.getX() + (Math.floorMod(phase, 53) - 26);
        int gz = road.getZ() + (Math.floorMod(phase / 3, 53) - 26);
        move(c, new BlockPos(gx, road.getY(), gz));
    }

    // ---------- hospital visits and children ----------

    /** Sends a family citizen whose visit is due to the hospital. A couple meeting there may have
     *  a baby, after which the next visit is scheduled for both. Returns true while the visit
     *  occupies the citizen. */
    private static boolean clinic(ServerLevel level, AdvancedCitizen c) {
        // Teachers, citizens without a family and citizens without a hospital never visit.
        if (c.family() <= 0 || c.duty() == DUTY_TEACHER || c.hospitalPos() == null) {
            return false;
        }
        // A negative visit time counts as a delay from now, not a moment: at game time 1000 a
        // value of -2400 becomes 3400. No visit happens on the tick the delay is converted.
        if (c.clinicAt() < 0) {
            // a negative visit time is an offset from now
            c.setClinicAt(level.getGameTime() - c.clinicAt());
            return false;
        }
        if (level.getGameTime() < c.clinicAt()) {
            return false;
        }
        move(c, c.hospitalPos());
        // The arrival and partner checks run only every 40 ticks. In between, the citizen keeps
        // walking and the visit still holds them.
        if (c.tickCount % 40 != 0) {
            return true;
        }
        if (c.distanceToSqr(c.hospitalPos().getX() + 0.5D, c.hospitalPos().getY(),
                c.hospitalPos().getZ() + 0.5D) > 3 * 3) {
            return true;
        }
        AdvancedCitizen husband = spouse(level, c);
        // The partner must stand within 4 blocks, since 16 is 4 squared. When alone, the citizen
        // waits at the hospital and only reschedules on ticks divisible by 1200. A missing partner
        // gets no new time.
        if (husband == null || husband.distanceToSqr(c) > 16.0D) {
            if (c.tickCount % 1200 == 0) {
                later(level, c, husband);
            }
            return true;
        }
        // There is a one-in-two chance, and only when no baby of the family is within 64 blocks.
        // The visit is rescheduled either way.
        if (!hasBaby(level, c) && c.getRandom().nextInt(2) == 0) {
            born(level, c);
        }
        // both partners share the next visit time
        later(level, c, husband);
        return true;
    }

    /** Schedules the next hospital visit five to ten days from now for the citizen and partner. */
    private static void later(ServerLevel level, AdvancedCitizen a, AdvancedCitizen partner) {
        // nextInt(6) gives 0..5, so the next visit falls 5 to 10 days out, that is 120000 to
        // 240000 ticks.
        long at = level.getGameTime() + (5L + a.getRandom().nextInt(6)) * DAY;
        a.setClinicAt(at);
        if (partner != null) {
            partner.setClinicAt(at);
        }
    }

    private static void born(ServerLevel level, AdvancedCitizen mother) {
        BlockPos at = mother.blockPosition();
        // The child is placed at the mother's position and takes her home, shelter and shaft. It
        // then copies her family, visit time, hospital and school.
        AdvancedCitizen child = AdvancedCitizen.place(level, at, 0, mother.skin(), mother.homePos(),
                mother.shelterPos(), null, mother.shaft(), false);
        if (child == null) {
            return;
        }
        child.setBabyCitizen(true);
        child.copyTown(mother.family(), 0, mother.clinicAt(), null, null, mother.hospitalPos(),
                mother.schoolPos());
        child.setCustomName(net.minecraft.network.chat.Component.literal("Child"));
        child.setCustomNameVisible(true);
    }

    private static void hunter(ServerLevel level, AdvancedCitizen c) {
        // without a target the hunter holds the work spot and every second picks the nearest monster
        if (c.workPos() != null && c.getTarget() == null) {
            move(c, c.workPos());
        }
        // Scanning happens once a second, and only while there is no target.
        if (c.tickCount % 20 != 0 || c.getTarget() != null) {
            return;
        }
        AABB area = c.getBoundingBox().inflate(16.0D);
        Mob nearest = null;
        // Only monsters within 16 blocks qualify. Other citizens are skipped even when their
        // category matches.
        double best = 16.0D * 16.0D;
        for (Mob mob : level.getEntitiesOfClass(Mob.class, area)) {
            if (mob instanceof AdvancedCitizen) {
                continue;
            }
            if (mob.getType().getCategory() == MobCategory.MONSTER) {
                double d = c.distanceToSqr(mob);
                if (d < best) {
                    best = d;
                    nearest = mob;
                }
            }
        }
        if (nearest != null) {
            c.setTarget(nearest);
        }
    }

    private static void wood(ServerLevel level, AdvancedCitizen c) {
        BlockPos grove = c.workPos();
        if (grove == null) {
            return;
        }
        move(c, grove);
        // Work happens only every 80 ticks and within 8 blocks of the grove centre. The citizen
        // keeps walking there otherwise.
        if (c.tickCount % 80 != 0 || c.distanceToSqr(grove.getX() + 0.5D, grove.getY(), grove.getZ() + 0.5D) > 8.0D * 8.0D) {
            return;
        }
        // swing the axe at the tree and break the nearest log
        BlockPos log = find(level, grove, 5, s -> s.is(BlockTags.LOGS));
        c.swingForAttack(InteractionHand.MAIN_HAND);
        if (log != null) {
            // keep the log of the species that was cut
            Item felled = logStateItem(level.getBlockState(log));
            // The block is destroyed without drops, so the log reaches the stores only through
            // keep.
            level.destroyBlock(log, false, c);
            keep(level, c, new ItemStack(felled));
            // clear the leaves just above the log
            for (int i = 1; i <= 3; i++) {
                BlockPos leaf = log.above(i);
                if (level.getBlockState(leaf).is(BlockTags.LEAVES)) {
                    level.destroyBlock(leaf, false, c);
                    if (c.getRandom().nextInt(5) == 0) {
                        keep(level, c, new ItemStack(Items.APPLE));
                    }
                    if (c.getRandom().nextInt(3) == 0) {
                        keep(level, c, new ItemStack(Items.OAK_SAPLING));
                    }
                }
            }
            return;
        }
        // nothing to cut: sometimes grow a sapling into a tree
        BlockPos sapling = find(level, grove, 5, s -> s.is(BlockTags.SAPLINGS));
        if (sapling != null && c.getRandom().nextInt(2) == 0) {
            growTree(level, sapling);
            return;
        }
        // re-plant an oak where the grove has gone bare, so the next cut has a tree to fall
        for (int i = -4; i <= 4; i++) {
            for (int k = -4; k <= 4; k++) {
                BlockPos ground = grove.offset(i, -1, k);
                net.minecraft.world.level.block.state.BlockState s = level.getBlockState(ground);
                if ((s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT))
                        && level.getBlockState(ground.above()).isAir()) {
                    level.setBlock(ground.above(), Blocks.OAK_SAPLING.defaultBlockState(), Block.UPDATE_ALL);
                    return;
                }
            }
        }
    }

    /** The item for the log just cut; a log block without an item falls back to oak. */
    private static Item logStateItem(net.minecraft.world.level.block.state.BlockState state) {
        Item item = state.getBlock().asItem();
        // This fallback prevents an empty stack from being stored for a log block that has no
        // item.
        return item == Items.AIR ? Items.OAK_LOG : item;
    }

    /** Turns a sapling into a small oak: a three-log trunk under a 3x3 layer of leaves. */
    private static void growTree(ServerLevel level, BlockPos sapling) {
        // The trunk replaces whatever stands in those three blocks. Leaves go only into air.
        level.setBlock(sapling, Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(sapling.above(), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(sapling.above(2), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos crown = sapling.above(3);
        for (int i = -1; i <= 1; i++) {
            for (int k = -1; k <= 1; k++) {
                BlockPos leaf = crown.offset(i, 0, k);
                if (level.getBlockState(leaf).isAir()) {
                    level.setBlock(leaf, Blocks.OAK_LEAVES.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    private static void farm(ServerLevel level, AdvancedCitizen c) {
        BlockPos field = c.workPos();
        if (field == null) {
            return;
        }
        move(c, field);
        // A farmer works only every 40 ticks and within 9 blocks of the field.
        if (c.tickCount % 40 != 0 || c.distanceToSqr(field.getX() + 0.5D, field.getY(), field.getZ() + 0.5D) > 9.0D * 9.0D) {
            return;
        }
        // work one patch per beat: reap or grow a crop, till or plant soil, or water a dry plot;
        // the harvest goes to the citizen's stores
        if (harvestCrop(level, c, field) || tendSoil(level, c, field) || waterSoil(level, field)) {
            c.swingForAttack(InteractionHand.MAIN_HAND);
            return;
        }
        // with nothing to work, the farmer feeds once hunger reaches 10
        if (c.hunger() < 10) {
            return;
        }
        CitizenSettlement.feed(level, c);
    }

    /** Reaps a ripe crop within the plot and replants it, or helps a growing one along.
     *  Returns whether it worked a patch. */
    private static boolean harvestCrop(ServerLevel level, AdvancedCitizen c, BlockPos field) {
        // Each call works at most one block, the first hit in scan order. It returns as soon as
        // one is worked.
        for (int i = -4; i <= 4; i++) {
            for (int k = -4; k <= 4; k++) {
                BlockPos crop = field.offset(i, 0, k);
                net.minecraft.world.level.block.state.BlockState s = level.getBlockState(crop);
                if (s.is(Blocks.WHEAT) && s.getValue(CropBlock.AGE) >= 7) {
                    keep(level, c, new ItemStack(Items.WHEAT));
                    keep(level, c, new ItemStack(Items.WHEAT_SEEDS, 1 + c.getRandom().nextInt(2)));
                    // The default state is age 0, so the plot replants itself at once without
                    // using seed.
                    level.setBlock(crop, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
                    return true;
                }
                if (s.is(Blocks.POTATOES) && s.getValue(CropBlock.AGE) >= 7) {
                    keep(level, c, new ItemStack(Items.POTATO, 1 + c.getRandom().nextInt(3)));
                    level.setBlock(crop, Blocks.POTATOES.defaultBlockState(), Block.UPDATE_ALL);
                    return true;
                }
                if (s.getBlock() instanceof BeetrootBlock && s.getValue(BeetrootBlock.AGE) >= 3) {
                    keep(level, c, new ItemStack(ModContent.ONION != null ? ModContent.ONION : Items.BEETROOT));
                    if (ModContent.ONION_SEEDS != null) {
                        keep(level, c, new ItemStack(ModContent.ONION_SEEDS));
                    }
                    // setValue keeps the same block, so an onion crop stays onion. For
                    // beetroot-type blocks, age 3 is treated as ripe.
                    level.setBlock(crop, s.setValue(BeetrootBlock.AGE, 0), Block.UPDATE_ALL);
                    return true;
                }
                if ((s.is(ModBlocks.TOMATO_CROP) || s.is(ModBlocks.CORN_CROP)) && s.getValue(CropBlock.AGE) >= 7) {
                    Item fruit = s.is(ModBlocks.TOMATO_CROP) ? ModItems.BY_ID.get("tomato") : ModItems.BY_ID.get("corn");
                    Item seeds = s.is(ModBlocks.TOMATO_CROP) ? ModContent.TOMATO_SEEDS : ModContent.CORN_SEEDS;
                    if (fruit != null) {
                        keep(level, c, new ItemStack(fruit));
                    }
                    if (seeds != null) {
                        keep(level, c, new ItemStack(seeds));
                    }
                    level.setBlock(crop, s.setValue(CropBlock.AGE, 0), Block.UPDATE_ALL);
                    return true;
                }
                // berries ripen on the bush: strip it to the young stage and keep the haul
                if (s.getBlock() instanceof BlueberryBushBlock && s.getValue(BlueberryBushBlock.AGE) >= 3) {
                    if (ModContent.BLUEBERRY != null) {
                        keep(level, c, new ItemStack(ModContent.BLUEBERRY, 1 + c.getRandom().nextInt(2)));
                    }
                    // The bush drops back to age 1, not 0, and regrows from the young stage.
                    level.setBlock(crop, s.setValue(BlueberryBushBlock.AGE, 1), Block.UPDATE_ALL);
                    return true;
                }
                // sugar cane: cut the upper blocks and leave the base
                if (s.is(Blocks.SUGAR_CANE)) {
                    // The base stays and up to two blocks above it are cut. The haul is one cane
                    // however many were cut.
                    BlockPos top = crop.above();
                    if (level.getBlockState(top).is(Blocks.SUGAR_CANE)) {
                        level.destroyBlock(top, false, c);
                        if (level.getBlockState(top.above()).is(Blocks.SUGAR_CANE)) {
                            level.destroyBlock(top.above(), false, c);
                        }
                        keep(level, c, new ItemStack(Items.SUGAR_CANE));
                        return true;
                    }
                }
                // a growing crop sometimes gains a stage towards harvest, so the field visibly
                // matures under the farmer's hand instead of sitting frozen between plantings
                if ((s.is(Blocks.WHEAT) || s.is(Blocks.POTATOES) || s.is(ModBlocks.TOMATO_CROP)
                        || s.is(ModBlocks.CORN_CROP)) && c.getRandom().nextInt(4) == 0
                        && s.getValue(CropBlock.AGE) < 7) {
                    level.setBlock(crop, s.setValue(CropBlock.AGE, s.getValue(CropBlock.AGE) + 1), Block.UPDATE_ALL);
                    return true;
                }
            }
        }
        return false;
    }

    /** Tills bare ground and plants a mix of crops, blueberry bushes and sugar cane.
     *  Returns whether it worked a patch. */
    private static boolean tendSoil(ServerLevel level, AdvancedCitizen c, BlockPos field) {
        for (int i = -4; i <= 4; i++) {
            for (int k = -4; k <= 4; k++) {
                BlockPos ground = field.offset(i, -1, k);
                net.minecraft.world.level.block.state.BlockState bed = level.getBlockState(ground);
                BlockPos above = ground.above();
                // Only soil with open air above is worked.
                if (!level.getBlockState(above).isAir()) {
                    continue;
                }
                // a repeating pattern read off the coordinates interleaves the crops across the
                // plot; slot five holds blueberries on grass, slot six sugar cane
                int slot = Math.floorMod(i * 3 + k * 5, 7);
                if (slot == 5) {
                    if (bed.is(Blocks.DIRT) || bed.is(Blocks.GRASS_BLOCK) || bed.is(Blocks.FARMLAND)) {
                        // Farmland or dirt is turned back to grass first. The beat counts as
                        // worked even without a bush block.
                        if (!bed.is(Blocks.GRASS_BLOCK)) {
                            level.setBlock(ground, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                        }
                        if (ModBlocks.BLUEBERRY_BUSH != null) {
                            level.setBlock(above, ModBlocks.BLUEBERRY_BUSH.defaultBlockState(), Block.UPDATE_ALL);
                        }
                        return true;
                    }
                    continue;
                }
                if (slot == 6) {
                    // cane is planted on dirt or sand
                    if (bed.is(Blocks.FARMLAND) || bed.is(Blocks.GRASS_BLOCK)) {
                        level.setBlock(ground, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
                    }
                    if (level.getBlockState(ground).is(Blocks.DIRT) || level.getBlockState(ground).is(Blocks.SAND)) {
                        level.setBlock(above, Blocks.SUGAR_CANE.defaultBlockState(), Block.UPDATE_ALL);
                        return true;
                    }
                    continue;
                }
                // Tilling and planting take two separate beats on the same patch.
                if (bed.is(Blocks.GRASS_BLOCK) || bed.is(Blocks.DIRT)) {
                    level.setBlock(ground, Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
                    return true;
                }
                if (bed.is(Blocks.FARMLAND)) {
                    net.minecraft.world.level.block.state.BlockState seed = switch (slot) {
                        case 0 -> ModBlocks.TOMATO_CROP != null ? ModBlocks.TOMATO_CROP.defaultBlockState() : Blocks.WHEAT.defaultBlockState();
                        case 1 -> Blocks.WHEAT.defaultBlockState();
                        case 2 -> Blocks.POTATOES.defaultBlockState();
                        case 3 -> ModBlocks.CORN_CROP != null ? ModBlocks.CORN_CROP.defaultBlockState() : Blocks.WHEAT.defaultBlockState();
                        default -> ModBlocks.ONIONS != null ? ModBlocks.ONIONS.defaultBlockState() : Blocks.WHEAT.defaultBlockState();
                    };
                    level.setBlock(above, seed, Block.UPDATE_ALL);
                    return true;
                }
            }
        }
        return false;
    }

    /** When any farmland in the plot lies out of reach of water, turns the first open soil block
     *  into water. Returns whether it set water down this beat. */
    private static boolean waterSoil(ServerLevel level, BlockPos field) {
        boolean anyDry = false;
        BlockPos airToFill = null;
        for (int i = -4; i <= 4; i++) {
            for (int k = -4; k <= 4; k++) {
                BlockPos ground = field.offset(i, -1, k);
                net.minecraft.world.level.block.state.BlockState bed = level.getBlockState(ground);
                if (bed.is(Blocks.FARMLAND) || bed.is(Blocks.DIRT) || bed.is(Blocks.GRASS_BLOCK)) {
                    // The filled spot is the first soil with air above in scan order. It may be
                    // the dry farmland itself, and it may lie outside the water's reach.
                    if (airToFill == null && level.getBlockState(ground.above()).isAir()) {
                        airToFill = ground;
                    }
                    if (bed.is(Blocks.FARMLAND) && !nearWater(level, ground)) {
                        anyDry = true;
                    }
                }
            }
        }
        if (anyDry && airToFill != null) {
            level.setBlock(airToFill, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            return true;
        }
        return false;
    }

    /** Whether water lies within four blocks (counting both horizontal steps) of a tilled patch,
     *  at its level or one below. */
    private static boolean nearWater(ServerLevel level, BlockPos soil) {
        for (int i = -4; i <= 4; i++) {
            for (int k = -4; k <= 4; k++) {
                // The reach counts both horizontal steps together, so it covers a diamond of 41
                // columns, not the full 9x9 square.
                if (Math.abs(i) + Math.abs(k) > 4) {
                    continue;
                }
                for (int j = -1; j <= 0; j++) {
                    if (level.getBlockState(soil.offset(i, j, k)).is(Blocks.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Hands a non-empty stack to the settlement's stores. */
    private static void keep(ServerLevel level, AdvancedCitizen c, ItemStack stack) {
        // An empty stack is never handed on.
        if (!stack.isEmpty()) {
            CitizenSettlement.stash(level, c, stack);
        }
    }

    private static void mine(ServerLevel level, AdvancedCitizen c) {
        BlockPos pit = c.workPos();
        if (pit == null) {
            return;
        }
        // the miner carries a torch in the off hand
        if (c.getOffhandItem().isEmpty()) {
            c.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TORCH));
            // Drop chance 0 keeps the issued torch from being dropped.
            c.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        }
        move(c, pit);
        // Digging requires being within 4 blocks of the pit, every 80 ticks.
        if (c.tickCount % 80 != 0 || c.distanceToSqr(pit.getX() + 0.5D, pit.getY(), pit.getZ() + 0.5D) > 4.0D * 4.0D) {
            return;
        }
        // each swing yields one item, the richer ones more rarely
        c.swingForAttack(InteractionHand.MAIN_HAND);
        // The odds out of 100 are: diamond 4, emerald 4, raw gold 12, raw iron 28, raw copper 26
        // and coal 26. Widening one band shrinks the next.
        int roll = c.getRandom().nextInt(100);
        Item haul = roll < 4 ? Items.DIAMOND
                : roll < 8 ? Items.EMERALD
                : roll < 20 ? Items.RAW_GOLD
                : roll < 48 ? Items.RAW_IRON
                : roll < 74 ? Items.RAW_COPPER : Items.COAL;
        keep(level, c, new ItemStack(haul));
    }

    private static void golf(ServerLevel level, AdvancedCitizen c) {
        GolfPlay.play(level, c);
    }

    /** Whether a baby of the same family is within 64 blocks. */
    private static boolean hasBaby(ServerLevel level, AdvancedCitizen c) {
        for (AdvancedCitizen kid : level.getEntitiesOfClass(AdvancedCitizen.class,
                c.getBoundingBox().inflate(64.0D))) {
            // Family value 0 is not excluded here.
            if (kid.isBabyCitizen() && kid.family() == c.family()) {
                return true;
            }
        }
        return false;
    }

    /** The citizen's partner, a grown citizen nearby carrying the same family, or {@code null}. */
    private static AdvancedCitizen spouse(ServerLevel level, AdvancedCitizen c) {
        AdvancedCitizen husband = null;
        for (AdvancedCitizen other : level.getEntitiesOfClass(AdvancedCitizen.class,
                c.getBoundingBox().inflate(64.0D))) {
            // Every grown citizen of the same family within 64 blocks qualifies. When several do,
            // the last one in the entity list wins, not the nearest.
            if (other != c && !other.isBabyCitizen() && other.family() == c.family()) {
                husband = other;
            }
        }
        return husband;
    }

    /** The nearest grown citizen sharing the baby's {@code family} within 48 blocks, or {@code null}. */
    private static AdvancedCitizen parent(AdvancedCitizen c) {
        if (!(c.level() instanceof ServerLevel level)) {
            return null;
        }
        AdvancedCitizen closest = null;
        // The cap is 64 squared, but the search box reaches only 48 blocks. Anything the box
        // returns is therefore under the cap.
        double closestDist = 64.0D * 64.0D;
        for (AdvancedCitizen other : level.getEntitiesOfClass(AdvancedCitizen.class,
                c.getBoundingBox().inflate(48.0D))) {
            if (other.isBabyCitizen() || other.family() != c.family()) {
                continue;
            }
            double d = c.distanceToSqr(other);
            if (d < closestDist) {
                closestDist = d;
                closest = other;
            }
        }
        return closest;
    }

    private static BlockPos find(ServerLevel level, BlockPos centre, int reach,
            java.util.function.Predicate<net.minecraft.world.level.block.state.BlockState> test) {
        for (int i = -reach; i <= reach; i++) {
            for (int j = -2; j <= 4; j++) {
                for (int k = -reach; k <= reach; k++) {
                    BlockPos p = centre.offset(i, j, k);
                    if (test.test(level.getBlockState(p))) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    private static void move(AdvancedCitizen c, BlockPos target) {
        // a mounted citizen steers the mount instead of walking
        if (c.getVehicle() instanceof net.minecraft.world.entity.Mob) {
            // A mount is steered until within 2.5 blocks and a walker until within 1.5. Closer
            // than that, no new order is issued, so the current path is not reset every tick.
            if (c.distanceToSqr(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D) > 2.5D * 2.5D) {
                EnforcerMount.steer(c, target, 1.05D);
            }
            return;
        }
        if (c.distanceToSqr(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D) > 1.5D * 1.5D) {
            c.getNavigation().moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D,
                    c.isBabyCitizen() ? 1.05D : 0.85D);
        }
    }
}
