/*
 * Checks that each registration in the mineversity namespace has its client-side counterpart. Each
 * menu type needs a screen constructor, and each particle type needs a provider whose particle can
 * be created and ticked once. The four key mappings must appear in a fixed order. Failures are
 * gathered into a list and compared with an empty list, so one assertion names every failing id at
 * once.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteSet;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.texture.atlas.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MenuType;

import org.junit.jupiter.api.Test;

class ClientRegistrationTest {
    @Test
    void everyModMenuTypeIsBoundToAScreen() {
        // Called only to start the server, so the registries are filled before they are walked.
        TestServer.server();
        List<Identifier> unbound = new ArrayList<>();
        for (MenuType<?> type : BuiltInRegistries.MENU) {
            Identifier id = BuiltInRegistries.MENU.getKey(type);
            // Ids from other namespaces are skipped. A null constructor means no screen was bound
            // for that menu type.
            if (id.getNamespace().equals("mineversity") && MenuScreens.getConstructor(type) == null) unbound.add(id);
        }
        assertEquals(List.of(), unbound);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyModParticleTypeHasAProviderThatMakesAParticleThatTicks() {
        ClientLevel level = ClientSide.joinAs(TestServer.player("ParticleWatcher")).level;
        // A sprite set that returns a new sprite named mineversity:particle for any age and
        // lifetime.
        FabricSpriteSet sprites = new FabricSpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                return first();
            }

            @Override
            public TextureAtlasSprite first() {
                return new TextureAtlasSprite(Identifier.fromNamespaceAndPath("mineversity", "particle"));
            }
        };
        List<String> failures = new ArrayList<>();
        for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (!id.getNamespace().equals("mineversity")) continue;
            try {
                ParticleProviderRegistry.PendingParticleFactory factory = ParticleProviderRegistry.getInstance().get(type);
                // The raw cast assumes each mod particle type is also its own options, as a simple
                // particle type is. A type that is not throws ClassCastException, and a missing
                // provider throws NullPointerException. Both are RuntimeExceptions and are
                // recorded below.
                Particle particle = factory.create(sprites).createParticle((ParticleOptions) type, level,
                        0.5, 70.0, 0.5, 0.0, 0.01, 0.0, level.getRandom());
                // One tick shows the particle can update without throwing.
                particle.tick();
            } catch (RuntimeException e) {
                failures.add(id + ": " + e);
            }
        }
        assertEquals(List.of(), failures);
    }

    @Test
    void theModsKeysAreRegistered() {
        TestServer.server();
        // Compares the whole list, so an extra, missing or reordered mapping fails.
        assertEquals(List.of("key.mineversity.use_skill", "key.mineversity.open_lore", "key.mineversity.skill_prev",
                "key.mineversity.skill_next"), KeyMappingHelper.mappings().stream().map(KeyMapping::getName).toList());
    }
}
