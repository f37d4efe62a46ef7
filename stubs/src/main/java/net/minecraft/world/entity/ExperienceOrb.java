// Stand-in for Minecraft's ExperienceOrb: an orb with its value.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public static void award(ServerLevel level, Vec3 pos, int amount) {
        ExperienceOrb orb = new ExperienceOrb(EntityTypes.EXPERIENCE_ORB, level);
        orb.setPos(pos);
        // One orb holds all; the game splits and merges orbs.
        orb.value = amount;
        level.addFreshEntity(orb);
    }

    public int getValue() {
        return this.value;
    }
}
