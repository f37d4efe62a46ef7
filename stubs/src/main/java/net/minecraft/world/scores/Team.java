// Stand-in for Minecraft's Team: a scoreboard team's name and display settings.
package net.minecraft.world.scores;

public abstract class Team {
    public abstract String getName();

    public enum Visibility {
        ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM
    }
}
