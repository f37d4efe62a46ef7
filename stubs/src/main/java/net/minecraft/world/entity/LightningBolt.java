// Stand-in for Minecraft's LightningBolt: strikes the entities around it once (unless visual only), then goes.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public void setCause(ServerPlayer cause) {
        this.cause = cause;
    }

    @Override
    public void tick() {
        super.tick();
        // Strikes once and sets no fire; the game's bolt also lights fires and may flash and
        // strike again.
        if (this.tickCount == 1 && !this.visualOnly && this.level() instanceof ServerLevel level) {
            AABB box = new AABB(this.getX() - 3, this.getY() - 3, this.getZ() - 3, this.getX() + 3, this.getY() + 9, this.getZ() + 3);
            for (Entity entity : level.getEntities(this, box, Entity::isAlive)) entity.thunderHit(level, this);
        }
        if (this.tickCount >= 3) this.discard();
    }
}
