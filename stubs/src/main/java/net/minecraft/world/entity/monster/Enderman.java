// Stand-in for Minecraft's Enderman.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Enderman extends Monster implements NeutralMob {
    public Enderman(EntityType<? extends Enderman> type, Level level) {
        super(type, level);
    }

    // Moves straight there; no check for a place to stand.
    protected boolean teleport(double x, double y, double z) {
        this.teleportTo(x, y, z);
        return true;
    }

    // Endermen pick up no blocks here.
    public BlockState getCarriedBlock() {
        return null;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 40.0).add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.ATTACK_DAMAGE, 7.0).add(Attributes.FOLLOW_RANGE, 64.0);
    }
}
