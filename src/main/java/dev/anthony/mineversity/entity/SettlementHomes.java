/*
 * Lets settlement citizens claim, stake and build 7x7 plank houses on a fixed set of pads around a
 * settlement origin, one action at a time. giveHome assigns a finished house whose sign reads
 * Open, or else an empty pad. stake has the leader lay the first brick under a fresh pad, at most
 * once per game day. work is throttled per citizen; it picks a plot and calls step, which asks
 * next for the first missing piece in a fixed order (floor, walls with door and windows, roof,
 * table, carpet, sign, path), pays for it through spend and places it. When next finds nothing
 * left, finish writes the owner's name or Open on the sign; the only shared state is the STAKED
 * map from origin to the last staking day.
 */
package dev.anthony.mineversity.entity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

/**
 * All members are static; the private constructor keeps the class from being instantiated.
 */
public final class SettlementHomes {
    /**
     * Feet offsets (x, z) of house plots from the settlement origin, scanned in this order by
     * every pad loop, starting with the ring at distance 9. Each house spans -3..3 around its
     * feet, so a spacing of 9 leaves a two-block gap between neighbouring walls, e.g. walls at x 3
     * and x 6.
     */
    private static final int[][] PADS = {
        {9,0},{-9,0},{0,9},{0,-9},{9,9},{-9,9},{9,-9},{-9,-9},
        {18,0},{0,18},{-18,0},{0,-18},{27,0},{0,27},{-27,0},{0,-27},
        {27,18},{-27,18},{18,27},{-18,27}
    };

    // Settlement origin -> day on which a new plot was last staked there.
    private static final Map<Long, Long> STAKED = new ConcurrentHashMap<>();

    private SettlementHomes() {
    }

    /**
     * Prefers a finished house that findOpen reports as Open: the citizen gets it marked signed
     * and the sign is rewritten with their name. Otherwise it claims the first pad that no living
     * citizen shelters at and CitizenSettlement.openPad accepts, marking the home unsigned so work
     * will build it; the leader only swings. The settlement is set to origin only when the citizen
     * has none. Returns false when every pad is taken or rejected.
     */
    public static boolean giveHome(ServerLevel level, AdvancedCitizen leader, AdvancedCitizen citizen, BlockPos origin) {
        BlockPos found = findOpen(level, origin);
        if (found != null) {
            citizen.setShelter(found, found);
            citizen.setHomeSigned(true);
            if (citizen.settlement() == null) {
                citizen.setSettlement(origin);
            }
            label(level, citizen, found, false);
            return true;
        }
        for (int[] pad : PADS) {
            BlockPos feet = origin.offset(pad[0], 0, pad[1]);
            if (taken(level, origin, feet) || !CitizenSettlement.openPad(level, feet)) {
                continue;
            }
            citizen.setShelter(feet, feet);
            citizen.setHomeSigned(false);
            if (citizen.settlement() == null) {
                citizen.setSettlement(origin);
            }
            leader.swingForAttack(InteractionHand.MAIN_HAND);
            return true;
        }
        return false;
    }

    public static void stake(ServerLevel level, AdvancedCitizen leader, BlockPos origin) {
        // Game day index at 24000 ticks per day, e.g. a clock of 50000 gives day 2.
        long day = level.getOverworldClockTime() / 24000L;
        Long last = STAKED.get(origin.asLong());
        // Stakes at most once per day per origin; a failed layStone below records nothing, so the
        // leader retries on a later call.
        if (last != null && last == day) {
            return;
        }
        // No new plot while any house is owned but unsigned or started but unfinished, so builders
        // finish one house before another is staked.
        if (unfinished(level, origin) != null) {
            return;
        }
        // Counts pads with a plank at roof height; when all 20 are roofed there is nothing left to
        // stake.
        int raised = 0;
        for (int[] pad : PADS) {
            BlockPos feet = origin.offset(pad[0], 0, pad[1]);
            if (level.isLoaded(feet.above(3)) && level.getBlockState(feet.above(3)).is(BlockTags.PLANKS)) {
                raised++;
            }
        }
        if (raised >= PADS.length) {
            return;
        }
        for (int[] pad : PADS) {
            BlockPos feet = origin.offset(pad[0], 0, pad[1]);
            if (taken(level, origin, feet) || roofed(level, feet) || !CitizenSettlement.openPad(level, feet)) {
                continue;
            }
            Block brick = brickBlock(level, feet);
            // Lays one brick under the pad's centre from the leader's carried or stocked rock;
            // that brick is what unfinished looks for to treat the pad as started. Without rock,
            // layStone sends the leader toward nearby stone and the day is not recorded.
            if (!layStone(level, leader, feet.below(), brick)) {
                return;
            }
            STAKED.put(origin.asLong(), day);
            return;
        }
    }

