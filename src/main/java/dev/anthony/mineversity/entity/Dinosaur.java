package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.DinoEggBlock;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.world.OvergrownCave;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * One class for every dinosaur species; the species is derived from the entity type and
 * decides diet, clutch size and drops.
 */
public class Dinosaur extends Animal {

    /** The dinosaur species. */
    public enum Kind implements StringRepresentable {
        RAPTOR("raptor", false, true),
        PTERANODON("pteranodon", false, true),
        STEGOSAURUS("stegosaurus", false, false),
        BRONTOSAURUS("brontosaurus", true, false),
        TYRANNOSAURUS("tyrannosaurus", true, true);

        public final String id;
        public final boolean large;
        public final boolean herbivore;

        /**
         * The third argument is the carnivore flag and is stored inverted, so true here means the
         * kind is not a herbivore and eats meat.
         */
        Kind(String id, boolean large, boolean carnivore) {
            this.id = id;
            this.large = large;
            this.herbivore = !carnivore;
        }

        @Override
        public String getSerializedName() {
            return id;
        }
    }

    public Dinosaur(EntityType<? extends Dinosaur> type, Level level) {
        super(type, level);
    }

    /**
     * Shared attribute builder for all species: health, speed and attack damage, with a fixed
     * follow range.
     */
    public static AttributeSupplier.Builder attributes(double health, double speed, double attack) {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, health)
                .add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.ATTACK_DAMAGE, attack)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /** Which kind this entity is, based on its entity type. */
    public Kind kind() {
        EntityType<?> type = getType();
        // Any type not matched below counts as a raptor, so a new species must get its own branch
        // or it takes raptor diet, clutch and drops.
        if (type == ModEntities.PTERANODON)         return Kind.PTERANODON;
        else if (type == ModEntities.STEGOSAURUS)   return Kind.STEGOSAURUS;
        else if (type == ModEntities.BRONTOSAURUS)  return Kind.BRONTOSAURUS;
        else if (type == ModEntities.TYRANNOSAURUS) return Kind.TYRANNOSAURUS;
        else return Kind.RAPTOR;
    }

    /**
     * Spawn eggs, commands, dispensers, breeding and triggers always succeed. Any other spawn
     * needs the overworld, the overgrown cave biome, a Y between 6 and 52, and an air block
     * standing on a solid one.
     */
    public static boolean checkSpawn(EntityType<Dinosaur> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Deliberate spawns skip every world check below.
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.DISPENSER || reason == EntitySpawnReason.BREEDING
                || reason == EntitySpawnReason.TRIGGERED) return true;
        if (level.getLevel().dimension() != Level.OVERWORLD) return false;
        if (!level.getBiome(pos).is(OvergrownCave.KEY)) return false;
        // Both Y bounds are inclusive. The dino needs an air block at its own position and a
        // solid-rendering block under it.
        return pos.getY() >= 6 && pos.getY() <= 52
                && level.getBlockState(pos).isAir()
                && level.getBlockState(pos.below()).isSolidRender();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence. Melee sits ahead of panic so a dino with a target fights
        // back instead of fleeing.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.15, true));
        goalSelector.addGoal(2, new PanicGoal(this, 1.3));
        goalSelector.addGoal(3, new BreedGoal(this, 1.0));
        // Tempting uses the same diet test as breeding, so carnivores follow meat and herbivores
        // follow plants.
        goalSelector.addGoal(4, new TemptGoal(this, 1.1, this::isFood, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs only on the server, and only once every 20 ticks.
        if (level().isClientSide() || tickCount % 20 != 0) return;
        LivingEntity current = getTarget();
        if (current != null) {
            // Keep a player or attacker target while it is within 18 blocks of an egg of this
            // kind; otherwise drop the target unless this dino is near an egg itself or the
            // target is the one that hurt it.
            if (current instanceof Player || getLastHurtByMob() == current) {
                // Returning here keeps the target even when this dino is far from any egg.
                if (DinoEggBlock.near(level(), current.blockPosition(), kind(), 18)) return;
            }
            if (!DinoEggBlock.near(level(), blockPosition(), kind(), 18)
                    && getLastHurtByMob() != current) {
                setTarget(null);
            }
        }
    }

    // ----------------------------------------------------------------------------
    // Feeding
    // ----------------------------------------------------------------------------
    @Override
    public boolean isFood(ItemStack stack) {
        // Herbivores take plants, and every other kind takes meat.
        return kind().herbivore ? plant(stack) : meat(stack);
    }

    private static boolean meat(ItemStack stack) {
        if (stack.is(ItemTags.MEAT) || stack.is(ItemTags.WOLF_FOOD)) return true;
        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only this mod's namespace counts, so raw_ or cooked_ items from other mods are refused.
        // A missing key is refused too.
        if (key == null || !"mineversity".equals(key.getNamespace())) return false;
        String path = key.getPath();
        // The mod's own raw_/cooked_ meat items.
        return path.startsWith("raw_") || path.startsWith("cooked_");
    }

    // Spoiled food is refused; listed crops and foods are accepted, as are block items of
    // crops, bushes and moss.
    private static boolean plant(ItemStack stack) {
        // Checked before the tag tests so these three stay refused even if a tag below lists them.
        if (stack.is(Items.POISONOUS_POTATO) || stack.is(Items.ROTTEN_FLESH)
                || stack.is(Items.SPIDER_EYE)) return false;
        if (stack.is(Items.WHEAT) || stack.is(Items.HAY_BLOCK)
                || stack.is(ItemTags.VILLAGER_PLANTABLE_SEEDS) || stack.is(ItemTags.FOX_FOOD)) return true;
        if (stack.is(Items.CARROT) || stack.is(Items.POTATO) || stack.is(Items.BEETROOT)
                || stack.is(Items.APPLE) || stack.is(Items.MELON_SLICE)
                || stack.is(Items.SWEET_BERRIES) || stack.is(Items.GLOW_BERRIES)
                || stack.is(Items.BREAD) || stack.is(Items.PUMPKIN) || stack.is(Items.MELON)) {
            return true;
        }
        // Covers saplings, flowers, seeds and similar blocks through their block class rather than
        // a list.
        if (stack.getItem() instanceof BlockItem block) {
            return block.getBlock() instanceof CropBlock
                    || block.getBlock() instanceof BushBlock
                    || block.getBlock() == Blocks.MOSS_BLOCK;
        }
        return false;
    }

    @Override
    public boolean canMate(Animal other) {
        // Both partners must be in love and of the same kind. A dino never mates with itself.
        return other != this && other instanceof Dinosaur mate
                && mate.kind() == kind() && isInLove() && mate.isInLove();
    }

    // Breeding lays an egg block instead of spawning a baby.
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Nothing calls this, because the override below never uses the vanilla offspring path.
        return null;
    }

    // Places an egg block near the parents; large kinds lay one egg, others one to four.
    @Override
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        // Both parents get the 6000-tick cooldown and lose love mode even if no egg can be placed.
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
        level.broadcastEntityEvent(this, (byte) 18); // hearts
        BlockPos spot = eggSpot(level);
        // With no free spot the breeding is used up without laying an egg.
        if (spot == null) return;
        var kind = kind();
        // nextInt(4) gives 0 to 3, so small kinds lay 1 to 4 eggs.
        int eggs = kind.large ? 1 : 1 + random.nextInt(4);
        BlockState egg = ModBlocks.DINO_EGG.defaultBlockState()
                .setValue(DinoEggBlock.KIND, kind).setValue(DinoEggBlock.EGGS, eggs);
        // Overwrites whatever replaceable block is there, such as grass.
        level.setBlock(spot, egg, Block.UPDATE_ALL);
        // Pitch varies between 0.9 and 1.1.
        level.playSound(null, spot, SoundEvents.SNIFFER_EGG_PLOP, SoundSource.BLOCKS, 0.8F,
                0.9F + random.nextFloat() * 0.2F);
    }

    /** First replaceable block on a solid floor in the 5x5 area at this dino's height, or null. */
    private BlockPos eggSpot(ServerLevel level) {
        // The cursor is reused for all 25 positions, so the match is copied with immutable()
        // before it is returned.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos origin = blockPosition();
        // Scans x from -2, then z, at this dino's Y only. The first fit wins, so eggs favour the
        // low-x, low-z corner.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                cursor.set(origin.getX() + dx, origin.getY(), origin.getZ() + dz);
                if (level.getBlockState(cursor).canBeReplaced()
                        && level.getBlockState(cursor.below()).isSolidRender()) {
                    return cursor.immutable();
                }
            }
        }
        return null;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        String id = kind().id;
        // Item names come from the kind id, for example "raw_tyrannosaurus" and
        // "cooked_tyrannosaurus".
        BestiaryDrops.meat(this, level, source, "raw_" + id, "cooked_" + id, 1, 3);
    }

    // ----------------------------------------------------------------------------
    // Defence signalling
    // ----------------------------------------------------------------------------
    /**
     * Turns every living dino of the same kind within 16 blocks of {@code pos} onto
     * {@code threat}.
     */
    public static void alert(ServerLevel level, BlockPos pos, Kind kind, LivingEntity threat) {
        // A null threat is ignored so no dino has its target cleared here.
        if (threat == null) return;
        // The box is a cube from 16 blocks below to 17 blocks above pos on each axis, not a
        // sphere, and it includes any dino standing at pos.
        for (Dinosaur dino : level.getEntitiesOfClass(Dinosaur.class,
                new AABB(pos).inflate(16.0),
                entity -> entity.kind() == kind && entity.isAlive())) {
            // Replaces whatever target each dino already had.
            dino.setTarget(threat);
        }
    }
}
