/*
 * Checks the Dog entity's taming, sitting, collar dyeing, breeding and defence of its owner, all
 * in the overworld shared through TestServer. Every test builds its dogs with one helper. The
 * first three tests call the dog's own methods directly on dogs that are never added to the level.
 * Only the combat test adds its entities to the level and advances the server tick by tick. Each
 * test works at its own x coordinate near 22900–22950, so its entities and blocks do not meet
 * those of another test in the same world.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DogTest {
    /**
     * A single level is shared by all tests, so blocks and entities one test leaves behind stay in
     * the world for the next.
     */
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Creates a dog of the given breed at height 64 and z 0.5 without adding it to the level, so
     * callers either add it themselves or call its methods directly.
     */
    private static Dog dog(String breed, double x) {
        Dog dog = ModEntities.DOG.create(LEVEL, EntitySpawnReason.COMMAND);
        dog.setPos(x, 64.0, 0.5);
        dog.setBreed(breed);
        return dog;
    }

    @Test
    void bonesTameADogThatSitsAndItsOwnerTogglesItsSitting() {
        Dog dog = dog("beagle", 22900.5);
        ServerPlayer player = TestServer.player("DogTamer");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE, 64));
        // Feeds bones until the dog is tame. The cap of 60 stays below the stack of 64, so the
        // count check below always sees bones left in hand. For example, taming on the third bone
        // leaves bones at 3 and 61 in hand.
        int bones = 0;
        while (!dog.isTame() && bones < 60) {
            // Every feeding must return SUCCESS, whether or not that bone is the one that tames
            // the dog.
            assertEquals(InteractionResult.SUCCESS, dog.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO));
            bones++;
        }
        assertTrue(dog.isOwnedBy(player));
        assertEquals(64 - bones, player.getMainHandItem().getCount());
        assertTrue(dog.isOrderedToSit(), "a freshly tamed dog sits");

        // An empty hand makes the next interaction a sit order rather than a feeding.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        dog.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertFalse(dog.isOrderedToSit());
        ServerPlayer stranger = TestServer.player("DogStranger");
        dog.interact(stranger, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertFalse(dog.isOrderedToSit(), "only the owner orders it");
        // A bone tames the dog but is not treated as food by isFood.
        assertFalse(dog.isFood(new ItemStack(Items.BONE)));
    }

    @Test
    void aRedDyeUsedOnATamedDogTurnsItsCollarRed() {
        Dog dog = dog("beagle", 22920.5);
        ServerPlayer player = TestServer.player("DogDyer");
        dog.tame(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BLUE_DYE));
        // The blue dye goes through the player's game mode, like a real click, and sets a known
        // collar colour first, so the later change to red can be seen.
        player.gameMode.interact(dog, InteractionHand.MAIN_HAND, dog.position());
        assertEquals("blue", dog.collar());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_DYE, 2));
        assertEquals(InteractionResult.SUCCESS, player.gameMode.interact(dog, InteractionHand.MAIN_HAND, dog.position()));
        assertEquals("red", dog.collar());
        // Of the two red dyes, one is used up.
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void twoDogsOfOneBreedHavePupsOfThatBreedAndMixedParentsHaveMutts() {
        Dog pup = dog("beagle", 22910.5).getBreedOffspring(LEVEL, dog("beagle", 22911.5));
        assertEquals("beagle", pup.breed());
        // Pups of mixed or mutt parents are checked five times over, so an unlucky single result
        // cannot pass by chance.
        for (int i = 0; i < 5; i++) {
            Dog mixed = dog("beagle", 22910.5).getBreedOffspring(LEVEL, dog("yorkie", 22911.5));
            assertTrue(Dog.isMutt(mixed.breed()), mixed.breed());
            // Two parents of the breed "mutt_b" must also give a pup whose breed isMutt accepts.
            Dog fromMutt = dog("mutt_b", 22910.5).getBreedOffspring(LEVEL, dog("mutt_b", 22911.5));
            assertTrue(Dog.isMutt(fromMutt.breed()));
        }
    }

    @Test
    void aTamedDogAttacksWhatItsOwnerHitsAndWhatHitsItsOwner() {
        // Lays a 13 by 13 stone floor at y 63 centred on x 22950, for the owner, the dog and the
        // duck to stand on.
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) LEVEL.setBlockAndUpdate(new BlockPos(22950 + x, 63, z), Blocks.STONE.defaultBlockState());
        ServerPlayer owner = TestServer.player("DogWalker");
        owner.teleportTo(22950.5, 64.0, 0.5);
        Dog dog = dog("beagle", 22948.5);
        dog.tame(owner);
        LEVEL.addFreshEntity(dog);
        Duck duck = ModEntities.DUCK.create(LEVEL, EntitySpawnReason.COMMAND);
        // The duck is placed one block east of the owner and has its AI switched off, so it stays
        // where the owner can hit it.
        duck.snapTo(22951.5, 64.0, 0.5, 0f, 0f);
        duck.setNoAi(true);
        LEVEL.addFreshEntity(duck);
        TestServer.tick(1);
        owner.gameMode.attack(duck);
        // Ticks until the dog has hurt the duck, or for at most 200 ticks. The assertion below
        // tells which of the two ended the loop.
        for (int i = 0; i < 200 && duck.getLastHurtByMob() != dog; i++) TestServer.tick(1);
        assertEquals(dog, duck.getLastHurtByMob(), "the dog follows its owner's attack");
        duck.discard(); // so no drop of a killed duck sends the dog fetching

        Zombie zombie = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(22950.5, 64.0, 3.5, 0f, 0f);
        LEVEL.addFreshEntity(zombie);
        zombie.setTarget(owner); // it has noticed him already: how soon a zombie picks a player out is chance
        for (int i = 0; i < 200 && zombie.getLastHurtByMob() != dog; i++) TestServer.tick(1);
        // The zombie must have hurt the owner first, so the dog's blow answers an attack on its
        // owner.
        assertEquals(zombie, owner.getLastHurtByMob());
        assertEquals(dog, zombie.getLastHurtByMob(), "the dog defends its owner");
    }
}
