/*
 * Checks that the angel race's Arc skill tells targets apart. The test makes the player an angel
 * with Arc as the only and active skill. It spawns a zombie one block east and a cow one block
 * west, then sends a use-skill payload through the client networking API. Afterwards the zombie
 * should have lost health and the cow should still be at full health.
 */
package dev.anthony.mineversity.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.network.UseSkillPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class AngelArcTest {
    @Test
    void arcHurtsTheUndeadZombieBesideTheAngelAndSparesTheCow() {
        ServerPlayer angel = TestServer.player("ArcAngel");
        ServerLevel level = angel.level();
        // An x far from the spots other tests use keeps stray entities out of range of the arc.
        angel.teleportTo(23200.5, 100, 0.5);
        // Arc becomes both the only known skill and the active one, so the use-skill payload fires
        // it.
        LoreService.save(angel, LoreService.get(angel).withRace("angel").withSkills(List.of(RaceSkills.ARC), RaceSkills.ARC));
        LivingEntity zombie = spawn(level, EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED), 23201.5);
        LivingEntity cow = spawn(level, EntityTypes.COW.create(level, EntitySpawnReason.MOB_SUMMONED), 23199.5);

        ClientPlayNetworking.send(new UseSkillPayload());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        // The cow is a neighbour too, but it takes no damage, so the skill chooses targets by type
        // and not by distance alone.
        assertEquals(cow.getMaxHealth(), cow.getHealth());
    }

    /**
     * The mob is placed at y 100 and z 0.5, beside the angel, before it is added to the level.
     */
    private static LivingEntity spawn(ServerLevel level, LivingEntity entity, double x) {
        entity.setPos(x, 100, 0.5);
        level.addFreshEntity(entity);
        return entity;
    }
}
