/*
 * Defines a tamable dog mob that spawns only inside village structures, is tamed with bones, keeps
 * a breed and a collar colour as synced strings, and fetches items its owner throws. Breed strings
 * are checked against PURE and MUTTS whenever they are read, set, loaded or bred, so an unknown
 * name reads back as "" or is stored as "mutt_a". Fetching runs through FetchGoal: it asks
 * findFetchItem and wanted for the nearest item the owner threw, copies that item into carried,
 * walks back and calls dropCarried near the owner, and dropCarried starts fetchCooldown, which
 * aiStep counts down. Cats are refused as targets in canAttack, wantsToAttack and setTarget, while
 * untamed dogs still run after them through ChaseCatGoal without attacking.
 */
package dev.anthony.mineversity.entity;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariant;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Dog extends TamableAnimal {
   /**
    * Pure breed names. finalizeSpawn, and breeding where this dog has no breed, pick one of these
    * uniformly.
    */
   public static final String[] PURE = {"wiener_dog", "chocolate_lab", "yellow_lab", "pitbull_brindle", "pitbull_blue", "pitbull_fawn", "yorkie", "terrier", "golden_doodle", "brown_doodle", "chihuahua", "beagle", "german_shepherd", "shih_tzu", "pomeranian"};
   /**
    * Mutt names. Any cross that does not pair two parents of the same pure breed picks one of
    * these uniformly.
    */
   public static final String[] MUTTS = {"mutt_a", "mutt_b", "mutt_c", "mutt_d"};
   /**
    * Default-namespace structure ids that inVillage checks in order. An id that is not in the
    * registry is skipped rather than failing.
    */
   private static final String[] VILLAGES = {"village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga"};
   /**
    * Synced breed string. It starts as "", which breed() and finalizeSpawn both treat as "no breed
    * yet".
    */
   private static final EntityDataAccessor<String> DATA_BREED = SynchedEntityData.defineId(Dog.class, EntityDataSerializers.STRING);
   /**
    * Synced collar colour, stored as a DyeColor serialized name. collar() turns an empty value
    * into "red".
    */
   private static final EntityDataAccessor<String> DATA_COLLAR = SynchedEntityData.defineId(Dog.class, EntityDataSerializers.STRING);
   /**
    * The search box is the bounding box grown by 16 blocks on each side. wanted separately caps
    * squared distance at 256, which is also 16 blocks but measured from the dog's position.
    */
   private static final int FETCH_RANGE = 16;
   /**
    * Ticks that must pass after a drop before FetchGoal can start again; aiStep counts them down
    * one per call.
    */
   private static final int FETCH_COOLDOWN = 60;
   /**
    * Item held mid-fetch, and saved under "Fetch". EMPTY means the dog is looking for an item;
    * anything else means it is bringing one back.
    */
   private ItemStack carried = ItemStack.EMPTY;
   private int fetchCooldown;

   public Dog(EntityType<? extends Dog> type, Level level) {
      super(type, level);
   }

   public static AttributeSupplier.Builder createAttributes() {
      return Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 12.0).add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.ATTACK_DAMAGE, 3.0);
   }

   /**
    * The village check runs first, and the vanilla animal spawn rules are checked only when it
    * passes.
    */
   public static boolean checkSpawn(EntityType<Dog> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
      return inVillage(level, pos) && Animal.checkAnimalSpawnRules(type, level, reason, pos, random);
   }

   /**
    * Returns true on the first VILLAGES structure that has a valid structure start at pos. It
    * returns false when none match, including when no listed id is registered.
    */
   private static boolean inVillage(ServerLevelAccessor level, BlockPos pos) {
      ServerLevel server = level.getLevel();
      Registry<Structure> structures = server.registryAccess().lookupOrThrow(Registries.STRUCTURE);
      String[] names = VILLAGES;
      int count = names.length;

      for(int i = 0; i < count; ++i) {
         String name = names[i];
         Optional<Holder.Reference<Structure>> found = structures.get(Identifier.withDefaultNamespace(name));
         if (!found.isEmpty()) {
            Structure structure = found.get().value();
            if (server.structureManager().getStructureAt(pos, structure).isValid()) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Matches exact strings against PURE and then MUTTS. A null or empty breed gives false, because
    * equals never matches them.
    */
   public static boolean known(String breed) {
      String[] pures = PURE;
      int count = pures.length;

      for(int i = 0; i < count; ++i) {
         String pure = pures[i];
         if (pure.equals(breed)) {
            return true;
         }
      }

      return isMutt(breed);
   }

   public static boolean isMutt(String breed) {
      String[] mutts = MUTTS;
      int count = mutts.length;

      for(int i = 0; i < count; ++i) {
         String mutt = mutts[i];
         if (mutt.equals(breed)) {
            return true;
         }
      }

      return false;
   }

   public String breed() {
      // Unknown strings, including the initial "", come back as "". Callers such as
      // getBreedOffspring rely on "" meaning no breed.
      String breed = this.entityData.get(DATA_BREED);
      return known(breed) ? breed : "";
   }

   public void setBreed(String breed) {
      // Names outside both lists are replaced with "mutt_a", so anything set through here is
      // always a known breed.
      this.entityData.set(DATA_BREED, known(breed) ? breed : "mutt_a");
   }

   public String collar() {
      String color = this.entityData.get(DATA_COLLAR);
      // A null or empty stored value falls back to "red", the same default that defineSynchedData
      // and readAdditionalSaveData use.
      return color != null && !color.isEmpty() ? color : "red";
   }

   protected void defineSynchedData(SynchedEntityData.Builder builder) {
      super.defineSynchedData(builder);
      // The breed starts empty so that finalizeSpawn can tell a fresh dog from one that already
      // has a breed.
      builder.define(DATA_BREED, "");
      builder.define(DATA_COLLAR, "red");
   }

   /**
    * A lower number can interrupt a higher one when their flags overlap. Fetching at 3 therefore
    * outranks melee, following, tempting and cat chasing, and cat chasing at 7 outranks strolling
    * and looking around.
    */
   protected void registerGoals() {
      this.goalSelector.addGoal(0, new FloatGoal(this));
      this.goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
      this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
      this.goalSelector.addGoal(3, new FetchGoal());
      this.goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.2, true));
      this.goalSelector.addGoal(5, new FollowOwnerGoal(this, 1.1, 10.0F, 2.0F));
      this.goalSelector.addGoal(6, new TemptGoal(this, 1.1, Dog::tempts, false));
      this.goalSelector.addGoal(7, new ChaseCatGoal());
      this.goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 1.0));
      this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 8.0F));
      this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));
      this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
      this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
      // Passes no excluded classes, so any attacker can become a target. setTarget still filters
      // out cats, and players while the dog is untamed.
      this.targetSelector.addGoal(3, new HurtByTargetGoal(this, new Class[0]));
   }

   /**
    * Tempting includes bones, unlike isFood, so untamed dogs follow a player who holds the taming
    * item.
    */
   private static boolean tempts(ItemStack stack) {
      return stack.is(Items.BONE) || stack.is(ItemTags.MEAT) || stack.is(ItemTags.WOLF_FOOD);
   }

   /**
    * Bones are left out so that they never reach the vanilla feeding and breeding path.
    * mobInteract handles them as a taming item instead.
    */
   public boolean isFood(ItemStack stack) {
      return stack.is(ItemTags.MEAT) || stack.is(ItemTags.WOLF_FOOD);
   }

   /**
    * Cats can never be attacked, and players only once the dog is tame. Everything else follows
    * the inherited rules.
    */
   public boolean canAttack(LivingEntity target) {
      if (target instanceof Cat) {
         return false;
      } else if (!this.isTame() && target instanceof Player) {
         return false;
      } else {
         return super.canAttack(target);
      }
   }

   /**
    * This is the hook the owner-based target goals use. Cats are refused here too, before the
    * inherited check runs.
    */
   public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
      return target instanceof Cat ? false : super.wantsToAttack(target, owner);
   }

   /**
    * Final gate for every target source. A cat, or a player while the dog is untamed, clears the
    * target to null instead of being set.
    */
   public void setTarget(LivingEntity target) {
      if (!(target instanceof Cat) && (this.isTame() || !(target instanceof Player))) {
         super.setTarget(target);
      } else {
         super.setTarget(null);
      }

   }

   /**
    * Handling order: a dye on a tame dog, then a bone on an untamed one, then food on a tame one,
    * then the owner's empty main hand toggles sitting, and otherwise the vanilla behaviour.
    * Checking the dye first keeps dyes away from the sit toggle.
    */
   public InteractionResult mobInteract(Player player, InteractionHand hand) {
      ItemStack stack = player.getItemInHand(hand);
      if (this.isTame()) {
         DyeColor dye = dyeOf(stack);
         if (dye != null) {
            // Only the server changes the collar. Dyeing with the current colour consumes nothing
            // and plays no sound, but still returns SUCCESS.
            if (!this.level().isClientSide() && !dye.getSerializedName().equals(this.collar())) {
               this.entityData.set(DATA_COLLAR, dye.getSerializedName());
               this.useStack(player, stack);
               this.playSound(Dog.classic().ambientSound().value(), 0.6F, 1.2F);
            }

            return InteractionResult.SUCCESS;
         }
      }

      if (!this.isTame() && stack.is(Items.BONE)) {
         if (!this.level().isClientSide()) {
            // The bone is used up whether or not taming succeeds.
            this.useStack(player, stack);
            // One bone in three tames the dog.
            if (this.random.nextInt(3) == 0) {
               this.tame(player);
               // A newly tamed dog starts sitting, and persistence keeps it from despawning.
               this.setOrderedToSit(true);
               this.setPersistenceRequired();
               this.level().broadcastEntityEvent(this, (byte)7);
            } else {
               this.level().broadcastEntityEvent(this, (byte)6);
            }
         }

         return InteractionResult.SUCCESS;
      } else if (this.isTame() && this.isFood(stack)) {
         return super.mobInteract(player, hand);
      } else if (this.isTame() && this.isOwnedBy(player) && stack.isEmpty() && hand == InteractionHand.MAIN_HAND) {
         if (!this.level().isClientSide()) {
            this.setOrderedToSit(!this.isOrderedToSit());
         }

         return InteractionResult.SUCCESS;
      } else {
         return super.mobInteract(player, hand);
      }
   }

   /**
    * Creative players keep the item.
    */
   private void useStack(Player player, ItemStack stack) {
      if (!player.getAbilities().instabuild) {
         stack.shrink(1);
      }

   }

   // Maps a vanilla "<color>_dye" item to its dye color.
   private static DyeColor dyeOf(ItemStack stack) {
      Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
      if (id != null && "minecraft".equals(id.getNamespace()) && id.getPath().endsWith("_dye")) {
         // Cuts off the four characters of "_dye", so "light_blue_dye" becomes "light_blue". A
         // name that DyeColor does not know gives null, and mobInteract then treats the item as
         // not a dye.
         String name = id.getPath().substring(0, id.getPath().length() - 4);
         return DyeColor.byName(name, null);
      } else {
         return null;
      }
   }

   /**
    * Returns null if the baby cannot be created. Otherwise the baby's breed comes from both
    * parents as traced below.
    */
   public Dog getBreedOffspring(ServerLevel level, AgeableMob partner) {
      Dog baby = ModEntities.DOG.create(level, EntitySpawnReason.BREEDING);
      if (baby == null) {
         return null;
      } else {
         String mine = this.breed();
         String theirs = partner instanceof Dog ? ((Dog)partner).breed() : "";
         // A partner with no breed, or one that is not a Dog, counts as sharing this dog's breed.
         // For example, a "beagle" paired with such a partner gives a "beagle" baby.
         if (!known(theirs)) {
            theirs = mine;
         }

         // This runs after theirs has been copied. If both parents have no breed, theirs stays ""
         // while mine becomes a random pure breed, so the two differ and the baby is a mutt.
         if (mine.isEmpty()) {
            mine = PURE[level.getRandom().nextInt(PURE.length)];
         }

         // Two parents of the same pure breed keep it; anything else gives a mutt.
         String next;
         // Two mutts give a newly rolled mutt even when they share a name. Two different pure
         // breeds also give a mutt.
         if (!isMutt(mine) && !isMutt(theirs) && mine.equals(theirs)) {
            next = mine;
         } else {
            next = MUTTS[level.getRandom().nextInt(MUTTS.length)];
         }

         baby.setBreed(next);
         return baby;
      }
   }

   /**
    * Only a dog without a known breed rolls a random pure breed here. One that already has a known
    * breed keeps it.
    */
   public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
      SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
      if (!known(this.breed())) {
         this.setBreed(PURE[this.random.nextInt(PURE.length)]);
      }

      return result;
   }

   public void aiStep() {
      super.aiStep();
      if (this.fetchCooldown > 0) {
         --this.fetchCooldown;
      }

   }

   /**
    * The carried item drops where the dog dies, before the inherited death handling runs.
    */
   public void die(DamageSource source) {
      this.dropCarried(this.position().x, this.position().y, this.position().z);
      super.die(source);
   }

   /**
    * The item is only spawned on the server; on a client the stack is just cleared. The dog is
    * recorded as thrower, so wanted, which needs the owner as thrower, does not send the dog after
    * the same drop. The 10-tick pickup delay and the cooldown also apply only when something was
    * actually dropped.
    */
   private void dropCarried(double x, double y, double z) {
      if (!this.carried.isEmpty() && this.level() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)this.level();
         ItemEntity drop = new ItemEntity(server, x, y, z, this.carried.copy());
         drop.setThrower(this);
         drop.setPickUpDelay(10);
         server.addFreshEntity(drop);
         this.carried = ItemStack.EMPTY;
         this.fetchCooldown = FETCH_COOLDOWN;
      } else {
         this.carried = ItemStack.EMPTY;
      }
   }

   /**
    * Returns null when there is no owner. Otherwise it keeps the nearest item that wanted accepts
    * by squared distance, starting from 256, so only items closer than 16 blocks can win.
    */
   private ItemEntity findFetchItem() {
      LivingEntity owner = this.getOwner();
      if (owner == null) {
         return null;
      } else {
         List<ItemEntity> items = this.level().getEntitiesOfClass(ItemEntity.class, this.getBoundingBox().inflate(FETCH_RANGE), (candidate) -> {
            return this.wanted(candidate, owner);
         });
         ItemEntity closest = null;
         double best = 256.0;
         Iterator<ItemEntity> iterator = items.iterator();

         while(iterator.hasNext()) {
            ItemEntity item = iterator.next();
            double distance = this.distanceToSqr(item);
            if (distance < best) {
               best = distance;
               closest = item;
            }
         }

         return closest;
      }
   }

   // Only items thrown by the owner are fetched.
   private boolean wanted(ItemEntity item, LivingEntity owner) {
      // The squared-distance limit of 256 equals 16 blocks. Dead or empty item entities are
      // rejected before the thrower is looked up.
      if (item.isAlive() && !item.getItem().isEmpty() && !(this.distanceToSqr(item) > 256.0)) {
         Entity thrower = item.getOwner();
         return thrower != null && thrower.getUUID().equals(owner.getUUID());
      } else {
         return false;
      }
   }

   /**
    * The breed is written raw and checked again on load. The carried stack goes through
    * OPTIONAL_CODEC, so an empty stack can be saved.
    */
   protected void addAdditionalSaveData(ValueOutput output) {
      super.addAdditionalSaveData(output);
      output.putString("Breed", this.entityData.get(DATA_BREED));
      output.putString("Collar", this.collar());
      output.store("Fetch", ItemStack.OPTIONAL_CODEC, this.carried);
   }

   protected void readAdditionalSaveData(ValueInput input) {
      super.readAdditionalSaveData(input);
      String breed = input.getStringOr("Breed", "");
      // An unknown saved breed is stored as "", which breed() reports as no breed.
      this.entityData.set(DATA_BREED, known(breed) ? breed : "");
      this.entityData.set(DATA_COLLAR, input.getStringOr("Collar", "red"));
      // An item carried when the game was saved is restored, so FetchGoal can resume the return
      // trip.
      this.carried = input.read("Fetch", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
   }

   /**
    * Vanilla's classic adult wolf sound set. The ambient, hurt and death sounds and the collar-dye
    * sound all come from it.
    */
   private static WolfSoundVariant.WolfSoundSet classic() {
      return SoundEvents.WOLF_SOUNDS.get(WolfSoundVariants.SoundSet.CLASSIC).adultSounds();
   }

   protected SoundEvent getAmbientSound() {
      return classic().ambientSound().value();
   }

   protected SoundEvent getHurtSound(DamageSource source) {
      return classic().hurtSound().value();
   }

   protected SoundEvent getDeathSound() {
      return classic().deathSound().value();
   }

   /**
    * Looks only at living cats within a box grown by 12 blocks. best starts at 144 (12 squared),
    * so a corner of the box that lies further than 12 blocks away never counts.
    */
   private Cat nearestCat() {
      List<Cat> cats = this.level().getEntitiesOfClass(Cat.class, this.getBoundingBox().inflate(12.0), LivingEntity::isAlive);
      Cat closest = null;
      double best = 144.0;
      Iterator<Cat> iterator = cats.iterator();

      while(iterator.hasNext()) {
         Cat cat = iterator.next();
         double distance = this.distanceToSqr(cat);
         if (distance < best) {
            best = distance;
            closest = cat;
         }
      }

      return closest;
   }

   /**
    * Runs for untamed dogs that are not sitting. It walks toward the nearest cat and stops within
    * 2 blocks (4 squared), and it gives up once the cat is 16 blocks away (256 squared) or dead.
    * It only moves the dog, because every attack path refuses cats.
    */
   private final class ChaseCatGoal extends Goal {
      private Cat cat;

      private ChaseCatGoal() {
         // MOVE and LOOK let this goal block higher-numbered goals that also steer movement or
         // gaze, such as strolling and looking around.
         this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
      }

      public boolean canUse() {
         if (!Dog.this.isTame() && !Dog.this.isOrderedToSit()) {
            this.cat = Dog.this.nearestCat();
            return this.cat != null;
         } else {
            return false;
         }
      }

      public boolean canContinueToUse() {
         return !Dog.this.isTame() && this.cat != null && this.cat.isAlive() && Dog.this.distanceToSqr(this.cat) < 256.0;
      }

      public void stop() {
         this.cat = null;
         Dog.this.getNavigation().stop();
      }

      public void tick() {
         if (this.cat != null) {
            Dog.this.getLookControl().setLookAt(this.cat, 30.0F, 30.0F);
            if (Dog.this.distanceToSqr(this.cat) > 4.0) {
               Dog.this.getNavigation().moveTo(this.cat, 1.15);
            } else {
               Dog.this.getNavigation().stop();
            }

         }
      }
   }

   /**
    * A two-phase fetch that switches on carried: while carried is empty the dog walks to item, and
    * otherwise it walks to the owner.
    */
   private final class FetchGoal extends Goal {
      private ItemEntity item;

      private FetchGoal() {
         this.setFlags(EnumSet.of(Flag.MOVE));
      }

      public boolean canUse() {
         // This needs no cooldown left, a tame dog and no order to sit. If the dog is already
         // carrying something, for example after loading a save, it resumes the return trip as
         // long as an owner exists.
         if (Dog.this.fetchCooldown <= 0 && Dog.this.isTame() && !Dog.this.isOrderedToSit()) {
            if (!Dog.this.carried.isEmpty()) {
               return Dog.this.getOwner() != null;
            } else {
               this.item = Dog.this.findFetchItem();
               return this.item != null;
            }
         } else {
            return false;
         }
      }

      /**
       * Sitting stops the goal. Once the item is picked up, item becomes null but carried is
       * filled, so the same run carries on into the return phase.
       */
      public boolean canContinueToUse() {
         if (Dog.this.isOrderedToSit()) {
            return false;
         } else if (!Dog.this.carried.isEmpty()) {
            LivingEntity owner = Dog.this.getOwner();
            return owner != null && owner.isAlive();
         } else {
            return this.item != null && this.item.isAlive() && !this.item.getItem().isEmpty();
         }
      }

      public void stop() {
         this.item = null;
         Dog.this.getNavigation().stop();
      }

      public void tick() {
         LivingEntity owner;
         if (!Dog.this.carried.isEmpty()) {
            // Bring the carried item back to the owner.
            owner = Dog.this.getOwner();
            // Without an owner the item drops in place, which also starts the cooldown.
            if (owner == null) {
               Dog.this.dropCarried(Dog.this.getX(), Dog.this.getY(), Dog.this.getZ());
               return;
            }

            Dog.this.getNavigation().moveTo(owner, 1.2);
            // Within 2 blocks (4 squared) the item drops at the owner's position. carried is then
            // empty and item null, so canContinueToUse turns false and the goal stops.
            if (Dog.this.distanceToSqr(owner) <= 4.0) {
               Dog.this.dropCarried(owner.getX(), owner.getY(), owner.getZ());
            }

         } else {
            if (this.item != null && this.item.isAlive()) {
               Dog.this.getNavigation().moveTo(this.item, 1.15);
               // Within 1.5 blocks (2.25 squared) the whole stack is copied into carried and the
               // item entity is removed.
               if (Dog.this.distanceToSqr(this.item) <= 2.25) {
                  Dog.this.carried = this.item.getItem().copy();
                  this.item.discard();
                  this.item = null;
               }

            }
         }
      }
   }
}
