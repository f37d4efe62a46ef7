package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.menu.TradeLine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

/** The brain for settled folk: leaders found villages, settlements grow their own job
 *  posts, workers craft their own tools, and communal chests hold materials and goods. */
public final class CitizenSettlement {

    /** Nights camped before the people choose a leader and found a settlement. */
    private static final int NIGHTS = 3;

    private CitizenSettlement() {}

    public static boolean engaged(AdvancedCitizen c) {
        // Settled, or camped at least three nights.
        return c.settlement() != null || c.campNights() >= NIGHTS;
    }

    /** Counts one camp night per day for the leader and brings every camp member within
     *  reach up to the same count and settlement. */
    public static void markCampNight(ServerLevel level, AdvancedCitizen rep) {
        // Only at night, and never for leisure 0. The leisure value is what groups a camp, both
        // here and in leads().
        if (!level.isDarkOutside() || rep.leisure() == AdvancedCitizen.LEISURE_NONE) return;
        // A day is 24000 ticks of the overworld clock, so a clock of 50000 is day 2. Comparing the
        // day number counts at most one night per day, however often this runs.
        long day = level.getOverworldClockTime() / 24000L;
        if (rep.lastCampDay() != day) {
            rep.setLastCampDay(day);
            rep.setCampNights(rep.campNights() + 1);
        }
        BlockPos mine = rep.settlement();
        int nights = rep.campNights();
        // Members are the living citizens sharing the leader's leisure within 24 blocks across and
        // 8 up or down.
        for (AdvancedCitizen m : level.getEntitiesOfClass(AdvancedCitizen.class,
                rep.getBoundingBox().inflate(24, 8, 24),
                x -> x.isAlive() && x.leisure() == rep.leisure())) {
            // Counts only rise, so a member who has camped longer keeps its own count.
            if (m.campNights() < nights) m.setCampNights(nights);
            m.setLastCampDay(day);
            // A member's existing settlement is never overwritten.
            if (mine != null && m.settlement() == null) m.setSettlement(mine);
        }
    }

    /** Per-tick settlement life: leaders found and grow the settlement, nights are spent at
     *  home, days at the post or about the settlement. */
    public static void tick(AdvancedCitizen c) {
        if (!(c.level() instanceof ServerLevel level)) return;
        boolean night = level.isDarkOutside();
        douse(level, c);
        if (c.tickCount % 80 == 0) feed(level, c);
        boolean lead = leads(level, c);
        // The offsets 3 and 7 within each 100 ticks keep founding and growing on separate ticks.
        // Founding also needs three camp nights.
        if (lead && c.settlement() == null && c.campNights() >= NIGHTS && c.tickCount % 100 == 3) found(level, c);
        if (lead && c.settlement() != null && c.tickCount % 100 == 7) grow(level, c);
        // At night nothing below runs; the citizen only heads home.
        if (night) { goHome(c); return; }
        CitizenTown.wake(c);
        // A workplace post takes the whole day.
        if (CitizenPosts.workplace(level, c.post())) { work(level, c); return; }
        // SettlementHomes.work returning true takes the whole day; otherwise the citizen tidies
        // every 80 ticks and wanders in between.
        if (c.settlement() != null && SettlementHomes.work(level, c)) return;
        if (c.settlement() != null && c.tickCount % 80 == 0) tidy(level, c, c.settlement(), 8);
        else if (c.settlement() != null) wander(c, c.settlement(), 6);
    }

    /** Daytime work at an assigned post. */
    public static void work(ServerLevel level, AdvancedCitizen c) {
        BlockPos post = c.post();
        int kind = CitizenPosts.kindAt(level, post);
        // A negative kind means no post is found there.
        if (kind < 0) return;
        if (c.tickCount % 80 == 0) feed(level, c);
        // Home work runs every 200 ticks, at offset 13.
        if (c.settlement() != null && c.tickCount % 200 == 13) SettlementHomes.work(level, c);
        switch (kind) {
            case CitizenPosts.STORE -> stand(c, post);
            case CitizenPosts.STATION -> patrol(c, post);
            case CitizenPosts.MINE -> mine(level, c, post);
            case CitizenPosts.FARM -> farm(level, c, post);
            case CitizenPosts.MILL -> mill(level, c, post);
            default -> stand(c, post);
        }
    }

    /** Work for citizens without a post: pick up loose items, craft from the pack, chop a
     *  nearby tree or clear brush. */
    public static void dayLabor(ServerLevel level, AdvancedCitizen c) {
        // Runs every 40 ticks in this order: pick up, craft from the pack, chop within 10 blocks,
        // then clear brush within 6.
        if (c.tickCount % 40 != 0) return;
        if (pickup(level, c)) return;
        if (packCraft(c)) return;
        BlockPos tree = findLog(level, c.blockPosition(), 10);
        if (tree != null) {
            // 6.0 is about 2.45 blocks squared.
            if (c.distanceToSqr(tree.getX() + 0.5, tree.getY(), tree.getZ() + 0.5) > 6.0) {
                c.getNavigation().moveTo(tree.getX() + 0.5, tree.getY(), tree.getZ() + 0.5, 0.85);
            } else {
                chop(level, c, tree);
            }
        } else {
            // No trees nearby: clear brush instead.
            BlockPos brush = findBrush(level, c.blockPosition(), 6);
            if (brush == null) return;
            BlockState state = level.getBlockState(brush);
            showWork(c, c.getMainHandItem().getItem(), state.getBlock().asItem());
            // Drops are taken before the block goes, since destroyBlock is told not to drop.
            for (ItemStack drop : Block.getDrops(state, level, brush, null, c, ItemStack.EMPTY)) deposit(level, c, drop.copy());
            level.destroyBlock(brush, false, c, 512);
            c.swingForAttack(InteractionHand.MAIN_HAND);
        }
    }

