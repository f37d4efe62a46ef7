/*
 * Breeds and feeds cherry shrimp: kelp fed to two adults gives exactly one baby of one parent's
 * variant and puts both parents on cooldown, a parent on cooldown eats nothing, and kelp fed to a
 * baby brings its growth forward.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CherryShrimpTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Creates a shrimp of the given variant at x and adds it to the level, so breeding partners
     * can find each other.
     */
    private static CherryShrimp shrimp(double x, int variant) {
        CherryShrimp shrimp = ModEntities.CHERRY_SHRIMP.create(LEVEL, EntitySpawnReason.COMMAND);
        shrimp.setPos(x, 64.0, 0.5);
        shrimp.setVariant(variant);
        LEVEL.addFreshEntity(shrimp);
        return shrimp;
    }

    @Test
    void twoShrimpFedKelpHaveOneBabyOfAParentsVariantAndFeedingBabiesHastensGrowth() {
        CherryShrimp mother = shrimp(23700.5, 3);
        CherryShrimp father = shrimp(23701.5, 7);
        ServerPlayer player = TestServer.player("ShrimpKeeper");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.KELP, 10));
        assertEquals(InteractionResult.SUCCESS, mother.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        assertEquals(InteractionResult.SUCCESS, father.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
        // Each parent eats one kelp, 10 down to 8.
        assertEquals(8, player.getMainHandItem().getCount());

        AABB tank = new AABB(mother.blockPosition()).inflate(3);
        // Babies are told apart by negative age, searched within 3 blocks of the mother's block.
        List<CherryShrimp> babies = LEVEL.getEntitiesOfClass(CherryShrimp.class, tank, s -> s.getAge() < 0);
        assertEquals(1, babies.size());
        CherryShrimp baby = babies.getFirst();
        // Babies start at -24000, and both parents are set to a 6000-tick cooldown.
        assertEquals(-24000, baby.getAge());
        assertTrue(baby.variant() == 3 || baby.variant() == 7);
        assertEquals(6000, mother.getAge());
        assertEquals(6000, father.getAge());

        mother.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertEquals(8, player.getMainHandItem().getCount(), "a parent on cooldown eats nothing");
        baby.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        // Kelp takes 1200 ticks off, -24000 to -22800, and the one AI step after it adds one more
        // tick.
        assertEquals(-22800, baby.getAge());
        baby.aiStep();
        assertEquals(-22799, baby.getAge());
    }
}
