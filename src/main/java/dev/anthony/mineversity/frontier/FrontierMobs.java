package dev.anthony.mineversity.frontier;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.phys.Vec3;

/**
 * Turns Frontier data into a registry entity and spawns it: resolving the entity id (folding the
 * kind/role names onto the real {@code mineversity:*} registry paths), choosing the name, applying the
 * kit, arming the goal brain, keeping a captain's name visible, and mounting riders on horses.
 */
public final class FrontierMobs {
    private FrontierMobs() {
    }

    /** Resolve an entity id string to its registry type, or empty when the id is not registered. */
    public static Optional<EntityType<?>> type(String entityId) {
        if (entityId == null || entityId.isEmpty()) {
            return Optional.empty();
        }
        Identifier id = Identifier.parse(entityId);
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id).map(t -> (EntityType<?>) t);
    }

    /**
     * Fold a post kind/role pair onto its {@code mineversity:*} registry entity id. Bandits resolve
     * role-by-role; prisoners are a single type and npcs default to townsfolk.
     */
    public static String entityFor(String kind, String role) {
        // For example, ("bandit", "captain") gives "mineversity:bandit_captain" and ("npc",
        // "mineversity:sheriff") stays as it is. Any kind other than prisoner or npc is treated as
        // a bandit.
        if ("prisoner".equals(kind)) {
            return "mineversity:prisoner";
        }
        if ("npc".equals(kind)) {
            return (role == null || role.isEmpty()) ? "mineversity:townsfolk"
                    : (role.contains(":") ? role : "mineversity:" + role);
        }
        // any other kind is a bandit: accept a raw id, else bandit_<role>
        if (role == null || role.isEmpty()) {
            return "mineversity:bandit_gunslinger";
        }
        if (role.contains(":")) {
            return role;
        }
        return switch (role) {
            case "lieutenant" -> "mineversity:bandit_lieutenant";
            case "captain" -> "mineversity:bandit_captain";
            default -> "mineversity:bandit_" + role;
        };
    }

    /**
     * Spawn a tracked mob at a point, data already baked. Attaches the {@link FrontierState.FrontierMob}
     * and returns the mob, or null when no type resolves. An unregistered id falls back along
     * {@link #fallback}.
     */
    public static Mob spawn(ServerLevel level, String entityId, double x, double y, double z, float yaw,
                            FrontierState.FrontierMob data, boolean persistent) {
        Optional<EntityType<?>> type = type(entityId);
        if (type.isEmpty()) {
            String fallback = fallback(entityId);
            if (fallback != null) {
                type = type(fallback);
                // entityId is reassigned so the vanilla check below tests the id that was actually
                // spawned.
                entityId = fallback;
            }
        }
        if (type.isEmpty()) {
            return null;
        }
        Entity spawned = type.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (!(spawned instanceof Mob mob)) {
            return null;
        }
        mob.snapTo(x, y, z, yaw, 0.0F);

        // A vanilla-id mob keeps its own AI; other mobs get the frontier goals unless already attached.
        boolean vanillaId = entityId.startsWith("minecraft:");
        boolean background = vanillaId || "town".equals(data.mode()) || "sympathizer".equals(data.mode());
        // This reads the mob's existing attachment before setMob replaces it. Swapping these two
        // steps would always see the new data.
        boolean brainLive = mob.hasAttached(FrontierState.MOB) && FrontierState.mob(mob).goals();
        // Vanilla mobs are marked as having goals so the frontier goals are never attached to
        // them.
        data.goals(vanillaId ? true : brainLive);
        FrontierState.setMob(mob, data);
        if (!vanillaId && !brainLive) {
            dev.anthony.mineversity.frontier.FrontierGoals.attach(mob);
        }

        // Vanilla-id, town and sympathizer mobs keep their own name.
        if (!background) {
            name(mob, data, level.getRandom());
        }

        // arm per the kit; an unset kit is rolled from open_world, soused picking the soused tier
        String kit = data.kit();
        if (!"none".equals(kit)) {
            if (kit == null || kit.isEmpty()) {
                // The rolled kit is written back so data.kit() reports the kit that was actually
                // applied.
                kit = FrontierKits.roll("mineversity:open_world", data.soused(), level.getRandom());
                data.kit(kit);
            }
            FrontierKits.apply(mob, data.kit(), level.getRandom());
        }

        if (persistent) {
            mob.setPersistenceRequired();
        }
        // a captain reads by name at a glance
        if (data.role().contains("captain")) {
            mob.setCustomNameVisible(true);
        }

        // The mob joins the level only after it is named, kitted and flagged.
        level.addFreshEntity(mob);
        return mob;
    }

    /** Write a random nick + first name onto the mob and store the chosen indices on its data. */
    public static void name(Mob mob, FrontierState.FrontierMob data, RandomSource random) {
        // Both counts are at least 1, so nextInt always gets a positive bound.
        JsonCounts counts = counts();
        int nick = random.nextInt(counts.nick);
        int first = random.nextInt(counts.first);
        // Indices are stored as strings that match the translation key suffixes, for example nick
        // 7 gives "frontier.mineversity.name.nick.7".
        data.nameNick(Integer.toString(nick));
        data.nameFirst(Integer.toString(first));
        mob.setCustomName(Component.translatable("frontier.mineversity.name.format",
                Component.translatable("frontier.mineversity.name.nick." + nick),
                Component.translatable("frontier.mineversity.name.first." + first)));
    }

    /** Mount a rider on a freshly-created horse, and return the rider. */
    public static Mob mount(ServerLevel level, Mob rider) {
        var horseSpawned = EntityTypes.HORSE.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (horseSpawned instanceof AbstractHorse horse) {
            horse.snapTo(rider.getX(), rider.getY(), rider.getZ(), rider.getYRot(), 0.0F);
            // The horse is added to the level before the rider mounts it. If the horse cannot be
            // created, the rider is returned unmounted.
            level.addFreshEntity(horse);
            rider.startRiding(horse, true, true);
            return rider;
        }
        return rider;
    }

    /** Yaw that points a spawn toward a point. */
    public static float yawToward(double fromX, double fromZ, Vec3 toward) {
        double dx = toward.x - fromX;
        double dz = toward.z - fromZ;
        // Minecraft yaw 0 faces +Z. A target straight along +Z gives atan2 = 90°, which becomes
        // yaw 0. A target along +X gives -90.
        return (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
    }

    /** The proxy fallbacks for an unregistered Mineversity id (strip the namespace). */
    private static String fallback(String entityId) {
        // Vanilla ids never fall back. When this returns null, spawn returns null.
        if (entityId == null || entityId.isEmpty() || entityId.startsWith("minecraft:")) {
            return null;
        }
        String path = entityId.startsWith("mineversity:") ? entityId.substring("mineversity:".length()) : entityId;
        // Any bandit path falls back to the gunslinger, and any path containing "prisoner" falls
        // back to the prisoner.
        if (path.startsWith("bandit")) {
            return "mineversity:bandit_gunslinger";
        }
        if (path.contains("prisoner")) {
            return "mineversity:prisoner";
        }
        return switch (path) {
            case "sheriff", "deputy", "bartender", "townsfolk" -> null; // no fallback for these
            case "resident", "gunsmith", "store_clerk", "stage_agent",
                    "servant", "undertaker", "preacher", "telegraph_clerk", "hotel_clerk", "bank_teller",
                    "stable_hand", "tavern_keeper", "drifter", "piano_player", "hired_gun_card_player" ->
                    "mineversity:townsfolk";
            default -> null;
        };
    }

    private static JsonCounts counts() {
        var names = FrontierData.file("names");
        // Without a names file, 60 first names and 40 nicknames are assumed.
        int first = names == null ? 60 : Math.max(1, FrontierData.integer(names.get("first"), 60));
        int nick = names == null ? 40 : Math.max(1, FrontierData.integer(names.get("nick"), 40));
        return new JsonCounts(first, nick);
    }

    private record JsonCounts(int first, int nick) {
    }
}