    public static boolean work(ServerLevel level, AdvancedCitizen citizen) {
        // Babies and guards never build.
        if (citizen.isBabyCitizen() || citizen.role() == AdvancedCitizen.ROLE_GUARD) {
            return false;
        }
        // Runs once every 40 ticks per citizen, phased by entity id; floorMod keeps the phase in
        // 0..39 even for a negative id, e.g. id 83 acts when tickCount % 40 is 3.
        if (citizen.tickCount % 40 != Math.floorMod(citizen.getId(), 40)) {
            return false;
        }
        BlockPos settlement = citizen.settlement();
        if (settlement == null || !level.isLoaded(settlement)) {
            return false;
        }
        // The citizen's own unsigned plot first; otherwise it helps with any unfinished house of
        // the settlement.
        BlockPos plot = ownPlot(citizen, settlement);
        if (plot == null) {
            plot = unfinished(level, settlement);
        }
        if (plot == null) {
            return false;
        }
        // A citizen with a post only helps when it stands within 12 blocks (144 squared) of the
        // plot.
        if (citizen.post() != null
            && citizen.distanceToSqr(plot.getX() + 0.5, plot.getY(), plot.getZ() + 0.5) > 12 * 12) {
            return false;
        }
        // Returns true whenever the citizen did something this call, including walking.
        return step(level, citizen, settlement, plot);
    }

    /**
     * Does at most one action per call: walk toward the job, clear growth, gather material or
     * place one block. Returns false only when the house was already complete.
     */
    private static boolean step(ServerLevel level, AdvancedCitizen citizen, BlockPos origin, BlockPos feet) {
        Job job = next(level, origin, feet);
        if (job == null) {
            finish(level, origin, feet);
            return false;
        }
        // Acts only within 3 blocks (9 squared) of the job; otherwise it paths there at speed 0.85
        // and tries again on a later call.
        if (citizen.distanceToSqr(job.pos.getX() + 0.5, job.pos.getY(), job.pos.getZ() + 0.5) > 3 * 3) {
            citizen.getNavigation().moveTo(job.pos.getX() + 0.5, job.pos.getY(), job.pos.getZ() + 0.5, 0.85D);
            return true;
        }
        BlockState there = level.getBlockState(job.pos);
        // Logs or leaves in the way are harvested into the citizen's carried items before any job
        // kind is handled, so a tree on the plot feeds the wood supply.
        if (there.is(BlockTags.LOGS) || there.is(BlockTags.LEAVES)) {
            chop(level, citizen, job.pos);
            return true;
        }
        // CLEAR breaks the block with world drops and counts as done even if the cell is already
        // air.
        if (job.kind == Kind.CLEAR) {
            if (!there.isAir()) {
                level.destroyBlock(job.pos, true, citizen);
                citizen.swingForAttack(InteractionHand.MAIN_HAND);
            }
            return true;
        }
        if (job.kind == Kind.STONE) {
            // Any rock from ROCKS can pay for a brick, and the job is rebuilt with the rock
            // actually taken so the hand item and show call use it. With none, spend is called
            // only for its gathering side effect of mining the nearest natural stone.
            Item rock = rockHeld(level, citizen);
            if (rock == null) {
                spend(level, citizen, job.cost, 1, Kind.STONE);
                return true;
            }
            if (!take(level, citizen, rock, job.count)) {
                return true;
            }
            job = new Job(job.pos, job.state, rock, job.count, job.kind);
        } else if (job.cost != null && !spend(level, citizen, job.cost, job.count, job.kind)) {
            return true;
        }
        // A door needs both halves set explicitly, lower then upper, facing toward the origin;
        // next skips the wall cell above the door, so the upper half is never reported missing.
        if (job.kind == Kind.DOOR) {
            Block door = doorBlock(plankBlock(level, feet));
            Direction facing = front(origin, feet);
            BlockState lower = door.defaultBlockState()
                .setValue(DoorBlock.FACING, facing)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
            level.setBlock(job.pos, lower, Block.UPDATE_ALL);
            level.setBlock(job.pos.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        } else {
            level.setBlock(job.pos, job.state, Block.UPDATE_ALL);
        }
        // Shows the spent material in the main hand with zero drop chance, so it is not dropped if
        // the citizen dies.
        if (job.cost != null) {
            citizen.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(job.cost));
            citizen.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            CitizenSettlement.show(citizen, job.cost, job.state.getBlock().asItem());
        }
        citizen.swingForAttack(InteractionHand.MAIN_HAND);
        citizen.getLookControl().setLookAt(job.pos.getX() + 0.5, job.pos.getY(), job.pos.getZ() + 0.5);
        // Checking again right after placing lets the sign be written on the same call that lays
        // the last block.
        if (next(level, origin, feet) == null) {
            finish(level, origin, feet);
        }
        return true;
    }

