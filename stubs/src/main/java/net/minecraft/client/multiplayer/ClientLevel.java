// Stand-in for Minecraft's ClientLevel: the client's copy of the level, with its players and the sections to rebuild.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    private final List<Player> players = new ArrayList<>();
    private final Set<SectionPos> dirtySections = new LinkedHashSet<>();
    private long overworldClockTime;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, Holder<DimensionType> dimensionType) {
        super(dimension, registryAccess, dimensionType, true);
    }

    public List<Player> players() {
        return players;
    }

    /** Asks for a rebuild of the sections in the range: the next frame compiles them. */
    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) dirtySections.add(new SectionPos(x, y, z));
            }
        }
    }

    /** The sections asked to be rebuilt since the last frame; taking them clears the set. */
    public List<SectionPos> takeDirtySections() {
        List<SectionPos> taken = List.copyOf(dirtySections);
        dirtySections.clear();
        return taken;
    }

    public long getOverworldClockTime() {
        return overworldClockTime;
    }

    public void setOverworldClockTime(long time) {
        overworldClockTime = time;
    }
}
