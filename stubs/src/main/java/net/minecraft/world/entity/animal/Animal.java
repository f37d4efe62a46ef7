// Stand-in for Minecraft's Animal: keeps love time and who caused it.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public abstract class Animal extends AgeableMob {
    private int inLove;
    private ServerPlayer loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAnimalAttributes() {
        return Mob.createMobAttributes().add(Attributes.TEMPT_RANGE, 10.0);
    }

    public static boolean checkAnimalSpawnRules(EntityType<?> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return Mob.checkMobSpawnRules(type, level, reason, pos, random);
    }

    public boolean isFood(ItemStack stack) {
        return false;
    }

    // Food given to an adult that can fall in love is used up (one item) and puts it in love.
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Food given to a baby is not used here, unlike Minecraft, which consumes it and makes the
        // baby grow up sooner.
        if (!this.isFood(stack) || this.isBaby() || !this.canFallInLove()) return super.mobInteract(player, hand);
        if (!player.getAbilities().instabuild) stack.shrink(1);
        this.setInLove(player);
        return InteractionResult.SUCCESS;
    }

    public boolean canFallInLove() {
        return this.inLove <= 0;
    }

    public void setInLove(Player player) {
        this.inLove = 600;
        this.loveCause = player instanceof ServerPlayer sp ? sp : null;
    }

    public void setInLoveTime(int ticks) {
        this.inLove = ticks;
    }

    public boolean isInLove() {
        return this.inLove > 0;
    }

    public void resetLove() {
        this.inLove = 0;
    }

    public ServerPlayer getLoveCause() {
        return this.loveCause;
    }

    public boolean canMate(Animal other) {
        return other != this && other.getClass() == this.getClass() && this.isInLove() && other.isInLove();
    }

    // Makes the offspring, puts it in the level and resets both parents.
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob child = this.getBreedOffspring(level, partner);
        if (child == null) return;
        child.setBaby(true);
        child.snapTo(this.getX(), this.getY(), this.getZ(), 0.0F, 0.0F);
        // Parents get no breeding cooldown and no experience drops here, unlike Minecraft, which
        // sets both parents' age to 6000 and spawns experience.
        this.resetLove();
        partner.resetLove();
        level.addFreshEntity(child);
    }
}
