/*
 * Checks ogre blows and the fire essence's effect on ogres. It uses entities created in the
 * overworld but never added to it, so only the direct calls act on them. Plain ogres serve as
 * targets with 60 health, and the fire and ice ogres also begin at 60.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class OgreTest {
    /**
     * A fresh plain ogre at x 2002, two blocks east of where the attacking ogres stand.
     */
    private static Mob target(ServerLevel level) {
        Mob target = ModEntities.OGRE.create(level, EntitySpawnReason.COMMAND);
        target.setPos(2002.0, 64.0, 0.0);
        return target;
    }

    @Test
    void fireAndIceOgreBlowsHitForTheOgreDamageLiftTheTargetAndAddTheirEffect() {
        ServerLevel level = TestServer.server().overworld();
        FireOgre fire = ModEntities.FIRE_OGRE.create(level, EntitySpawnReason.COMMAND);
        IceOgre ice = ModEntities.ICE_OGRE.create(level, EntitySpawnReason.COMMAND);
        fire.setPos(2000.0, 64.0, 0.0);
        ice.setPos(2000.0, 64.0, 0.0);

        Mob burnt = target(level);
        // A blow from 2 blocks west must take 9 of the target's 60 health, set its upward velocity
        // to exactly 0.4, push it east and add burning. The ice ogre's blow below matches it but
        // adds icy instead.
        assertTrue(fire.doHurtTarget(level, burnt));
        assertEquals(60.0F - 9.0F, burnt.getHealth());
        assertEquals(0.4, burnt.getDeltaMovement().y, 1e-9);
        assertTrue(burnt.getDeltaMovement().x > 0.0, "knocked away from the ogre");
        assertTrue(burnt.hasEffect(ModEffects.BURNING));

        Mob chilled = target(level);
        assertTrue(ice.doHurtTarget(level, chilled));
        assertEquals(60.0F - 9.0F, chilled.getHealth());
        assertEquals(0.4, chilled.getDeltaMovement().y, 1e-9);
        assertTrue(chilled.hasEffect(ModEffects.ICY));
    }

    @Test
    void fireEssenceBlowsHurtFireOgresHalfAndIceOgresDouble() {
        ServerLevel level = TestServer.server().overworld();
        ServerPlayer player = TestServer.player("EssenceWielder");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("fire_essence")));
        FireOgre fire = ModEntities.FIRE_OGRE.create(level, EntitySpawnReason.COMMAND);
        IceOgre ice = ModEntities.ICE_OGRE.create(level, EntitySpawnReason.COMMAND);
        // Each ogre takes a 4-point player attack while the player holds fire essence. The fire
        // ogre loses half, 2, down to 58, and the ice ogre loses double, 8, down to 52.
        fire.hurtServer(level, level.damageSources().playerAttack(player), 4.0F);
        ice.hurtServer(level, level.damageSources().playerAttack(player), 4.0F);
        assertEquals(58.0F, fire.getHealth());
        assertEquals(52.0F, ice.getHealth());

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand, the same 4 points hit the ice ogre at face value, 52 to 48.
        ice.hurtServer(level, level.damageSources().playerAttack(player), 4.0F);
        assertEquals(48.0F, ice.getHealth());
    }
}
