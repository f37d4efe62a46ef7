/*
 * Creates an entity of every registered type in the mod's namespace in the overworld and gathers
 * each fault into one list instead of stopping at the first. A fault is a throw, a null or
 * wrong-typed result, or, for living ones, a missing default MAX_HEALTH attribute or an entity
 * created dead. The test then asks for more than 100 living types and an empty list, so one
 * failure message names every broken id.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class ModEntitiesTest {
    @Test
    void everyModEntityTypeIsCreatedInALevelAndEveryLivingOneHasItsAttributes() {
        ServerLevel level = TestServer.server().overworld();
        List<String> wrong = new ArrayList<>();
        int living = 0;
        for (Map.Entry<ResourceKey<EntityType<?>>, EntityType<?>> entry : BuiltInRegistries.ENTITY_TYPE.entrySet()) {
            // Types of any other namespace, vanilla ones included, are skipped.
            if (!entry.getKey().identifier().getNamespace().equals("mineversity")) continue;
            String id = entry.getKey().identifier().getPath();
            Entity entity;
            // A throw is caught per type so that one failing factory does not hide the others, and
            // its message goes into the report.
            try {
                entity = entry.getValue().create(level, EntitySpawnReason.COMMAND);
            } catch (RuntimeException e) {
                wrong.add(id + ": " + e);
                continue;
            }
            if (entity == null || entity.getType() != entry.getValue()) {
                wrong.add(id + ": not created as its type");
            } else if (entity instanceof LivingEntity mob) {
                living++;
                // The attributes come from Fabric's default attribute registry for the type, not
                // from the created entity.
                AttributeSupplier attributes = FabricDefaultAttributeRegistry.get(entry.getValue());
                if (attributes == null || attributes.getBaseValue(Attributes.MAX_HEALTH) == null) {
                    wrong.add(id + ": no attributes");
                } else if (!mob.isAlive()) {
                    wrong.add(id + ": created dead");
                }
            }
        }
        // Without this count, a namespace that matched no types would leave the list empty and the
        // test would pass.
        assertTrue(living > 100, "living types: " + living);
        assertEquals(List.of(), wrong);
    }
}
