/*
 * Defines a river-spawning duck that breeds with wheat seeds, and whose breeding can add up to two
 * extra ducklings next to the parent. It fills in RiverAnimal's spawn check, newBaby and
 * dropRiverLoot hooks: spawning is left entirely to surfaceRiver, and the loot is duck meat from
 * BestiaryDrops plus up to four feathers.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Duck extends RiverAnimal {
   public Duck(EntityType<? extends Duck> type, Level level) {
      super(type, level);
   }

   protected EntityDimensions getDefaultDimensions(Pose pose) {
      // Babies use a fixed box 0.3 wide and 0.45 tall with eyes at 0.3. Adults keep the inherited
      // size.
      return this.isBaby() ? EntityDimensions.scalable(0.3F, 0.45F).withEyeHeight(0.3F) : super.getDefaultDimensions(pose);
   }

   public static AttributeSupplier.Builder createAttributes() {
      return Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 6.0).add(Attributes.MOVEMENT_SPEED, 0.25);
   }

   public static boolean checkSpawn(EntityType<Duck> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
      return surfaceRiver(reason, level, pos);
   }

   public boolean isFood(ItemStack stack) {
      return stack.is(Items.WHEAT_SEEDS);
   }

   protected RiverAnimal newBaby(ServerLevel level) {
      // Up to two extra ducklings hatch next to the parent.
      int extras = this.random.nextInt(3);

      for(int i = 0; i < extras; ++i) {
         Duck extra = ModEntities.DUCK.create(level, EntitySpawnReason.BREEDING);
         if (extra != null) {
            extra.setBaby(true);
            // Each extra duckling is scattered within 0.3 blocks on x and z, because (nextDouble()
            // - 0.5) * 0.6 lies between -0.3 and 0.3. It is marked as a baby and added to the
            // level right here.
            extra.snapTo(this.getX() + (this.random.nextDouble() - 0.5) * 0.6, this.getY(), this.getZ() + (this.random.nextDouble() - 0.5) * 0.6, this.getYRot(), 0.0F);
            level.addFreshEntity(extra);
         }
      }

      // Unlike the extras, this duck is neither placed, marked as a baby nor added here; that is
      // left to the caller.
      return ModEntities.DUCK.create(level, EntitySpawnReason.BREEDING);
   }

   protected void dropRiverLoot(ServerLevel level, DamageSource source) {
      BestiaryDrops.meat(this, level, source, "raw_duck", "cooked_duck", 0, 1);
      // Drops 0 to 4 feathers. On a roll of 0 no stack is spawned at all.
      int feathers = this.random.nextInt(5);
      if (feathers > 0) {
         this.spawnAtLocation(level, new ItemStack(Items.FEATHER, feathers));
      }

   }
}
