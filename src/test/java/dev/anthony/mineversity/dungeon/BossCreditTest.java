/*
 * Checks who is credited when a dungeon boss dies. A tamed pet's kill earns its owner a loot bag,
 * a hitter who has moved beyond the participant radius earns none, and the tracker's or killer's
 * bag drops on the ground. Bosses and players are placed a few blocks apart on one line. Bags are
 * counted in the inventory or as item entities near the fallen boss.
 */
package dev.anthony.mineversity.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class BossCreditTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    private static Mob boss(DungeonDef def, double x) {
        Mob boss = (Mob) def.bossType().create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        // Bosses stand at z 0.5 and players at z 3.5, three blocks apart.
        boss.setPos(x, 64, 0.5);
        LEVEL.addFreshEntity(boss);
        return boss;
    }

    private static ServerPlayer player(String name, double x) {
        ServerPlayer player = TestServer.player(name);
        player.teleportTo(x, 64, 3.5);
        return player;
    }

    private static boolean holds(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) return true;
        }
        return false;
    }

    private static long bagsOnGround(Mob boss, Item bag) {
        // Counts item entities, not items, so one stack of 2 to 5 diamonds counts as 1.
        return LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(boss.blockPosition()).inflate(2), e -> e.getItem().is(bag)).size();
    }

    @Test
    void aTamedPetEarnsItsOwnerABagButAHitterWhoLeftTheArenaGetsNone() {
        DungeonDef def = Dungeons.get("sewer");
        Mob boss = boss(def, 31200.5);
        ServerPlayer owner = player("PetOwner", 31202.5);
        ServerPlayer deserter = player("Deserter", 31201.5);
        Wolf wolf = EntityTypes.WOLF.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        // The wolf is never added to the level; it only serves as the attacker named in the
        // killing blow's damage source.
        wolf.tame(owner);

        boss.hurtServer(LEVEL, deserter.damageSources().playerAttack(deserter), 1.0F);
        // After the hit, moves the deserter 10 blocks beyond the participant radius, so that
        // earlier hit alone earns no bag.
        deserter.teleportTo(31200.5 + def.participantRadius + 10, 64, 3.5);
        boss.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(wolf), 100000.0F);

        assertFalse(boss.isAlive());
        assertTrue(holds(owner, def.lootBagItem()));
        assertFalse(holds(deserter, def.lootBagItem()));
        assertEquals(1, bagsOnGround(boss, def.lootBagItem()), "only the tracker's bag drops where the boss fell");
        assertTrue(bagsOnGround(boss, Items.DIAMOND) == 1, "Bilgemaw's table drops 2-5 diamonds");
        // The body lingers through its death and is gone after 20 ticks.
        assertFalse(boss.isRemoved(), "the body stays while it dies");
        TestServer.tick(20);
        assertTrue(boss.isRemoved());
    }

    @Test
    void theOilsteelBossesKillerGetsHisBagFromTheLootTableAndHelpersGetTheirs() {
        DungeonDef def = Dungeons.get("oilsteel");
        Mob boss = boss(def, 31300.5);
        ServerPlayer helper = player("OilHelper", 31301.5);
        ServerPlayer killer = player("OilKiller", 31302.5);
        boss.hurtServer(LEVEL, helper.damageSources().playerAttack(helper), 1.0F);
        boss.hurtServer(LEVEL, killer.damageSources().playerAttack(killer), 100000.0F);

        assertFalse(boss.isAlive());
        assertTrue(holds(helper, def.lootBagItem()));
        // The killer's bag is not put in the inventory; it drops from the boss's loot table
        // instead.
        assertFalse(holds(killer, def.lootBagItem()));
        assertEquals(1, bagsOnGround(boss, def.lootBagItem()), "the boss's loot table drops the killer's bag");
    }
}
