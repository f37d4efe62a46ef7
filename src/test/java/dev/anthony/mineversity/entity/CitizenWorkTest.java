/*
 * Tests citizen work in one shared overworld: hired miners digging ore, residents claiming counter
 * blocks as posts and giving them up, a town miner's timed finds, settlers eating from a
 * settlement chest and stashing goods into the signed supplies chest, and a settler turning logs
 * into a door for his house. Each test builds its blocks at its own x range (30400, 30500, 30650,
 * 30800 and on) so that nothing one test places gets in the way of another in the shared level.
 * Some tests call the static work methods (CitizenJobs.work, CitizenTown.live,
 * SettlementHomes.work) directly for exact control. Others tick the whole server so that the
 * citizens' own goals run.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.CaveOres;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreService;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;

import org.junit.jupiter.api.Test;

class CitizenWorkTest {
    /**
     * A single level for every test, so blocks placed by one test stay in the world for the rest;
     * hence the separate coordinates.
     */
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Gives the citizen the role with the other profile fields zero or null, stands him at (x, 64,
     * 0.5), and lays stone at y 63 from x-6 to x+6 and z -3 to 3 before adding him.
     * BlockPos.containing floors, so for x = 30400.5 the floor runs from block 30394 to 30406,
     * thirteen blocks wide.
     */
    private static AdvancedCitizen citizen(int role, double x) {
        AdvancedCitizen citizen = ModEntities.ADVANCED_CITIZEN.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        citizen.setProfile(role, 0, null, null, null);
        citizen.setPos(x, 64, 0.5);
        // Ground to walk on.
        for (BlockPos floor : BlockPos.betweenClosed(BlockPos.containing(x - 6, 63, -3), BlockPos.containing(x + 6, 63, 3))) LEVEL.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        LEVEL.addFreshEntity(citizen);
        return citizen;
    }

    @Test
    void aHiredCitizenWithAPickaxeMinesTheNearestOreByHisEmployerAndKeepsItsDrop() {
        ServerPlayer employer = TestServer.player("MineBoss");
        employer.teleportTo(30401.5, 64, 2.5);
        // Gives the employer 500 money before the hiring click, so that the contract the next
        // assertion expects can start.
        LoreService.save(employer, LoreService.get(employer).withMoney(500));
        // The miner starts as a guard; the hiring interaction, the pickaxe and nearby ore are what
        // give him a mining job.
        AdvancedCitizen miner = citizen(AdvancedCitizen.ROLE_GUARD, 30400.5);
        miner.interact(employer, InteractionHand.MAIN_HAND, miner.position());
        assertTrue(miner.contractActive());
        miner.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.PICKAXE_OF_GREED));
        // The near ore is two blocks east of the miner and the far one is five; the job must pick
        // the nearer.
        BlockPos near = new BlockPos(30402, 64, 0);
        BlockPos far = new BlockPos(30405, 64, 0);
        LEVEL.setBlockAndUpdate(near, CaveOres.ANCIENT_RUBY.defaultBlockState());
        LEVEL.setBlockAndUpdate(far, CaveOres.ANCIENT_RUBY.defaultBlockState());

        assertTrue(CitizenJobs.hasJob(miner));
        assertEquals(near, miner.job());
        // One work call breaks the near ore, puts one ruby among his carried items, costs the
        // pickaxe one point of durability and clears the job.
        CitizenJobs.work(miner);
        assertTrue(LEVEL.getBlockState(near).isAir());
        assertEquals(1, miner.countCarried(ModItems.BY_ID.get("ruby")));
        assertEquals(1, miner.getMainHandItem().getDamageValue());
        assertNull(miner.job());

        // The next ore is beyond arm's reach: he walks there instead of mining it.
        assertTrue(CitizenJobs.hasJob(miner));
        // The job now points at the far ore, but this call only moves him, so the ore block is
        // still there afterwards.
        CitizenJobs.work(miner);
        assertEquals(CaveOres.ANCIENT_RUBY, LEVEL.getBlockState(far).getBlock());
    }

    @Test
    void freeResidentsTakeTheNearestFreeCountersWithTheirRolesAndLeaveWhenTheBlockGoes() {
        BlockPos barrel = new BlockPos(30502, 64, 0);
        BlockPos lectern = new BlockPos(30505, 64, 0);
        LEVEL.setBlockAndUpdate(barrel, Blocks.BARREL.defaultBlockState());
        LEVEL.setBlockAndUpdate(lectern, Blocks.LECTERN.defaultBlockState());
        AdvancedCitizen first = citizen(AdvancedCitizen.ROLE_RESIDENT, 30500.5);
        AdvancedCitizen second = citizen(AdvancedCitizen.ROLE_RESIDENT, 30501.5);
        // They stand where they are (no goals run), so the nearest counters stay the same while they claim.
        first.setNoAi(true);
        second.setNoAi(true);
        // Forty server ticks give the claiming logic time to run.
        for (int i = 0; i < 40; i++) TestServer.server().tickServer();

        // Keys each post to the role of the citizen who took it, so the check doesn't depend on
        // which citizen got which block. Map.of throws if both posts are equal or either is null,
        // so a shared or missing claim also fails the test.
        Map<BlockPos, Integer> posts = Map.of(first.post(), first.role(), second.post(), second.role());
        assertEquals(Map.of(barrel, AdvancedCitizen.ROLE_BANK, lectern, AdvancedCitizen.ROLE_SHOP), posts);

        // Whichever citizen holds the barrel is the banker; removing the barrel should clear his
        // post and set his role back to resident.
        AdvancedCitizen banker = barrel.equals(first.post()) ? first : second;
        LEVEL.setBlockAndUpdate(barrel, Blocks.AIR.defaultBlockState());
        for (int i = 0; i < 40; i++) TestServer.server().tickServer();
        assertNull(banker.post());
        assertEquals(AdvancedCitizen.ROLE_RESIDENT, banker.role());
    }

    @Test
    void aTownMinerAtHisPitDigsUpOneFindEvery80TicksAndCarriesIt() {
        // Saves the day time and sets it to 1000; the finally block puts it back because the level
        // is shared with the other tests.
        long time = LEVEL.getDayTime();
        LEVEL.setDayTime(1000L);
        try {
            AdvancedCitizen miner = citizen(AdvancedCitizen.ROLE_RESIDENT, 30800.5);
            // Gives him the mine duty with the pit at his own block position.
            miner.copyTown(0, CitizenTown.DUTY_MINE, 0L, miner.blockPosition(), null, null, null);
            // Calls live at tick 80 and again at tick 81; only one find is expected, so the
            // tick-81 call must not dig again.
            miner.tickCount = 80;
            CitizenTown.live(miner);
            miner.tickCount = 81;
            CitizenTown.live(miner);
            assertTrue(miner.getOffhandItem().is(Items.TORCH));
            int finds = 0;
            // Which item is found is not fixed, so the counts of all six possible finds are summed
            // and the total must be one.
            for (Item find : List.of(Items.DIAMOND, Items.EMERALD, Items.RAW_GOLD, Items.RAW_IRON, Items.RAW_COPPER, Items.COAL)) {
                finds += miner.countCarried(find);
            }
            assertEquals(1, finds);
        } finally {
            LEVEL.setDayTime(time);
        }
    }

    @Test
    void aHungrySettlerEatsHisFavouriteMealFromTheSettlementChest() {
        BlockPos home = new BlockPos(30900, 64, 0);
        BlockPos chest = new BlockPos(30905, 64, 0);
        // The chest holds two bread in slot 0 and one cookie in slot 1; only the cookie should be
        // eaten.
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        Container box = (Container) LEVEL.getBlockEntity(chest);
        box.setItem(0, new ItemStack(Items.BREAD, 2));
        box.setItem(1, new ItemStack(Items.COOKIE, 1));
        AdvancedCitizen settler = citizen(AdvancedCitizen.ROLE_RESIDENT, 30900.5);
        settler.setSettlement(home);
        settler.setHunger(16);

        // Eighty ticks let the hungry settler go to the chest and eat; his hunger must drop from
        // 16 to 0 while the bread stays at two.
        for (int i = 0; i < 80; i++) TestServer.server().tickServer();
        assertEquals(0, settler.hunger());
        assertTrue(box.getItem(1).isEmpty(), "the cookie is eaten first");
        assertEquals(2, box.getItem(0).getCount());
    }

    @Test
    void goodsStashedForASettlementGoIntoTheSignedSuppliesChestNotTheFurnaceBesideTheSign() {
        // The kit's layout east of the post: the Supplies chest, its sign north of it, and a furnace north of the sign.
        BlockPos home = new BlockPos(31000, 64, 0);
        BlockPos chest = home.offset(3, 0, 0);
        BlockPos sign = home.offset(3, 0, -1);
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        LEVEL.setBlockAndUpdate(home.offset(3, 0, -2), Blocks.FURNACE.defaultBlockState());
        LEVEL.setBlockAndUpdate(sign, Blocks.OAK_SIGN.defaultBlockState());
        ((SignBlockEntity) LEVEL.getBlockEntity(sign)).updateText(t -> CitizenPosts.paint(t, "Supplies", ""), SignTextSlot.FRONT);
        AdvancedCitizen settler = citizen(AdvancedCitizen.ROLE_RESIDENT, 31000.5);
        settler.setSettlement(home);

        // Stashing three diamonds must fill the chest's first slot rather than the furnace, which
        // also stands next to the sign.
        CitizenSettlement.stash(LEVEL, settler, new ItemStack(Items.DIAMOND, 3));
        assertEquals(3, ((Container) LEVEL.getBlockEntity(chest)).getItem(0).getCount());
    }

    @Test
    void residentsTakenIntoASettlementPostKeepToItsFloorAndEatItsStoredBeef() {
        // The two residents stand two blocks either side of the post at 30650, and the chest of
        // beef is four blocks east of it.
        AdvancedCitizen first = citizen(AdvancedCitizen.ROLE_RESIDENT, 30652.5);
        AdvancedCitizen second = citizen(AdvancedCitizen.ROLE_RESIDENT, 30648.5);
        BlockPos post = new BlockPos(30650, 64, 0);
        LEVEL.setBlockAndUpdate(post, ModBlocks.JOB_SETTLEMENT.defaultBlockState());
        BlockPos chest = new BlockPos(30654, 64, 0);
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        Container box = (Container) LEVEL.getBlockEntity(chest);
        box.setItem(0, new ItemStack(Items.COOKED_BEEF, 8));
        first.setHunger(15);
        second.setHunger(15);

        // They get hungry after the post has taken them in, having walked about its floor meanwhile.
        TestServer.tick(300);
        assertEquals(post, first.settlement());
        assertEquals(post, second.settlement());
        assertEquals(0, first.hunger());
        assertEquals(0, second.hunger());
        assertEquals(6, box.getItem(0).getCount());
    }

    @Test
    void aSettlerWithOnlyLogsSawsPlanksAndHangsHisHousesDoor() {
        BlockPos origin = new BlockPos(33300, 64, 0);
        // His plot, 9 east of the settlement: floor and walls stand, only the door facing west is missing.
        BlockPos feet = origin.east(9);
        // Builds a 7 by 7 plot centred on the feet: stone-brick floor at y-1, air cleared up to
        // y+3, and plank walls up to y+2 on the outer ring only.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            LEVEL.setBlock(feet.offset(x, -1, z), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            for (int y = 0; y <= 3; y++) LEVEL.setBlock(feet.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // Interior columns get no wall blocks.
            if (Math.abs(x) != 3 && Math.abs(z) != 3) continue;
            for (int y = 0; y <= 2; y++) {
                // Leaves the lower two blocks at x-3, z 0 open, which is the west doorway the
                // settler has to fill.
                if (x == -3 && z == 0 && y < 2) continue;
                // On the wall ring the middle row is glass pane, except at the four corners where
                // |x| and |z| are both 3; those stay planks.
                boolean pane = y == 1 && (Math.abs(x) != 3 || Math.abs(z) != 3);
                LEVEL.setBlock(feet.offset(x, y, z), pane ? Blocks.GLASS_PANE.defaultBlockState() : Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // Created directly rather than through the citizen helper, so he gets no profile or extra
        // floor and is never added to the level; the test drives SettlementHomes.work itself.
        AdvancedCitizen settler = ModEntities.ADVANCED_CITIZEN.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        // feet.getX() - 0.5 is the centre of the block one west of the feet, inside the house and
        // beside the doorway.
        settler.setPos(feet.getX() - 0.5, 64, feet.getZ() + 0.5);
        settler.setSettlement(origin);
        settler.setShelter(feet, feet);
        settler.setHomeSigned(false);
        settler.keep(new ItemStack(Items.OAK_LOG, 2));

        // Before each of the three calls, tickCount is set to the entity id modulo 40 (id 123
        // gives 3), so every call sees the same tick value taken from the id.
        for (int i = 0; i < 3; i++) {
            settler.tickCount = Math.floorMod(settler.getId(), 40);
            SettlementHomes.work(LEVEL, settler);
        }
        assertTrue(LEVEL.getBlockState(feet.offset(-3, 0, 0)).is(Blocks.OAK_DOOR));
        assertTrue(LEVEL.getBlockState(feet.offset(-3, 1, 0)).is(Blocks.OAK_DOOR));
        assertEquals(0, settler.countCarried(Items.OAK_LOG), "both logs went into planks");
    }
}
