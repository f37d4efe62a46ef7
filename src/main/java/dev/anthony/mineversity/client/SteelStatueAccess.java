package dev.anthony.mineversity.client;

/// client-side steel flag on a statue
public interface SteelStatueAccess {
    /**
     * same prefix convention as SteelChestAccess
     */
    boolean mineversity$steel();

    void mineversity$setSteel(boolean steel);
}
