/*
 * Registers the plain items, an oxygen canister, one transponder per race and a block item for
 * each listed station and ship block, then hands off to spawn eggs and weapons. Most registrations
 * go through plain and block, which first check ModItems.BY_ID, so an id already registered is
 * reused or skipped rather than registered again. The public handles stay null until init runs.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.entity.StageMobs;
import dev.anthony.mineversity.station.ShipBlocks;
import dev.anthony.mineversity.station.StationBlocks;
import dev.anthony.mineversity.station.StationSites;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Keycards, the O2 canister, quest components and the block items for station and ship blocks. */
public final class StationItems {

    /**
     * Filled by init; null before it runs.
     */
    public static Item KEYCARD_BLUE;
    public static Item KEYCARD_RED;
    public static Item KEYCARD_GOLD;
    public static Item POWER_CELL;
    public static Item O2_CANISTER;
    public static Item ALIEN_SEED_PACKET;

    private StationItems() {}

    public static void init() {
        // plain returns an already registered item, so each handle always points at the instance
        // in BY_ID.
        KEYCARD_BLUE = plain("keycard_blue");
        KEYCARD_RED = plain("keycard_red");
        KEYCARD_GOLD = plain("keycard_gold");
        POWER_CELL = plain("power_cell");
        // The canister bypasses plain, so its id gets no BY_ID check.
        O2_CANISTER = ModItems.register("o2_canister", Canister::new, new Item.Properties().stacksTo(16));
        // -- quest components
        plain("overseer_lens");
        plain("signal_decoder");
        plain("specimen_sample");
        plain("station_alloy");
        plain("station_alloy_template");
        plain("station_salvage");
        ALIEN_SEED_PACKET = plain("alien_seed_packet");
        // -- one transponder per race
        for (String race : StationSites.RACES) {
            // One transponder per entry in StationSites.RACES; the guard repeats the check that
            // plain already makes.
            if (!ModItems.BY_ID.containsKey("transponder_" + race)) plain("transponder_" + race);
        }

        // -- station solids
        block(StationBlocks.PLATING);
        block(StationBlocks.CRACKED_PLATING);
        block(StationBlocks.SCORCHED_PLATING);
        block(StationBlocks.PLATING_STAIRS);
        block(StationBlocks.PLATING_SLAB);
        block(StationBlocks.PLATING_WALL);
        block(StationBlocks.PANEL);
        block(StationBlocks.PANEL_LIGHT);
        block(StationBlocks.MEMBRANE);

        // -- locks and doors
        block(StationBlocks.SEALED_AIRLOCK);
        block(StationBlocks.BLAST_DOOR);
        block(StationBlocks.READER_BLUE);
        block(StationBlocks.READER_RED);
        block(StationBlocks.READER_GOLD);
        block(StationBlocks.LASER);

        // -- hazards and flora
        block(StationBlocks.VENT_GRATE);
        block(StationBlocks.RADIATION_VENT);
        block(StationBlocks.POWER_SOCKET);
        block(StationBlocks.STATION_REACTOR_CORE);
        block(StationBlocks.CRYO_POD);
        block(StationBlocks.SPECIMEN_TANK);
        block(StationBlocks.HOLO_TABLE);
        block(StationBlocks.XENO_GROWTH);
        block(StationBlocks.XENO_VEIN);
        block(StationBlocks.ALIEN_SEED);
        block(StationBlocks.PIPE);

        // -- sigils, machines and the beacon
        block(StationBlocks.TRANSPONDER_CACHE);
        block(StationBlocks.STATION_SPAWNER);
        block(StationBlocks.TURRET_MOUNT);
        block(StationBlocks.COMMS_DISH);
        block(StationBlocks.OVERSEER_HUB);
        block(StationBlocks.GRAVITY_CORE);

        // -- the ship
        block(ShipBlocks.HULL);
        block(ShipBlocks.CRACKED_HULL);
        block(ShipBlocks.GRATE);
        block(ShipBlocks.ENGINE_CORE);
        // Each glyph block gets its own block item, named after the block.
        for (Block glyph : ShipBlocks.GLYPHS) block(glyph);

        // -- spawn eggs
        StageMobs.registerEggs();
        // -- weapons
        StageWeapons.init();
    }

    /**
     * Returns the existing item for a known id, otherwise registers a new item with default
     * properties.
     */
    private static Item plain(String id) {
        if (ModItems.BY_ID.containsKey(id)) {
            return ModItems.BY_ID.get(id);
        }
        return ModItems.register(id, Item::new, new Item.Properties());
    }

    private static void block(Block block) {
        // A null block field is skipped.
        if (block == null) return; // block not registered
        // The item id is the block's registry path, so each block item shares its block's name.
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        if (ModItems.BY_ID.containsKey(path)) return; // item already registered
        ModItems.register(path, p -> new BlockItem(block, p), new Item.Properties());
    }

    /** Refills the player's air supply and spends the canister. */
    public static final class Canister extends Item {
        public Canister(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            if (!level.isClientSide()) {
                // Refills air to the maximum on the server; the client only returns CONSUME.
                player.setAirSupply(player.getMaxAirSupply());
                // Creative players keep the canister.
                if (!player.getAbilities().instabuild) player.getItemInHand(hand).shrink(1);
            }
            return InteractionResult.CONSUME;
        }
    }
}
