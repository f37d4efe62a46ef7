package dev.anthony.mineversity.client;

import dev.anthony.mineversity.entity.PlanetMobs;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

/** Registers a {@link StageMeshRenderer} with its mesh for every planet mob kind. */
public final class PlanetClient {
	private PlanetClient() {
	}

	public static void register() {
		for (PlanetMobs.Kind kind : PlanetMobs.KINDS) {
			String mesh = kind.mesh();
			// Each kind gets its own factory bound to that kind's mesh name.
			EntityRendererRegistry.register(kind.type(), ctx -> new StageMeshRenderer(ctx, mesh));
		}
	}
}
