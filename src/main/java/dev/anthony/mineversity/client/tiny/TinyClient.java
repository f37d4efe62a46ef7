/*
 * Links every tiny bug entity type to the one shared BugRenderer, varying only the texture name,
 * shadow radius and two flags per species. register calls reg once per type. reg captures those
 * arguments in a provider lambda, so each renderer built from a context receives the same
 * settings.
 */
package dev.anthony.mineversity.client.tiny;

import dev.anthony.mineversity.entity.tiny.TinyBugs;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** Registers the shared bug renderer for each tiny bug entity type. */
public final class TinyClient {
    private TinyClient() {
    }

    public static void register() {
        reg(TinyBugs.APHID_GRAZER, "aphid_grazer", 0.8F, false, false);
        reg(TinyBugs.DEW_SNAIL, "dew_snail", 0.8F, true, true);
        reg(TinyBugs.PILLBUG, "pillbug", 0.8F, false, false);
        reg(TinyBugs.WORKER_ANT, "worker_ant", 0.8F, false, false);
        reg(TinyBugs.BUMBLE_DRIFTER, "bumble_drifter", 0.8F, false, false);
        reg(TinyBugs.JUMPING_SPIDER, "jumping_spider", 0.8F, true, false);
        reg(TinyBugs.EARWIG_BRUTE, "earwig_brute", 0.8F, false, false);
        // The swarm uses a 0.35 shadow, under half the usual 0.8. The mantis below doubles the
        // usual value to 1.6.
        reg(TinyBugs.DUST_MITE_SWARM, "dust_mite_swarm", 0.35F, false, false);
        reg(TinyBugs.GROUND_BEETLE_RAIDER, "ground_beetle_raider", 0.8F, false, false);
        reg(TinyBugs.MANTIS_MATRIARCH, "mantis_matriarch", 1.6F, true, false);
    }

    private static <T extends Mob> void reg(EntityType<T> type, String texture, float shadow, boolean eyes, boolean shell) {
        EntityRendererRegistry.register(type,
                (EntityRendererProvider.Context ctx) -> new BugRenderer<>(ctx, texture, shadow, eyes, shell));
    }
}
