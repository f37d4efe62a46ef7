package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.JobPostBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Job post blocks: assigning nearby citizens to a post, releasing them when it
 * goes, and the oak sign above each post that shows its label and head count.
 */
public final class CitizenPosts {

    // kinds mirror JobPostBlock ids
    public static final int STORE = 0, LAB = 1, STATION = 2, MILL = 3, MINE = 4, FARM = 5, SETTLEMENT = 6;
    public static final int CLAIM = 32;

    private CitizenPosts() {}

    /** -1 if the state is not a job post. */
    public static int kindOf(BlockState state) {
        return state.getBlock() instanceof JobPostBlock p ? p.kind() : -1;
    }

    /**
     * Null or unloaded positions count as no post, so the block state is only read where the chunk
     * is already loaded.
     */
    public static int kindAt(ServerLevel level, BlockPos pos) {
        if (pos == null || !level.isLoaded(pos)) return -1;
        return kindOf(level.getBlockState(pos));
    }

    /**
     * Settlements are posts but not workplaces.
     */
    public static boolean workplace(ServerLevel level, BlockPos pos) {
        int k = kindAt(level, pos);
        return k >= 0 && k != SETTLEMENT;
    }

    public static String label(int kind) {
        return switch (kind) {
            case STORE -> "Store";
            case LAB -> "Lab";
            case STATION -> "Station";
            case MILL -> "Mill";
            case MINE -> "Mine";
            case FARM -> "Farm";
            case SETTLEMENT -> "Settlement";
            default -> "Post";
        };
    }

    /** Writes the post's label and live count on the oak sign above it, placing the
     *  sign if that spot is air: "N working" (settlements show "N citizens"). */
    public static void writeCount(ServerLevel level, BlockPos postPos, int count) {
        // Returns quietly if the post is gone, the spot above is unloaded, or something other than
        // an oak sign or air occupies it.
        int kind = kindAt(level, postPos);
        if (kind < 0) return;
        BlockPos sp = postPos.above();
        if (!level.isLoaded(sp)) return;
        if (!level.getBlockState(sp).is(net.minecraft.world.level.block.Blocks.OAK_SIGN)) {
            if (!level.getBlockState(sp).isAir()) return; // something real is up there
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(sp, net.minecraft.world.level.block.Blocks.OAK_SIGN.defaultBlockState(), Block.UPDATE_ALL);
        }
        // No sign block entity means there is nothing to write.
        if (!(level.getBlockEntity(sp) instanceof SignBlockEntity sign)) return;
        // A mill with 3 workers reads "Mill" / "3 working".
        String line = kind == CitizenPosts.SETTLEMENT ? count + " citizens" : count + " working";
        sign.updateText(t -> paint(t, CitizenPosts.label(kind), line), SignTextSlot.FRONT);
        sign.setChanged();
    }

    /** Writes the first two sign lines, each cut to fit. */
    public static net.minecraft.world.level.block.entity.SignText paint(
            net.minecraft.world.level.block.entity.SignText t, String l0, String l1) {
        net.minecraft.world.level.block.entity.SignText.Mutable m = t.asMutable();
        m.setLine(0, net.minecraft.network.chat.Component.literal(fit(l0)));
        m.setLine(1, net.minecraft.network.chat.Component.literal(fit(l1)));
        return m.asImmutable();
    }

    /** Cuts a sign line to at most 15 characters; null becomes empty. */
    public static String fit(String s) {
        if (s == null) return "";
        // "1234567 citizens" (16 characters) becomes "1234567 citizen".
        return s.length() <= 15 ? s : s.substring(0, 15);
    }

    /** Is an oak sign standing on top of this post? */
    public static boolean signStanding(ServerLevel level, BlockPos postPos) {
        BlockPos sp = postPos.above();
        return level.isLoaded(sp) && level.getBlockState(sp)
                .is(net.minecraft.world.level.block.Blocks.OAK_SIGN);
    }

