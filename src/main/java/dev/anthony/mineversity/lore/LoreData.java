/*
 * Holds a player's lore state as an immutable record, together with its serialization codec and a
 * random starting roll. CODEC groups sixteen entries into one flat map: fifteen ordinary fields
 * plus the TAIL MapCodec, which reads and writes debt and version as sibling keys and is unpacked
 * back into the record by the apply lambda. Each with-method returns a new record; most build it
 * through copy, which carries debt, flags, faithLocked and version over unchanged, and several
 * clamp or round their input. The flags CompoundTag is passed by reference into every copy, so
 * in-place edits to it are seen by each record that shares it.
 */
package dev.anthony.mineversity.lore;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

/**
 * Per-player lore state.
 *
 * <p>The trailing bookkeeping fields (debt, version) ride a tail {@link MapCodec}:
 * group() takes at most 16 fields, so the tail writes its keys into the same
 * flat map.
 */
public record LoreData(
        String race,
        String sin,
        int manaCapacity,
        double mana,
        String faith,
        double faithPoints,
        int money,
        int debt,
        double darkness,
        double darknessMax,
        int giantHearts,
        String polymorph,
        List<String> skills,
        String activeSkill,
        CompoundTag flags,
        boolean faithLocked,
        int version) {

    /**
     * roll picks the sin from SINS; race is always set to human and faith to empty there.
     */
    public static final String[] RACES = {"human", "dwarf", "fairy", "orc", "elf", "angel", "giant", "demon"};
    public static final String[] SINS = {"pride", "greed", "lust", "gluttony", "envy", "sloth", "wrath", "pure"};
    public static final String[] FAITHS = {"science", "divine", "evil", "magic"};
    /**
     * Upper bound used by withCapacity; the lower bound of 20 lives in that method.
     */
    public static final int MAX_CAPACITY = 500;

    // Accepts ints or doubles, writes doubles.
    private static final Codec<Double> MANA_CODEC =
            Codec.either(Codec.DOUBLE, Codec.INT).xmap(
                    either -> either.map(Double::doubleValue, Integer::doubleValue),
                    Either::left);

    /** The bookkeeping tail; absent keys decode to the defaults. */
    private record Tail(int debt, int version) {
    }

    /**
     * Hand-written MapCodec so debt and version sit beside the other fields instead of under a
     * nested key.
     */
    private static final MapCodec<Tail> TAIL = new MapCodec<>() {
        @Override
        public <T> Stream<T> keys(DynamicOps<T> ops) {
            // Declares the two keys this codec owns, for formats that list a map codec's keys up
            // front.
            return Stream.of(ops.createString("debt"), ops.createString("version"));
        }

        @Override
        public <T> DataResult<Tail> decode(DynamicOps<T> ops, MapLike<T> input) {
            // Decoding never fails: a missing or non-numeric debt becomes 0 and a missing or
            // non-numeric version becomes 1.
            return DataResult.success(new Tail(
                    readInt(ops, input.get("debt"), 0),
                    readInt(ops, input.get("version"), 1)));
        }

        @Override
        public <T> RecordBuilder<T> encode(Tail tail, DynamicOps<T> ops, RecordBuilder<T> out) {
            // Adds both keys to the shared record builder, so the encoded output stays one flat
            // map.
            return out.add("debt", ops.createInt(tail.debt()))
                    .add("version", ops.createInt(tail.version()));
        }

        private static <T> int readInt(DynamicOps<T> ops, T value, int fallback) {
            if (value == null) return fallback;
            // A non-numeric value gives an empty result and the fallback; doubles are truncated by
            // intValue, e.g. 2.7 reads as 2.
            return ops.getNumberValue(value).result().map(Number::intValue).orElse(fallback);
        }
    };

    /**
     * race, sin, mana_capacity, mana, faith, money, skills and active_skill are required, and
     * decoding fails without them; the optional fields take the defaults shown, and the double
     * fields use MANA_CODEC so ints are accepted too.
     */
    public static final Codec<LoreData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("race").forGetter(LoreData::race),
            Codec.STRING.fieldOf("sin").forGetter(LoreData::sin),
            Codec.INT.fieldOf("mana_capacity").forGetter(LoreData::manaCapacity),
            MANA_CODEC.fieldOf("mana").forGetter(LoreData::mana),
            Codec.STRING.fieldOf("faith").forGetter(LoreData::faith),
            MANA_CODEC.optionalFieldOf("faith_points", 0.0).forGetter(LoreData::faithPoints),
            Codec.INT.fieldOf("money").forGetter(LoreData::money),
            MANA_CODEC.optionalFieldOf("darkness", 1.0).forGetter(LoreData::darkness),
            MANA_CODEC.optionalFieldOf("darkness_max", 1.0).forGetter(LoreData::darknessMax),
            Codec.INT.optionalFieldOf("giant_bonus_hearts", 0).forGetter(LoreData::giantHearts),
            Codec.STRING.optionalFieldOf("polymorph", "").forGetter(LoreData::polymorph),
            Codec.STRING.listOf().fieldOf("skills").forGetter(LoreData::skills),
            Codec.STRING.fieldOf("active_skill").forGetter(LoreData::activeSkill),
            CompoundTag.CODEC.optionalFieldOf("flags", new CompoundTag()).forGetter(LoreData::flags),
            Codec.BOOL.optionalFieldOf("faith_locked", false).forGetter(LoreData::faithLocked),
            TAIL.forGetter(d -> new Tail(d.debt(), d.version())))
            .apply(instance, (race, sin, cap, mana, faith, fp, money, darkness, dmax, giant, poly, skills, active, flags, locked, tail) ->
                    new LoreData(race, sin, cap, mana, faith, fp, money, tail.debt(), darkness, dmax, giant, poly, skills, active, flags, locked, tail.version())));

    // Starter kit.
    public static final List<String> STARTER_SKILLS = List.of("dash", "sky_step", "critical_focus");
    public static final String STARTER_ACTIVE = "dash";

    public static LoreData roll(RandomSource random) {
        // Mana starts full: cap is passed as both capacity and current mana below.
        int cap = 20 + random.nextInt(181); // 20..200
        String race = "human";
        String faith = "";
        List<String> startSkills = new ArrayList<>(STARTER_SKILLS);
        CompoundTag flags = new CompoundTag();
        // Starter flags written into the new player's flags compound.
        flags.putBoolean("race_kit", true);
        flags.putInt("feathers", 5);
        return new LoreData(
                race,
                SINS[random.nextInt(SINS.length)],
                cap,
                cap,
                faith,
                0.0,
                0,
                0,
                1.0,
                1.0,
                0,
                "",
                List.copyOf(startSkills),
                STARTER_ACTIVE,
                flags,
                false,
                1);
    }

    public LoreData withMana(double next) {
        // Clamps to 0..manaCapacity, then rounds to hundredths, e.g. 37.5 with capacity 30 gives
        // 30.0 and 12.346 gives 12.35.
        double clamped = Math.max(0.0, Math.min(manaCapacity, next));
        double rounded = Math.round(clamped * 100.0) / 100.0;
        return copy(race, sin, manaCapacity, rounded, faith, faithPoints, money, darkness, darknessMax, giantHearts, polymorph, skills, activeSkill);
    }

    public LoreData withCapacity(int next) {
        // Clamps to 20..500 and lowers mana to the new cap, e.g. withCapacity(10) with mana 50
        // gives capacity 20 and mana 20.
        int clamped = Math.max(20, Math.min(MAX_CAPACITY, next));
        return copy(race, sin, clamped, Math.min(mana, clamped), faith, faithPoints, money, darkness, darknessMax, giantHearts, polymorph, skills, activeSkill);
    }

    public LoreData withMoney(int next) {
        // Money never goes below 0.
        return copy(race, sin, manaCapacity, mana, faith, faithPoints, Math.max(0, next), darkness, darknessMax, giantHearts, polymorph, skills, activeSkill);
    }

    public LoreData withDebt(int next) {
        // debt is not a copy parameter, so this builds the record directly; negative values become
        // 0.
        return new LoreData(race, sin, manaCapacity, mana, faith, faithPoints, money, Math.max(0, next), darkness, darknessMax, giantHearts, polymorph, skills, activeSkill, flags, faithLocked, version);
    }

    public LoreData withRace(String next) {
        return copy(next, sin, manaCapacity, mana, faith, faithPoints, money, darkness, darknessMax, giantHearts, polymorph, skills, activeSkill);
    }

    public LoreData withSin(String next) {
        return copy(race, next, manaCapacity, mana, faith, faithPoints, money, darkness, darknessMax, giantHearts, polymorph, skills, activeSkill);
    }

    public LoreData withFaith(String next) {
        return copy(race, sin, manaCapacity, mana, next, faithPoints, money, darkness, darknessMax, giantHearts, polymorph, skills, activeSkill);
    }

    public LoreData withFaithLocked(boolean locked) {
        // faithLocked is also outside copy's parameters, so the record is built directly.
        return new LoreData(race, sin, manaCapacity, mana, faith, faithPoints, money, debt, darkness, darknessMax, giantHearts, polymorph, skills, activeSkill, flags, locked, version);
    }

    public LoreData withFaithPoints(double next) {
        // Floors at 0 before rounding, e.g. -4.2 stores 0.0 and 7.126 stores 7.13.
        double clamped = Math.max(0.0, next);
        double rounded = Math.round(clamped * 100.0) / 100.0;
        return copy(race, sin, manaCapacity, mana, faith, rounded, money, darkness, darknessMax, giantHearts, polymorph, skills, activeSkill);
    }

    /** Like {@link #withFaithPoints}, but allows negative values. */
    public LoreData withSignedFaithPoints(double next) {
        // No floor: -3.456 rounds via Math.round(-345.6) = -346 to -3.46.
        double rounded = Math.round(next * 100.0) / 100.0;
        return copy(race, sin, manaCapacity, mana, faith, rounded, money, darkness, darknessMax, giantHearts, polymorph, skills, activeSkill);
    }

    public LoreData withDarkness(double next) {
        // darknessMax keeps the highest darkness reached: setting 5 with max 3 raises max to 5,
        // and lowering darkness never lowers it.
        double rounded = Math.round(Math.max(0.0, next) * 100.0) / 100.0;
        double max = Math.max(darknessMax, rounded);
        return copy(race, sin, manaCapacity, mana, faith, faithPoints, money, rounded, max, giantHearts, polymorph, skills, activeSkill);
    }

    public LoreData withGiantHearts(int hearts) {
        return copy(race, sin, manaCapacity, mana, faith, faithPoints, money, darkness, darknessMax, Math.max(0, hearts), polymorph, skills, activeSkill);
    }

    public LoreData withPolymorph(String form) {
        // A null form is stored as the empty string, the same value the codec uses as its default.
        return copy(race, sin, manaCapacity, mana, faith, faithPoints, money, darkness, darknessMax, giantHearts, form == null ? "" : form, skills, activeSkill);
    }

    public LoreData withSkills(List<String> next, String active) {
        // Stores an unmodifiable copy, so later changes to the caller's list do not reach the
        // record.
        return copy(race, sin, manaCapacity, mana, faith, faithPoints, money, darkness, darknessMax, giantHearts, polymorph, List.copyOf(next), active);
    }

    public boolean knows(String skillId) {
        return skills.contains(skillId);
    }

    public List<String> skillList() {
        // Returns a mutable copy for callers to edit before passing it back through withSkills.
        return new ArrayList<>(skills);
    }

    private LoreData copy(
            String race, String sin, int manaCapacity, double mana, String faith, double faithPoints, int money,
            double darkness, double darknessMax, int giantHearts, String polymorph, List<String> skills, String activeSkill
    ) {
        // debt, flags, faithLocked and version come from this record, so every copy-based
        // with-method keeps them unchanged.
        return new LoreData(race, sin, manaCapacity, mana, faith, faithPoints, money, debt, darkness, darknessMax, giantHearts, polymorph, skills, activeSkill, flags, faithLocked, version);
    }
}
