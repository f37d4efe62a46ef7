// Stand-in for Minecraft's PlayerTeam: a team, its members and settings.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    /**
     * Colour is an Optional TeamColor here, unlike Minecraft, which stores a ChatFormatting
     * defaulting to RESET.
     */
    private Optional<TeamColor> color = Optional.empty();
    private Visibility nameTagVisibility = Visibility.ALWAYS;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    @Override public String getName() { return name; }
    public Collection<String> getPlayers() { return players; }
    public Optional<TeamColor> getColor() { return color; }
    public void setColor(Optional<TeamColor> color) { this.color = color; }
    public Visibility getNameTagVisibility() { return nameTagVisibility; }
    public void setNameTagVisibility(Visibility visibility) { this.nameTagVisibility = visibility; }
}
