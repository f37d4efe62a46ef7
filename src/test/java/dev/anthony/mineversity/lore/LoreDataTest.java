/*
 * Exercises the codec that the LORE attachment uses for saving. A fully set LoreData written to
 * NBT and read back must equal the original. An older JSON save with whole-number mana and no debt
 * or version reads with defaults. A save missing required fields fails to parse.
 */
package dev.anthony.mineversity.lore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.anthony.mineversity.TestServer;

import java.util.List;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class LoreDataTest {
    /**
     * SAVED is the persistence codec of the attachment itself, so these tests cover the same
     * encoding that player saves go through.
     */
    private static final Codec<LoreData> SAVED = ModAttachments.LORE.persistenceCodec();

    @Test
    void aPlayersLoreSurvivesTheSaveThroughItsAttachmentCodec() {
        ServerPlayer player = TestServer.player("LoreSaver");
        LoreData data = LoreService.get(player).withRace("elf").withFaith("magic").withMoney(77).withDebt(12).withMana(33.5);
        // A flag is written as well, so the round trip also covers the flags, not only the plain
        // fields.
        data.flags().putInt("feathers", 3);
        Tag saved = SAVED.encodeStart(NbtOps.INSTANCE, data).getOrThrow();
        assertEquals(data, SAVED.parse(NbtOps.INSTANCE, saved).getOrThrow());
    }

    @Test
    void anOlderSaveWithWholeManaAndNoTailReadsWithDefaults() {
        LoreData old = SAVED.parse(JsonOps.INSTANCE, JsonParser.parseString("""
            {"race": "dwarf", "sin": "greed", "mana_capacity": 80, "mana": 40, "faith": "divine", "money": 5,
             "skills": ["dash"], "active_skill": "dash"}""")).getOrThrow();
        // The integer mana 40 comes back as 40.0, the absent debt becomes 0 and the absent version
        // becomes 1.
        assertEquals(40.0, old.mana());
        assertEquals(0, old.debt());
        assertEquals(1, old.version());
        assertEquals(List.of("dash"), old.skills());
        // A save without a required field does not load.
        assertEquals(false, SAVED.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"race\": \"dwarf\"}")).isSuccess());
    }
}
