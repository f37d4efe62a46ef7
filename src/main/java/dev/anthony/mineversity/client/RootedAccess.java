package dev.anthony.mineversity.client;

/** Visual-only rooted state on a client copy of a living entity. */
public interface RootedAccess {
    void mineversity$setRooted(boolean rooted);

    /**
     * RootedVineLayer reads this to decide whether to draw the vine wrap.
     */
    boolean mineversity$rooted();
}
