/*
 * Renders mod entities and block entities through the client's own renderers and checks what a
 * frame extracts or submits. draw and drawFresh pass one entity through EntityRenderDispatcher's
 * extract and submit into a RecordingCollector. The frame tests instead tick the joined client so
 * the level renderer itself extracts entity and block entity states near the local player. The
 * server is started once before any test.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.PowerBlockEntity;
import dev.anthony.mineversity.block.PowerMachineBlock;
import dev.anthony.mineversity.client.remodel.FireSpiritModel;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.Alien;
import dev.anthony.mineversity.entity.ElementSpirit;
import dev.anthony.mineversity.entity.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientRenderersTest {
    @BeforeAll
    static void start() {
        TestServer.server();
    }

    /** Draws the entity through the renderer that the client's resource load built for its type, as one frame does. */
    static RecordingCollector draw(Entity entity) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        // Extracts at partial tick 0.5, so interpolated values sit halfway between the previous
        // and the current tick.
        EntityRenderState state = dispatcher.extractEntity(entity, 0.5F);
        RecordingCollector drawn = new RecordingCollector();
        // Submits with a default camera state and no offset, into a collector that keeps what was
        // submitted.
        dispatcher.submit(state, new CameraRenderState(), 0.0, 0.0, 0.0, new PoseStack(), drawn);
        return drawn;
    }

    static RecordingCollector drawFresh(EntityType<?> type) {
        // Creates the entity in the server's overworld without adding it to any level, then draws
        // it.
        return draw(type.create(TestServer.server().overworld(), EntitySpawnReason.COMMAND));
    }

    @Test
    void everyModEntityBesideThePlayerIsDrawnByAFrameThroughTheRendererBuiltForIt() {
        Minecraft client = ClientSide.joinAs(TestServer.player("EveryMobViewer"));
        // The player stands at x 29500.5, and each mob is placed 2 blocks east, at 29502.5.
        client.player.setPos(29500.5, 64, 29500.5);
        List<String> failures = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (!id.getNamespace().equals("mineversity")) continue;
            Entity entity = type.create(client.level, EntitySpawnReason.COMMAND);
            entity.setPos(29502.5, 64, 29500.5);
            client.level.addFreshEntity(entity);
            try {
                ClientSide.tick(client);
                // Only the one mod entity should produce a render state, so any other count, zero
                // included, is a failure for that id.
                if (client.levelRenderer.entityRenderStates().size() != 1) failures.add(id + ": not drawn");
            } catch (RuntimeException e) {
                failures.add(id + ": " + e);
            }
            // The removal runs whether or not the tick threw, so the next type is counted on its
            // own.
            client.level.removeEntity(entity);
        }
        assertEquals(List.of(), failures);
    }

    @Test
    void aRootedMobIsWrappedInTheVineLayerThatTheLayerCallbackAddedToItsRenderer() {
        Alien alien = ModEntities.ALIEN.create(TestServer.server().overworld(), EntitySpawnReason.COMMAND);
        Identifier vine = Mineversity.id("textures/entity/overlay/rooted_vine_strip.png");
        // The vine texture's translucent render type must be absent before the effect and present
        // once ROOTED is added.
        assertFalse(draw(alien).models.contains(RenderTypes.entityTranslucent(vine)), "not rooted, no vines");

        alien.addEffect(new MobEffectInstance(ModEffects.ROOTED, 200, 0));
        assertTrue(draw(alien).models.contains(RenderTypes.entityTranslucent(vine)));
    }

    @Test
    void aFireSpiritExtractedBeforeAWaterSpiritInOneFrameIsStillDrawnWithTheFireModel() {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        ElementSpirit fire = ModEntities.ELEMENT_SPIRIT.create(TestServer.server().overworld(), EntitySpawnReason.COMMAND);
        ElementSpirit water = ModEntities.ELEMENT_SPIRIT.create(TestServer.server().overworld(), EntitySpawnReason.COMMAND);
        // Only the second spirit's kind is changed, to 1; the first keeps the kind it was created
        // with.
        water.setKind(1);
        EntityRenderState state = dispatcher.extractEntity(fire, 0.5F);
        // Both spirits are extracted through the same dispatcher before the fire state is
        // submitted, so the renderer for their shared type last extracted the water spirit.
        dispatcher.extractEntity(water, 0.5F);
        dispatcher.submit(state, new CameraRenderState(), 0.0, 0.0, 0.0, new PoseStack(), new RecordingCollector());
        // After the fire state is submitted, that renderer's model must be the fire model.
        assertTrue(((LivingEntityRenderer<?, ?, ?>) dispatcher.getRenderer(fire)).getModel() instanceof FireSpiritModel);
    }

    @Test
    void aFrameExtractsAndSubmitsTheModMobAndTheGeneratorBesideThePlayer() {
        Minecraft client = ClientSide.joinAs(TestServer.player("RenderViewer"));
        client.player.setPos(29300.5, 64, 29300.5);
        Alien alien = ModEntities.ALIEN.create(client.level, EntitySpawnReason.COMMAND);
        alien.setPos(29303.5, 64, 29300.5);
        // Targeting the local player is what should put the alien in its aiming pose.
        alien.setTarget(client.player);
        client.level.addFreshEntity(alien);
        BlockPos generator = new BlockPos(29300, 64, 29303);
        client.level.setBlock(generator, ModBlocks.COPPER_GENERATOR.defaultBlockState().setValue(PowerMachineBlock.FACING,
                Direction.EAST), Block.UPDATE_ALL);
        ClientSide.tick(client);

        // Index 0 is taken to be the alien's state, the only mod mob placed near the player here.
        HumanoidRenderState mob = (HumanoidRenderState) client.levelRenderer.entityRenderStates().get(0);
        assertEquals(HumanoidModel.ArmPose.BOW_AND_ARROW, mob.rightArmPose, "the alien aims at its target");
        // The generator's block entity state is read as a TvRenderer.State, and its facing must
        // copy the block's FACING property.
        TvRenderer.State machine = (TvRenderer.State) client.levelRenderer.blockEntityRenderStates().get(0);
        assertEquals(Direction.EAST, machine.facing, "the readout faces the generator's front");
    }

    @Test
    void aTvFacingEastShowsItsProgrammeOnItsEastFace() {
        Minecraft client = ClientSide.joinAs(TestServer.player("TvViewer"));
        client.player.setPos(29700.5, 64, 29700.5);
        BlockPos tv = new BlockPos(29700, 64, 29703);
        client.level.setBlock(tv, ModBlocks.COPPER_GENERATOR.defaultBlockState().setValue(PowerMachineBlock.FACING,
                Direction.EAST), Block.UPDATE_ALL);
        ((PowerBlockEntity) client.level.getBlockEntity(tv)).present(true, 0, -1);
        ClientSide.tick(client);

        TvRenderer.State state = (TvRenderer.State) client.levelRenderer.blockEntityRenderStates().get(0);
        RecordingCollector drawn = new RecordingCollector();
        // A renderer built with only the client font, the other context parts null, submits the
        // ticked state into a fresh collector.
        new TvRenderer(new BlockEntityRendererProvider.Context(null, null, client.font))
                .submit(state, new PoseStack(), drawn, new CameraRenderState());
        // With a fresh pose stack the block spans x 0 to 1. A title at 0.97 therefore lies 0.03
        // inside the east face at x 1.
        assertEquals(0.97F, drawn.texts.get(0).x, 1.0E-4F, "the show's title lies just inside the east face");
    }
}