    /**
     * Scans a disc of the given radius, five blocks tall (dy -2..2). Radius 3 checks 29 columns,
     * so 145 positions. A negative radius finds nothing.
     */
    public static boolean nearPost(ServerLevel level, BlockPos c, int radius) {
        if (c == null) return false;
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -2; dy <= 2; dy++)
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz > radius * radius) continue;
                    BlockPos p = c.offset(dx, dy, dz);
                    if (level.isLoaded(p) && kindOf(level.getBlockState(p)) >= 0) return true;
                }
        return false;
    }

    /** Assigns the nearest free citizens to the post until it is full. */
    public static void claim(ServerLevel level, BlockPos postPos) {
        int kind = kindAt(level, postPos);
        if (kind < 0) return;
        // A station holds one worker; every other kind, settlements included, holds 20.
        int cap = (kind == STATION) ? 1 : 20;
        // Existing holders are counted in a 48-block box, wider than the 32-block search below.
        int have = count(level, postPos);
        if (have >= cap) return;
        List<AdvancedCitizen> near = new ArrayList<>(level.getEntitiesOfClass(
                AdvancedCitizen.class, new AABB(postPos).inflate(32.0, 8.0, 32.0), LivingEntity::isAlive));
        // Nearest first, measured to the centre of the post's base, so the closest free citizens
        // fill the places.
        near.sort(java.util.Comparator.comparingDouble(c -> c.distanceToSqr(postPos.getX() + .5, postPos.getY(), postPos.getZ() + .5)));
        for (AdvancedCitizen c : near) {
            // Stops as soon as the post is full, so the remaining candidates are not looked at.
            if (have >= cap) return;
            if (!free(level, c, postPos)) continue;
            boolean held = kind == SETTLEMENT ? postPos.equals(c.settlement()) : postPos.equals(c.post());
            assign(c, postPos, kind);
            if (!held) have++;
        }
    }

    /** A citizen may take the post unless it is a baby, under contract, summoned, in
     *  roles 3 or 5, holds another loaded post or lectern-style job, or already has a
     *  duty or role while not on leisure. */
    static boolean free(ServerLevel level, AdvancedCitizen c, BlockPos postPos) {
        if (!c.isAlive() || c.isBabyCitizen() || c.contractActive() || c.summoned()) return false;
        if (c.role() == AdvancedCitizen.ROLE_WIZARD || c.role() == AdvancedCitizen.ROLE_BANK) return false;
        BlockPos post = c.post();
        // A citizen already holding this post stays free for it, so claiming again reassigns it.
        if (post != null && !post.equals(postPos)) {
            // Another post in an unloaded chunk cannot be checked, so the citizen is kept on it.
            if (!level.isLoaded(post)) return false;
            var st = level.getBlockState(post); // a standing post or lectern-style job keeps its worker
            if (kindOf(st) >= 0 || lecternJob(st)) return false;
        }
        // Duty and role bind only off leisure, and never stop a citizen from retaking this same
        // post.
        if (c.duty() != CitizenTown.DUTY_NONE && c.leisure() == AdvancedCitizen.LEISURE_NONE && !(post != null && post.equals(postPos))) return false;
        if (c.role() != AdvancedCitizen.ROLE_RESIDENT && c.leisure() == AdvancedCitizen.LEISURE_NONE
                && !(post != null && post.equals(postPos))) return false;
        return true;
    }

    private static boolean lecternJob(net.minecraft.world.level.block.state.BlockState st) {
        return st.is(net.minecraft.world.level.block.Blocks.LECTERN)
                || st.is(net.minecraft.world.level.block.Blocks.BARREL)
                || st.is(net.minecraft.world.level.block.Blocks.ENCHANTING_TABLE)
                || st.is(net.minecraft.world.level.block.Blocks.BREWING_STAND)
                || st.is(net.minecraft.world.level.block.Blocks.BELL);
    }

    /**
     * Store, lab and station give a role. Mill, mine and farm give a duty and a work position. A
     * settlement only sets the home.
     */
    private static void assign(AdvancedCitizen c, BlockPos postPos, int kind) {
        switch (kind) {
            case STORE -> { c.assignRole(AdvancedCitizen.ROLE_SHOP); c.setPost(postPos); c.setDuty(CitizenTown.DUTY_NONE); }
            case LAB -> { c.assignRole(AdvancedCitizen.ROLE_SCIENTIST); c.setPost(postPos); c.setDuty(CitizenTown.DUTY_NONE); }
            case STATION -> { c.assignRole(AdvancedCitizen.ROLE_GUARD); c.setPost(postPos); c.setWorkPos(postPos); c.setDuty(CitizenTown.DUTY_NONE);
                // a station worker gets an iron sword if it holds no weapon
                if (!CitizenJobs.fights(c.getMainHandItem())) {
                    c.setItemSlot(EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(
                            net.minecraft.world.item.Items.IRON_SWORD));
                    c.setDropChance(EquipmentSlot.MAINHAND, 0F); // never dropped on death
                }
            }
            case MILL -> { c.setDuty(CitizenTown.DUTY_WOOD); c.setPost(postPos); c.setWorkPos(postPos); CitizenNames.refresh(c); }
            case MINE -> { c.setDuty(CitizenTown.DUTY_MINE); c.setPost(postPos); c.setWorkPos(postPos); CitizenNames.refresh(c); }
            case FARM -> { c.setDuty(CitizenTown.DUTY_FARM); c.setPost(postPos); c.setWorkPos(postPos); CitizenNames.refresh(c); }
            case SETTLEMENT -> { c.setSettlement(postPos); CitizenNames.refresh(c); } // a settlement is a home, no work post
            default -> {}
        }
    }

    /**
     * The 64-block box is wider than those used to claim and count. Citizens outside it keep their
     * post reference.
     */
    public static void release(ServerLevel level, BlockPos postPos, int kind) {
        AABB box = new AABB(postPos).inflate(64.0, 16.0, 64.0);
        // The kind comes from the caller and the block is never read, so this works after the post
        // has been removed.
        for (AdvancedCitizen c : level.getEntitiesOfClass(AdvancedCitizen.class, box, LivingEntity::isAlive)) {
            if (postPos.equals(c.post())) {
                c.setPost(null);
                if (postPos.equals(c.workPos())) c.setWorkPos(null);
                // Only the duties that assign hands out are cleared.
                if (c.duty() == CitizenTown.DUTY_WOOD || c.duty() == CitizenTown.DUTY_MINE
                        || c.duty() == CitizenTown.DUTY_FARM) c.setDuty(CitizenTown.DUTY_NONE);
                // store, lab and station workers lose their role with the post
                if (c.role() == AdvancedCitizen.ROLE_SCIENTIST || c.role() == AdvancedCitizen.ROLE_SHOP
                        || c.role() == AdvancedCitizen.ROLE_GUARD)
                    c.assignRole(AdvancedCitizen.ROLE_RESIDENT);
                else CitizenNames.refresh(c);
            }
            // a broken settlement clears its residents' camp state
            if (kind == SETTLEMENT && postPos.equals(c.settlement())) {
                c.setSettlement(null);
                c.setCampNights(0);
                c.setLastCampDay(-1L);
                if (c.homeSigned()) {
                    c.setShelter(null, null);
                    c.setHomeSigned(false);
                }
                CitizenNames.refresh(c);
            }
        }
    }

    /**
     * Only living, loaded citizens within 48 horizontal and 12 vertical blocks are counted.
     */
    public static int count(ServerLevel level, BlockPos postPos) {
        int kind = kindAt(level, postPos); // work posts are held by their post, settlements by home
        if (kind < 0) return 0;
        int n = 0;
        for (AdvancedCitizen c : level.getEntitiesOfClass(AdvancedCitizen.class,
                new AABB(postPos).inflate(48.0, 12.0, 48.0), LivingEntity::isAlive))
            if (kind == SETTLEMENT ? postPos.equals(c.settlement()) : postPos.equals(c.post())) n++;
        return n;
    }

    /** Removes the oak sign above the post if its first line is the post's label. */
    public static void clearJobSign(ServerLevel level, BlockPos postPos) {
        int kind = kindAt(level, postPos);
        BlockPos sp = postPos.above();
        if (kind < 0 || !level.isLoaded(sp)) return;
        if (!(level.getBlockEntity(sp) instanceof SignBlockEntity sign)) return;
        if (!level.getBlockState(sp).is(net.minecraft.world.level.block.Blocks.OAK_SIGN)) return;
        var msgs = sign.getText(SignTextSlot.FRONT).getMessages(false);
        if (!msgs.isEmpty() && label(kind).equals(msgs.get(0).getString()))
            level.removeBlock(sp, false);
    }

    /** Horizontal offset from origin. */
    static BlockPos step(BlockPos origin, int dx, int dz) {
        return origin.offset(dx, 0, dz);
    }

    /**
     * A new array on each call, so callers may reorder it.
     */
    static Direction[] around() {
        return new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
    }
}
