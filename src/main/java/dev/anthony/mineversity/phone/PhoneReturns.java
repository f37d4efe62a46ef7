/*
 * A per-world saved list of phones still owed, stored in the overworld's data storage under
 * "phone_returns" in the field "pending". Each entry is an owner UUID string, and the same owner
 * may appear more than once, once per phone. add appends an entry, take removes all of one owner's
 * entries, and both mark the data dirty so it gets saved.
 */
package dev.anthony.mineversity.phone;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Phones owed to players, one entry per phone, keyed by the owner's UUID string. */
public final class PhoneReturns extends SavedData {

    public static final Codec<PhoneReturns> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().optionalFieldOf("pending", List.of()).forGetter(d -> List.copyOf(d.pending))
    ).apply(i, PhoneReturns::new));

    public static final SavedDataType<PhoneReturns> TYPE = new SavedDataType<>(
            Mineversity.id("phone_returns"),
            () -> new PhoneReturns(List.of()),
            CODEC,
            null);

    private final List<String> pending;

    public PhoneReturns(List<String> pending) {
        // Copied into an ArrayList so that a list from the codec, or List.of() from the default,
        // can still change.
        this.pending = new ArrayList<>(pending);
    }

    public static PhoneReturns get(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(TYPE);
    }

    public void add(String owner) {
        pending.add(owner);
        setDirty();
    }

    /** Removes every phone owed to this owner and returns how many there were. */
    public int take(String owner) {
        int taken = 0;
        // Walks backwards so that each removal shifts only entries already checked. For example,
        // [A, B, A] with take(A) removes index 2, skips B, removes index 0, and returns 2, leaving
        // [B].
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (owner.equals(pending.get(i))) {
                pending.remove(i);
                taken++;
            }
        }
        if (taken > 0) setDirty();
        return taken;
    }
}
