// Stand-in for Minecraft's EndDragonFight: the End's dragon fight state.
package net.minecraft.world.level.dimension.end;

public class EndDragonFight {
    private boolean previouslyKilled;

    public boolean hasPreviouslyKilledDragon() { return previouslyKilled; }

    public void setDragonKilled() { previouslyKilled = true; }
}
