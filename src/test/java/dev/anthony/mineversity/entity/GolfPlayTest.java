/*
 * Checks golf as played by citizens and players with GolfBall entities on a tee-and-hole course
 * built for each test. A helper lays the course, summons a citizen whose duty is golf, and starts
 * GolfPlay for it at once. A second helper puts a player with a club beside the tee, and the tests
 * then tick the whole server until the game's chat messages arrive. Hits are made by dealing a
 * player attack to a ball, and each ball is found through the UUID it reports as its owner. State
 * in the game is held across ticks, so joining, turns, kicks and wins are each waited for before
 * the next step.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GolfPlayTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /** A golfing citizen teeing off at tee with the hole 10 blocks south, on a strip of turf. */
    private static AdvancedCitizen golfer(BlockPos tee, BlockPos hole) {
        // Lays turf along the tee's x column at the hole's height, from 2 blocks before the tee to
        // 2 past the hole. For a tee at z 0 and a hole at z 10, that is z -2 to 12.
        for (int z = tee.getZ() - 2; z <= hole.getZ() + 2; z++) {
            LEVEL.setBlockAndUpdate(new BlockPos(tee.getX(), hole.getY(), z), ModBlocks.TURF.defaultBlockState());
        }
        // The hole is placed after the turf, or the strip would cover it.
        LEVEL.setBlockAndUpdate(hole, ModBlocks.GOLF_HOLE.defaultBlockState());
        AdvancedCitizen citizen = ModEntities.ADVANCED_CITIZEN.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        citizen.setPos(tee.getX() + 0.5, tee.getY(), tee.getZ() + 0.5);
        citizen.copyTown(0, CitizenTown.DUTY_GOLF, 0L, tee, hole, null, null);
        LEVEL.addFreshEntity(citizen);
        // Starting play at once means the citizen has already teed off by the time the helper
        // returns, before any server tick.
        GolfPlay.play(LEVEL, citizen);
        return citizen;
    }

    private static ServerPlayer golferPlayer(String name, BlockPos tee) {
        ServerPlayer player = TestServer.player(name);
        // Places the player 2 blocks east and 1 block south of the tee block's corner, holding a
        // golf club.
        player.teleportTo(tee.getX() + 2.5, tee.getY(), tee.getZ() + 1.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("golf_club")));
        return player;
    }

    private static GolfBall ballOf(java.util.UUID owner, BlockPos tee) {
        // Searches 20 blocks around the tee and 2000 blocks up and down, so a ball high in the air
        // or fallen far is still found. Returns the first match, or null when the owner has no
        // ball in range.
        List<GolfBall> balls = LEVEL.getEntitiesOfClass(GolfBall.class, new AABB(tee).inflate(20, 2000, 20), b -> owner.equals(b.owner()));
        return balls.isEmpty() ? null : balls.getFirst();
    }

    /**
     * Ticks the whole server up to 400 times and returns as soon as any message the player has
     * received equals the text exactly. If none does, it fails with an AssertionError that names
     * the text.
     */
    private static void tickUntilTold(ServerPlayer player, String text) {
        for (int i = 0; i < 400; i++) {
            TestServer.server().tickServer();
            if (player.getMessages().stream().anyMatch(m -> m.getString().equals(text))) return;
        }
        throw new AssertionError("never told: " + text);
    }

    private static void hit(ServerPlayer player, GolfBall ball) {
        // A swing is a 1-point player attack on the ball.
        ball.hurtServer(LEVEL, player.damageSources().playerAttack(player), 1.0F);
    }

    @Test
    void aPlayerWhoWaitsAtTheTeeJoinsPlaysHisTurnAndWinsByHolingHisBall() {
        BlockPos tee = new BlockPos(30000, 64, 0);
        BlockPos hole = new BlockPos(30000, 63, 10);
        AdvancedCitizen citizen = golfer(tee, hole);
        // The citizen holds a club and has teed off at once, toward the hole (with a small sideways wobble).
        assertTrue(citizen.getMainHandItem().is(ModItems.BY_ID.get("golf_club")));
        // The hole lies due south, on +z, so the drive must be mostly along z, above 0.69, with at
        // most 0.21 to either side.
        Vec3 drive = ballOf(citizen.getUUID(), tee).getDeltaMovement();
        assertTrue(drive.z > 0.69 && Math.abs(drive.x) < 0.21, drive.toString());

        ServerPlayer player = golferPlayer("GolfWinner", tee);
        tickUntilTold(player, "You joined the golf game.");
        tickUntilTold(player, "Your turn.");
        GolfBall ball = ballOf(player.getUUID(), tee);
        // Sets the ball at rest on the ground at y 64 before the swing, whatever it was doing when
        // the turn began.
        ball.snapTo(ball.getX(), 64.0, ball.getZ());
        ball.setOnGround(true);
        hit(player, ball);
        // The expected shot is the flat direction from the ball to the hole's centre, scaled to
        // 0.72. For a ball at the tee's centre (30000.5, 0.5) and the hole's centre at (30000.5,
        // 10.5), that is 0.72 along z and 0 along x.
        Vec3 aim = new Vec3(hole.getX() + 0.5 - ball.getX(), 0, hole.getZ() + 0.5 - ball.getZ()).normalize().scale(0.72);
        assertEquals(aim.x, ball.getDeltaMovement().x, 1e-9, "a player's shot goes straight at the hole");
        assertEquals(aim.z, ball.getDeltaMovement().z, 1e-9);

        tickUntilTold(player, "You won.");
        // The round restarts: the ball is back on the ring around the tee, at rest.
        assertTrue(ball.isAlive());
        // After the win, the ball must be exactly 0.45 blocks from the tee's centre, the radius of
        // the ring it is reset to.
        assertEquals(0.45, Math.hypot(ball.getX() - tee.getX() - 0.5, ball.getZ() - tee.getZ() - 0.5), 1e-6);
        assertEquals(Vec3.ZERO, ball.getDeltaMovement());
    }

    @Test
    void aMemberWhoHitsAnotherGolfersBallThreeTimesIsKickedAndCannotRejoin() {
        BlockPos tee = new BlockPos(30100, 64, 0);
        AdvancedCitizen citizen = golfer(tee, new BlockPos(30100, 63, 10));
        GolfBall theirs = ballOf(citizen.getUUID(), tee);
        // Sets the citizen's ball at rest on the ground, so the player's hits reach it as hits on
        // a resting ball.
        theirs.snapTo(theirs.getX(), 64.0, theirs.getZ());
        theirs.setDeltaMovement(Vec3.ZERO);
        theirs.setOnGround(true);
        ServerPlayer player = golferPlayer("GolfCheat", tee);
        tickUntilTold(player, "You joined the golf game.");
        GolfBall mine = ballOf(player.getUUID(), tee);

        // Hits another golfer's ball three times. After two, the player's own ball still exists.
        // The third brings the "Cheater" message, removes the player's ball and leaves the other
        // ball unmoved.
        hit(player, theirs);
        hit(player, theirs);
        assertFalse(mine.isRemoved(), "two offences are only counted");
        hit(player, theirs);
        assertEquals("Cheater", player.getMessages().getLast().getString());
        assertTrue(mine.isRemoved());
        assertEquals(Vec3.ZERO, theirs.getDeltaMovement());

        // Looks only at messages that arrive after the kick, over 70 ticks, and expects none of
        // them to be a new join.
        int told = player.getMessages().size();
        for (int i = 0; i < 70; i++) TestServer.server().tickServer();
        assertTrue(player.getMessages().subList(told, player.getMessages().size()).stream()
                .noneMatch(m -> m.getString().equals("You joined the golf game.")));
    }

    @Test
    void kickingAGolferWhoseTurnHasPassedLeavesTheTurnWithTheCurrentGolfer() {
        BlockPos tee = new BlockPos(33100, 64, 0);
        AdvancedCitizen citizen = golfer(tee, new BlockPos(33100, 63, 10));
        ServerPlayer cheat = golferPlayer("GolfEarlier", tee);
        // Ten ticks pass with only the first player at the tee before the second player arrives.
        TestServer.tick(10);
        ServerPlayer current = golferPlayer("GolfCurrent", tee);
        tickUntilTold(current, "You joined the golf game.");
        tickUntilTold(current, "Your turn.");

        GolfBall theirs = ballOf(citizen.getUUID(), tee);
        // The first player now cheats three times on the citizen's ball, and the test checks below
        // that the turn stays with the second player.
        for (int i = 0; i < 3; i++) hit(cheat, theirs);
        assertEquals("Cheater", cheat.getMessages().getLast().getString());
        GolfBall mine = ballOf(current.getUUID(), tee);
        mine.snapTo(mine.getX(), 64.0, mine.getZ());
        mine.setDeltaMovement(Vec3.ZERO);
        mine.setOnGround(true);
        hit(current, mine);
        // A squared horizontal speed above 0.5 shows that a full shot was struck, since 0.72
        // squared is 0.5184.
        assertTrue(mine.getDeltaMovement().horizontalDistanceSqr() > 0.5, "it is still his turn, so his swing strikes");
    }

    @Test
    void aStrangerHitsALooseBallAlongHisLookAndPicksItUpButMayDoNeitherToAGameBall() {
        ServerPlayer stranger = golferPlayer("GolfStranger", new BlockPos(30200, 64, 0));
        // A yaw of -60 degrees gives a look direction with both x and z parts, so the expected
        // motion of the loose ball is not along a single axis.
        stranger.setYRot(-60.0F);
        GolfBall loose = new GolfBall(ModEntities.GOLF_BALL, LEVEL);
        loose.setPos(30203.5, 64, 1.5);
        LEVEL.addFreshEntity(loose);
        GolfBall game = new GolfBall(ModEntities.GOLF_BALL, LEVEL);
        game.setPos(30203.5, 64, 2.5);
        // Claiming the second ball for a random owner makes it a game ball.
        game.claim(java.util.UUID.randomUUID(), "Someone", true);
        LEVEL.addFreshEntity(game);

        hit(stranger, loose);
        hit(stranger, game);
        Vec3 look = stranger.getLookAngle();
        // A loose ball moves along the stranger's flattened look direction, scaled to 0.72 and
        // given a 0.02 upward lift. The claimed game ball must not move at all.
        Vec3 flat = new Vec3(look.x, 0, look.z).normalize().scale(0.72);
        assertEquals(new Vec3(flat.x, 0.02, flat.z), loose.getDeltaMovement());
        assertEquals(Vec3.ZERO, game.getDeltaMovement());

        // While sneaking, the stranger picks up the loose ball but gets PASS from the game ball
        // and leaves it where it is.
        stranger.setShiftKeyDown(true);
        assertEquals(InteractionResult.PASS, game.interact(stranger, InteractionHand.MAIN_HAND, game.position()));
        assertEquals(InteractionResult.SUCCESS, loose.interact(stranger, InteractionHand.MAIN_HAND, loose.position()));
        assertTrue(loose.isRemoved());
        assertFalse(game.isRemoved());
        int balls = 0;
        // Counts inventory slots that hold a golf ball, not the items in them, and expects exactly
        // one.
        for (int i = 0; i < stranger.getInventory().getContainerSize(); i++) {
            balls += stranger.getInventory().getItem(i).is(ModItems.BY_ID.get("golf_ball")) ? 1 : 0;
        }
        assertEquals(1, balls);
    }

    @Test
    void golfingCitizensWalkToTheirBallsAndStrikeThemInTurn() {
        BlockPos tee = new BlockPos(30300, 64, 0);
        BlockPos hole = new BlockPos(30300, 63, 40);
        // Lays a floor at y 63 from 10 blocks west to 10 east of the tee and from 10 north to 50
        // south. It is turf on the tee's column up to z 5 and stone everywhere else, and the hole
        // at z 40 is set after it.
        for (BlockPos pos : BlockPos.betweenClosed(tee.offset(-10, -1, -10), tee.offset(10, -1, 50))) {
            LEVEL.setBlockAndUpdate(pos, pos.getX() == tee.getX() && pos.getZ() < 6 ? ModBlocks.TURF.defaultBlockState() : Blocks.STONE.defaultBlockState());
        }
        LEVEL.setBlockAndUpdate(hole, ModBlocks.GOLF_HOLE.defaultBlockState());
        LEVEL.setDayTime(1000L);
        List<AdvancedCitizen> golfers = new ArrayList<>();
        // Two citizens stand one block west and one block east of the tee's centre line, half a
        // block north of the tee block.
        for (int side : new int[] {-1, 1}) {
            AdvancedCitizen citizen = ModEntities.ADVANCED_CITIZEN.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
            citizen.setPos(tee.getX() + 0.5 + side, tee.getY(), tee.getZ() - 0.5);
            citizen.copyTown(0, CitizenTown.DUTY_GOLF, 0L, tee, hole, null, null);
            LEVEL.addFreshEntity(citizen);
            golfers.add(citizen);
        }
        // Who struck, how far he stood from where his ball lay, and how far that was from the tee.
        List<AdvancedCitizen> strikers = new ArrayList<>();
        List<Double> reach = new ArrayList<>();
        List<Double> out = new ArrayList<>();
        java.util.Map<AdvancedCitizen, Vec3> lay = new java.util.HashMap<>();
        // Over 400 ticks, a strike is the tick a golfer's ball goes from lying still to rolling.
        // The map keeps each ball's resting position from the tick before, or null while the ball
        // rolls. A strike records who struck, how far he stood from the spot the ball lay, and how
        // far that spot was from the tee's centre.
        for (int i = 0; i < 400; i++) {
            TestServer.server().tickServer();
            for (AdvancedCitizen golfer : golfers) {
                GolfBall ball = ballOf(golfer.getUUID(), tee);
                if (ball == null) continue;
                // Rolling means a horizontal speed above 0.1, whose square is 0.01.
                boolean rolling = ball.getDeltaMovement().horizontalDistanceSqr() > 0.01;
                Vec3 before = lay.put(golfer, rolling ? null : ball.position());
                if (rolling && before != null) {
                    strikers.add(golfer);
                    reach.add(golfer.position().distanceTo(before));
                    out.add(before.distanceTo(tee.getCenter()));
                }
            }
        }
        // At least three strikes are needed. No golfer may strike twice in a row, every strike
        // must come from within 2.5 blocks of the ball, and at least one ball must have lain more
        // than 4 blocks from the tee.
        assertTrue(strikers.size() >= 3, "strikes: " + strikers.size());
        for (int i = 1; i < strikers.size(); i++) assertTrue(strikers.get(i) != strikers.get(i - 1), "they take turns");
        assertTrue(reach.stream().allMatch(d -> d < 2.5), "each strikes from beside his ball: " + reach);
        assertTrue(out.stream().anyMatch(d -> d > 4.0), "and walks out to it: " + out);
    }
}
