package dev.anthony.mineversity.client;

/** Client-side HUD values for the local player. */
public final class RaceHudClient {

    /**
     * Both strings start empty, not null.
     */
    public static String race = "";
    /** -1 when there is no value to show. */
    public static int feathers = -1;
    public static boolean demonBar;
    public static double darkness;
    public static boolean forge;
    public static String activeSkill = "";

    private RaceHudClient() {}
}