    /** Picks up a dropped item within reach: one goes to an empty hand, the rest into the
     *  pack. */
    private static boolean pickup(ServerLevel level, AdvancedCitizen c) {
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, c.getBoundingBox().inflate(2.5, 1.5, 2.5))) {
            // Items younger than 5 ticks are left alone.
            if (!item.isAlive() || item.getAge() < 5) continue;
            ItemStack stack = item.getItem().copy();
            if (c.getMainHandItem().isEmpty() && !stack.isEmpty()) {
                ItemStack held = stack.copy();
                held.setCount(1);
                stack.shrink(1);
                c.setItemSlot(EquipmentSlot.MAINHAND, held);
                c.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            }
            // What does not go to the hand goes to the pack. One item entity per call.
            if (!stack.isEmpty()) c.keep(stack);
            showWork(c, c.getMainHandItem().getItem(), item.getItem().getItem());
            item.discard();
            return true;
        }
        return false;
    }

    /**
     * Crafts from what the citizen carries: logs into planks, planks into sticks, and
     * planks and sticks into a wooden axe. Returns true when it made progress.
     */
    private static boolean packCraft(AdvancedCitizen c) {
        int planks = packCount(c, Items.OAK_PLANKS);
        int sticks = packCount(c, Items.STICK);
        int logs = packCount(c, Items.OAK_LOG);
        // The same ladder as craft, but using the pack. One log makes 4 planks while under 16, and
        // two planks make 4 sticks while under 8.
        if (planks < 16 && logs > 0) {
            packRemove(c, Items.OAK_LOG, 1);
            showWork(c, Items.OAK_LOG, Items.OAK_PLANKS);
            c.keep(new ItemStack(Items.OAK_PLANKS, 4));
            return true;
        }
        if (sticks < 8 && planks >= 2) {
            packRemove(c, Items.OAK_PLANKS, 2);
            showWork(c, Items.OAK_PLANKS, Items.STICK);
            c.keep(new ItemStack(Items.STICK, 4));
            return true;
        }
        // Only an axe is made here. It goes into an empty hand, or else into the pack.
        if (!c.getMainHandItem().is(Items.WOODEN_AXE) && packCount(c, Items.WOODEN_AXE) == 0 && planks >= 3 && sticks >= 2) {
            packRemove(c, Items.OAK_PLANKS, 3);
            packRemove(c, Items.STICK, 2);
            showWork(c, Items.STICK, Items.WOODEN_AXE);
            ItemStack axe = new ItemStack(Items.WOODEN_AXE);
            if (c.getMainHandItem().isEmpty()) {
                c.setItemSlot(EquipmentSlot.MAINHAND, axe);
                c.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            } else {
                c.keep(axe);
            }
            return true;
        }
        return false;
    }

    /** Counts an item the citizen carries in slot storage. */
    private static int packCount(AdvancedCitizen c, Item item) {
        int count = 0;
        // The pack is gear slots 0 to 32.
        for (int i = 0; i < 33; i++) {
            ItemStack s = c.gear(i);
            if (s.is(item)) count += s.getCount();
        }
        return count;
    }

    /** Removes {@code amount} of an item from the citizen's carried stacks. */
    private static void packRemove(AdvancedCitizen c, Item item, int amount) {
        for (int i = 0; i < 33 && amount > 0; i++) {
            ItemStack s = c.gear(i);
            if (!s.is(item)) continue;
            int take = Math.min(amount, s.getCount());
            s.shrink(take);
            // An emptied slot is reset to EMPTY. A shortfall just removes what is there.
            c.setGear(i, s.isEmpty() ? ItemStack.EMPTY : s);
            amount -= take;
        }
    }

    /** The lines a shop lists: its stocked items, most plentiful first, priced by supply. */
    public static List<TradeLine> offers(ServerLevel level, AdvancedCitizen shopkeep, boolean selling) {
        BlockPos center = stockOrigin(shopkeep);
        Map<Item, Integer> stocks = tally(level, center, 16);
        List<Item> wares = new ArrayList<>(stocks.keySet());
        if (selling) {
            // Common goods the shop always lists, stocked or not.
            for (Item want : List.of(Items.OAK_LOG, Items.OAK_PLANKS, Items.STICK, Items.DIRT, Items.SAND,
                    Items.GRAVEL, Items.COBBLESTONE, Items.COAL, Items.WHEAT, Items.BREAD, Items.APPLE)) {
                if (!wares.contains(want)) wares.add(want);
            }
        }
        // reversed() orders by stock from high to low. List.sort is stable, so ties keep the order
        // they were added in, including every unstocked common good at 0.
        wares.sort(Comparator.<Item>comparingInt(i -> stocks.getOrDefault(i, 0)).reversed());
        List<TradeLine> lines = new ArrayList<>();
        for (Item i : wares) {
            // At most 12 lines.
            if (lines.size() >= 12) break;
            int stock = stocks.getOrDefault(i, 0);
            // A buying list shows only what is stocked.
            if (!selling && stock <= 0) continue;
            if (i == Items.AIR) continue;
            String id = BuiltInRegistries.ITEM.getKey(i).toString();
            // The last argument is !selling, so a selling list is priced at the halved rate and a
            // buying list at the full rate.
            lines.add(TradeLine.item(id, 1, unitPrice(i, stock, !selling)));
        }
        return lines;
    }

    /** Whether the citizen works at a store post. */
    public static boolean storeShop(ServerLevel level, int entityId) {
        // A store post is kind 0.
        return level.getEntity(entityId) instanceof AdvancedCitizen c && CitizenPosts.kindAt(level, c.post()) == 0;
    }

    /** Has enough stock to fill an order. */
    public static boolean canTake(ServerLevel level, int shopkeepId, List<TradeLine> lines) {
        if (!(level.getEntity(shopkeepId) instanceof AdvancedCitizen shopkeep)) return false;
        Map<Item, Integer> stocks = tally(level, stockOrigin(shopkeep), 16);
        for (TradeLine l : lines) {
            if (l.qty() <= 0) continue;
            Item item = TradeLine.resolve(l.item());
            // Needs count × qty of each line within 16 blocks.
            if (stocks.getOrDefault(item, 0) < l.count() * l.qty()) return false;
        }
        return true;
    }

    /** Pulls the bought goods out of the communal chest. */
    public static void takeStock(ServerLevel level, int shopkeepId, List<TradeLine> lines) {
        if (!(level.getEntity(shopkeepId) instanceof AdvancedCitizen shopkeep)) return;
        for (TradeLine l : lines) {
            if (l.qty() <= 0) continue;
            // remove takes whatever it finds, so canTake is what guarantees the full amount.
            remove(level, stockOrigin(shopkeep), TradeLine.resolve(l.item()), l.count() * l.qty());
        }
    }

    /** Receives the sold goods into the communal chest. */
    public static void depositSale(ServerLevel level, int shopkeepId, List<TradeLine> lines) {
        if (!(level.getEntity(shopkeepId) instanceof AdvancedCitizen shopkeep)) return;
        for (TradeLine l : lines) {
            if (l.qty() <= 0) continue;
            Item item = TradeLine.resolve(l.item());
            // Goes through deposit, so anything the chests cannot hold lands in the shopkeeper's
            // pack.
            deposit(level, shopkeep, new ItemStack(item, l.count() * l.qty()));
        }
    }

    /** The leader sets down the settlement post on open ground near the camp. */
    private static void found(ServerLevel level, AdvancedCitizen leader) {
        // No founding while a kind-6 post stands within 48 blocks.
        if (nearKind(level, leader.blockPosition(), CitizenPosts.SETTLEMENT, 48)) return;
        // Rings 16 to 28 blocks out, with clearance 1, which means a 3×3 pad with headroom.
        BlockPos at = findPad(level, leader.blockPosition(), 16, 28, 1);
        if (at == null) return;
        clearSoft(level, leader, at);
        level.setBlock(at, ModBlocks.JOB_SETTLEMENT.defaultBlockState(), Block.UPDATE_ALL);
        leader.setSettlement(at);
        // The leader's shelter falls back to the post so goHome has a target. hutFor treats a
        // shelter at the post as no home at all.
        if (leader.shelterPos() == null) leader.setShelter(at, at);
        CitizenNames.refresh(leader);
    }

    /**
     * Grows the settlement by one step per call: the kit around the post, then homes, a
     * mill, farm, mine, store and station, and after that the upkeep of the place.
     */
    private static void grow(ServerLevel level, AdvancedCitizen leader) {
        BlockPos center = leader.settlement();
        if (center == null || !level.isLoaded(center)) return;
        // The age lives in the post's block entity, so growth stays with the block and carries
        // over to whoever leads.
        if (!(level.getBlockEntity(center) instanceof dev.anthony.mineversity.block.JobPostBlockEntity post)) return;
        int age = post.age();
        // Ages 0 to 8 are the kit steps, laid out by kitPos.
        if (age < 9) {
            // The first steps lay out the kit: labeled chests, a crafting table and furnaces.
            BlockPos spot = kitPos(center, age);
            // surface looks 3 blocks up and down from the spot for an open cell over sturdy
            // natural ground.
            BlockPos built = spot == null ? null : surface(level, spot.getX(), spot.getY(), spot.getZ());
            boolean done = built != null && switch (age) {
                case 0 -> placeKit(level, leader, built, "Supplies");
                case 1 -> placeBlock(level, leader, built, Blocks.CRAFTING_TABLE.defaultBlockState());
                case 2, 3 -> placeBlock(level, leader, built, Blocks.FURNACE.defaultBlockState());
                case 4 -> placeKit(level, leader, built, "Wood");
                case 5 -> placeKit(level, leader, built, "Earth");
                case 6 -> placeKit(level, leader, built, "Food");
                case 7 -> placeKit(level, leader, built, "Ore");
                case 8 -> placeKit(level, leader, built, "Tools");
                default -> false;
            };
            // Advance once placed, or when nothing there can be cleared; otherwise one block
            // is cleared and the step is tried again next time.
            if (done || spot == null || !clearWork(level, leader, spot)) post.setAge(age + 1);
            return;
        }
        // A resident without a home comes first.
        if (hutFor(level, leader, center)) { post.setAge(age + 1); return; }
        // Each job yard is placed at most once: the age opens the gate and nearKind finding the
        // post closes it. The age advances even when no pad is found, and because nearKind still
        // finds nothing, a later call tries again.
        if (age >= 10 && !nearKind(level, center, CitizenPosts.MILL, 64)) {
            placeYard(level, leader, center, CitizenPosts.MILL, ModBlocks.JOB_MILL.defaultBlockState());
            post.setAge(age + 1);
            return;
        }
        if (age >= 14 && !nearKind(level, center, CitizenPosts.FARM, 64)) {
            placeYard(level, leader, center, CitizenPosts.FARM, ModBlocks.JOB_FARM.defaultBlockState());
            post.setAge(age + 1);
            return;
        }
        if (age >= 18 && !nearKind(level, center, CitizenPosts.MINE, 64)) {
            placeYard(level, leader, center, CitizenPosts.MINE, ModBlocks.JOB_MINE.defaultBlockState());
            post.setAge(age + 1);
            return;
        }
        // A store only opens once the communal chests hold enough to be worth selling from.
        if (age >= 22 && countItems(level, center) >= 16 && !nearKind(level, center, CitizenPosts.STORE, 48)) {
            // The store has a fixed spot. If placeBlock refuses it, the age still advances, and
            // the step repeats on a later call while no kind-0 post stands within 48 blocks.
            placeBlock(level, leader, center.offset(-6, 0, 4), ModBlocks.JOB_STORE.defaultBlockState());
            post.setAge(age + 1);
            return;
        }
        if (age >= 26 && !nearKind(level, center, CitizenPosts.STATION, 64)) {
            placeBlock(level, leader, center.offset(-6, 0, -4), ModBlocks.JOB_STATION.defaultBlockState());
            post.setAge(age + 1);
            return;
        }
        // Keep the nearest furnace emptied and fed.
        if (leader.tickCount % 200 == 7) smelt(level, center);
        // Clear brush and level the ground around the post.
        tidy(level, leader, center, 10);
        // Every sixth step, swap a torch for glowstone or a lit redstone lamp.
        if (age >= 30 && age % 6 == 0) brighter(level, center);
        // Later steps hand homes over to SettlementHomes.
        if (age >= 34) SettlementHomes.stake(level, leader, center);
        // The age stops counting at 80.
        if (age < 80) post.setAge(age + 1);
    }

    /** Finds a resident of this settlement without a home of their own and has
     *  SettlementHomes give them one. */
    private static boolean hutFor(ServerLevel level, AdvancedCitizen leader, BlockPos center) {
        AdvancedCitizen resident = null;
        for (AdvancedCitizen c : level.getEntitiesOfClass(AdvancedCitizen.class,
                new net.minecraft.world.phys.AABB(center).inflate(32, 8, 32), LivingEntity::isAlive)) {
            BlockPos shelter = c.shelterPos();
            // A shelter equal to the post counts as roofless, matching the fallback set when the
            // settlement is founded.
            boolean roofless = shelter == null || shelter.equals(center);
            // Residents already signed to a home, summoned citizens and babies are passed over.
            // The first match in list order is taken.
            if (center.equals(c.settlement()) && roofless && !c.homeSigned() && !c.summoned() && !c.isBabyCitizen()) {
                resident = c;
                break;
            }
        }
        return resident != null && SettlementHomes.giveHome(level, leader, resident, center);
    }

    /** Raises a small hut around the resident's spot: floor, walls, roof, a south door,
     *  side windows, simple furnishings, some growth about the yard and a name sign. */
    private static void raiseHut(ServerLevel level, AdvancedCitizen leader, AdvancedCitizen resident, BlockPos bed) {
        // The hut is 5×5 around the bed: a floor one below it, walls two high, and the roof three
        // above the floor.
        BlockPos floor = bed.below();
        BlockState door = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, net.minecraft.core.Direction.SOUTH)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            BlockPos under = floor.offset(dx, 0, dz);
            // Only natural ground outside structures is resurfaced.
            if (groundNatural(level.getBlockState(under)) && !inStructure(level, under)) swap(level, leader, under,
                    switch (Math.floorMod(under.getX() * 3 + under.getZ() * 5, 6)) {
                        case 0 -> Blocks.DIRT.defaultBlockState();
                        case 1 -> Blocks.GRASS_BLOCK.defaultBlockState();
                        case 2 -> Blocks.COARSE_DIRT.defaultBlockState();
                        case 3 -> Blocks.ROOTED_DIRT.defaultBlockState();
                        default -> Blocks.OAK_PLANKS.defaultBlockState();
                    });
            boolean edge = Math.abs(dx) == 2 || Math.abs(dz) == 2;
            // +z is south, so the door sits in the middle of the south wall.
            boolean doorway = dx == 0 && dz == 2;
            // Windows sit in the middle three cells of the east and west walls, at head height.
            boolean window = (dx == 2 || dx == -2) && dz >= -1 && dz <= 1;
            for (int y = 1; y <= 3; y++) {
                BlockPos at = under.above(y);
                // The roof only goes into air or soft growth; anything solid already there stays.
                if (y == 3) { if (canReplace(level, at)) swap(level, leader, at, Blocks.OAK_PLANKS.defaultBlockState()); }
                else if (!edge) {
                    if (canReplace(level, at)) clearSoft(level, leader, at);
                    // Furniture only goes in at the lowest interior level, after that cell is
                    // cleared.
                    if (y == 1 && canReplace(level, at)) furnish(level, leader, at, dx, dz);
                }
                else if (canReplace(level, at)) {
                    if (doorway && y == 1) swap(level, leader, at, door);
                    else if (doorway && y == 2) swap(level, leader, at, door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
                    else if (window && y == 2) swap(level, leader, at, Blocks.GLASS_PANE.defaultBlockState());
                    else if (!doorway) swap(level, leader, at, Blocks.OAK_PLANKS.defaultBlockState());
                    else clearSoft(level, leader, at);
                }
            }
        }
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            // For a bed at x=10, z=5 with dx=-1, dz=0: 10-4+5 = 11, and 11 mod 8 = 3, which puts a
            // moss block one above. Wear 0 and 1 place grass and fern on dirt-family ground, wear
            // 2 places leaves, and 4 to 7 leave the cell alone.
            int wear = Math.floorMod(bed.getX() + dx * 4 + bed.getZ() + dz * 3, 8);
            BlockPos yard = bed.offset(dx, 0, dz);
            if ((wear == 0 || wear == 1) && canReplace(level, yard) && (level.getBlockState(yard.below()).is(Blocks.DIRT)
                    || level.getBlockState(yard.below()).is(Blocks.GRASS_BLOCK)
                    || level.getBlockState(yard.below()).is(Blocks.COARSE_DIRT)
                    || level.getBlockState(yard.below()).is(Blocks.ROOTED_DIRT))) {
                swap(level, leader, yard, wear == 0 ? Blocks.SHORT_GRASS.defaultBlockState() : Blocks.FERN.defaultBlockState());
            }
            BlockPos high = bed.offset(dx, 1, dz);
            // Persistent leaves are not removed by leaf decay away from logs.
            if (wear == 2 && canReplace(level, high)) swap(level, leader, high, Blocks.OAK_LEAVES.defaultBlockState().setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true));
            else if (wear == 3 && canReplace(level, high)) swap(level, leader, high, Blocks.MOSS_BLOCK.defaultBlockState());
        }
        BlockPos sign = bed.south(3).east(1);
        // The sign tries three south and one east first, then one west, and needs sturdy natural
        // ground beneath.
        if (!canReplace(level, sign) || !sturdy(level, sign.below())) sign = bed.south(3).west(1);
        if (canReplace(level, sign) && sturdy(level, sign.below())) {
            clearSoft(level, leader, sign);
            level.setBlock(sign, Blocks.OAK_SIGN.defaultBlockState(), Block.UPDATE_ALL);
            if (level.getBlockEntity(sign) instanceof SignBlockEntity plate) {
                // Names are ensured before they are painted onto the sign.
                CitizenNames.ensure(resident);
                plate.updateText(t -> CitizenPosts.paint(t, resident.givenName() + " " + resident.familyName(), CitizenNames.title(resident)), SignTextSlot.FRONT);
                plate.setChanged();
            }
        }
        resident.setShelter(bed, bed);
        resident.setHomeSigned(true);
        // A resident without a settlement joins the leader's.
        if (resident.settlement() == null) resident.setSettlement(leader.settlement());
        CitizenNames.refresh(resident);
    }

    /**
     * Offsets are from the bed at floor-plus-one. The centre gets a fence, west a carpet,
     * north-east a south-facing furnace, north-west a bookshelf, east a torch, and north a carpet.
     * dz -1 is north.
     */
    private static void furnish(ServerLevel level, AdvancedCitizen leader, BlockPos at, int dx, int dz) {
        BlockState state = null;
        if (dx == 0 && dz == 0) state = Blocks.OAK_FENCE.defaultBlockState();
        else if (dx == -1 && dz == 0) state = Blocks.CARPET.white().defaultBlockState();
        else if (dx == 1 && dz == -1) state = Blocks.FURNACE.defaultBlockState().setValue(net.minecraft.world.level.block.FurnaceBlock.FACING, net.minecraft.core.Direction.SOUTH);
        else if (dx == -1 && dz == -1) state = Blocks.BOOKSHELF.defaultBlockState();
        else if (dx == 1 && dz == 0) state = Blocks.TORCH.defaultBlockState();
        else if (dx == 0 && dz == -1) state = Blocks.CARPET.white().defaultBlockState();
        if (state != null) swap(level, leader, at, state);
    }

    /** Replaces the first torch near the settlement center with glowstone, or else with a
     *  lit redstone lamp powered by a redstone block beside it, taking them from stock. */
    private static void brighter(ServerLevel level, BlockPos center) {
        boolean glow = count(level, center, Items.GLOWSTONE) > 0;
        boolean redstone = count(level, center, Items.REDSTONE_LAMP) > 0 && count(level, center, Items.REDSTONE_BLOCK) > 0;
        if (!glow && !redstone) return;
        // This scans 25×7×25 around the centre, while stock is counted within 16 blocks. The first
        // torch in scan order is the one replaced.
        for (int dx = -12; dx <= 12; dx++) for (int dy = -2; dy <= 4; dy++) for (int dz = -12; dz <= 12; dz++) {
            BlockPos at = center.offset(dx, dy, dz);
            if (!level.isLoaded(at) || inStructure(level, at)) continue;
            BlockState tile = level.getBlockState(at);
            if (!tile.is(Blocks.TORCH) && !tile.is(Blocks.WALL_TORCH)) continue;
            // Glowstone wins whenever both are stocked.
            if (glow) {
                level.setBlock(at, Blocks.GLOWSTONE.defaultBlockState(), Block.UPDATE_ALL);
                remove(level, center, Items.GLOWSTONE, 1);
                return;
            }
            // A redstone lamp needs a powered block; place one beside it.
            BlockPos power = null;
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL) {
                BlockPos side = at.relative(d);
                // The first replaceable horizontal neighbour is used. With none free, this torch
                // is skipped and the scan moves on.
                if (canReplace(level, side)) { power = side; break; }
            }
            if (power != null) {
                level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                // The lamp is placed already lit, and the redstone block beside it keeps it lit.
                level.setBlock(at, net.minecraft.world.level.block.Blocks.REDSTONE_LAMP.defaultBlockState()
                        .setValue(net.minecraft.world.level.block.RedstoneLampBlock.LIT, true), Block.UPDATE_ALL);
                remove(level, center, Items.REDSTONE_LAMP, 1);
                remove(level, center, Items.REDSTONE_BLOCK, 1);
                return;
            }
        }
    }

    /**
     * Finds open ground for a new job yard (the mill farther out and on a wider pad) and
     * sets down its job block, a labeled chest, a crafting table and two furnaces.
     */
    private static void placeYard(ServerLevel level, AdvancedCitizen leader, BlockPos center, int kind, BlockState block) {
        // The mill (kind 3) searches rings 24 to 40 on a 5×5 pad with clearance 2. Other yards
        // search 12 to 22 on a 3×3 pad.
        int near = kind == CitizenPosts.MILL ? 24 : 12;
        int far = kind == CitizenPosts.MILL ? 40 : 22;
        BlockPos at = findPad(level, center, near, far, kind == CitizenPosts.MILL ? 2 : 1);
        if (at == null) return;
        // Without its job block the yard gets nothing else. After that, each kit piece may fail on
        // its own.
        if (!placeBlock(level, leader, at, block)) return;
        placeKit(level, leader, at.offset(2, 0, 0), kind == CitizenPosts.MILL ? "Wood" : "Supplies");
        placeBlock(level, leader, at.offset(2, 0, 2), Blocks.CRAFTING_TABLE.defaultBlockState());
        placeBlock(level, leader, at.offset(0, 0, 2), Blocks.FURNACE.defaultBlockState());
        placeBlock(level, leader, at.offset(-2, 0, 2), Blocks.FURNACE.defaultBlockState());
    }

    /** Where each kit piece goes around the settlement post. */
    private static BlockPos kitPos(BlockPos origin, int step) {
        // Steps match grow's kit switch. Supplies, the crafting table, two furnaces, Wood and
        // Earth go on the east side, and Food, Ore and Tools on the west.
        return switch (step) {
            case 0 -> origin.offset(3, 0, 0);
            case 1 -> origin.offset(3, 0, 2);
            case 2 -> origin.offset(3, 0, -2);
            case 3 -> origin.offset(5, 0, 0);
            case 4 -> origin.offset(3, 0, 4);
            case 5 -> origin.offset(3, 0, -4);
            case 6 -> origin.offset(-3, 0, 2);
            case 7 -> origin.offset(-3, 0, -2);
            case 8 -> origin.offset(-3, 0, 0);
            default -> null;
        };
    }

    /** Clears one log, leaf, brush or natural ground block at a spot, or the log or leaves
     *  just above an open spot; false if there is nothing it may clear. */
    private static boolean clearWork(ServerLevel level, AdvancedCitizen c, BlockPos spot) {
        if (!level.isLoaded(spot) || inStructure(level, spot)) return false;
        BlockPos at = spot;
        BlockState state = level.getBlockState(at);
        // An open spot still counts as work when a log or leaves hang one block above it.
        if (state.isAir() || soft(state)) {
            BlockPos high = spot.above();
            BlockState above = level.getBlockState(high);
            if (!above.is(BlockTags.LOGS) && !above.is(BlockTags.LEAVES)) return false;
            at = high;
            state = above;
        }
        // Built blocks, and anything touching one, are never cleared.
        if (kept(state) || besideKept(level, at)) return false;
        if (!state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES) && !brush(state) && !groundNatural(state)) return false;
        // Drops are taken before destroyBlock, which is told not to drop, and routed through
        // stash.
        for (ItemStack drop : Block.getDrops(state, level, at, level.getBlockEntity(at), c, ItemStack.EMPTY)) stash(level, c, drop.copy());
        level.destroyBlock(at, false, c, 512);
        c.swingForAttack(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * A new tool goes into an empty hand; otherwise deposit bins it, normally into Tools or the
     * pack.
     */
    private static void hand(ServerLevel level, AdvancedCitizen c, ItemStack tool) {
        if (c.getMainHandItem().isEmpty()) {
            c.setItemSlot(EquipmentSlot.MAINHAND, tool);
            c.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        } else stash(level, c, tool);
    }

    /** Places a chest with a sign naming its bin on its north or south side. */
    private static boolean placeKit(ServerLevel level, AdvancedCitizen leader, BlockPos at, String bin) {
        if (!placeBlock(level, leader, at, Blocks.CHEST.defaultBlockState())) return false;
        BlockPos plate = at.north();
        // The sign goes north of the chest first, then south.
        if (!canReplace(level, plate) || !sturdy(level, plate.below())) plate = at.south();
        if (canReplace(level, plate) && sturdy(level, plate.below())) {
            clearSoft(level, leader, plate);
            level.setBlock(plate, Blocks.OAK_SIGN.defaultBlockState(), Block.UPDATE_ALL);
            if (level.getBlockEntity(plate) instanceof SignBlockEntity sign) {
                sign.updateText(t -> CitizenPosts.paint(t, bin, ""), SignTextSlot.FRONT);
                sign.setChanged();
            }
        }
        // Returns true once the chest stands, with or without a sign. An unsigned chest still
        // counts in tally but is never chosen by labeled.
        return true;
    }

    /** Places a block on clear ground over sturdy natural soil, clearing soft growth first. */
    private static boolean placeBlock(ServerLevel level, AdvancedCitizen leader, BlockPos at, BlockState block) {
        // flat with half 0 checks only this cell. Either way the cell must be replaceable over
        // sturdy natural ground outside structures.
        if (!flat(level, at, 0) && !level.getBlockState(at).isAir() && !soft(level.getBlockState(at))) return false;
        if (!canReplace(level, at) || !sturdy(level, at.below())) return false;
        clearSoft(level, leader, at);
        level.setBlock(at, block, Block.UPDATE_ALL);
        return true;
    }

    /** The miller crafts from stock, chops nearby trees, or tidies the yard. */
    private static void mill(ServerLevel level, AdvancedCitizen c, BlockPos post) {
        // 36 is 6 blocks squared; farther away, the miller walks back first.
        if (c.distanceToSqr(post.getX() + 0.5, post.getY(), post.getZ() + 0.5) > 36.0) { stand(c, post); return; }
        if (c.tickCount % 80 != 0) return;
        if (craft(level, c)) return;
        BlockPos log = findLog(level, post, 12);
        if (log != null) chop(level, c, log);
        else tidy(level, c, post, 8);
    }

    /** The farm reaps mature crops and resows, hunts when hungry, otherwise sows. */
    private static void farm(ServerLevel level, AdvancedCitizen c, BlockPos post) {
        // 36 is 6 blocks squared; the farm is worked every 60 ticks.
        if (c.distanceToSqr(post.getX() + 0.5, post.getY(), post.getZ() + 0.5) > 36.0) { stand(c, post); return; }
        if (c.tickCount % 60 != 0) return;
        BlockPos ripe = mature(level, post, 10);
        // Ripe crops first, then hunting at hunger 10 or more, then sowing.
        if (ripe != null) { harvest(level, c, ripe); return; }
        if (c.hunger() >= 10) { hunt(level, c); return; }
        plant(level, c, post);
    }

    /** The miner digs the first solid block of a column around the post, up to four deep. */
    private static void mine(ServerLevel level, AdvancedCitizen c, BlockPos post) {
        // The miner stays within 4 blocks of the post and digs one block per 80 ticks.
        if (c.distanceToSqr(post.getX() + 0.5, post.getY(), post.getZ() + 0.5) > 16.0) { stand(c, post); return; }
        if (c.tickCount % 80 != 0) return;
        if (craft(level, c)) return;
        // The tool is the held pickaxe, or the stack sitting in the Tools chest, which stays
        // there, or an empty hand.
        ItemStack tool = pick(level, c);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            if (dx == 0 && dz == 0) continue;
            // Each of the 24 surrounding columns is probed from post level down to 4 below.
            for (int dy = 0; dy >= -4; dy--) {
                BlockPos at = post.offset(dx, dy, dz);
                if (!level.isLoaded(at) || inStructure(level, at)) break;
                BlockState state = level.getBlockState(at);
                // Air and soft growth are passed through to reach the first solid block.
                if (state.isAir() || soft(state)) continue;
                if (oreGround(state) && !kept(state)) {
                    List<ItemStack> drops = Block.getDrops(state, level, at, level.getBlockEntity(at), c, tool);
                    showWork(c, tool.getItem(), state.getBlock().asItem());
                    level.destroyBlock(at, false, c, 512);
                    c.swingForAttack(InteractionHand.MAIN_HAND);
                    for (ItemStack d : drops) stash(level, c, d.copy());
                    return;
                }
                // A solid block the miner may not dig ends that column.
                break;
            }
        }
    }

    /** Fells one log and up to four leaves beside it, then replants a sapling if none
     *  grows nearby. */
    private static void chop(ServerLevel level, AdvancedCitizen c, BlockPos log) {
        BlockState state = level.getBlockState(log);
        ItemStack axe = c.getMainHandItem();
        // Whatever is held is replaced outright with a fresh wooden axe.
        if (axe.isEmpty() || !axe.is(ItemTags.AXES)) {
            c.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.WOODEN_AXE));
            c.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            axe = c.getMainHandItem();
        }
        showWork(c, axe.getItem(), state.getBlock().asItem());
        // Drops are computed with the axe before the log goes.
        List<ItemStack> drops = Block.getDrops(state, level, log, level.getBlockEntity(log), c, axe);
        level.destroyBlock(log, false, c, 512);
        c.swingForAttack(InteractionHand.MAIN_HAND);
        for (ItemStack d : drops) stash(level, c, d.copy());
        // The crown comes down too.
        int leaves = 0;
        // Up to four leaves among the six faces, in Direction order.
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            if (leaves >= 4) break;
            BlockPos leaf = log.relative(dir);
            BlockState ls = level.getBlockState(leaf);
            if (ls.is(BlockTags.LEAVES) && !inStructure(level, leaf) && !kept(ls)) {
                for (ItemStack d : Block.getDrops(ls, level, leaf, null, c, axe)) stash(level, c, d.copy());
                level.destroyBlock(leaf, false, c, 512);
                leaves++;
            }
        }
        // And a sapling takes the log's place.
        if (level.getBlockState(log).isAir() && groundNatural(level.getBlockState(log.below()))
                && !saplingNear(level, log, 4)) {
            level.setBlock(log, Blocks.OAK_SAPLING.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Cuts a mature crop, replants it, and eats from a crop when hungry. */
    private static void harvest(ServerLevel level, AdvancedCitizen c, BlockPos at) {
        BlockState state = level.getBlockState(at);
        ItemStack tool = c.getMainHandItem();
        showWork(c, tool.getItem(), state.getBlock().asItem());
        List<ItemStack> drops = Block.getDrops(state, level, at, level.getBlockEntity(at), c, tool);
        level.destroyBlock(at, false, c, 512);
        c.swingForAttack(InteractionHand.MAIN_HAND);
        boolean replanted = false;
        for (ItemStack d : drops) {
            // The first drop that places this crop block, such as seeds for wheat, pays for the
            // replant at the crop's default state.
            if (!replanted && d.getItem() instanceof net.minecraft.world.item.BlockItem bi && bi.getBlock() == state.getBlock()) {
                d.shrink(1);
                level.setBlock(at, state.getBlock().defaultBlockState(), Block.UPDATE_ALL);
                replanted = true;
            }
            // At hunger 10 or more, one edible drop is eaten and hunger resets to 0.
            if (c.hunger() >= 10 && edible(d)) { d.shrink(1); c.setHunger(0); }
            if (!d.isEmpty()) stash(level, c, d.copy());
        }
    }

    /** Tills a plot near the farm and sows wheat from the communal seeds. */
    private static void plant(ServerLevel level, AdvancedCitizen c, BlockPos post) {
        // Seeds are counted in stock and one is used per plot.
        if (count(level, stockOrigin(c), Items.WHEAT_SEEDS) <= 0) return;
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            // Scans the 7×7 ground layer one below the post. Dirt and grass are tilled, and only
            // one plot is sown per call.
            BlockPos ground = post.offset(dx, -1, dz);
            if (!level.isLoaded(ground) || inStructure(level, ground)) continue;
            BlockState dirt = level.getBlockState(ground);
            BlockPos above = ground.above();
            if ((dirt.is(Blocks.FARMLAND) || dirt.is(Blocks.DIRT) || dirt.is(Blocks.GRASS_BLOCK))
                    && level.getBlockState(above).isAir()) {
                if (!dirt.is(Blocks.FARMLAND)) level.setBlock(ground, Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(above, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
                showWork(c, Items.WHEAT_SEEDS, Items.WHEAT);
                remove(level, stockOrigin(c), Items.WHEAT_SEEDS, 1);
                return;
            }
        }
    }

    /**
     * Crafts from the communal stock: logs into planks, planks into sticks, sticks and
     * planks into a wooden axe or pick. One step per call; returns true if it made progress.
     */
    private static boolean craft(ServerLevel level, AdvancedCitizen c) {
        BlockPos origin = stockOrigin(c);
        // With neither settlement nor post there is no stock to craft from.
        if (origin == null) return false;
        int planks = count(level, origin, Items.OAK_PLANKS);
        int sticks = count(level, origin, Items.STICK);
        int logs = count(level, origin, Items.OAK_LOG);
        // One log makes 4 planks while under 16. Two planks make 4 sticks while under 8 sticks.
        // Output goes back through deposit, so the next count sees it.
        if (planks < 16 && logs > 0) {
            remove(level, origin, Items.OAK_LOG, 1);
            showWork(c, Items.OAK_LOG, Items.OAK_PLANKS);
            give(level, c, new ItemStack(Items.OAK_PLANKS, 4));
            return true;
        }
        if (sticks < 8 && planks >= 2) {
            remove(level, origin, Items.OAK_PLANKS, 2);
            showWork(c, Items.OAK_PLANKS, Items.STICK);
            give(level, c, new ItemStack(Items.STICK, 4));
            return true;
        }
        // holding counts the hand or any stocked axe, so one axe in the chests stops further axes.
        // The axe comes before the pickaxe.
        if (!holding(level, c, Items.WOODEN_AXE) && planks >= 3 && sticks >= 2) {
            remove(level, origin, Items.OAK_PLANKS, 3);
            remove(level, origin, Items.STICK, 2);
            showWork(c, Items.STICK, Items.WOODEN_AXE);
            hand(level, c, new ItemStack(Items.WOODEN_AXE));
            return true;
        }
        if (!holding(level, c, Items.WOODEN_PICKAXE) && planks >= 3 && sticks >= 2) {
            remove(level, origin, Items.OAK_PLANKS, 3);
            remove(level, origin, Items.STICK, 2);
            showWork(c, Items.STICK, Items.WOODEN_PICKAXE);
            hand(level, c, new ItemStack(Items.WOODEN_PICKAXE));
            return true;
        }
        return false;
    }

    /** The settlement smelts in its own furnace: drain the output into the stock chests,
     *  and load input and fuel from stock once the furnace is empty. */
    private static void smelt(ServerLevel level, BlockPos center) {
        AbstractFurnaceBlockEntity stove = furnace(level, center);
        if (stove == null) return;
        // Furnace slots: 0 is input, 1 is fuel, 2 is result.
        ItemStack result = stove.getItem(2);
        if (!result.isEmpty()) {
            ItemStack moving = result.copy();
            int before = moving.getCount();
            Container sorted = labeled(level, center, bin(moving));
            if (sorted != null) insert(sorted, moving);
            if (!moving.isEmpty()) {
                Container supplies = labeled(level, center, "Supplies");
                // The check skips Supplies when the bin was already Supplies, so the same chest is
                // not filled twice.
                if (supplies != null && supplies != sorted) insert(supplies, moving);
            }
            int taken = before - moving.getCount();
            if (taken > 0) {
                // Only what the chests took leaves the furnace.
                result.shrink(taken);
                stove.setItem(2, result.isEmpty() ? ItemStack.EMPTY : result);
                stove.setChanged();
            }
        }
        // Refills only when both input and result are empty, one input and one fuel at a time.
        if (stove.getItem(0).isEmpty() && stove.getItem(2).isEmpty()) {
            Item input = first(level, center, Items.RAW_IRON, Items.RAW_GOLD, Items.RAW_COPPER, Items.BEEF,
                    Items.PORKCHOP, Items.CHICKEN, Items.MUTTON, Items.RABBIT, Items.POTATO);
            Item fuel = first(level, center, Items.COAL, Items.CHARCOAL, Items.OAK_PLANKS, Items.STICK, Items.OAK_LOG);
            if (input != null && fuel != null) {
                remove(level, center, input, 1);
                // Fuel is loaded only into an empty fuel slot; the input is taken from stock
                // either way.
                if (stove.getItem(1).isEmpty()) {
                    remove(level, center, fuel, 1);
                    stove.setItem(1, new ItemStack(fuel));
                }
                stove.setItem(0, new ItemStack(input));
                stove.setChanged();
            }
        }
    }

    /** Clears one patch of brush, or else levels one bump of ground and picks up meat. */
    private static void tidy(ServerLevel level, AdvancedCitizen c, BlockPos center, int radius) {
        // Brush comes first. Levelling and gathering meat happen only when no brush is left within
        // the radius.
        BlockPos brush = findBrush(level, center, radius);
        if (brush != null) {
            BlockState state = level.getBlockState(brush);
            showWork(c, c.getMainHandItem().getItem(), state.getBlock().asItem());
            for (ItemStack drop : Block.getDrops(state, level, brush, null, c, ItemStack.EMPTY)) deposit(level, c, drop.copy());
            level.destroyBlock(brush, false, c, 512);
            c.swingForAttack(InteractionHand.MAIN_HAND);
            return;
        }
        flatten(level, c, center, radius);
        gatherMeat(level, c);
    }

    /** Removes one natural ground block sitting on natural ground at the center's height. */
    private static void flatten(ServerLevel level, AdvancedCitizen c, BlockPos center, int radius) {
        int floor = center.getY();
        // Works at the centre's height only, removing a natural block that rests on natural
        // ground. That lowers one bump per call. Swapping to air stashes its drops and leaves the
        // hand alone.
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            BlockPos bump = center.offset(dx, 0, dz);
            if (!level.isLoaded(bump) || inStructure(level, bump)) continue;
            BlockState state = level.getBlockState(bump);
            if (groundNatural(state) && !kept(state) && groundNatural(level.getBlockState(bump.below()))
                    && bump.getY() >= floor) {
                swap(level, c, bump, Blocks.AIR.defaultBlockState());
                return;
            }
        }
    }

    /** Goes after the nearest untamed livestock within reach, striking once close. */
    private static void hunt(ServerLevel level, AdvancedCitizen c) {
        Animal prey = null;
        // 256 is 16 blocks squared, so only prey within 16 blocks counts.
        double best = 256.0;
        for (Animal animal : level.getEntitiesOfClass(Animal.class, c.getBoundingBox().inflate(16, 4, 16),
                LivingEntity::isAlive)) {
            if (!livestock(animal)) continue;
            if (animal instanceof TamableAnimal tame && tame.isTame()) continue;
            double dist = c.distanceToSqr(animal);
            if (dist < best) {
                best = dist;
                prey = animal;
            }
        }
        if (prey == null) return;
        // 4 is 2 blocks squared: farther away, the citizen walks; closer, it strikes for 4 damage.
        if (best > 4.0) { c.getNavigation().moveTo(prey, 0.9); return; }
        prey.hurtServer(level, level.damageSources().mobAttack(c), 4.0F);
        showWork(c, c.getMainHandItem().getItem(), Items.BEEF);
        c.swingForAttack(InteractionHand.MAIN_HAND);
    }

    /**
     * Below the hunger mark a farmhand only picks up meat lying about; above it the citizen
     * eats from stock, or a farmhand hunts by day when no crop nearby is ripe.
     */
    public static void feed(ServerLevel level, AdvancedCitizen c) {
        // Under 12 hunger the citizen only gathers meat. At 12 or more it eats from stock, then
        // duty 3 may hunt by day when nothing within 12 is ripe.
        if (c.hunger() < 12) { gatherMeat(level, c); return; }
        if (eatStored(level, c)) return;
        if (c.duty() == CitizenTown.DUTY_FARM && !level.isDarkOutside()
                && mature(level, c.blockPosition(), 12) == null) hunt(level, c);
    }

    /** Eats a cooked meal or a ripe crop from the communal chest. */
    private static boolean eatStored(ServerLevel level, AdvancedCitizen c) {
        BlockPos origin = stockOrigin(c);
        Item meal = null;
        // Leisure 3 reaches for cookies first.
        if (c.leisure() == AdvancedCitizen.LEISURE_TROPICAL) meal = first(level, origin, Items.COOKIE);
        // List order is preference. Any meal resets hunger to 0.
        if (meal == null) meal = first(level, origin, Items.COOKIE, Items.BREAD,
                Items.COOKED_BEEF, Items.COOKED_PORKCHOP, Items.COOKED_CHICKEN, Items.COOKED_MUTTON,
                Items.COOKED_RABBIT, Items.APPLE, Items.CARROT, Items.BAKED_POTATO, Items.POTATO,
                Items.BEETROOT, Items.SWEET_BERRIES, Items.WHEAT, Items.MELON_SLICE);
        if (meal == null) return false;
        remove(level, origin, meal, 1);
        c.setHunger(0);
        level.playSound(null, c.blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EAT.value(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.6F, 1.0F);
        return true;
    }

    /** A farmhand picks up fresh meat lying nearby, eating one piece if hungry. */
    private static void gatherMeat(ServerLevel level, AdvancedCitizen c) {
        if (c.duty() != CitizenTown.DUTY_FARM) return;
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, c.getBoundingBox().inflate(3, 2, 3))) {
            // Only items between 5 and 80 ticks old are picked up, one per call.
            if (item.getAge() < 5 || item.getAge() > 80 || !meat(item.getItem())) continue;
            ItemStack stack = item.getItem().copy();
            if (c.hunger() >= 10 && edible(stack)) { stack.shrink(1); c.setHunger(0); }
            if (!stack.isEmpty()) deposit(level, c, stack);
            item.discard();
            return;
        }
    }

    /** Puts a stack away in the fitting communal chest, or the citizen's pack. */
    public static void stash(ServerLevel level, AdvancedCitizen citizen, ItemStack stack) {
        deposit(level, citizen, stack);
    }

    /** Inserts a stack into the container at a position, or into the containers beside it. */
    public static void into(ServerLevel level, BlockPos center, ItemStack stack) {
        // The container at the position itself takes the stack first. Otherwise neighbours are
        // filled in Direction order until it empties, and any rest stays in the caller's stack.
        if (center == null || stack == null || stack.isEmpty() || !level.isLoaded(center)) return;
        if (level.getBlockEntity(center) instanceof net.minecraft.world.Container box
                && !(level.getBlockEntity(center) instanceof net.minecraft.world.level.block.entity.SignBlockEntity)) {
            insert(box, stack);
            return;
        }
        for (net.minecraft.core.Direction face : net.minecraft.core.Direction.values()) {
            BlockPos side = center.relative(face);
            if (level.getBlockEntity(side) instanceof net.minecraft.world.Container box
                    && !(level.getBlockEntity(side) instanceof net.minecraft.world.level.block.entity.SignBlockEntity)) {
                insert(box, stack);
                if (stack.isEmpty()) return;
            }
        }
    }

    public static void eat(ServerLevel level, AdvancedCitizen citizen) {
        // eat acts from hunger 8, lower than feed's 12.
        if (citizen.hunger() >= 8) eatStored(level, citizen);
    }

    private static void deposit(ServerLevel level, AdvancedCitizen citizen, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        // The stack is shrunk in place as chests take it.
        BlockPos center = stockOrigin(citizen);
        // The enforcer post gets the first claim.
        if (EnforcerPost.stash(level, center, stack)) return;
        // Each kind goes to the chest signed with its bin, near the settlement or the post,
        // else to Supplies.
        String bin = bin(stack);
        Container target = labeled(level, center, bin);
        // The post's area is searched only for the bin chest, not for Supplies.
        if (target == null) target = labeled(level, citizen.post(), bin);
        if (target == null) target = labeled(level, center, "Supplies");
        if (target != null) insert(target, stack);
        // Whatever the chests can't hold goes into the citizen's pack.
        if (!stack.isEmpty()) citizen.keep(stack);
    }

    private static void give(ServerLevel level, AdvancedCitizen citizen, ItemStack stack) {
        deposit(level, citizen, stack);
    }

    /** The container beside a sign whose first line reads exactly this text. */
    private static Container labeled(ServerLevel level, BlockPos center, String name) {
        if (center == null) return null;
        // Each call scans 33×7×33 = 7,623 positions. The sign's first line must match exactly. The
        // container south of the sign, where placeKit puts its chest, is tried first, then the
        // first adjacent container in Direction order is returned.
        for (int dx = -16; dx <= 16; dx++) for (int dy = -3; dy <= 3; dy++) for (int dz = -16; dz <= 16; dz++) {
            BlockPos sign = center.offset(dx, dy, dz);
            if (!level.isLoaded(sign)) continue;
            if (!(level.getBlockEntity(sign) instanceof SignBlockEntity plate)) continue;
            List<net.minecraft.network.chat.Component> lines =
                    plate.getText(SignTextSlot.FRONT).getMessages(false);
            if (lines.isEmpty() || !name.equals(lines.get(0).getString())) continue;
            BlockEntity front = level.getBlockEntity(sign.relative(net.minecraft.core.Direction.SOUTH));
            if (front instanceof Container chest && !(front instanceof SignBlockEntity)) return chest;
            for (net.minecraft.core.Direction face : net.minecraft.core.Direction.values()) {
                BlockEntity be = level.getBlockEntity(sign.relative(face));
                if (be instanceof Container box && !(be instanceof SignBlockEntity)) return box;
            }
        }
        return null;
    }

    /** What is on the shelves — counted across the containers around center, by item. */
    private static Map<Item, Integer> tally(ServerLevel level, BlockPos center, int radius) {
        Map<Item, Integer> stocks = new java.util.HashMap<>();
        // Every container block entity counts here, including barrels and furnaces as well as
        // chests, within 33×7×33.
        eachChest(level, center, radius, null, (box, at) -> {
            for (int i = 0; i < box.getContainerSize(); i++) {
                ItemStack stack = box.getItem(i);
                if (!stack.isEmpty()) stocks.merge(stack.getItem(), stack.getCount(), Integer::sum);
            }
        });
        return stocks;
    }

    private static int count(ServerLevel level, BlockPos center, Item item) {
        return tally(level, center, 16).getOrDefault(item, 0);
    }

    public static int countStock(ServerLevel level, AdvancedCitizen citizen, Item item) {
        return count(level, stockOrigin(citizen), item);
    }

    private static int countItems(ServerLevel level, BlockPos center) {
        int items = 0;
        for (int count : tally(level, center, 16).values()) items += count;
        return items;
    }

    /** Pulls up to {@code amount} of an item out of the communal chests. */
    private static void remove(ServerLevel level, BlockPos center, Item item, int amount) {
        // A one-element array lets the lambda count down. A shortfall silently takes less, in scan
        // order.
        int[] wanted = {amount};
        eachChest(level, center, 16, null, (box, at) -> {
            for (int i = 0; i < box.getContainerSize() && wanted[0] > 0; i++) {
                ItemStack stack = box.getItem(i);
                if (!stack.is(item)) continue;
                int take = Math.min(wanted[0], stack.getCount());
                stack.shrink(take);
                wanted[0] -= take;
                box.setItem(i, stack.isEmpty() ? ItemStack.EMPTY : stack);
            }
        });
    }

    private static Item first(ServerLevel level, BlockPos center, Item... candidates) {
        Map<Item, Integer> stocks = tally(level, center, 16);
        for (Item i : candidates) if (stocks.getOrDefault(i, 0) > 0) return i;
        return null;
    }

    /** Visits every container around center — the one way in, so routing, counting and
     *  pulling always agree. */
    private static void eachChest(ServerLevel level, BlockPos center, int radius, String label, ChestVisit visit) {
        if (center == null) return;
        for (int dx = -radius; dx <= radius; dx++) for (int dy = -3; dy <= 3; dy++) for (int dz = -radius; dz <= radius; dz++) {
            BlockPos at = center.offset(dx, dy, dz);
            if (!level.isLoaded(at)) continue;
            BlockEntity be = level.getBlockEntity(at);
            if (!(be instanceof Container box) || be instanceof SignBlockEntity) continue;
            if (label != null && !label.equals(signName(level, at))) continue;
            visit.accept(box, at);
        }
    }

    @FunctionalInterface
    private interface ChestVisit {
        void accept(Container box, BlockPos at);
    }

    /** The first line of a sign touching the chest ("" if none). */
    private static String signName(ServerLevel level, BlockPos chest) {
        for (net.minecraft.core.Direction face : net.minecraft.core.Direction.values()) {
            BlockPos p = chest.relative(face);
            if (!(level.getBlockEntity(p) instanceof SignBlockEntity sign)) continue;
            List<net.minecraft.network.chat.Component> lines =
                    sign.getText(SignTextSlot.FRONT).getMessages(false);
            if (!lines.isEmpty()) return lines.get(0).getString();
        }
        return "";
    }

    private static void insert(Container box, ItemStack stack) {
        for (int i = 0; i < box.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = box.getItem(i);
            // The first empty slot takes up to a full stack of what is left, even when a matching
            // partial stack sits further on.
            if (slot.isEmpty()) {
                box.setItem(i, stack.split(stack.getMaxStackSize()));
                continue;
            }
            // Only identical items with identical components merge, up to the max stack size.
            if (ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int room = slot.getMaxStackSize() - slot.getCount();
                int move = Math.min(stack.getCount(), room);
                slot.grow(move);
                stack.shrink(move);
                box.setItem(i, slot);
            }
        }
    }

    /** The first furnace within 16 blocks of center. */
    private static AbstractFurnaceBlockEntity furnace(ServerLevel level, BlockPos center) {
        // Returns the first furnace in scan order from the low corner, within 2 blocks up or down.
        for (int dx = -16; dx <= 16; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -16; dz <= 16; dz++) {
            BlockPos at = center.offset(dx, dy, dz);
            if (!level.isLoaded(at)) continue;
            if (level.getBlockEntity(at) instanceof AbstractFurnaceBlockEntity stove) return stove;
        }
        return null;
    }

    /** Finds flat open ground on rings between minRing and maxRing blocks out, in eight
     *  directions. */
    private static BlockPos findPad(ServerLevel level, BlockPos center, int minRing, int maxRing, int clearance) {
        // Rings step by 2, so 16 to 28 gives 7 rings × 8 directions = 56 candidates, inner rings
        // first.
        for (int ring = minRing; ring <= maxRing; ring += 2) {
            for (int spin = 0; spin < 8; spin++) {
                double angle = spin * Math.PI / 4;
                // At ring 16 and 45°, cos × 16 = 11.31 rounds to 11, giving an offset of (+11,
                // +11).
                int x = center.getX() + (int) Math.round(Math.cos(angle) * ring);
                int z = center.getZ() + (int) Math.round(Math.sin(angle) * ring);
                BlockPos at = surface(level, x, center.getY(), z);
                if (at != null && flat(level, at, clearance)) return at;
            }
        }
        return null;
    }

    /** The highest open spot over sturdy ground within y±3 of a column, or null. */
    private static BlockPos surface(ServerLevel level, int x, int y, int z) {
        // Top-down, so the highest open cell wins. An unloaded cell gives up on the whole column.
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos at = new BlockPos(x, y + dy, z);
            if (!level.isLoaded(at)) return null;
            if ((level.getBlockState(at).isAir() || soft(level.getBlockState(at))) && sturdy(level, at.below())) return at;
        }
        return null;
    }

    /// Ground flat and clear enough for a house and its yard.
    static boolean openPad(ServerLevel level, BlockPos at) {
        // half 3 means a 7×7 square with headroom.
        return flat(level, at, 3);
    }

    /** Is the square around {@code at} flat: sturdy natural ground below, and clear or soft
     *  at floor level (and one above when half is positive), outside any structure? */
    private static boolean flat(ServerLevel level, BlockPos at, int half) {
        if (!level.isLoaded(at) || inStructure(level, at)) return false;
        for (int dx = -half; dx <= half; dx++) for (int dz = -half; dz <= half; dz++) {
            BlockPos under = at.offset(dx, 0, dz);
            // The block under each cell must also lie outside structures.
            if (!level.isLoaded(under) || inStructure(level, under) || inStructure(level, under.below())) return false;
            if (!sturdy(level, under.below())) return false;
            BlockState floor = level.getBlockState(under);
            if (!floor.isAir() && !soft(floor)) return false;
            if (half > 0) {
                BlockState over = level.getBlockState(under.above());
                if (!over.isAir() && !soft(over)) return false;
            }
        }
        return true;
    }

    /** The nearest log the settlement may take — structure trees are untouchable. */
    private static BlockPos findLog(ServerLevel level, BlockPos center, int radius) {
        for (int ring = 1; ring <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) for (int dz = -ring; dz <= ring; dz++) {
                // Only each ring's shell is checked, so nearer rings come first. The centre column
                // is never checked.
                if (Math.abs(dx) != ring && Math.abs(dz) != ring) continue;
                // Reaches 6 up, so trunks above the citizen are found.
                for (int dy = -2; dy <= 6; dy++) {
                    BlockPos at = center.offset(dx, dy, dz);
                    if (!level.isLoaded(at)) continue;
                    BlockState state = level.getBlockState(at);
                    if (!state.is(BlockTags.LOGS) || inStructure(level, at) || besideKept(level, at)) continue;
                    return at;
                }
            }
        }
        return null;
    }

    /** A flower, grass, fern, dead bush or snow layer the village can clear and pocket. */
    private static BlockPos findBrush(ServerLevel level, BlockPos center, int radius) {
        // Returns the first match in scan order, not the nearest.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -1; dy <= 2; dy++)
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos at = center.offset(dx, dy, dz);
                    if (!level.isLoaded(at) || inStructure(level, at)) continue;
                    BlockState state = level.getBlockState(at);
                    if (brush(state) && !besideKept(level, at)) return at;
                }
        return null;
    }

    /** A fully grown crop within reach. */
    private static BlockPos mature(ServerLevel level, BlockPos center, int radius) {
        if (center == null) return null;
        for (int dx = -radius; dx <= radius; dx++) for (int dy = -1; dy <= 1; dy++) for (int dz = -radius; dz <= radius; dz++) {
            BlockPos at = center.offset(dx, dy, dz);
            if (!level.isLoaded(at)) continue;
            BlockState state = level.getBlockState(at);
            if (state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) return at;
        }
        return null;
    }

    private static boolean saplingNear(ServerLevel level, BlockPos at, int radius) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -2; dy <= 2; dy++)
                for (int dz = -radius; dz <= radius; dz++)
                    if (level.getBlockState(at.offset(dx, dy, dz)).is(BlockTags.SAPLINGS)) return true;
        return false;
    }

    private static boolean besideKept(ServerLevel level, BlockPos pos) {
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            if (kept(level.getBlockState(pos.relative(dir)))) return true;
        }
        return false;
    }

    /** Built blocks the settlement leaves standing. */
    private static boolean kept(BlockState state) {
        // The exclusions run first, so natural ground, trees and soft growth are never kept.
        if (state.isAir() || soft(state) || groundNatural(state)) return false;
        if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || state.is(BlockTags.SAPLINGS)) return false;
        return state.is(BlockTags.PLANKS) || state.is(BlockTags.DOORS) || state.is(BlockTags.STAIRS)
                || state.is(BlockTags.FENCES) || state.is(BlockTags.WALLS) || state.is(BlockTags.BEDS)
                || state.is(Blocks.CHEST) || state.is(Blocks.BARREL) || state.is(Blocks.CRAFTING_TABLE)
                || state.is(Blocks.FURNACE) || state.is(Blocks.BLAST_FURNACE) || state.is(Blocks.SMOKER)
                || state.is(Blocks.GLASS) || state.is(Blocks.BRICKS) || state.is(Blocks.STONE_BRICKS)
                || state.getBlock() instanceof dev.anthony.mineversity.block.JobPostBlock;
    }

    /** Worked land and yard floor the settlement levels as it goes. */
    private static boolean groundNatural(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.PODZOL) || state.is(Blocks.MYCELIUM)
                || state.is(Blocks.SAND) || state.is(Blocks.RED_SAND) || state.is(Blocks.GRAVEL)
                || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.MUD) || state.is(Blocks.CLAY)
                || state.is(Blocks.DIRT_PATH) || state.is(Blocks.SNOW_BLOCK);
    }

    /** Stone, ores and loose ground the miner may dig. */
    private static boolean oreGround(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.STONE_ORE_REPLACEABLES)
                || state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES) || state.is(BlockTags.ORES)
                || state.is(Blocks.DIRT) || state.is(Blocks.GRAVEL) || state.is(Blocks.SAND)
                || state.is(Blocks.COBBLESTONE) || state.is(Blocks.COBBLED_DEEPSLATE);
    }

    private static boolean soft(BlockState state) {
        // The REPLACEABLE tag widens this beyond the named plants.
        return state.isAir() || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS)
                || state.is(BlockTags.REPLACEABLE)
                || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN)
                || state.is(Blocks.DEAD_BUSH) || state.is(Blocks.SNOW)
                || state.is(Blocks.VINE) || state.is(Blocks.MOSS_CARPET);
    }

    private static boolean brush(BlockState state) {
        // Narrower than soft: saplings, vines and moss carpet are not brush.
        return state.is(BlockTags.FLOWERS) || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN) || state.is(Blocks.DEAD_BUSH)
                || state.is(Blocks.SNOW);
    }

    private static boolean sturdy(ServerLevel level, BlockPos at) {
        if (!level.isLoaded(at) || inStructure(level, at)) return false;
        BlockState state = level.getBlockState(at);
        // Only natural ground counts, so nothing is built on stone or planks.
        return groundNatural(state) && state.isFaceSturdy(level, at, net.minecraft.core.Direction.UP);
    }

    /** Blocks inside generated structures are off-limits. */
    private static boolean inStructure(ServerLevel level, BlockPos at) {
        return level.structureManager().getStructureWithPieceAt(at, h -> true).isValid();
    }

    private static boolean canReplace(ServerLevel level, BlockPos at) {
        if (!level.isLoaded(at) || inStructure(level, at)) return false;
        BlockState state = level.getBlockState(at);
        return state.isAir() || soft(state);
    }

    private static void clearSoft(ServerLevel level, AdvancedCitizen actor, BlockPos at) {
        BlockState state = level.getBlockState(at);
        // Air and solid blocks are left alone; only soft growth is cleared, with its drops
        // stashed.
        if (state.isAir() || !soft(state)) return;
        for (ItemStack drop : Block.getDrops(state, level, at, null, actor, ItemStack.EMPTY)) stash(level, actor, drop.copy());
        level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Replaces a block, stashing the old block's drops and showing the new block in hand. */
    private static void swap(ServerLevel level, AdvancedCitizen actor, BlockPos at, BlockState next) {
        BlockState old = level.getBlockState(at);
        // Replacing a block with the same block drops nothing.
        if (!old.isAir() && !old.is(next.getBlock())) {
            for (ItemStack drop : Block.getDrops(old, level, at, level.getBlockEntity(at), actor, ItemStack.EMPTY)) stash(level, actor, drop.copy());
        }
        if (next.getBlock().asItem() != Items.AIR) {
            // The main hand is overwritten with the new block, whatever it held.
            actor.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(next.getBlock()));
            actor.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        }
        level.setBlock(at, next, Block.UPDATE_ALL);
    }

    /** Is a job post of the given kind within radius of this spot? */
    private static boolean nearKind(ServerLevel level, BlockPos center, int kind, int radius) {
        // Samples every second x and z inside the circle, 7 layers deep. For radius 64 that is
        // roughly 23,000 positions.
        for (int dx = -radius; dx <= radius; dx += 2) for (int dy = -3; dy <= 3; dy++) for (int dz = -radius; dz <= radius; dz += 2) {
            if (dx * dx + dz * dz > radius * radius) continue;
            BlockPos at = center.offset(dx, dy, dz);
            if (!level.isLoaded(at)) continue;
            if (CitizenPosts.kindAt(level, at) == kind) return true;
        }
        return false;
    }

    /** The citizen with the lowest id among its settlement (or its camp) leads. */
    private static boolean leads(ServerLevel level, AdvancedCitizen c) {
        AdvancedCitizen leader = c;
        BlockPos mine = c.settlement();
        AABB area = c.getBoundingBox().inflate(32, 8, 32);
        for (AdvancedCitizen other : level.getEntitiesOfClass(AdvancedCitizen.class, area, LivingEntity::isAlive)) {
            // With a settlement, the group is that settlement's residents. Without one, it is camp
            // fellows with the same nonzero leisure. Each member picks the same lowest id, so they
            // agree on one leader as long as they are within 32 blocks of each other.
            if (mine != null ? mine.equals(other.settlement())
                    : other.leisure() == c.leisure() && c.leisure() != AdvancedCitizen.LEISURE_NONE) {
                if (other.getId() < leader.getId()) leader = other;
            }
        }
        // A citizen with no settlement and leisure 0 matches nobody but itself, so it counts as
        // leading.
        return leader == c;
    }

    /// Puts out the camp fire and forgets the camp and lodge.
    private static void douse(ServerLevel level, AdvancedCitizen c) {
        // Runs every tick. The campfire is removed without drops, and camp and lodge are forgotten
        // as soon as a camp is set.
        BlockPos fire = c.camp();
        if (fire != null && level.isLoaded(fire) && level.getBlockState(fire).is(Blocks.CAMPFIRE)) {
            level.destroyBlock(fire, false);
        }
        if (fire != null) {
            c.setCamp(null);
            c.setLodge(null);
        }
    }

    private static void goHome(AdvancedCitizen c) {
        BlockPos goal = c.shelterPos() != null ? c.shelterPos() : c.settlement();
        if (goal == null) return;
        CitizenTown.rest(c, goal);
    }

    private static void stand(AdvancedCitizen c, BlockPos center) {
        // 2.25 is 1.5 blocks squared.
        if (c.distanceToSqr(center.getX() + 0.5, center.getY(), center.getZ() + 0.5) <= 2.25) {
            c.getNavigation().stop();
            c.getLookControl().setLookAt(center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5);
        } else {
            c.getNavigation().moveTo(center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 0.85);
        }
    }

    /** Paces a 7×7 square around the enforcer post's anchor. */
    private static void patrol(AdvancedCitizen c, BlockPos post) {
        BlockPos anchor = post;
        if (c.level() instanceof ServerLevel level) anchor = EnforcerPost.anchor(level, post);
        // For id 2 at tick 400: phase 16, x offset 16 mod 7 − 3 = −1, z offset 5 mod 7 − 3 = 2. x
        // steps every 40 ticks and z every third step.
        int phase = c.getId() * 3 + c.tickCount / 40;
        int px = anchor.getX() + Math.floorMod(phase, 7) - 3;
        int pz = anchor.getZ() + Math.floorMod(phase / 3, 7) - 3;
        stand(c, new BlockPos(px, anchor.getY(), pz));
    }

    /// Paces about the settlement post within the radius.
    private static void wander(AdvancedCitizen c, BlockPos center, int radius) {
        int phase = c.getId() + c.tickCount / 80;
        // Radius 6 gives 13 spots per axis. x steps every 80 ticks, z every third step, and the id
        // staggers citizens.
        int px = center.getX() + Math.floorMod(phase, radius * 2 + 1) - radius;
        int pz = center.getZ() + Math.floorMod(phase / 3, radius * 2 + 1) - radius;
        stand(c, new BlockPos(px, center.getY(), pz));
    }

    /** Item counts across the containers around the citizen's settlement or post. */
    public static Map<Item, Integer> stock(ServerLevel level, AdvancedCitizen shopkeep) {
        return tally(level, stockOrigin(shopkeep), 16);
    }

    /** Removes units from the communal chests; false if there are not enough. */
    public static boolean removeStock(ServerLevel level, AdvancedCitizen shopkeep, Item drop, int units) {
        BlockPos center = stockOrigin(shopkeep);
        // Checks the full amount first, so nothing is removed on a shortfall.
        if (count(level, center, drop) < units) return false;
        remove(level, center, drop, units);
        return true;
    }

    /** Banks coins for the citizen with this entity id. */
    public static void bankSale(ServerLevel level, int citizenId, int value) {
        if (value <= 0) return;
        if (!(level.getEntity(citizenId) instanceof AdvancedCitizen citizen)) return;
        bankSale(level, citizen, value);
    }

    /** Banks a value as coin items in a chest near the citizen's post, placing a chest if
     *  none is there; coins that don't fit pop out beside it. */
    public static void bankSale(ServerLevel level, AdvancedCitizen teller, int value) {
        if (value <= 0) return;
        // The post comes first, then the settlement.
        BlockPos center = teller.post() != null ? teller.post() : stockOrigin(teller);
        if (center == null) return;
        BlockPos box = chestNear(level, center);
        if (box == null) {
            // No chest nearby: place one beside the post.
            BlockPos spot = center.offset(2, 0, 0);
            // The chest goes 2 east of the post, else 2 south. With neither spot free nothing is
            // banked.
            if (!placeBlock(level, teller, spot, net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState())) {
                spot = center.offset(0, 0, 2);
                if (!placeBlock(level, teller, spot, net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState()))
                    return;
            }
            box = spot;
        }
        if (!(level.getBlockEntity(box) instanceof net.minecraft.world.Container cont)) return;
        int[] denoms = {100, 50, 20, 10, 5, 1};
        net.minecraft.world.item.Item[] coins = {
                ModItems.COIN_100, ModItems.COIN_50, ModItems.COIN_20, ModItems.COIN_10, ModItems.COIN_5, ModItems.COIN_1};
        int rem = value;
        // Greedy split from the largest coin down. For 87: one 50 leaves 37, one 20 leaves 17, one
        // 10 leaves 7, one 5 leaves 2, then two 1s.
        for (int i = 0; i < denoms.length && rem > 0; i++) {
            int n = rem / denoms[i];
            if (n > 0) {
                rem -= n * denoms[i];
                ItemStack stack = new ItemStack(coins[i], n);
                insert(cont, stack);
                // Whatever the chest can't take pops out beside it.
                if (!stack.isEmpty()) net.minecraft.world.level.block.Block.popResource(level, box, stack);
            }
        }
    }

    /** Any chest or barrel within four blocks of a post. */
    private static BlockPos chestNear(ServerLevel level, BlockPos center) {
        // Any chest, trapped chest or barrel within 9×5×9; sign labels play no part.
        for (int dx = -4; dx <= 4; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -4; dz <= 4; dz++) {
            BlockPos at = center.offset(dx, dy, dz);
            if (!level.isLoaded(at)) continue;
            BlockState s = level.getBlockState(at);
            if ((s.is(net.minecraft.world.level.block.Blocks.CHEST)
                    || s.is(net.minecraft.world.level.block.Blocks.TRAPPED_CHEST)
                    || s.is(net.minecraft.world.level.block.Blocks.BARREL))
                    && level.getBlockEntity(at) instanceof net.minecraft.world.Container) return at;
        }
        return null;
    }

    /** Once the citizen carries 32 or more, walks to its store post (or settlement) and
     *  unloads. Returns true while hauling. */
    public static boolean haul(ServerLevel level, AdvancedCitizen merchant) {
        if (merchant.carried() < 32) return false;
        // A store post (kind 0) is preferred, then the settlement, then any post.
        BlockPos to = merchant.post() != null && CitizenPosts.kindAt(level, merchant.post()) == 0
                ? merchant.post() : merchant.settlement();
        if (to == null) to = merchant.post();
        if (to == null) return false;
        // 6.0 is about 2.45 blocks squared.
        if (merchant.distanceToSqr(to.getX() + 0.5, to.getY(), to.getZ() + 0.5) > 6.0) {
            merchant.getNavigation().moveTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5, 0.95);
            showWork(merchant, merchant.getMainHandItem().getItem(), Items.CHEST);
        } else {
            // Up to six stacks per call.
            for (int i = 0; i < 6; i++) {
                ItemStack x = merchant.takeCarry();
                if (x.isEmpty()) break;
                deposit(level, merchant, x);
            }
        }
        // Also true while walking, so callers skip other work during the trip.
        return true;
    }

    /** Shows the citizen working with a tool on a material. */
    public static void show(AdvancedCitizen citizen, Item workItem, Item material) {
        showWork(citizen, workItem, material);
    }

    private static void showWork(AdvancedCitizen c, Item tool, Item mat) {
        // Air is passed on as null.
        if (tool == net.minecraft.world.item.Items.AIR) tool = null;
        if (mat == net.minecraft.world.item.Items.AIR) mat = null;
        c.setWork(tool, mat);
    }

    private static BlockPos stockOrigin(AdvancedCitizen citizen) {
        // May be null; tally, count and labeled then treat stock as empty.
        return citizen.settlement() != null ? citizen.settlement() : citizen.post();
    }

    private static ItemStack pick(ServerLevel level, AdvancedCitizen citizen) {
        if (citizen.getMainHandItem().is(Items.WOODEN_PICKAXE)) return citizen.getMainHandItem();
        Container tools = labeled(level, stockOrigin(citizen), "Tools");
        if (tools == null) return ItemStack.EMPTY;
        for (int i = 0; i < tools.getContainerSize(); i++) {
            // Returns the chest's own stack, so the pickaxe stays in the chest.
            if (tools.getItem(i).is(Items.WOODEN_PICKAXE)) return tools.getItem(i);
        }
        return ItemStack.EMPTY;
    }

    private static boolean holding(ServerLevel level, AdvancedCitizen citizen, Item item) {
        if (citizen.getMainHandItem().is(item)) return true;
        return count(level, stockOrigin(citizen), item) > 0;
    }

    /** Which chest a kind of thing belongs in. */
    private static String bin(ItemStack stack) {
        // The first matching bin wins, so order matters.
        if (stack.is(ItemTags.LOGS) || stack.is(ItemTags.PLANKS) || stack.is(ItemTags.SAPLINGS) || stack.is(Items.STICK)) return "Wood";
        if (stack.is(ItemTags.AXES) || stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.SWORDS)) return "Tools";
        Item item = stack.getItem();
        if (item == Items.DIRT || item == Items.COARSE_DIRT || item == Items.ROOTED_DIRT
                || item == Items.SAND || item == Items.RED_SAND || item == Items.GRAVEL
                || item == Items.CLAY || item == Items.CLAY_BALL || item == Items.MUD
                || item == Items.PODZOL || item == Items.MOSS_BLOCK) return "Earth";
        if (edible(stack) || item == Items.WHEAT || item == Items.SUGAR_CANE
                || item == Items.WHEAT_SEEDS || item == Items.BEETROOT_SEEDS
                || item == Items.PUMPKIN_SEEDS || item == Items.MELON_SEEDS
                || BuiltInRegistries.ITEM.getKey(item).getPath().endsWith("_seeds")) return "Food";
        if (stack.is(ItemTags.COALS) || stack.is(ItemTags.COAL_ORES) || stack.is(ItemTags.IRON_ORES)
                || stack.is(ItemTags.COPPER_ORES) || stack.is(ItemTags.GOLD_ORES) || item == Items.COBBLESTONE
                || item == Items.STONE || item == Items.DEEPSLATE || item == Items.COBBLED_DEEPSLATE
                || item == Items.RAW_IRON || item == Items.RAW_GOLD || item == Items.RAW_COPPER
                || item == Items.IRON_INGOT || item == Items.GOLD_INGOT
                || item == Items.COPPER_INGOT || item == Items.DIAMOND || item == Items.EMERALD) return "Ore";
        return "Supplies";
    }

    private static boolean edible(ItemStack stack) {
        return stack.has(DataComponents.FOOD);
    }

    private static boolean meat(ItemStack stack) {
        Item item = stack.getItem();
        return item == Items.BEEF || item == Items.PORKCHOP || item == Items.CHICKEN
                || item == Items.MUTTON || item == Items.RABBIT
                || item == Items.COOKED_BEEF || item == Items.COOKED_PORKCHOP
                || item == Items.COOKED_CHICKEN || item == Items.COOKED_MUTTON
                || item == Items.COOKED_RABBIT;
    }

    private static boolean livestock(Animal animal) {
        // Matches on path only, ignoring the namespace.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(animal.getType()).getPath();
        return id.equals("cow") || id.equals("pig") || id.equals("chicken") || id.equals("sheep") || id.equals("rabbit");
    }

    /** The price of one unit, set by supply: the scarcer the stock, the dearer; the more on
     *  hand, the cheaper. When not buying, half that (never below 1). */
    private static int unitPrice(Item item, int stock, boolean buying) {
        int base = item == Items.OAK_LOG || item == Items.SPRUCE_LOG || item == Items.BIRCH_LOG ? 4
                : item == Items.OAK_PLANKS || item == Items.STICK ? 2
                : item == Items.DIRT || item == Items.SAND || item == Items.GRAVEL || item == Items.COBBLESTONE ? 2
                : item == Items.COAL ? 6
                : item == Items.RAW_COPPER ? 8
                : item == Items.RAW_IRON || item == Items.IRON_INGOT ? 12
                : item == Items.RAW_GOLD || item == Items.GOLD_INGOT ? 16
                : item == Items.WHEAT || item == Items.APPLE || item == Items.CARROT || item == Items.POTATO ? 4
                : item == Items.BREAD ? 6
                : item == Items.COOKED_BEEF || item == Items.COOKED_PORKCHOP || item == Items.COOKED_CHICKEN ? 8
                : 4;
        // Supply curve: thin stock asks more, a glut asks less (never below 1).
        int scaled = stock < 4 ? base * 2 : stock < 16 ? base : stock < 32 ? Math.max(1, base * 3 / 4)
                : stock < 64 ? Math.max(1, base / 2) : Math.max(1, base / 4);
        // Worked numbers: coal (base 6) with 20 in stock scales to 6*3/4 = 4, and not buying
        // halves that to 2. With 2 in stock it is 12, or 6 when not buying. Dirt (base 2) with 100
        // in stock floors at 1 either way.
        return buying ? scaled : Math.max(1, scaled / 2);
    }
}
