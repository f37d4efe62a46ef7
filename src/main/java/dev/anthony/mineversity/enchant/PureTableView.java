package dev.anthony.mineversity.enchant;

/** Duck interface exposing whether an enchanting table is in pure-table mode. */
public interface PureTableView {
    /**
     * The mineversity$ prefix keeps this from clashing with the implementing class's own members.
     */
    boolean mineversity$pureTable();
}
