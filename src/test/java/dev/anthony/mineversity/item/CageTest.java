/*
 * Checks the cage item. Using it on a living mob stores the mob and removes it from the world, and
 * using the cage in the air releases the mob beside the player. The released mob keeps its custom
 * name and, for a Companion tamed before capture, its owner. Both tests share the overworld and
 * the cage item through static fields, and each runs at its own far-off x coordinate so the around
 * search finds only its own mob.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.Companion;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class CageTest {
    /**
     * Both fields are read once, when the class loads, from the already running test server.
     */
    private static final ServerLevel LEVEL = TestServer.server().overworld();
    private static final Item CAGE = ModItems.BY_ID.get("cage");

    /**
     * Finds live mobs of the given class within 3 blocks of the player's block; dead ones are
     * filtered out.
     */
    private static <T extends Mob> List<T> around(ServerPlayer player, Class<T> type) {
        return LEVEL.getEntitiesOfClass(type, new AABB(player.blockPosition()).inflate(3), Mob::isAlive);
    }

    @Test
    void aNamedWolfGoesIntoTheCageAndComesBackWithItsName() {
        ServerPlayer player = TestServer.player("WolfKeeper");
        player.teleportTo(32400.5, 64, 0.5);
        Wolf wolf = EntityTypes.WOLF.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        wolf.setPos(32401.5, 64, 0.5);
        LEVEL.addFreshEntity(wolf);
        wolf.setCustomName(Component.literal("Rex"));
        ItemStack cage = new ItemStack(CAGE);
        player.setItemInHand(InteractionHand.MAIN_HAND, cage);

        // Catching the wolf returns SUCCESS, and no live wolf remains nearby afterwards.
        assertEquals(InteractionResult.SUCCESS, CAGE.interactLivingEntity(cage, player, wolf, InteractionHand.MAIN_HAND));
        assertTrue(around(player, Wolf.class).isEmpty());
        // Using the same stack in the air releases the wolf; getFirst throws if none came back.
        assertEquals(InteractionResult.SUCCESS, CAGE.use(LEVEL, player, InteractionHand.MAIN_HAND));
        Wolf back = around(player, Wolf.class).getFirst();
        assertEquals("Rex", back.getCustomName().getString());
    }

    @Test
    void aNamedCompanionComesBackWithItsNameAndOwner() {
        ServerPlayer player = TestServer.player("CowKeeper");
        player.teleportTo(32450.5, 64, 0.5);
        Mob cow = EntityTypes.COW.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        cow.setPos(32451.5, 64, 0.5);
        LEVEL.addFreshEntity(cow);
        // Taming the cow as a Companion before caging it lets the release check that ownership
        // survives.
        Companion.tame(cow, player);
        cow.setCustomName(Component.literal("Daisy"));
        ItemStack cage = new ItemStack(CAGE);
        player.setItemInHand(InteractionHand.MAIN_HAND, cage);

        CAGE.interactLivingEntity(cage, player, cow, InteractionHand.MAIN_HAND);
        CAGE.use(LEVEL, player, InteractionHand.MAIN_HAND);
        // The player is not a Mob, so the released cow should be the only match.
        Mob back = around(player, Mob.class).getFirst();
        assertEquals("Daisy", back.getCustomName().getString());
        assertTrue(Companion.isOwnedBy(back, player));
    }
}
