package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.entity.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientRenderersTest {
    private static EntityRendererProvider.Context context;

    @BeforeAll
    static void start() {
        TestServer.server();
    }

    /** The host's model set: the vanilla layers plus every layer the mod registered. */
    static EntityModelSet modelSet() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>(LayerDefinitions.createRoots());
        ModelLayerRegistry.layers().forEach((layer, provider) -> roots.put(layer, provider.createModelData()));
        return new EntityModelSet(roots);
    }

    /** Built once, as the host does after every layer is registered. */
    static synchronized EntityRendererProvider.Context context() {
        if (context == null) {
            context = new EntityRendererProvider.Context(modelSet(), new ItemModelResolver(), Minecraft.getInstance().font);
        }
        return context;
    }

    @SuppressWarnings("unchecked")
    static <E extends Entity> EntityRenderer<E, EntityRenderState> renderer(EntityType<E> type) {
        return (EntityRenderer<E, EntityRenderState>) EntityRendererRegistry.get(type).create(context());
    }

    /** Builds the type's renderer and draws a fresh entity of the type with it, as one frame does. */
    static <E extends Entity> RecordingCollector drawFresh(EntityType<E> type) {
        EntityRenderer<E, EntityRenderState> renderer = renderer(type);
        EntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(type.create(TestServer.server().overworld(), EntitySpawnReason.COMMAND), state, 0.5F);
        RecordingCollector drawn = new RecordingCollector();
        renderer.submit(state, new PoseStack(), drawn, new CameraRenderState());
        return drawn;
    }

    @Test
    void everyModEntityHasARendererBuiltWithItsBakedModelsThatDrawsIt() {
        List<String> failures = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (!id.getNamespace().equals("mineversity")) continue;
            try {
                drawFresh(type);
            } catch (RuntimeException e) {
                failures.add(id + ": " + e);
            }
        }
        assertEquals(List.of(), failures);
    }

    @Test
    void blockEntityRenderersAreBuiltFromTheirContext() {
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(modelSet(),
                new ItemModelResolver(), Minecraft.getInstance().font);
        for (var type : List.of(ModBlocks.STOVE_ENTITY, ModBlocks.JOB_ENTITY, ModBlocks.POWER_ENTITY)) {
            assertNotNull(BlockEntityRendererRegistry.get(type).create(context).createRenderState(), type::toString);
        }
    }

    @Test
    void everyLivingRendererGetsTheRootedVineLayer() {
        LivingEntityRenderer<?, ?, ?> renderer = (LivingEntityRenderer<?, ?, ?>) (Object) renderer(ModEntities.ALIEN);
        List<RenderLayer<?, ?>> added = new ArrayList<>();
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker()
                .registerRenderLayers(ModEntities.ALIEN, renderer, added::add, context());
        assertEquals(1, added.size());
        assertInstanceOf(RootedVineLayer.class, added.get(0));
    }
}