    /**
     * Signs a completed house. The living citizen within 48 horizontal and 12 vertical blocks of
     * the origin whose shelter is these feet is marked signed and named on the sign; with no such
     * citizen the sign reads Open, which findOpen later matches.
     */
    private static void finish(ServerLevel level, BlockPos origin, BlockPos feet) {
        AdvancedCitizen owner = null;
        for (AdvancedCitizen other : level.getEntitiesOfClass(AdvancedCitizen.class, new AABB(origin).inflate(48, 12, 48), AdvancedCitizen::isAlive)) {
            if (feet.equals(other.shelterPos())) {
                owner = other;
                break;
            }
        }
        if (owner != null) {
            owner.setHomeSigned(true);
            label(level, owner, feet, false);
        } else {
            label(level, null, feet, true);
        }
    }

    /**
     * Returns the first missing piece in build order, or null when the house is done. Floor,
     * walls, roof and interior cover the square -3..3 around the feet, and the door sits in the
     * wall facing the origin. Wood species and brick type come from what already stands (see
     * plankBlock and brickBlock), so a half-built house keeps its materials.
     */
    private static Job next(ServerLevel level, BlockPos origin, BlockPos feet) {
        Block plank = plankBlock(level, feet);
        Block brick = brickBlock(level, feet);
        Direction front = front(origin, feet);
        int fx = front.getStepX();
        int fz = front.getStepZ();
        Item plankItem = plank.asItem();
        Item rockItem = rockItem(brick);

        // All 49 floor cells at y-1 must be the brick; anything else, including air, becomes a
        // STONE job costing one rock.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                BlockPos floor = feet.offset(x, -1, z);
                if (!level.getBlockState(floor).is(brick)) {
                    return new Job(floor, brick.defaultBlockState(), rockItem, 1, Kind.STONE);
                }
            }
        }
        // Three wall rows, y 0..2. Inside the ring every cell must be air, except crafting tables
        // and carpets, which later jobs place, so they are not cleared again.
        for (int y = 0; y <= 2; y++) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    boolean wall = Math.abs(x) == 3 || Math.abs(z) == 3;
                    // The door cell is the wall cell on the front side, e.g. front WEST gives fx
                    // -1 and a door at x -3, z 0.
                    boolean door = x == fx * 3 && z == fz * 3;
                    BlockPos pos = feet.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!wall) {
                        if (!state.isAir() && !state.is(Blocks.CRAFTING_TABLE) && !state.is(BlockTags.WOOL_CARPETS)) {
                            return new Job(pos, Blocks.AIR.defaultBlockState(), null, 0, Kind.CLEAR);
                        }
                        continue;
                    }
                    // The door costs 6 planks; the cell above it is skipped because the door's
                    // upper half fills it.
                    if (door && y == 0) {
                        if (!(state.getBlock() instanceof DoorBlock)) {
                            return new Job(pos, doorBlock(plank).defaultBlockState(), plankItem, 6, Kind.DOOR);
                        }
                    } else if (!(door && y == 1)) {
                        // The middle row between corners holds windows: glass panes are placed
                        // free and existing glass is also accepted. Corners and rows 0 and 2 take
                        // planks at one each.
                        if (y == 1 && !corner(x, z)) {
                            if (!state.is(Blocks.GLASS_PANE) && !state.is(Blocks.GLASS)) {
                                return new Job(pos, Blocks.GLASS_PANE.defaultBlockState(), null, 0, Kind.FREE);
                            }
                        } else if (!state.is(plank)) {
                            return new Job(pos, plank.defaultBlockState(), plankItem, 1, Kind.WOOD);
                        }
                    }
                }
            }
        }
        // The roof is 49 planks at y+3, while roofed tests only the centre cell of this layer.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                BlockPos roof = feet.offset(x, 3, z);
                if (!level.getBlockState(roof).is(plank)) {
                    return new Job(roof, plank.defaultBlockState(), plankItem, 1, Kind.WOOD);
                }
            }
        }
        // The crafting table goes one block behind the feet, away from the door, and costs 4
        // planks; it stands in the interior, which the clear pass leaves alone.
        BlockPos tablePos = feet.offset(-fx, 0, -fz);
        if (tablePos.getX() != feet.getX() || tablePos.getZ() != feet.getZ()) {
            if (!level.getBlockState(tablePos).is(Blocks.CRAFTING_TABLE)) {
                return new Job(tablePos, Blocks.CRAFTING_TABLE.defaultBlockState(), plankItem, 4, Kind.WOOD);
            }
        }
        // A white carpet on the feet cell, free of cost.
        if (!level.getBlockState(feet).is(BlockTags.WOOL_CARPETS)) {
            return new Job(feet, Blocks.CARPET.white().defaultBlockState(), null, 0, Kind.FREE);
        }
        // The sign spot is four blocks out through the door, just past the wall. A SIGN job is
        // made only when that spot is loaded and air, so an existing oak sign counts as done.
        BlockPos sign = signPos(level, feet, front);
        if (sign != null && level.getBlockState(sign).isAir()) {
            return new Job(sign, Blocks.OAK_SIGN.defaultBlockState(), null, 0, Kind.SIGN);
        }
        // Last comes a path from the door toward the origin.
        BlockPos path = nextPath(level, origin, feet, front, brick);
        if (path != null) {
            return new Job(path, brick.defaultBlockState(), rockItem, 1, Kind.STONE);
        }
        return null;
    }

    /**
     * Walks from the cell below the sign spot toward the origin, along x first and then along z,
     * returning the first loaded cell that is neither the brick nor dirt path; unloaded cells are
     * passed over. Returns null within Manhattan distance 3 of the origin or after 48 steps.
     * Example: feet at origin+(9,0,0) facing WEST start at x+5, test x+5 and x+4, and stop at x+3.
     */
    private static BlockPos nextPath(ServerLevel level, BlockPos origin, BlockPos feet, Direction front, Block brick) {
        int x = feet.getX() + front.getStepX() * 4;
        int z = feet.getZ() + front.getStepZ() * 4;
        int y = feet.getY() - 1;
        for (int step = 0; step < 48; step++) {
            if (Math.abs(x - origin.getX()) + Math.abs(z - origin.getZ()) <= 3) {
                return null;
            }
            BlockPos pos = new BlockPos(x, y, z);
            if (level.isLoaded(pos) && !level.getBlockState(pos).is(brick) && !level.getBlockState(pos).is(Blocks.DIRT_PATH)) {
                return pos;
            }
            if (x < origin.getX()) {
                x++;
            } else if (x > origin.getX()) {
                x--;
            } else if (z < origin.getZ()) {
                z++;
            } else if (z > origin.getZ()) {
                z--;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Pays count of item from carried items first, then settlement stock, and returns true only
     * when paid. Otherwise it does one gathering action and returns false so the caller retries
     * later: for wood it turns one log into planks, or walks to or fells the nearest log within 14
     * blocks; for stone it walks to or mines the nearest natural rock within 12. Other kinds just
     * return false.
     */
    private static boolean spend(ServerLevel level, AdvancedCitizen citizen, Item item, int count, Kind kind) {
        // A zero or negative count costs nothing.
        if (count <= 0) {
            return true;
        }
        if (afford(level, citizen, item, count)) {
            return take(level, citizen, item, count);
        }
        if (kind == Kind.WOOD || kind == Kind.DOOR) {
            Item log = logFor(item);
            if (log != null && afford(level, citizen, log, 1)) {
                take(level, citizen, log, 1);
                // One log yields four planks, so a 6-plank door needs two conversions when no
                // planks are held.
                citizen.keep(new ItemStack(item, 4));
                CitizenSettlement.show(citizen, log, item);
                citizen.swingForAttack(InteractionHand.MAIN_HAND);
                return false;
            }
            BlockPos logPos = nearest(level, citizen.blockPosition(), 14, state -> state.is(BlockTags.LOGS));
            if (logPos != null) {
                if (citizen.distanceToSqr(logPos.getX() + 0.5, logPos.getY(), logPos.getZ() + 0.5) > 3 * 3) {
                    citizen.getNavigation().moveTo(logPos.getX() + 0.5, logPos.getY(), logPos.getZ() + 0.5, 0.85D);
                    return false;
                }
                chop(level, citizen, logPos);
                return false;
            }
        }
        if (kind == Kind.STONE) {
            BlockPos rockPos = nearest(level, citizen.blockPosition(), 12, SettlementHomes::rock);
            if (rockPos != null) {
                if (citizen.distanceToSqr(rockPos.getX() + 0.5, rockPos.getY(), rockPos.getZ() + 0.5) > 3 * 3) {
                    citizen.getNavigation().moveTo(rockPos.getX() + 0.5, rockPos.getY(), rockPos.getZ() + 0.5, 0.85D);
                    return false;
                }
                chop(level, citizen, rockPos);
                return false;
            }
        }
        return false;
    }

    /**
     * Puts one brick at pos, paid with any rock the leader carries or has in stock, and returns
     * true only if the brick was placed. Without rock it starts gathering through spend and
     * returns false.
     */
    private static boolean layStone(ServerLevel level, AdvancedCitizen leader, BlockPos pos, Block brick) {
        Item rock = rockHeld(level, leader);
        if (rock == null) {
            spend(level, leader, rockItem(brick), 1, Kind.STONE);
            return false;
        }
        if (!take(level, leader, rock, 1)) {
            return false;
        }
        if (!level.isLoaded(pos)) {
            return false;
        }
        level.setBlock(pos, brick.defaultBlockState(), Block.UPDATE_ALL);
        CitizenSettlement.show(leader, rock, brick.asItem());
        leader.swingForAttack(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Harvests a block as if mined with the citizen's main-hand item. The drops are computed and
     * handed to keep, then the block is destroyed without spawning drops, so the items go to the
     * citizen rather than the ground. Used for logs, leaves and rock.
     */
    private static void chop(ServerLevel level, AdvancedCitizen citizen, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        CitizenSettlement.show(citizen, citizen.getMainHandItem().getItem(), state.getBlock().asItem());
        for (ItemStack drop : Block.getDrops(state, level, pos, level.getBlockEntity(pos), citizen, citizen.getMainHandItem())) {
            citizen.keep(drop.copy());
        }
        level.destroyBlock(pos, false, citizen);
        citizen.swingForAttack(InteractionHand.MAIN_HAND);
    }

    /**
     * Places an oak sign four blocks south of the feet, or four blocks west (clockwise of south)
     * when the south spot is unloaded or holds something other than air or an oak sign. The text
     * is Open, or the citizen's trimmed full name over the title from CitizenNames.
     */
    private static void label(ServerLevel level, AdvancedCitizen citizen, BlockPos feet, boolean open) {
        Direction front = Direction.SOUTH;
        BlockPos sign = feet.relative(front, 4);
        if (!level.isLoaded(sign) || (!level.getBlockState(sign).isAir() && !level.getBlockState(sign).is(Blocks.OAK_SIGN))) {
            sign = feet.relative(front.getClockWise(), 4);
        }
        if (!level.isLoaded(sign)) {
            return;
        }
        if (!level.getBlockState(sign).isAir() && !level.getBlockState(sign).is(Blocks.OAK_SIGN)) {
            return;
        }
        level.setBlock(sign, Blocks.OAK_SIGN.defaultBlockState(), Block.UPDATE_ALL);
        if (!(level.getBlockEntity(sign) instanceof SignBlockEntity block)) {
            return;
        }
        String line;
        String sub = "";
        if (open || citizen == null) {
            line = "Open";
        } else {
            CitizenNames.ensure(citizen);
            line = (citizen.givenName() + " " + citizen.familyName()).trim();
            sub = CitizenNames.title(citizen);
        }
        // The lambda needs effectively final locals, and sub is reassigned above, so both values
        // are copied.
        String name = line;
        String under = sub;
        block.updateText(text -> CitizenPosts.paint(text, name, under), SignTextSlot.FRONT);
        block.setChanged();
    }

    /**
     * The sign spot four blocks out along front; null when it is unloaded or holds anything other
     * than air or an oak sign.
     */
    private static BlockPos signPos(ServerLevel level, BlockPos feet, Direction front) {
        BlockPos sign = feet.relative(front, 4);
        if (!level.isLoaded(sign)) {
            return null;
        }
        BlockState state = level.getBlockState(sign);
        if (!state.isAir() && !state.is(Blocks.OAK_SIGN)) {
            return null;
        }
        return sign;
    }

    /**
     * A citizen's own plot counts only while it is unsigned and differs from the settlement
     * origin.
     */
    private static BlockPos ownPlot(AdvancedCitizen citizen, BlockPos settlement) {
        BlockPos plot = citizen.shelterPos();
        if (plot != null && !plot.equals(settlement) && !citizen.homeSigned()) {
            return plot;
        }
        return null;
    }

    /**
     * Returns, in priority order, an unsigned plot owned by a citizen of this settlement, then a
     * pad with a brick floor under it whose unowned house is not yet complete. Returns null when
     * neither exists.
     */
    private static BlockPos unfinished(ServerLevel level, BlockPos origin) {
        for (AdvancedCitizen person : level.getEntitiesOfClass(AdvancedCitizen.class, new AABB(origin).inflate(48, 12, 48), AdvancedCitizen::isAlive)) {
            BlockPos plot = person.shelterPos();
            if (origin.equals(person.settlement()) && plot != null && !plot.equals(origin) && !person.homeSigned()) {
                return plot;
            }
        }
        for (int[] pad : PADS) {
            BlockPos feet = origin.offset(pad[0], 0, pad[1]);
            // Pads whose feet or floor cell is unloaded are skipped.
            if (!level.isLoaded(feet) || !level.isLoaded(feet.below())) {
                continue;
            }
            // Only the centre block under the feet is checked; stake lays exactly that block
            // first, so one brick marks a pad as started.
            boolean started = level.getBlockState(feet.below()).is(Blocks.STONE_BRICKS)
                || level.getBlockState(feet.below()).is(Blocks.DEEPSLATE_BRICKS)
                || level.getBlockState(feet.below()).is(Blocks.POLISHED_BLACKSTONE_BRICKS);
            // A started pad without a roof plank is returned whether or not it is owned; a roofed
            // one is returned only when it is unowned and next still finds work.
            if (!started || (roofed(level, feet) && (taken(level, origin, feet) || next(level, origin, feet) == null))) {
                continue;
            }
            return feet;
        }
        return null;
    }

    /**
     * Returns the first roofed, unowned pad whose block entity four blocks south is a sign with
     * Open on its first front line, as finish writes for ownerless houses; null if there is none.
     */
    private static BlockPos findOpen(ServerLevel level, BlockPos origin) {
        for (int[] pad : PADS) {
            BlockPos feet = origin.offset(pad[0], 0, pad[1]);
            if (!roofed(level, feet) || taken(level, origin, feet)) {
                continue;
            }
            if (level.getBlockEntity(feet.south(4)) instanceof SignBlockEntity block) {
                List<Component> lines = block.getText(SignTextSlot.FRONT).getMessages(false);
                if (!lines.isEmpty() && "Open".equals(lines.get(0).getString())) {
                    return feet;
                }
            }
        }
        return null;
    }

    /**
     * A pad is taken when any living citizen within 48 horizontal and 12 vertical blocks of the
     * origin shelters at exactly these feet, so a dead citizen's plot counts as free again.
     */
    private static boolean taken(ServerLevel level, BlockPos origin, BlockPos feet) {
        for (AdvancedCitizen other : level.getEntitiesOfClass(AdvancedCitizen.class, new AABB(origin).inflate(48, 12, 48), AdvancedCitizen::isAlive)) {
            if (feet.equals(other.shelterPos())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the roof centre is tested, any plank species counts, and an unloaded cell counts as not
     * roofed.
     */
    private static boolean roofed(ServerLevel level, BlockPos feet) {
        return level.isLoaded(feet.above(3)) && level.getBlockState(feet.above(3)).is(BlockTags.PLANKS);
    }

    /**
     * Direction from the pad toward the origin along the axis with the larger gap, with a tie
     * keeping the x axis. Example: feet at origin+(9,0,9) give dx -1 and dz -1 with equal gaps, so
     * dz is dropped and the result is WEST; a zero offset falls through to SOUTH.
     */
    private static Direction front(BlockPos origin, BlockPos feet) {
        int dx = Integer.signum(origin.getX() - feet.getX());
        int dz = Integer.signum(origin.getZ() - feet.getZ());
        if (Math.abs(origin.getX() - feet.getX()) < Math.abs(origin.getZ() - feet.getZ())) {
            dx = 0;
        } else {
            dz = 0;
        }
        if (dx > 0) {
            return Direction.EAST;
        }
        if (dx < 0) {
            return Direction.WEST;
        }
        if (dz < 0) {
            return Direction.NORTH;
        }
        return Direction.SOUTH;
    }

    /**
     * Wall corners keep planks in the window row.
     */
    private static boolean corner(int x, int z) {
        return Math.abs(x) == 3 && Math.abs(z) == 3;
    }

    /**
     * Reuses the first plank block found in the house volume (x and z -3..3, y 0..3), so later
     * jobs match the species already laid. Before any plank exists it uses planks matching the
     * nearest log within 14 blocks, or oak.
     */
    private static Block plankBlock(ServerLevel level, BlockPos feet) {
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y <= 3; y++) {
                for (int z = -3; z <= 3; z++) {
                    BlockPos pos = feet.offset(x, y, z);
                    if (level.isLoaded(pos) && level.getBlockState(pos).is(BlockTags.PLANKS)) {
                        return level.getBlockState(pos).getBlock();
                    }
                }
            }
        }
        BlockPos log = nearest(level, feet, 14, state -> state.is(BlockTags.LOGS));
        if (log != null) {
            Block made = planksFor(level.getBlockState(log).getBlock());
            if (made != null) {
                return made;
            }
        }
        return Blocks.OAK_PLANKS;
    }

    /**
     * Keeps the brick already under the feet; otherwise it derives one from the nearest natural
     * rock within 12 blocks, e.g. deepslate gives deepslate bricks, and falls back to stone
     * bricks.
     */
    private static Block brickBlock(ServerLevel level, BlockPos feet) {
        if (level.isLoaded(feet.below())) {
            BlockState floor = level.getBlockState(feet.below());
            if (floor.is(Blocks.STONE_BRICKS) || floor.is(Blocks.DEEPSLATE_BRICKS) || floor.is(Blocks.POLISHED_BLACKSTONE_BRICKS)) {
                return floor.getBlock();
            }
        }
        BlockPos rock = nearest(level, feet, 12, SettlementHomes::rock);
        if (rock != null) {
            return brickFor(level.getBlockState(rock).getBlock());
        }
        return Blocks.STONE_BRICKS;
    }

    /**
     * Deepslate and cobbled deepslate map to deepslate bricks, blackstone to polished blackstone
     * bricks, and any other rock to stone bricks.
     */
    private static Block brickFor(Block rock) {
        if (rock == Blocks.DEEPSLATE || rock == Blocks.COBBLED_DEEPSLATE) {
            return Blocks.DEEPSLATE_BRICKS;
        }
        if (rock == Blocks.BLACKSTONE) {
            return Blocks.POLISHED_BLACKSTONE_BRICKS;
        }
        return Blocks.STONE_BRICKS;
    }

    /**
     * Items accepted as payment for a brick. rockHeld tries them in this order, so cobblestone is
     * used first; the three brick items are accepted as well.
     */
    private static final Item[] ROCKS = {
        Items.COBBLESTONE, Items.STONE, Items.DEEPSLATE, Items.COBBLED_DEEPSLATE,
        Items.ANDESITE, Items.DIORITE, Items.GRANITE, Items.TUFF, Items.BLACKSTONE,
        Items.STONE_BRICKS, Items.DEEPSLATE_BRICKS, Items.POLISHED_BLACKSTONE_BRICKS
    };

    /**
     * Returns the first rock in ROCKS that the citizen can afford one of, or null when none is
     * available.
     */
    private static Item rockHeld(ServerLevel level, AdvancedCitizen citizen) {
        for (Item item : ROCKS) {
            if (afford(level, citizen, item, 1)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The cost item named on a brick job, used for the afford and gathering checks, while the item
     * actually taken comes from rockHeld.
     */
    private static Item rockItem(Block brick) {
        if (brick == Blocks.DEEPSLATE_BRICKS) {
            return Items.COBBLED_DEEPSLATE;
        }
        if (brick == Blocks.POLISHED_BLACKSTONE_BRICKS) {
            return Items.BLACKSTONE;
        }
        return Items.COBBLESTONE;
    }

    /**
     * Natural stone that gathering will mine; bricks are not listed, so laid floors and paths are
     * never picked.
     */
    private static boolean rock(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.COBBLESTONE || block == Blocks.STONE
            || block == Blocks.DEEPSLATE || block == Blocks.COBBLED_DEEPSLATE
            || block == Blocks.ANDESITE || block == Blocks.DIORITE
            || block == Blocks.GRANITE || block == Blocks.TUFF
            || block == Blocks.BLACKSTONE;
    }

    /**
     * Derives planks from a log's registry path in the same namespace: oak_log gives oak_planks,
     * crimson_stem gives crimson_planks and bamboo_block gives bamboo_planks. Returns null when
     * the path fits none of these patterns or no such plank block is registered.
     */
    private static Block planksFor(Block log) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(log);
        String path = id.getPath();
        String stem = null;
        if (path.endsWith("_log")) {
            stem = path.substring(0, path.length() - 4);
        } else if (path.endsWith("_stem")) {
            stem = path.substring(0, path.length() - 5);
        } else if ("bamboo_block".equals(path)) {
            stem = "bamboo";
        }
        if (stem == null) {
            return null;
        }
        Identifier plankId = Identifier.fromNamespaceAndPath(id.getNamespace(), stem + "_planks");
        if (!BuiltInRegistries.BLOCK.containsKey(plankId)) {
            return null;
        }
        Block planks = BuiltInRegistries.BLOCK.getValue(plankId);
        // An air result is treated as no match.
        return planks == Blocks.AIR ? null : planks;
    }

    /**
     * Reverse of planksFor for spend's log conversion: it strips _planks and looks for a _log
     * block, then a _stem block, in the same namespace, e.g. warped_planks finds warped_stem.
     * Anything else falls back to an oak log.
     */
    private static Item logFor(Item planks) {
        Block block = Block.byItem(planks);
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        String path = id.getPath();
        if (!path.endsWith("_planks")) {
            return Items.OAK_LOG;
        }
        String stem = path.substring(0, path.length() - 7);
        Identifier logId = Identifier.fromNamespaceAndPath(id.getNamespace(), stem + "_log");
        if (BuiltInRegistries.BLOCK.containsKey(logId)) {
            return BuiltInRegistries.BLOCK.getValue(logId).asItem();
        }
        Identifier stemId = Identifier.fromNamespaceAndPath(id.getNamespace(), stem + "_stem");
        if (BuiltInRegistries.BLOCK.containsKey(stemId)) {
            return BuiltInRegistries.BLOCK.getValue(stemId).asItem();
        }
        return Items.OAK_LOG;
    }

    /**
     * X_planks maps to X_door when that block is registered and is a DoorBlock; otherwise the
     * result is an oak door.
     */
    private static Block doorBlock(Block planks) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(planks);
        String path = id.getPath();
        if (path.endsWith("_planks")) {
            Identifier doorId = Identifier.fromNamespaceAndPath(id.getNamespace(), path.substring(0, path.length() - 7) + "_door");
            if (BuiltInRegistries.BLOCK.containsKey(doorId)) {
                Block door = BuiltInRegistries.BLOCK.getValue(doorId);
                if (door instanceof DoorBlock) {
                    return door;
                }
            }
        }
        return Blocks.OAK_DOOR;
    }

    /**
     * Searches square shells of growing radius 1..radius around origin, visiting only cells on
     * each shell's edge with y from -2 to +4, and returns the first loaded match. Cells inside any
     * generated structure piece are skipped. The centre column is never checked, and the match is
     * nearest by ring, not by exact distance.
     */
    private static BlockPos nearest(ServerLevel level, BlockPos origin, int radius, Predicate<BlockState> test) {
        for (int r = 1; r <= radius; r++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    if (Math.abs(x) != r && Math.abs(z) != r) {
                        continue;
                    }
                    for (int y = -2; y <= 4; y++) {
                        BlockPos pos = origin.offset(x, y, z);
                        if (level.isLoaded(pos) && !level.structureManager().getStructureWithPieceAt(pos, holder -> true).isValid() && test.test(level.getBlockState(pos))) {
                            return pos;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts carried items plus the settlement stock that CitizenSettlement reports for this
     * citizen.
     */
    private static boolean afford(ServerLevel level, AdvancedCitizen citizen, Item item, int count) {
        return citizen.countCarried(item) + CitizenSettlement.countStock(level, citizen, item) >= count;
    }

    /**
     * Takes from carried items first, up to count, then the rest from settlement stock. Example:
     * count 6 with 2 carried takes 2 and asks the stock for 4.
     */
    private static boolean take(ServerLevel level, AdvancedCitizen citizen, Item item, int count) {
        int carried = Math.min(count, citizen.countCarried(item));
        if (carried > 0 && !citizen.takeCarried(item, carried)) {
            return false;
        }
        int rest = count - carried;
        return rest <= 0 || CitizenSettlement.removeStock(level, citizen, item, rest);
    }

    /**
     * How step pays for a job: WOOD and DOOR in planks with a log fallback, STONE in any rock,
     * FREE and SIGN at no cost, while CLEAR breaks the block.
     */
    private enum Kind {
        WOOD, STONE, DOOR, FREE, CLEAR, SIGN
    }

    /**
     * One block to place or clear: the target position and state, the cost item (null when free)
     * and how many of it.
     */
    private record Job(BlockPos pos, BlockState state, Item cost, int count, Kind kind) {
    }
}
