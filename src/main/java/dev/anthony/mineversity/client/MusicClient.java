/*
 * Chooses and loops a music track on the client, with tick expected to be called repeatedly with
 * the client instance. The first tick runs scan once, filling READY with every name from
 * ModSounds.MUSIC_FILES whose ogg resource exists. After that, each tick prefers a nearby
 * targeting boss from FIGHTS, then falls back to the player's biome or dimension. A wanted name
 * missing from READY counts as silence. playing remembers the name this class started, so music
 * only restarts when the wanted track changes or the manager has stopped it.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.sound.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public final class MusicClient {

    private MusicClient() {
    }

    /** entity type id, music name */
    private static final String[][] FIGHTS = {
        {"mineversity:cyclone_eye", "boss_sky"},
        {"mineversity:glacier_king", "boss_icestone"},
        {"mineversity:cinder_drake", "boss_magmastone"},
        {"mineversity:thorn_engine", "boss_mossstone"},
        {"mineversity:oilsteel_boss", "boss_oilsteel"},
        {"mineversity:bilgemaw", "boss_sewer"},
        {"mineversity:red_magus", "boss_red_magus"},
        {"mineversity:prism_roc", "boss_prism_roc"},
        {"mineversity:void_star", "boss_void_star"},
        {"mineversity:barrel_bruiser", "boss_barrel_bruiser"},
        {"mineversity:ringmaster", "boss_ringmaster"},
        {"mineversity:crown_brute", "boss_crown_brute"},
        {"mineversity:bee_monarch", "boss_bee_monarch"},
        {"mineversity:spider_queen", "boss_spider_queen"},
        {"mineversity:western_kingpin", "boss_western_kingpin"},
        {"mineversity:mantis_matriarch", "boss_mantis_matriarch"},
        {"mineversity:maskmaw_leviathan", "boss_maskmaw_leviathan"},
        {"mineversity:scarfhood_gremlin", "boss_scarfhood_gremlin"},
        {"mineversity:soulpike_lancer", "boss_soulpike_lancer"},
        {"mineversity:stormmane_revenant", "boss_stormmane_revenant"},
        {"mineversity:galecloak_duelist", "boss_galecloak_duelist"},
        {"mineversity:tasselcrown_wraith", "boss_tasselcrown_wraith"},
        {"mineversity:mantid_sovereign", "boss_mantid_sovereign"},
        {"mineversity:spinecoil_wyrm", "boss_spinecoil_wyrm"},
        {"mineversity:antlered_abbot", "boss_antlered_abbot"},
        {"mineversity:plumed_banshee", "boss_plumed_banshee"},
        {"mineversity:inkveil_drifter", "boss_inkveil_drifter"},
        {"mineversity:hundredgrin_mass", "boss_hundredgrin_mass"},
        {"mineversity:horned_maskreaver", "boss_horned_maskreaver"},
        {"mineversity:prismwing_fae", "boss_prismwing_fae"}};

    /** music name -> Music, for files found in the resources */
    private static final Map<String, Music> READY = new HashMap<>();
    /**
     * Set at the start of scan, so a scan that throws partway is never retried.
     */
    private static boolean scanned;
    /**
     * Empty means this class has nothing playing; stop checks this before it calls the music
     * manager.
     */
    private static String playing = "";

    public static void tick(Minecraft mc) {
        if (!scanned) scan(mc);
        LocalPlayer p = mc.player;
        // With no player, as on the title screen, any track this class started is stopped.
        if (p == null) {
            stop(mc);
            return;
        }
        String want = boss(p);
        if (want == null) want = place(p);
        // Music with no ogg present is treated the same as no wanted track at all.
        if (want == null || !READY.containsKey(want)) {
            if (playing.length() > 0) stop(mc);
            return;
        }
        // Both the name and the manager are checked, so if the manager ended the track on its own,
        // the next tick starts it again.
        if (want.equals(playing) && mc.getMusicManager().isPlayingMusic(READY.get(want))) return;
        // Stops the previous track only if this class started one, before starting the new track.
        stop(mc);
        mc.getMusicManager().startPlaying(READY.get(want));
        playing = want;
    }

    private static void stop(Minecraft mc) {
        if (playing.isEmpty()) return;
        mc.getMusicManager().stopPlaying();
        playing = "";
    }

    /** boss theme when a fight entity with a live target is within 48 blocks of the player */
    private static String boss(LocalPlayer p) {
        // Grows the player's box by 48 on every side, making a search region about 97 blocks wide.
        AABB box = p.getBoundingBox().inflate(48);
        // Only living mobs with a current target count; the first listed mob whose type appears in
        // FIGHTS decides the track.
        for (Mob m : p.level().getEntitiesOfClass(Mob.class, box, e -> e.isAlive() && e.getTarget() != null)) {
            // Gives a namespaced string such as mineversity:glacier_king, matched against the
            // first column of FIGHTS.
            String tag = BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).toString();
            for (String[] fight : FIGHTS) {
                if (fight[0].equals(tag)) return fight[1];
            }
        }
        return null;
    }

    private static String place(LocalPlayer p) {
        // Falls back to an empty string when the biome holder has no key, which matches none of
        // the checks below.
        String biome = p.level().getBiome(p.blockPosition()).unwrapKey()
                .map(k -> k.identifier().toString()).orElse("");
        String dim = p.level().dimension().identifier().toString();
        // Biome checks come before dimension checks, so a listed biome inside a listed dimension
        // takes its biome track.
        if ("mineversity:pine_woods".equals(biome)) return "biome_pine_woods";
        if ("mineversity:prism_beach".equals(biome)) return "biome_prismatic_beach";
        if ("mineversity:ancient_jungle".equals(biome)) return "biome_ancient_jungle";
        if ("mineversity:fire_caves".equals(biome)) return "biome_fire_caves";
        if ("mineversity:deeper_caves".equals(dim)) return "biome_deeper_caves";
        if ("mineversity:honey".equals(dim)) return "biome_bee";
        if ("mineversity:purgatory".equals(dim)) return "biome_purgatory";
        return null;
    }

    private static void scan(Minecraft mc) {
        scanned = true;
        for (String name : ModSounds.MUSIC_FILES) {
            Identifier file = Mineversity.id(ModSounds.ogg(name));
            // getResource returns an Optional; an empty one means the file is absent, so it is
            // logged and left out of READY.
            if (mc.getResourceManager().getResource(file).isEmpty()) {
                Mineversity.LOGGER.info("Missing music file, skipped: {}", file);
                continue;
            }
            SoundEvent ev = ModSounds.musicEvent(name);
            // Zero minimum and maximum delay, with the replace flag set, so the track starts
            // immediately over current music; names with no event are skipped.
            if (ev != null) READY.put(name, new Music(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ev), 0, 0, true));
        }
    }
}
