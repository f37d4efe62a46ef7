package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.menu.MountMenu;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CompanionTest {
    private static InteractionResult click(ServerPlayer player, Mob mob) {
        return UseEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, mob, null);
    }

    private static CloudGoat goat(ServerLevel level) {
        CloudGoat goat = ModEntities.CLOUD_GOAT.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        goat.setPos(5500.0, 64.0, 0.0);
        level.addFreshEntity(goat);
        return goat;
    }

    @Test
    void goldenApplesTameACreatureAndItsKillsMakeItGrow() {
        ServerPlayer owner = TestServer.player("Tamer");
        ServerLevel level = TestServer.server().overworld();
        CloudGoat goat = goat(level);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE, 64));
        int fed = 0;
        while (!Companion.isTamed(goat) && fed < 64) {
            assertEquals(InteractionResult.SUCCESS, click(owner, goat));
            fed++;
        }
        assertTrue(Companion.isTamed(goat));
        assertTrue(Companion.isOwnedBy(goat, owner));
        assertEquals(64 - fed, owner.getMainHandItem().getCount());

        Mob victim = ModEntities.LADYBUG.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        victim.hurtServer(level, level.damageSources().mobAttack(goat), 100.0F);
        assertEquals(1, goat.getAttached(TameGrowth.TYPE).kills());
        assertEquals(14.0 * 1.005, goat.getAttributeBaseValue(Attributes.MAX_HEALTH), 1e-9);
        // A cloud goat is wide enough to be a mount, so it also gets faster.
        assertEquals(goat.getAttached(TameGrowth.TYPE).speed() * 1.0001, goat.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void aboutOneFeedingInThreeTames() {
        ServerPlayer player = TestServer.player("ChanceFeeder");
        ServerLevel level = TestServer.server().overworld();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE, 300));
        int tamed = 0;
        for (int i = 0; i < 300; i++) {
            CloudGoat goat = ModEntities.CLOUD_GOAT.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
            click(player, goat);
            tamed += Companion.isTamed(goat) ? 1 : 0;
        }
        assertEquals(0, player.getMainHandItem().getCount());
        assertTrue(tamed >= 60 && tamed <= 140, "tamed " + tamed + " of 300");
    }

    @Test
    void monstersAndOtherFoodAreNotTamedAndUntamedKillersDoNotGrow() {
        ServerPlayer player = TestServer.player("Feeder");
        ServerLevel level = TestServer.server().overworld();
        Mob ogre = ModEntities.OGRE.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE, 5));
        assertEquals(InteractionResult.PASS, click(player, ogre));
        assertEquals(5, player.getMainHandItem().getCount());

        CloudGoat goat = goat(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE, 5));
        assertEquals(InteractionResult.PASS, click(player, goat));
        assertFalse(Companion.isTamed(goat));

        Mob victim = ModEntities.LADYBUG.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        victim.hurtServer(level, level.damageSources().mobAttack(goat), 100.0F);
        assertNull(goat.getAttached(TameGrowth.TYPE));
    }

    @Test
    void theOwnerSneakClickTogglesStayAndOthersAreIgnored() {
        ServerPlayer owner = TestServer.player("Orderer");
        ServerPlayer stranger = TestServer.player("Stranger");
        CloudGoat goat = goat(TestServer.server().overworld());
        Companion.tame(goat, owner);

        stranger.setShiftKeyDown(true);
        assertEquals(InteractionResult.PASS, click(stranger, goat));
        owner.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, click(owner, goat));
        assertTrue(Companion.holding(goat));
        assertEquals("Stay.", owner.getMessages().getLast().getString());
        click(owner, goat);
        assertFalse(Companion.holding(goat));
    }

    @Test
    void aTamedDogsKillGrowsIt() {
        ServerPlayer owner = TestServer.player("DogOwner");
        ServerLevel level = TestServer.server().overworld();
        Wolf dog = EntityTypes.WOLF.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        dog.tame(owner);
        Mob victim = ModEntities.LADYBUG.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        victim.hurtServer(level, level.damageSources().mobAttack(dog), 100.0F);
        assertEquals(1, dog.getAttached(TameGrowth.TYPE).kills());
    }

    @Test
    void theOwnerSneakClickOpensASaddledMountsGear() {
        ServerPlayer owner = TestServer.player("Rider");
        CloudGoat goat = goat(TestServer.server().overworld());
        Companion.tame(goat, owner);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SADDLE));
        owner.gameMode.interact(goat, InteractionHand.MAIN_HAND, goat.position());
        owner.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, owner.gameMode.interact(goat, InteractionHand.MAIN_HAND, goat.position()));
        MountMenu menu = assertInstanceOf(MountMenu.class, owner.containerMenu);
        assertSame(goat, menu.mount());
        menu.clicked(0, 0, ContainerInput.QUICK_MOVE, owner);
        assertTrue(goat.getItemBySlot(EquipmentSlot.SADDLE).isEmpty());
        assertEquals(1, TestServer.count(owner, Items.SADDLE));
    }
}
