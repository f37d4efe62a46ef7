/*
 * Defines one mob class shared by every bandit and townsperson type, and registers fourteen entity
 * types that differ in id, size, health, damage and armor. register builds each type through folk,
 * which reuses an already registered id and files the type into BANDITS or TOWNS. On each server
 * tick the mob packs its appearance (skin variant, soused state, lit fuse and costume) into one
 * synced integer. The client reads that integer for rendering and for the fuse particles.
 * FrontierState supplies per-mob role, skin and soused data, while Look picks pillager or villager
 * sounds.
 */
package dev.anthony.mineversity.frontier;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.sound.EntityVoices;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FrontierFolk extends PathfinderMob {
    public static EntityType<FrontierFolk> GUNSLINGER;
    public static EntityType<FrontierFolk> RIDER;
    public static EntityType<FrontierFolk> BRAWLER;
    public static EntityType<FrontierFolk> LANCER;
    public static EntityType<FrontierFolk> DYNAMITER;
    public static EntityType<FrontierFolk> SHIELDHAND;
    public static EntityType<FrontierFolk> CAPTAIN;
    public static EntityType<FrontierFolk> LIEUTENANT;
    public static EntityType<FrontierFolk> PRISONER;
    public static EntityType<FrontierFolk> TOWNSFOLK;
    public static EntityType<FrontierFolk> SHERIFF;
    public static EntityType<FrontierFolk> DEPUTY;
    public static EntityType<FrontierFolk> BARTENDER;
    public static EntityType<FrontierFolk> TAVERN_KEEPER;

    /**
     * folk fills this list in registration order with the bandit types; every other type goes into
     * TOWNS.
     */
    public static final List<EntityType<FrontierFolk>> BANDITS = new ArrayList<>();

    public static final List<EntityType<FrontierFolk>> TOWNS = new ArrayList<>();

    public enum Look { BANDIT, TOWN }

    /**
     * Packed appearance: bits 0-3 hold the skin variant, bit 4 the soused state, bit 5 the lit
     * fuse and bits 6-9 the costume. Only the server writes it, in tick.
     */
    private static final EntityDataAccessor<Integer> LOOK = SynchedEntityData.defineId(
            FrontierFolk.class, EntityDataSerializers.INT);
    private final Look look;

    public FrontierFolk(EntityType<? extends FrontierFolk> type, Level level, Look look) {
        super(type, level);
        this.look = look;
    }

    public Look look() { return look; }

    /**
     * The arguments after the look are width, height, health, attack damage, armor and whether the
     * type counts as a bandit. Call this before any type is used, since the static fields stay
     * null until then.
     */
    public static void register() {
        GUNSLINGER = folk("bandit_gunslinger", Look.BANDIT, 0.6f, 1.95f, 24, 5, 0, true);
        RIDER = folk("bandit_rider", Look.BANDIT, 0.6f, 1.95f, 22, 5, 0, true);
        BRAWLER = folk("bandit_brawler", Look.BANDIT, 0.6f, 1.95f, 24, 5, 0, true);
        LANCER = folk("bandit_lancer", Look.BANDIT, 0.6f, 1.95f, 24, 5, 0, true);
        DYNAMITER = folk("bandit_dynamiter", Look.BANDIT, 0.6f, 1.95f, 20, 5, 0, true);
        SHIELDHAND = folk("bandit_shieldhand", Look.BANDIT, 0.6f, 1.95f, 26, 5, 0, true);
        CAPTAIN = folk("bandit_captain", Look.BANDIT, 0.6f, 2.05f, 60, 5, 0, true);
        LIEUTENANT = folk("bandit_lieutenant", Look.BANDIT, 0.6f, 1.95f, 24, 5, 0, true);
        PRISONER = folk("prisoner", Look.TOWN, 0.6f, 1.95f, 20, 1, 0, false);
        TOWNSFOLK = folk("townsfolk", Look.TOWN, 0.6f, 1.95f, 20, 1, 0, false);
        SHERIFF = folk("sheriff", Look.TOWN, 0.6f, 2.0f, 30, 4, 4, false);
        DEPUTY = folk("deputy", Look.TOWN, 0.6f, 1.95f, 24, 4, 2, false);
        BARTENDER = folk("bartender", Look.TOWN, 0.6f, 1.95f, 20, 1, 0, false);
        TAVERN_KEEPER = folk("tavern_keeper", Look.TOWN, 0.7f, 1.95f, 20, 1, 0, false);
    }

    /**
     * Health and damage are set as given, while movement speed 0.3 and follow range 24 are shared
     * by every type.
     */
    public static AttributeSupplier.Builder attributes(double health, double damage) {
        return attributes(health, damage, 0);
    }

    public static AttributeSupplier.Builder attributes(double health, double damage, double armor) {
        var builder = PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, health)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, damage)
                .add(Attributes.FOLLOW_RANGE, 24.0);
        // Armor is only added when it is positive.
        if (armor > 0) builder.add(Attributes.ARMOR, armor);
        return builder;
    }

    public boolean sousedLook() {
        return (entityData.get(LOOK) & 0x10) != 0;
    }

    public boolean fuseLit() {
        return (entityData.get(LOOK) & 0x20) != 0;
    }

    public int skinVariant() {
        // The low four bits allow variants 0 to 15, and chooseVariant returns at most 7.
        return entityData.get(LOOK) & 0xF;
    }

    public int costume() {
        // Reads bits 6-9, where costume(data) stores values 0 to 5.
        return (entityData.get(LOOK) >> 6) & 0xF;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LOOK, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // The client only reads the packed value, and while the fuse is lit it draws sparks every
        // tick.
        if (level().isClientSide()) {
            if (fuseLit()) fuseSpark();
            return;
        }
        var data = FrontierState.mob(this);
        boolean soused = data != null && data.soused();
        // The fuse counts as lit while a dynamiter is swinging.
        boolean sparking = getType() == DYNAMITER && isSwinging();
        // For example, variant 2, soused, no fuse and costume 3 pack to 2 | 16 | 192 = 210.
        int packed = (chooseVariant() & 0xF) | (soused ? 0x10 : 0) | (sparking ? 0x20 : 0)
                | (costume(data) << 6);
        // The value is set only when it changes, so an unchanged look is not resynced every tick.
        if (entityData.get(LOOK) != packed) entityData.set(LOOK, packed);
        if (getType() == CAPTAIN) {
            setCustomNameVisible(true);
            // While a captain has a target, the war cry plays whenever tickCount is a multiple of
            // 160, which is every eight seconds at 20 ticks per second.
            if (getTarget() != null && tickCount % 160 == 0) {
                EntityVoices.playSlot(this, "war_cry");
            }
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // The shoot sound plays only on a landed hit by a gunslinger, rider, sheriff or deputy.
        // The hit itself is the ordinary melee attack.
        if (hit && shoots()) EntityVoices.playSlot(this, "shoot");
        return hit;
    }

    private boolean shoots() {
        return getType() == GUNSLINGER || getType() == RIDER
                || getType() == SHERIFF || getType() == DEPUTY;
    }

    private static int costume(FrontierState.FrontierMob data) {
        if (data == null) return 0;
        // Maps a skin name to the costume index packed into bits 6-9. Unknown names and mobs
        // without data get 0.
        return switch (data.skin()) {
            case "lieutenant_a" -> 1;
            case "lieutenant_b" -> 2;
            case "lieutenant_soused" -> 3;
            case "finest" -> 4;
            case "finest_2" -> 5;
            default -> 0;
        };
    }

    /**
     * The role is lower-cased before matching, so any capitalisation of maid, butler or servant
     * matches. Gunslingers roll among 3 variants and prisoners among 4. Townsfolk roll among 6
     * unless their role names a maid (7) or a butler or servant (6).
     */
    private int chooseVariant() {
        String key = BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath();
        var data = FrontierState.mob(this);
        String role = data == null ? "" : data.role().toLowerCase(Locale.ROOT);
        if ("bandit_gunslinger".equals(key)) return roll(3);
        if ("prisoner".equals(key)) return roll(4);
        if ("townsfolk".equals(key)) {
            if (role.contains("maid")) return 7;
            if (role.contains("butler") || role.contains("servant")) return 6;
            return roll(6);
        }
        // Lieutenants and the remaining town types keep variant 0, and every other bandit rolls
        // between two.
        if (!key.startsWith("bandit_") || "bandit_lieutenant".equals(key)) return 0;
        return roll(2);
    }

    private int roll(int choices) {
        // Masking off the sign bit keeps the remainder non-negative. Because the value comes from
        // the UUID, the pick stays the same for the mob's lifetime: a masked value of 11 with
        // three choices gives 2.
        long value = getUUID().getLeastSignificantBits() & Long.MAX_VALUE;
        return (int) (value % choices);
    }

    private void fuseSpark() {
        // Converts degrees to radians. Minus sine and plus cosine of the yaw point along the
        // facing direction, so the spark sits 0.45 blocks in front of the mob at 62% of its
        // height.
        float yaw = getYRot() * ((float) Math.PI / 180F);
        double x = getX() - Math.sin(yaw) * 0.45;
        double y = getY() + getBbHeight() * 0.62;
        double z = getZ() + Math.cos(yaw) * 0.45;
        level().addParticle(ParticleTypes.FLAME, x, y, z, 0, 0.02, 0);
        // Smoke appears only on even ticks, half as often as the flame.
        if ((tickCount & 1) == 0) {
            level().addParticle(ParticleTypes.SMOKE, x, y, z, 0, 0.01, 0);
        }
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority: floating comes first, then the melee chase at 1.1 speed,
        // with strolling and looking around as fillers.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, false));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Bandits use pillager sounds, and every other look uses villager sounds.
        return look == Look.BANDIT ? SoundEvents.PILLAGER_AMBIENT : SoundEvents.VILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return look == Look.BANDIT ? SoundEvents.PILLAGER_HURT : SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return look == Look.BANDIT ? SoundEvents.PILLAGER_DEATH : SoundEvents.VILLAGER_DEATH;
    }

    private static EntityType<FrontierFolk> folk(String id, Look look, float width,
                                                 float height, double health,
                                                 double damage, double armor,
                                                 boolean bandit) {
        Identifier location = Mineversity.id(id);
        EntityType<FrontierFolk> type;
        // An id already in the registry is reused instead of being registered again, and its
        // attributes are not registered again either. In both cases the type is added to its list.
        if (BuiltInRegistries.ENTITY_TYPE.containsKey(location)) {
            type = (EntityType<FrontierFolk>) BuiltInRegistries.ENTITY_TYPE.getValue(location);
        } else {
            var key = ResourceKey.create(Registries.ENTITY_TYPE, location);
            type = Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
                    EntityType.Builder.<FrontierFolk>of((t, level) -> new FrontierFolk(t, level, look),
                                    MobCategory.CREATURE)
                            .sized(width, height).eyeHeight(height * 0.9f)
                            .clientTrackingRange(8).updateInterval(3).build(key));
            FabricDefaultAttributeRegistry.register(type, attributes(health, damage, armor));
        }
        (bandit ? BANDITS : TOWNS).add(type);
        return type;
    }
}
