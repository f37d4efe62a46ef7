/*
 * Flattens a player's LoreData into an immutable record that can travel from server to client in a
 * menu-opening packet. The from method builds it on the server, filling defaults for flags and
 * nulls. The codec then writes the fields in a fixed order and reads them back in that same order.
 * Both write and read must list every field identically, because the stream carries no field
 * names.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * A read-only snapshot of a player's lore sheet, sent to a viewer of the Lore screen.
 * Built server-side via {@link #from}, serialized by {@link #STREAM_CODEC}.
 */
public record LoreView(
    String ownerName,
    String race,
    String sin,
    String faith,
    double faithPoints,
    double mana,
    int capacity,
    int money,
    int debt,
    List<String> skills,
    String activeSkill,
    boolean editable,
    UUID ownerId,
    boolean immortal,
    double darkness,
    int giantHearts,
    boolean faithLocked,
    double darknessMax,
    String polymorph,
    String perks
) {
    /**
     * Pairs write and read. Neither tags its fields, so a field added to the record must go into
     * both at the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LoreView> STREAM_CODEC =
            StreamCodec.of(LoreView::write, LoreView::read);

    /**
     * Clamps faithPoints at zero, so a stored -3.5 is sent as 0. A null polymorph becomes "". A
     * missing "immortal" flag reads as false and a missing "perks" flag as "". Skills are copied
     * into an immutable list, so later changes to the LoreData do not show in the snapshot.
     */
    public static LoreView from(net.minecraft.server.level.ServerPlayer subject, LoreData d,
                                boolean editable) {
        return new LoreView(
                LoreService.username(subject),
                d.race(),
                d.sin(),
                d.faith(),
                Math.max(0, d.faithPoints()),
                d.mana(),
                d.manaCapacity(),
                d.money(),
                d.debt(),
                List.copyOf(d.skills()),
                d.activeSkill(),
                editable,
                subject.getUUID(),
                d.flags().getBooleanOr("immortal", false),
                d.darkness(),
                d.giantHearts(),
                d.faithLocked(),
                d.darknessMax(),
                d.polymorph() == null ? "" : d.polymorph(),
                d.flags().getStringOr("perks", "")
        );
    }

    /**
     * Ints are written as VarInts and doubles as full 8-byte values. Only polymorph and perks are
     * guarded against null here; the other strings are written as they are.
     */
    private static void write(RegistryFriendlyByteBuf buf, LoreView v) {
        buf.writeUtf(v.ownerName);
        buf.writeUtf(v.race);
        buf.writeUtf(v.sin);
        buf.writeUtf(v.faith);
        buf.writeDouble(v.faithPoints);
        buf.writeDouble(v.mana);
        buf.writeVarInt(v.capacity);
        buf.writeVarInt(v.money);
        buf.writeVarInt(v.debt);
        // The count comes before the entries so read knows how many strings to pull; for example,
        // 2 is followed by two strings.
        buf.writeVarInt(v.skills.size());
        for (String skill : v.skills) {
            buf.writeUtf(skill);
        }
        buf.writeUtf(v.activeSkill);
        buf.writeBoolean(v.editable);
        buf.writeUUID(v.ownerId);
        buf.writeBoolean(v.immortal);
        buf.writeDouble(v.darkness);
        buf.writeVarInt(v.giantHearts);
        buf.writeBoolean(v.faithLocked);
        buf.writeDouble(v.darknessMax);
        // A null is written as an empty string, so the decoded view always holds "" rather than
        // null for these two fields.
        buf.writeUtf(v.polymorph == null ? "" : v.polymorph);
        buf.writeUtf(v.perks == null ? "" : v.perks);
    }

    /**
     * Reads each field in exactly the order write emits them. Reading one out of place would shift
     * every later value.
     */
    private static LoreView read(RegistryFriendlyByteBuf buf) {
        String ownerName = buf.readUtf();
        String race = buf.readUtf();
        String sin = buf.readUtf();
        String faith = buf.readUtf();
        double faithPoints = buf.readDouble();
        double mana = buf.readDouble();
        int manaCapacity = buf.readVarInt();
        int money = buf.readVarInt();
        int debt = buf.readVarInt();
        int skillCount = buf.readVarInt();
        List<String> skills = new ArrayList<>(skillCount);
        for (int i = 0; i < skillCount; i++) {
            skills.add(buf.readUtf());
        }
        String activeSkill = buf.readUtf();
        boolean editable = buf.readBoolean();
        UUID ownerId = buf.readUUID();
        boolean immortal = buf.readBoolean();
        double darkness = buf.readDouble();
        int giantHearts = buf.readVarInt();
        boolean faithLocked = buf.readBoolean();
        double darknessMax = buf.readDouble();
        String polymorph = buf.readUtf();
        String perks = buf.readUtf();
        // The skills list is made immutable, just like the one from builds on the server.
        return new LoreView(ownerName, race, sin, faith, faithPoints, mana, manaCapacity,
                money, debt, List.copyOf(skills), activeSkill, editable, ownerId, immortal, darkness,
                giantHearts, faithLocked, darknessMax, polymorph, perks);
    }
}
