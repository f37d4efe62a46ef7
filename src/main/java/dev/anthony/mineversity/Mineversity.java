/*
 * Acts as the mod's Fabric entry point: Fabric calls onInitialize once at startup, and it runs
 * every subsystem's setup call in one fixed sequence, then logs that loading finished. The static
 * id helper builds identifiers under the mod's namespace, and MOD_ID also names the shared LOGGER.
 * The sequence is the only coordination between the subsystems here, so each call runs after all
 * the calls above it have finished.
 */
package dev.anthony.mineversity;

import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.command.ModCommands;
import dev.anthony.mineversity.dungeon.BossDamageTracker;
import dev.anthony.mineversity.dungeon.Dungeons;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.enchant.ElementHit;
import dev.anthony.mineversity.entity.CitizenWanted;
import dev.anthony.mineversity.entity.Companion;
import dev.anthony.mineversity.entity.GolfPlay;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.TameGrowth;
import dev.anthony.mineversity.essence.EssenceSources;
import dev.anthony.mineversity.event.AlienRaidDefinitions;
import dev.anthony.mineversity.event.ModEvents;
import dev.anthony.mineversity.event.ModSpawns;
import dev.anthony.mineversity.event.RubyLuck;
import dev.anthony.mineversity.faith.FaithPlay;
import dev.anthony.mineversity.fluid.ModFluids;
import dev.anthony.mineversity.frontier.FrontierPlay;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.ModPotions;
import dev.anthony.mineversity.loot.ModLoot;
import dev.anthony.mineversity.loot.ModLootInjects;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.menu.ModMenus;
import dev.anthony.mineversity.network.ModPayloads;
import dev.anthony.mineversity.particle.ContentParticles;
import dev.anthony.mineversity.particle.CrimsonParticles;
import dev.anthony.mineversity.particle.HeatParticles;
import dev.anthony.mineversity.particle.GearParticles;
import dev.anthony.mineversity.permission.ModPermissions;
import dev.anthony.mineversity.phone.PhoneService;
import dev.anthony.mineversity.planet.PlanetProfiles;
import dev.anthony.mineversity.recipe.MetalLockRecipe;
import dev.anthony.mineversity.recipe.RingRecipe;
import dev.anthony.mineversity.registry.ModCreativeTabs;
import dev.anthony.mineversity.sound.ModSounds;
import dev.anthony.mineversity.station.StationProcessors;
import dev.anthony.mineversity.world.HoneyWorld;
import dev.anthony.mineversity.world.ModWorldgen;
import dev.anthony.mineversity.world.TinyWorld;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Mineversity implements ModInitializer {
    /**
     * Namespace for every identifier built by id() and the name of the shared logger.
     */
    public static final String MOD_ID = "mineversity";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Calls run strictly top to bottom, so moving one changes which registrations already
        // exist when it and the calls after it run; fluids and blocks come before entities and
        // items here.
        StationProcessors.register();
        ModPermissions.init();
        ModAttachments.init();
        ModEffects.init();
        ElementHit.register();
        GearParticles.register();
        HeatParticles.register();
        ContentParticles.register();
        CrimsonParticles.register();
        ModSounds.register();
        ModFluids.init();
        ModBlocks.init();
        ModEntities.init();
        ModItems.init();

        // Recipes, potions, essence sources, loot, menus and creative tabs are all set up after
        // the item registrations above.
        MetalLockRecipe.register();
        RingRecipe.register();
        ModPotions.init();
        EssenceSources.init();
        ModLoot.init();
        ModLootInjects.register();
        ModMenus.init();
        ModCreativeTabs.init();
        ModPayloads.init();
        PhoneService.init();
        TameGrowth.init();
        Companion.init();
        ModCommands.init();
        ModEvents.init();
        FaithPlay.init();
        CitizenWanted.init();
        GolfPlay.init();
        RubyLuck.init();
        ModSpawns.init();
        ModWorldgen.init();
        HoneyWorld.init();
        TinyWorld.init();

        // Planet, raid, dungeon and boss-damage setup runs after world generation and the event
        // hooks.
        PlanetProfiles.init();
        AlienRaidDefinitions.init();
        Dungeons.init();
        BossDamageTracker.init();

        FrontierPlay.init();

        // Logged only after every call above returns; an exception in any of them stops the
        // sequence before this line.
        LOGGER.info("Mineversity loaded");
    }

    /**
     * Prefixes the given path with the mod namespace, e.g. id("forge_gate") gives
     * mineversity:forge_gate.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
