// Stand-in for Minecraft's Slime.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    private int size = 1;

    public void setSize(int size, boolean resetHealth) {
        // Size is not clamped to 1-127 here, and speed and attack are left unchanged, unlike the
        // game. A size of 0 gives 0 max health.
        this.size = size;
        this.refreshDimensions();
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(size * size);
        if (resetHealth) this.setHealth(this.getMaxHealth());
    }

    public int getSize() {
        return this.size;
    }

    protected int getSplitCount() {
        return 2 + this.random.nextInt(3);
    }

    protected ParticleOptions getParticleType() {
        return ParticleTypes.ITEM_SLIME;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(this.size);
    }
}
