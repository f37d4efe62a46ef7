/*
 * Registers the frontier items with ModItems: plain items, FrontierGun weapons, a dyed head-slot
 * hat, block items for FrontierBlocks and spawn eggs for FrontierFolk and RemodelMobs types. init
 * is the single entry point and drives everything through small helpers that each decide whether
 * to register one entry. item, gun and blockItem leave alone a name already in ModItems.BY_ID or
 * in the built-in item registry under Mineversity.id(name). A block or entity type that is still
 * null when init runs is skipped, so it gets no item.
 */
package dev.anthony.mineversity.frontier;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;

/** Frontier items, block items, and spawn eggs. */
public final class FrontierItems {

    /**
     * Packed colour handed to DyedItemColor in cowboyHat, so every cowboy hat carries this dye as
     * a default component.
     */
    private static final int HAT_DYE = -9617374;

    private FrontierItems() {
    }

    public static void init() {
        item("kingpin_signet", new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
        item("kingpin_minigun_trophy", new Item.Properties().stacksTo(1));
        item("express_key", new Item.Properties());
        // The three numbers go, in order, to FrontierGun's constructor as damage, reloadTicks and
        // speed; the revolver below, for example, passes 9.0, 10 and 3.2.
        gun("bandit_pistol", 7.0F, 8, 3.1F);
        item("bounty_contract", new Item.Properties());

        // The hat's properties come from cowboyHat rather than the plain defaults, which gives it
        // a single stack, a head slot and a dye.
        item("cowboy_hat", cowboyHat());
        item("gold_tooth", new Item.Properties());
        gun("kingpin_minigun", 4.0F, 2, 3.5F);
        item("kingpins_ledger", new Item.Properties());
        item("kingpins_vault_key", new Item.Properties());
        gun("lever_rifle", 13.0F, 16, 3.6F);
        gun("rattler_pistol", 6.0F, 5, 3.3F);
        gun("revolver", 9.0F, 10, 3.2F);
        item("revolver_round", new Item.Properties());
        item("sealed_parcel", new Item.Properties());
        item("shackle_key", new Item.Properties());
        item("sheriff_star", new Item.Properties());
        item("wanted_poster", new Item.Properties());
        item("western_medallion", new Item.Properties());

        item("dynamite", new Item.Properties());

        // Each block item wraps the FrontierBlocks field named here. If that field is still null,
        // blockItem returns early and registers nothing.
        blockItem("quest_board", FrontierBlocks.QUEST_BOARD);
        blockItem("poker_table", FrontierBlocks.POKER_TABLE);
        blockItem("chandelier", FrontierBlocks.CHANDELIER);
        blockItem("shackle_post", FrontierBlocks.SHACKLE_POST);
        blockItem("roulette_wheel", FrontierBlocks.ROULETTE_WHEEL);
        blockItem("slot_machine", FrontierBlocks.SLOT_MACHINE);
        blockItem("kingpin_summon_block", FrontierBlocks.KINGPIN_SUMMON);
        blockItem("bandit_post", FrontierBlocks.BANDIT_POST);
        blockItem("prisoner_post", FrontierBlocks.PRISONER_POST);
        blockItem("npc_post", FrontierBlocks.NPC_POST);

        // The registered id is the given name with "_spawn_egg" appended, so "sheriff" becomes
        // "sheriff_spawn_egg".
        egg("bandit_gunslinger", FrontierFolk.GUNSLINGER);
        egg("bandit_rider", FrontierFolk.RIDER);
        egg("bandit_brawler", FrontierFolk.BRAWLER);
        egg("bandit_lancer", FrontierFolk.LANCER);
        egg("bandit_dynamiter", FrontierFolk.DYNAMITER);
        egg("bandit_shieldhand", FrontierFolk.SHIELDHAND);
        egg("bandit_captain", FrontierFolk.CAPTAIN);
        egg("prisoner", FrontierFolk.PRISONER);
        egg("townsfolk", FrontierFolk.TOWNSFOLK);
        egg("sheriff", FrontierFolk.SHERIFF);
        egg("deputy", FrontierFolk.DEPUTY);
        egg("bartender", FrontierFolk.BARTENDER);
        egg("tavern_keeper", FrontierFolk.TAVERN_KEEPER);
        // Null-safe so a missing entity type never breaks item registration.
        egg("western_kingpin", RemodelMobs.WESTERN_KINGPIN);
        egg("vulture", RemodelMobs.VULTURE);
        egg("dustrunner", RemodelMobs.DUSTRUNNER);
        egg("tumbleweed", RemodelMobs.TUMBLEWEED);
    }

    /**
     * Only a null type stops registration here. No name lookup is made before ModItems.spawnEgg is
     * called.
     */
    private static void egg(String name, EntityType<? extends Mob> type) {
        if (type == null) {
            return;
        }
        ModItems.spawnEgg(name + "_spawn_egg", type);
    }

    /**
     * Builds the hat's properties with an Equippable component for the HEAD slot. Its asset key is
     * cowboy_hat under EquipmentAssets.ROOT_ID in this mod's namespace.
     */
    private static Item.Properties cowboyHat() {
        ResourceKey<EquipmentAsset> asset =
                ResourceKey.create(
                        EquipmentAssets.ROOT_ID,
                        Mineversity.id("cowboy_hat"));
        return new Item.Properties().stacksTo(1)
                .component(DataComponents.EQUIPPABLE,
                        Equippable.builder(EquipmentSlot.HEAD)
                                .setAsset(asset).build())
                .component(DataComponents.DYED_COLOR,
                        new DyedItemColor(HAT_DYE));
    }

    /**
     * The bare name is looked up in ModItems.BY_ID, and the namespaced id in
     * BuiltInRegistries.ITEM. A match in either one returns before any register call is made.
     */
    private static void gun(String name, float damage, int reloadTicks, float speed) {
        if (ModItems.BY_ID.containsKey(name) || BuiltInRegistries.ITEM
                .containsKey(Mineversity.id(name))) {
            return;
        }
        // The lambda defers construction, so ModItems creates the FrontierGun from the
        // stack-of-one properties given here, with the gun numbers captured from the call.
        ModItems.register(name, props -> new FrontierGun(props, damage, reloadTicks, speed),
                new Item.Properties().stacksTo(1));
    }

    private static void item(String name, Item.Properties properties) {
        if (ModItems.BY_ID.containsKey(name) || BuiltInRegistries.ITEM
                .containsKey(Mineversity.id(name))) {
            return;
        }
        ModItems.register(name, Item::new, properties);
    }

    /**
     * The null check on the block comes first, so a missing block returns early before either
     * registry is consulted.
     */
    private static void blockItem(String name, Block block) {
        if (block == null
                || ModItems.BY_ID.containsKey(name) || BuiltInRegistries.ITEM
                .containsKey(Mineversity.id(name))) {
            return;
        }
        ModItems.register(name, props -> new BlockItem(block, props),
                new Item.Properties());
    }
}
