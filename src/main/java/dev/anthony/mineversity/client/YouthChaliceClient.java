package dev.anthony.mineversity.client;

/**
 * Client-side copy of the Youth Chalice ownership flag.
 */
public final class YouthChaliceClient {

    /**
     * Starts false and is shared by the whole client until something sets it.
     */
    public static boolean owned;

    private YouthChaliceClient() {}
}
