// Stand-in for Minecraft's TamableAnimal: keeps tame state, owner and sitting; saves the tame state and the owner's UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class TamableAnimal extends Animal {
    private boolean tame, orderedToSit, inSittingPose;
    private LivingEntity owner;
    private UUID ownerId;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return this.tame;
    }

    /**
     * The second argument is ignored here, while Minecraft applies its taming side effects when it
     * is true.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
    }

    /**
     * Minecraft also triggers the tame-animal advancement for a server player; this stub does not.
     */
    public void tame(Player player) {
        this.setTame(true, true);
        this.setOwner(player);
    }

    // A loaded owner is found by its UUID in the level.
    public LivingEntity getOwner() {
        if (this.owner == null && this.ownerId != null && this.level() instanceof ServerLevel level
            && level.getEntity(this.ownerId) instanceof LivingEntity found) this.owner = found;
        return this.owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity != null && entity == this.getOwner();
    }

    /**
     * Unlike Minecraft, the sitting order is neither saved nor loaded here, so it is lost on
     * reload.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tame", this.tame);
        if (this.ownerId != null) output.putString("Owner", this.ownerId.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.tame = input.getBooleanOr("Tame", false);
        this.ownerId = input.getString("Owner").map(UUID::fromString).orElse(null);
    }

    public boolean isOrderedToSit() {
        return this.orderedToSit;
    }

    public void setOrderedToSit(boolean sit) {
        this.orderedToSit = sit;
    }

    public boolean isInSittingPose() {
        return this.inSittingPose;
    }

    public void setInSittingPose(boolean sitting) {
        this.inSittingPose = sitting;
    }

    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        return true;
    }
}
