/*
 * Tests two sea elementals, mostly by direct calls on mobs that are never added to the level: the
 * way Ferrofin's bite depends on armour, Ferrofin eating metal, and CorsairDrake switching between
 * its sword and hook tails. One test does add a Ferrofin and tick the server, to check that it
 * falls on land. Expected damage reads the mob's ATTACK_DAMAGE attribute instead of a fixed
 * number, so only the extra harm is written into the assertions.
 */
package dev.anthony.mineversity.entity.elemental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SeaElementalsTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void ferrofinBitesHarderThroughMetalArmorAndWearsItButNotLeather() {
        Ferrofin fin = ModEntities.FERROFIN.create(LEVEL, EntitySpawnReason.COMMAND);
        fin.setPos(22100.5, 64.0, 0.5);
        // The base bite is read from the attribute, and the expected health subtracts it before
        // any extra that the armour adds.
        float bite = (float) fin.getAttributeValue(Attributes.ATTACK_DAMAGE);

        ServerPlayer iron = TestServer.player("FerrofinIron");
        iron.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        iron.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.CHAINMAIL_BOOTS));
        // An iron chestplate plus chainmail boots cost 4 health beyond the bite, and each piece
        // takes 4 durability damage.
        assertTrue(fin.doHurtTarget(LEVEL, iron));
        assertEquals(20.0F - bite - 4.0F, iron.getHealth());
        assertEquals(4, iron.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
        assertEquals(4, iron.getItemBySlot(EquipmentSlot.FEET).getDamageValue());

        ServerPlayer gold = TestServer.player("FerrofinLeather");
        gold.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        // With a leather chestplate only the bite lands, and the chestplate takes no durability
        // damage.
        assertTrue(fin.doHurtTarget(LEVEL, gold));
        assertEquals(20.0F - bite, gold.getHealth());
        assertEquals(0, gold.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
    }

    @Test
    void ferrofinEatsOneMetalItemAtATimeAndHeals() {
        Ferrofin fin = ModEntities.FERROFIN.create(LEVEL, EntitySpawnReason.COMMAND);
        fin.setPos(22110.5, 64.0, 0.5);
        fin.setHealth(10.0F);
        // A stack of two ingots shows one ingot eaten per call: after the first call one is left
        // and the item entity is still alive, and after the second call the entity is removed.
        ItemEntity drop = new ItemEntity(LEVEL, 22110.5, 64.0, 0.5, new ItemStack(Items.IRON_INGOT, 2));
        LEVEL.addFreshEntity(drop);
        fin.eatMetal(drop);
        assertEquals(1, drop.getItem().getCount());
        assertTrue(drop.isAlive());
        fin.eatMetal(drop);
        assertTrue(drop.isRemoved());
        // Two meals raise health from 10 to 18, 8 in total.
        assertEquals(18.0F, fin.getHealth());
    }

    @Test
    void aFerrofinDroppedOnLandFallsToTheGroundInsteadOfRising() {
        Ferrofin fin = ModEntities.FERROFIN.create(LEVEL, EntitySpawnReason.COMMAND);
        // Placed at y 70 and ticked 40 times, it must end below y 66, at least 4 blocks lower than
        // where it started.
        fin.setPos(22115.5, 70.0, 0.5);
        LEVEL.addFreshEntity(fin);
        TestServer.tick(40);
        assertTrue(fin.getY() < 66.0, "it lies flopping at y " + fin.getY());
    }

    @Test
    void corsairDrakeSwordTailHitsTwiceAndItsHookTailDragsAFarTargetIn() {
        CorsairDrake drake = ModEntities.CORSAIR_DRAKE.create(LEVEL, EntitySpawnReason.COMMAND);
        drake.setPos(22120.5, 64.0, 0.5);
        float bite = (float) drake.getAttributeValue(Attributes.ATTACK_DAMAGE);
        ServerPlayer near = TestServer.player("DrakeSwordVictim");
        near.teleportTo(22121.5, 64.0, 0.5);
        // It starts in SWORD mode with the near player one block away, and that hit costs the bite
        // plus 1.
        assertEquals(CorsairDrake.TailMode.SWORD, drake.tailMode());
        assertTrue(drake.doHurtTarget(LEVEL, near));
        assertEquals(20.0F - bite - 1.0F, near.getHealth());

        ServerPlayer far = TestServer.player("DrakeHookVictim");
        far.teleportTo(22132.5, 64.0, 0.5);
        drake.setTarget(far);
        // Its own target goal would take the nearer player back; the test keeps the far one as its target.
        drake.setNoAi(true);
        // A single aiStep called by hand sets HOOK from the kept target 12 blocks off, 22132.5
        // against 22120.5.
        drake.aiStep();
        assertEquals(CorsairDrake.TailMode.HOOK, drake.tailMode(), "a target beyond 5 blocks switches to the hook");
        assertTrue(drake.doHurtTarget(LEVEL, far));
        // In HOOK mode the hit adds no extra damage, only the bite.
        assertEquals(20.0F - bite, far.getHealth());
        // The bite knocks the target 0.4 away, then the hook pulls it 0.9 in and 0.25 up.
        assertEquals(new Vec3(0.4 - 0.9, 0.25, 0.0), far.getDeltaMovement());
    }
}
