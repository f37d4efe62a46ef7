/*
 * An immutable record of a player's phone: four string lists, a photo list and the totem time. It
 * has a codec in which every field is optional, so data missing a field decodes to an empty list
 * or 0. The with methods each return a new record that differs in one field.
 */
package dev.anthony.mineversity.phone;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's phone, as data. Each list holds plain string lines, and the
 * totem time is stored alongside them.
 */
public record PhoneBook(List<String> contacts, List<String> party, List<String> pets,
        long totemAt, List<String> messages, List<String> photos) {

    /**
     * Matches what the codec produces for input with no fields.
     */
    public static final PhoneBook EMPTY = new PhoneBook(List.of(), List.of(), List.of(), 0L, List.of(), List.of());

    /**
     * totemAt is stored under the key "totem", not under its component name.
     */
    public static final Codec<PhoneBook> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().optionalFieldOf("contacts", List.of()).forGetter(PhoneBook::contacts),
            Codec.STRING.listOf().optionalFieldOf("party", List.of()).forGetter(PhoneBook::party),
            Codec.STRING.listOf().optionalFieldOf("pets", List.of()).forGetter(PhoneBook::pets),
            Codec.LONG.optionalFieldOf("totem", 0L).forGetter(PhoneBook::totemAt),
            Codec.STRING.listOf().optionalFieldOf("messages", List.of()).forGetter(PhoneBook::messages),
            Codec.STRING.listOf().optionalFieldOf("photos", List.of()).forGetter(PhoneBook::photos)
    ).apply(i, PhoneBook::new));

    /**
     * Each list-taking with method stores List.copyOf, so later changes to the caller's list do
     * not reach the record.
     */
    public PhoneBook withContacts(List<String> v) { return new PhoneBook(List.copyOf(v), party, pets, totemAt, messages, photos); }
    public PhoneBook withParty(List<String> v) { return new PhoneBook(contacts, List.copyOf(v), pets, totemAt, messages, photos); }
    public PhoneBook withPets(List<String> v) { return new PhoneBook(contacts, party, List.copyOf(v), totemAt, messages, photos); }
    public PhoneBook withTotem(long v) { return new PhoneBook(contacts, party, pets, v, messages, photos); }
    public PhoneBook withMessages(List<String> v) { return new PhoneBook(contacts, party, pets, totemAt, List.copyOf(v), photos); }
    public PhoneBook withPhotos(List<String> v) { return new PhoneBook(contacts, party, pets, totemAt, messages, List.copyOf(v)); }

    /** A mutable copy, for building a new list to write back without changing the original. */
    public static List<String> copy(List<String> v) { return new ArrayList<>(v); }
}
