// Stand-in for Minecraft's AbstractSchoolingFish: keeps its school leader and size.
package net.minecraft.world.entity.animal.fish;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class AbstractSchoolingFish extends AbstractFish {
    private AbstractSchoolingFish leader;
    private int schoolSize = 1;

    public AbstractSchoolingFish(EntityType<? extends AbstractSchoolingFish> type, Level level) {
        super(type, level);
    }

    public int getMaxSchoolSize() {
        return this.getMaxSpawnClusterSize();
    }

    public AbstractSchoolingFish startFollowing(AbstractSchoolingFish leader) {
        this.leader = leader;
        // Nothing here lowers a leader's count again, unlike Minecraft, where a follower that
        // stops following is taken off its leader's school.
        leader.schoolSize++;
        return leader;
    }

    public boolean canBeFollowed() {
        return this.leader == null && this.schoolSize < this.getMaxSchoolSize();
    }

    public boolean isFollower() {
        return this.leader != null;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        super.finalizeSpawn(level, difficulty, reason, data);
        if (data instanceof SchoolSpawnGroupData school) this.startFollowing(school.leader);
        else data = new SchoolSpawnGroupData(this);
        return data;
    }

    public static class SchoolSpawnGroupData implements SpawnGroupData {
        public final AbstractSchoolingFish leader;

        public SchoolSpawnGroupData(AbstractSchoolingFish leader) {
            this.leader = leader;
        }
    }
}
