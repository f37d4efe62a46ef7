package dev.anthony.mineversity.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.AbstractHorse;

/**
 * Tamed companions that kill get tougher, and rideable ones faster. The growth record is attached via {@link #TYPE} and re-applied to attributes each
 * growth.
 */
public final class TameGrowth {
    /** Persistent growth record: kills so far plus the BASE attribute values the growth is measured from. */
    public record Record(int kills, double health, double damage, double speed, double jump) {
        /**
         * Fields missing from saved data fall back to these defaults.
         */
        public static final Codec<Record> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.optionalFieldOf("kills", 0).forGetter(Record::kills),
                Codec.DOUBLE.optionalFieldOf("health", 20.0).forGetter(Record::health),
                Codec.DOUBLE.optionalFieldOf("damage", 1.0).forGetter(Record::damage),
                Codec.DOUBLE.optionalFieldOf("speed", 0.25).forGetter(Record::speed),
                Codec.DOUBLE.optionalFieldOf("jump", 0.42).forGetter(Record::jump)
        ).apply(instance, Record::new));
    }

    /** Killstreak growth: +0.5% of base health and attack per kill, +0.01% speed/jump per kill for mounts. */
    public static final AttachmentType<Record> TYPE = AttachmentRegistry.create(Mineversity.id("tame_kills"), builder -> builder.persistent(Record.CODEC));

    private TameGrowth() {
    }

    public static void init() {
        TYPE.identifier();
        ServerLivingEntityEvents.AFTER_DEATH.register((victim, source) -> {
            // Only kills made by a tamed companion count.
            boolean killedByCompanion = source.getEntity() instanceof Mob killer && killer != victim && Companion.isTamed(killer);
            if (killedByCompanion) {
                // The cast holds because the instanceof check above passed.
                grow((Mob) source.getEntity());
            }
        });
    }

    private static void grow(Mob companion) {
        Record record = companion.getAttached(TYPE);
        // Takes attribute base values, so anything added by modifiers is left out of the snapshot.
        if (record == null) {
            // First kill: capture the pre-growth base values so scaling stays exact across kills.
            record = new Record(0, base(companion, Attributes.MAX_HEALTH, companion.getMaxHealth()),
                    base(companion, Attributes.ATTACK_DAMAGE, 1.0),
                    base(companion, Attributes.MOVEMENT_SPEED, 0.25),
                    base(companion, Attributes.JUMP_STRENGTH, companion instanceof AbstractHorse ? 0.7 : 0.42));
        }

        int kills = record.kills() + 1;
        // Growth is linear from the stored base, not compounding. At 10 kills survivability is
        // 1.05, so base health 20 becomes 21. Mobility is 1.001, so speed 0.25 becomes 0.25025.
        double survivability = 1.0 + 0.005 * kills; // tankier: max health + attack damage
        double mobility = 1.0 + 0.0001 * kills;     // faster: movement speed + jump
        float oldMax = companion.getMaxHealth();

        set(companion, Attributes.MAX_HEALTH, record.health() * survivability);
        set(companion, Attributes.ATTACK_DAMAGE, record.damage() * survivability);
        // Grow INTO the new max (filling health, not clipping it) without healing to full: only the newly gained max widens the pool.
        float gained = companion.getMaxHealth() - oldMax;
        // Health rises only by the max gained: at 12/20 with a new max of 21, health becomes 13.
        if (gained > 0.0f) companion.setHealth(Math.min(companion.getMaxHealth(), companion.getHealth() + gained));
        // Mobility boost is for RIDEABLE mounts only. The tankiness above still stands.
        boolean rideable = companion instanceof AbstractHorse || Companion.isMount(companion);
        if (rideable) {
            set(companion, Attributes.MOVEMENT_SPEED, record.speed() * mobility);
            set(companion, Attributes.JUMP_STRENGTH, record.jump() * mobility);
        }

        // Base values carry over unchanged and only kills advances, so kills also count for
        // companions whose speed and jump are not boosted.
        companion.setAttached(TYPE, new Record(kills, record.health(), record.damage(), record.speed(), record.jump()));
    }

    /** The creature's BASE value for an attribute, or fallback when it has no such attribute. */
    private static double base(Mob companion, Holder<Attribute> attribute, double fallback) {
        AttributeInstance instance = companion.getAttribute(attribute);
        return instance == null ? fallback : instance.getBaseValue();
    }

    private static void set(Mob companion, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = companion.getAttribute(attribute);
        // Skip missing attributes and non-positive values.
        if (instance != null && value > 0) instance.setBaseValue(value);
    }
}
