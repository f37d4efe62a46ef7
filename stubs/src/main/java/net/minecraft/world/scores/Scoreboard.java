// Stand-in for Minecraft's Scoreboard: teams by name and which team each member is on.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }

    /**
     * Replaces any team of the same name, unlike Minecraft, which throws IllegalArgumentException
     * for a duplicate name.
     */
    public PlayerTeam addPlayerTeam(String name) {
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public PlayerTeam getPlayersTeam(String member) { return teamsByPlayer.get(member); }

    public boolean addPlayerToTeam(String member, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.get(member);
        if (old != null) old.getPlayers().remove(member);
        teamsByPlayer.put(member, team);
        return team.getPlayers().add(member);
    }

    public void removePlayerFromTeam(String member, PlayerTeam team) {
        teamsByPlayer.remove(member, team);
        team.getPlayers().remove(member);
    }
}
