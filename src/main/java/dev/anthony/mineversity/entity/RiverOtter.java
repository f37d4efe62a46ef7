/*
 * Fills in the otter's species values for the river-animal base: 10 health and 0.28 speed, a spawn
 * test, raw cod or salmon as breeding food, a factory for babies and a meat drop.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A playful river otter: swims and strolls the banks, and is bred with fish. */
public class RiverOtter extends RiverAnimal {
    public RiverOtter(EntityType<? extends RiverOtter> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.28);
    }

    public static boolean checkSpawn(EntityType<RiverOtter> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The type and the random source go unused. The whole decision comes from the shared
        // surfaceRiver check.
        return surfaceRiver(reason, level, pos);
    }

    public boolean isFood(ItemStack stack) {
        // Only these two raw fish match. Cooked fish are separate items and are rejected.
        return stack.is(Items.COD) || stack.is(Items.SALMON);
    }

    protected RiverAnimal newBaby(ServerLevel level) {
        // Babies come from the registered otter type with the BREEDING reason.
        return ModEntities.RIVER_OTTER.create(level, EntitySpawnReason.BREEDING);
    }

    protected void dropRiverLoot(ServerLevel level, DamageSource source) {
        BestiaryDrops.meat(this, level, source, "raw_otter", "cooked_otter", 0, 1);
    }
}
