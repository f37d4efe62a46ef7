/*
 * Checks the dungeon definitions. A player who hit the icestone boss receives a loot bag that
 * rolls its table when used. All six dungeons load with a boss and three loot tables that each
 * yield items. The sewer picker returns its main variant with an altar, and the painted ice
 * dungeon's centre room is open toward the rooms north and south of it.
 */
package dev.anthony.mineversity.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.world.CaveDungeons;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

import org.junit.jupiter.api.Test;

class DungeonsTest {
    @Test
    void aPlayerWhoHitTheBossGetsTheLootBagAndTheBagRollsItsTable() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("BagRaider");
        player.teleportTo(-20400.5, 64, 0.5);
        DungeonDef icestone = Dungeons.get("icestone");
        // byBoss maps the boss type back to the very same definition.
        assertSame(icestone, Dungeons.byBoss(icestone.bossType()));
        Mob boss = (Mob) icestone.bossType().create(level, EntitySpawnReason.MOB_SUMMONED);
        // The boss stands 2 blocks east of the player: -20398.5 against -20400.5.
        boss.snapTo(-20398.5, 64, 0.5, 0, 0);
        level.addFreshEntity(boss);
        boss.hurtServer(level, player.damageSources().playerAttack(player), 1.0F);
        boss.hurtServer(level, player.damageSources().playerAttack(player), 100000.0F);
        assertFalse(boss.isAlive());

        // The bag lands in slot 0 of the player's empty inventory.
        ItemStack bag = player.getInventory().getItem(0);
        assertTrue(bag.getItem() instanceof LootBagItem, bag.toString());
        assertEquals(InteractionResult.SUCCESS, bag.getItem().use(level, player, InteractionHand.MAIN_HAND));
        // The bag's stack is the one read from slot 0, so its emptying shows the use consumed it.
        assertTrue(bag.isEmpty());
        // The icestone table's first pool gives 2-4 valuables, its second 1-2 ice finds.
        assertTrue(items(player) >= 2, "the bag's table rolled");
    }

    @Test
    void everyDungeonLoadsWithItsTablesAndTheSewerHasAPlacement() {
        LootParams params = new LootParams.Builder(TestServer.server().overworld()).create(LootContextParamSets.GIFT);
        assertEquals(6, Dungeons.all().size());
        for (DungeonDef def : Dungeons.all()) {
            assertNotNull(def.bossType(), def.id);
            assertFalse(def.lootBagStack().isEmpty(), def.id);
            for (var table : List.of(def.lootBagTable, def.bossDropTable, def.trialReward)) {
                // Each of a dungeon's three tables must yield at least one item on a single roll.
                assertFalse(TestServer.server().reloadableRegistries().getLootTable(table).getRandomItems(params).isEmpty(), table.toString());
            }
        }
        Dungeons.SewerVariant sewer = Dungeons.pickSewer(-1);
        assertEquals("main", sewer.name);
        assertTrue(sewer.hasAltar);
    }

    @Test
    void theIceDungeonsCentreRoomOpensIntoTheNorthAndSouthRoomsBeyondIt() {
        ServerLevel level = TestServer.server().overworld();
        int x = -20800, y = 100, z = 0;
        CaveDungeons.paintLevel(level, CaveDungeons.box(x, y, z, 2), null, x, y, z, "ice", 2);
        // The centre room's walls at z ± 7 cross those rooms, which hold a chest and a trial.
        assertTrue(level.getBlockState(new BlockPos(x, y + 2, z - 7)).isAir());
        assertTrue(level.getBlockState(new BlockPos(x, y + 2, z + 7)).isAir());
    }

    private static int items(ServerPlayer player) {
        int n = 0;
        // Counts occupied slots, not items, so a stack of 64 counts as 1 and three single items in
        // three slots count as 3.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) n += player.getInventory().getItem(i).isEmpty() ? 0 : 1;
        return n;
    }
}
