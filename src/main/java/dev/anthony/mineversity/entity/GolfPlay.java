/*
 * Runs turn-based golf games for players and citizen NPCs at courses keyed by dimension and tee
 * position, keeping all state in a static map. Citizens take part through `play`, using their work
 * position as tee and goal position as hole. Players join by standing near a tee, which `watch`
 * checks on each level tick. The tick handler registered by `init` advances turns round-robin,
 * prompts the current golfer, and prunes idle courses. `swing` and `play` strike the current
 * golfer's ball once per turn and penalise out-of-turn or foreign-ball swings. `holed` rewards the
 * owner of a sunk game ball and re-racks every ball around the tee.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GolfPlay {
    /**
     * Dimension id → tee position packed by `asLong` → course. One static map serves every level,
     * and the dimension key keeps each level's courses apart.
     */
    private static final Map<String, Map<Long, Course>> COURSES = new HashMap<>();
    /**
     * Distances are compared squared: joining needs to be within 8 blocks (64), and members are
     * dropped beyond 16 blocks (256). `TURN` is both the ticks per turn and the ticks a player
     * must stand near to join.
     */
    private static final int NEAR = 8;
    private static final int LEAVE = 16;
    private static final int TURN = 60;

    private GolfPlay() {
    }

    /**
     * Must run once at startup, or turns never advance and players never join.
     */
    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(GolfPlay::tick);
    }

    /**
     * A citizen without both positions does nothing. Otherwise it gets a club, is added once to
     * the turn order, and gets a ball. Off turn, it walks back until within 4 blocks of the tee
     * (squared 16). On its turn, it approaches within 2 blocks of the ball and strikes once,
     * provided the ball has nearly stopped (horizontal speed at most 0.1 per tick). An existing
     * course at this tee keeps its original hole; the strike here aims at the citizen's own goal.
     */
    public static void play(ServerLevel level, AdvancedCitizen citizen) {
        BlockPos tee = citizen.workPos();
        BlockPos hole = citizen.goalPos();
        if (tee == null || hole == null) {
            return;
        }
        holdClub(citizen);
        Course course = course(level, tee, hole);
        if (!course.order.contains(citizen.getUUID())) {
            course.order.add(citizen.getUUID());
        }
        GolfBall ball = ball(level, course, citizen.getUUID(), nameOf(citizen));
        if (ball == null) {
            return;
        }
        if (!citizen.getUUID().equals(course.current())) {
            if (citizen.distanceToSqr(tee.getX() + 0.5D, tee.getY(), tee.getZ() + 0.5D) > 16.0D) {
                citizen.getNavigation().moveTo(tee.getX() + 0.5D, tee.getY(), tee.getZ() + 0.5D, 0.8D);
            }
            return;
        }
        if (citizen.distanceToSqr(ball) > 4.0D) {
            citizen.getNavigation().moveTo(ball.getX(), ball.getY(), ball.getZ(), 0.9D);
            citizen.getLookControl().setLookAt(ball);
            return;
        }
        if (!course.swung && !(ball.getDeltaMovement().horizontalDistanceSqr() > 0.01D)) {
            // `nextDouble` lies in [0, 1), so the side offset ranges from -0.175 to just under
            // 0.175.
            strike(ball, citizen, hole, citizen.getRandom().nextDouble());
            course.swung = true;
            citizen.swingForAttack(InteractionHand.MAIN_HAND);
            return;
        }
        citizen.getLookControl().setLookAt(ball);
    }

    /**
     * For a course member, hitting another golfer's ball, swinging out of turn, or swinging a
     * second time in a turn counts as a cheat. A valid swing aims straight at the hole with no
     * wobble. Anyone else can only knock non-game balls, in the direction they are looking.
     */
    public static void swing(ServerPlayer player, GolfBall ball) {
        if (!(player.level() instanceof ServerLevel level) || !club(player.getMainHandItem())) {
            return;
        }
        Course course = find(level, ball);
        if (course != null && course.order.contains(player.getUUID())) {
            if (ball.owner() != null && !ball.owner().equals(player.getUUID())) {
                cheat(level, course, player);
                return;
            }
            if (!player.getUUID().equals(course.current()) || course.swung) {
                cheat(level, course, player);
                return;
            }
            strike(ball, player, course.hole, 0.5D);
            course.swung = true;
            return;
        }
        if (!ball.game()) {
            strike(ball, player, null, 0.5D);
        }
    }

    /**
     * Only game balls that map to a course are handled; true means the hole reset ran. Citizens
     * are not found by `getPlayerByUUID`, so only a player owner who is still a member gets the
     * message and the 50% chance of a coin. Kicks and cheat counts are cleared, and play restarts
     * from the first golfer one turn later.
     */
    public static boolean holed(ServerLevel level, GolfBall ball) {
        if (!ball.game()) {
            return false;
        }
        Course course = find(level, ball);
        if (course == null) {
            return false;
        }
        if (ball.owner() != null && level.getPlayerByUUID(ball.owner()) instanceof ServerPlayer player && course.order.contains(player.getUUID())) {
            player.sendSystemMessage(Component.literal("You won."), false);
            if (level.getRandom().nextInt(2) == 0) {
                ItemStack coin = new ItemStack(ModItems.COIN_1);
                if (!player.getInventory().add(coin)) {
                    player.drop(coin, false, Prediction.SERVER_ONLY);
                }
            }
        }
        reset(level, course);
        course.kicked.clear();
        course.cheats.clear();
        course.turn = 0;
        course.swung = false;
        course.next = level.getGameTime() + TURN;
        return true;
    }

    /**
     * Courses whose tee chunk is unloaded are skipped entirely, including pruning and joining.
     */
    private static void tick(ServerLevel level) {
        Map<Long, Course> map = COURSES.get(level.dimension().identifier().toString());
        if (map == null || map.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        Iterator<Course> courses = map.values().iterator();
        while (courses.hasNext()) {
            Course course = courses.next();
            if (!level.isLoaded(course.tee)) {
                continue;
            }
            // Every 200 ticks, forget courses with neither a golfing citizen nearby nor an online player
            if (now % 200L == 0L) {
                // Looks for golfing citizens within 48 blocks of the tee. Removal goes through the
                // iterator so the map can change mid-loop.
                boolean golf = !level.getEntitiesOfClass(AdvancedCitizen.class, new AABB(course.tee).inflate(48.0D),
                        citizen -> citizen.duty() == CitizenTown.DUTY_GOLF).isEmpty();
                boolean near = false;
                for (UUID id : course.order) {
                    // The lookup is per level, so a member in another dimension does not keep the
                    // course alive.
                    if (level.getPlayerByUUID(id) != null) {
                        near = true;
                        break;
                    }
                }
                if (!golf && !near) {
                    courses.remove();
                    continue;
                }
            }
            watch(level, course, now);
            // A new course spends its first tick only scheduling the first turn and prompting.
            if (course.next == Long.MIN_VALUE) {
                course.next = now + TURN;
                prompt(level, course);
                continue;
            }
            if (now < course.next || course.order.isEmpty()) {
                continue;
            }
            // Turns advance every `TURN` ticks whether or not the golfer swung. With 3 golfers,
            // turn 2 wraps to 0.
            course.turn = (course.turn + 1) % course.order.size();
            course.swung = false;
            course.next = now + TURN;
            prompt(level, course);
        }
    }

    private static void prompt(ServerLevel level, Course course) {
        UUID current = course.current();
        // The `true` flag shows the prompt as an overlay; citizens get no prompt.
        if (current != null && level.getPlayerByUUID(current) instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal("Your turn."), true);
        }
    }

    // Members who wander too far are dropped; others who stay near the tee long enough join
    private static void watch(ServerLevel level, Course course, long now) {
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            double dist = player.distanceToSqr(course.tee.getX() + 0.5D, course.tee.getY(), course.tee.getZ() + 0.5D);
            boolean member = course.order.contains(player.getUUID());
            // Dropping a member re-racks every ball and restarts from the first golfer.
            if (member && dist > LEAVE * LEAVE) {
                drop(level, course, player.getUUID());
                reset(level, course);
                course.turn = 0;
                course.swung = false;
                course.next = now + TURN;
                continue;
            }
            // Members, kicked players, and anyone outside 8 blocks have their standing count
            // reset, so joining needs 60 consecutive ticks in range.
            if (member || course.kicked.contains(player.getUUID()) || dist > NEAR * NEAR) {
                course.near.remove(player.getUUID());
                continue;
            }
            int stood = course.near.getOrDefault(player.getUUID(), 0) + 1;
            if (stood < TURN) {
                course.near.put(player.getUUID(), stood);
                continue;
            }
            course.near.remove(player.getUUID());
            course.order.add(player.getUUID());
            ball(level, course, player.getUUID(), player.getName().getString());
            player.sendSystemMessage(Component.literal("You joined the golf game."), true);
        }
    }

    /**
     * Counts persist across turns until `holed` clears them. The third offence messages the
     * player, bans them from rejoining, and removes them.
     */
    private static void cheat(ServerLevel level, Course course, ServerPlayer player) {
        int tries = course.cheats.merge(player.getUUID(), 1, Integer::sum);
        if (tries < 3) {
            return;
        }
        player.sendSystemMessage(Component.literal("Cheater").withStyle(style -> style.withColor(0xFF8A8A)), false);
        course.kicked.add(player.getUUID());
        drop(level, course, player.getUUID());
    }

    /**
     * Keeps `turn` on the same golfer when an earlier entry is removed. For [A, B, C] with turn 2
     * (C), dropping A gives turn 1, still C. Dropping the last entry while it is current wraps to
     * 0. The player's ball is discarded.
     */
    private static void drop(ServerLevel level, Course course, UUID id) {
        int at = course.order.indexOf(id);
        course.order.remove(id);
        if (at >= 0 && at < course.turn) {
            course.turn--;
        }
        Integer entity = course.ids.remove(id);
        if (entity != null && level.getEntity(entity) instanceof GolfBall ball) {
            ball.discard();
        }
        if (course.turn >= course.order.size()) {
            course.turn = 0;
        }
    }

    /**
     * Balls are placed at the tee block nearest the hole, falling back to the course tee. They sit
     * evenly on a circle of radius 0.45: with 4 golfers, at 0, 90, 180 and 270 degrees. Members
     * whose ball is gone get a new one here.
     */
    private static void reset(ServerLevel level, Course course) {
        BlockPos tee = nearestTee(level, course.hole);
        if (tee == null) {
            tee = course.tee;
        }
        int index = 0;
        for (UUID id : new ArrayList<>(course.order)) {
            GolfBall ball = ball(level, course, id, course.names.getOrDefault(id, "Golfer"));
            if (ball == null) {
                continue;
            }
            double angle = index * Math.PI * 2.0D / Math.max(1, course.order.size());
            ball.setDeltaMovement(0.0D, 0.0D, 0.0D);
            ball.snapTo(tee.getX() + 0.5D + Math.cos(angle) * 0.45D, tee.getY() + 0.2D,
                    tee.getZ() + 0.5D + Math.sin(angle) * 0.45D, 0.0F, 0.0F);
            index++;
        }
    }

    /**
     * A live ball tracked for this golfer is reused. Otherwise a new game ball spawns 0.4 from the
     * tee at 0.9 radians per place in the order; an unknown golfer uses place 0. Returns null when
     * the entity type is unregistered.
     */
    private static GolfBall ball(ServerLevel level, Course course, UUID id, String name) {
        Integer entity = course.ids.get(id);
        if (entity != null && level.getEntity(entity) instanceof GolfBall tracked && tracked.isAlive()) {
            return tracked;
        }
        if (ModEntities.GOLF_BALL == null) {
            return null;
        }
        GolfBall next = new GolfBall(ModEntities.GOLF_BALL, level);
        int index = Math.max(0, course.order.indexOf(id));
        double angle = index * 0.9D;
        next.snapTo(course.tee.getX() + 0.5D + Math.cos(angle) * 0.4D, course.tee.getY() + 0.2D,
                course.tee.getZ() + 0.5D + Math.sin(angle) * 0.4D, 0.0F, 0.0F);
        next.claim(id, name, true);
        level.addFreshEntity(next);
        course.ids.put(id, next.getId());
        course.names.put(id, name);
        return next;
    }

    /**
     * With no hole the hitter's look direction is used, and only its horizontal part matters. The
     * aim is normalised, so the base speed is always 0.72 per tick. The side offset is applied
     * perpendicular to the aim; wobble 0.5 adds none and 0.9 adds 0.14.
     */
    private static void strike(GolfBall ball, Entity hitter, BlockPos hole, double wobble) {
        Vec3 aim;
        if (hole == null) {
            aim = hitter.getLookAngle();
        } else {
            aim = new Vec3(hole.getX() + 0.5D - ball.getX(), 0.0D, hole.getZ() + 0.5D - ball.getZ());
        }
        double horizontal = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
        // A zero-length aim, such as a ball right over the hole centre or a hitter looking
        // straight up or down, leaves the ball untouched.
        if (horizontal < 0.0001D) {
            return;
        }
        double x = aim.x / horizontal;
        double z = aim.z / horizontal;
        double side = (wobble - 0.5D) * 0.35D;
        // The offset is added along the perpendicular (-z, x). Aiming along +x with wobble 0.9
        // gives velocity (0.72, 0.14).
        ball.strike(hitter, x * 0.72D - z * side, z * 0.72D + x * side);
    }

    /**
     * A tee already in the map returns its existing course, and the passed hole is ignored.
     * Positions are stored immutable because a `BlockPos` argument may be mutable.
     */
    private static Course course(ServerLevel level, BlockPos tee, BlockPos hole) {
        Map<Long, Course> map = COURSES.computeIfAbsent(level.dimension().identifier().toString(), id -> new HashMap<>());
        return map.computeIfAbsent(tee.asLong(), key -> new Course(tee.immutable(), hole.immutable()));
    }

    /**
     * A ball is matched first through its owner's tracked entity id. Unowned or stale balls fall
     * back to the course whose tee is nearest, strictly within 32 blocks.
     */
    private static Course find(ServerLevel level, GolfBall ball) {
        Map<Long, Course> map = COURSES.get(level.dimension().identifier().toString());
        if (map == null) {
            return null;
        }
        if (ball.owner() != null) {
            for (Course course : map.values()) {
                if (ball.getId() == course.ids.getOrDefault(ball.owner(), -1)) {
                    return course;
                }
            }
        }
        Course nearest = null;
        double best = 32.0D * 32.0D;
        for (Course course : map.values()) {
            double dist = ball.distanceToSqr(course.tee.getX() + 0.5D, course.tee.getY(), course.tee.getZ() + 0.5D);
            if (dist < best) {
                best = dist;
                nearest = course;
            }
        }
        return nearest;
    }

    /**
     * Scans a 129 × 9 × 129 box around the hole, about 150,000 block checks. Corners such as (64,
     * 64) exceed the horizontal radius of 80 and are skipped. The distance compared includes
     * height. Returns null when no loaded tee is found.
     */
    private static BlockPos nearestTee(ServerLevel level, BlockPos from) {
        BlockPos best = null;
        double bestDist = 80.0D * 80.0D;
        for (int dx = -64; dx <= 64; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -64; dz <= 64; dz++) {
                    if (dx * dx + dz * dz > 80 * 80) {
                        continue;
                    }
                    BlockPos pos = from.offset(dx, dy, dz);
                    if (!level.isLoaded(pos) || !level.getBlockState(pos).is(ModBlocks.GOLF_TEE)) {
                        continue;
                    }
                    double dist = from.distSqr(pos);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = pos.immutable();
                    }
                }
            }
        }
        return best;
    }

    private static void holdClub(AdvancedCitizen citizen) {
        Item club = ModItems.BY_ID.get("golf_club");
        if (club == null) {
            club = Items.WOODEN_HOE;
        }
        // A fresh club is only given when the held item differs. A zero drop chance keeps the club
        // from dropping on death.
        if (!citizen.getMainHandItem().is(club)) {
            citizen.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(club));
            citizen.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        }
    }

    /**
     * Uses the same club rule as `GolfBall`.
     */
    private static boolean club(ItemStack stack) {
        Item club = ModItems.BY_ID.get("golf_club");
        if (club != null && stack.is(club)) {
            return true;
        }
        return club == null && stack.is(ItemTags.HOES);
    }

    /**
     * The joined given and family names are used first, then the entity's name, then "Golfer".
     */
    private static String nameOf(AdvancedCitizen citizen) {
        String name = (citizen.givenName() + " " + citizen.familyName()).trim();
        if (name.isEmpty()) {
            name = citizen.getName().getString();
        }
        return name.isEmpty() ? "Golfer" : name;
    }

    /**
     * Per-tee game state. `order` is the turn order; `ids` and `names` map golfers to ball entity
     * ids and to names used for respawning. `near` counts ticks non-members have stood in range.
     * `kicked` blocks rejoining until a hole is sunk. `swung` is whether the current golfer has
     * hit, and `next` is the game time of the next turn change, or `MIN_VALUE` before the first
     * tick.
     */
    private static final class Course {
        private final BlockPos tee;
        private final BlockPos hole;
        private final List<UUID> order = new ArrayList<>();
        private final Map<UUID, Integer> ids = new HashMap<>();
        private final Map<UUID, String> names = new HashMap<>();
        private final Map<UUID, Integer> near = new HashMap<>();
        private final Map<UUID, Integer> cheats = new HashMap<>();
        private final List<UUID> kicked = new ArrayList<>();
        private int turn;
        private boolean swung;
        private long next = Long.MIN_VALUE;

        private Course(BlockPos tee, BlockPos hole) {
            this.tee = tee;
            this.hole = hole;
        }

        /**
         * Clamps an out-of-range `turn` back to 0 as a side effect before reading it.
         */
        private UUID current() {
            if (order.isEmpty()) {
                return null;
            }
            if (turn >= order.size()) {
                turn = 0;
            }
            return order.get(turn);
        }
    }
}
