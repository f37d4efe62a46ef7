/*
 * Bakes the tarantula model from its registered layer and checks one pose. Walking swings
 * neighbouring legs in opposite directions by 0.4 radians, and the web flag tilts the body 15
 * degrees. A second frame with neither puts both back at 0.
 */
package dev.anthony.mineversity.client.remodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelPart;

import org.junit.jupiter.api.Test;

class TarantulaModelTest {
    @Test
    void walkingSwingsAlternateLegsAndTheWebPoseTiltsTheBodyFromRestEachFrame() {
        // Called only to have the test server up before the layer registry is read.
        TestServer.server();
        TarantulaModel model = new TarantulaModel(
                ModelLayerRegistry.layers().get(OverworldLayers.TARANTULA).createModelData().bakeRoot());
        RemodelState state = new RemodelState();
        state.id = "tarantula";
        state.walkAnimationSpeed = 1.0F;
        state.web = true;
        model.setupAnim(state);
        ModelPart root = model.root();
        assertEquals(0.4F, root.getChild("leg_right0").zRot, 1e-5F);
        assertEquals(-0.4F, root.getChild("leg_left0").zRot, 1e-5F);
        assertEquals(-0.4F, root.getChild("leg_right1").zRot, 1e-5F, "neighbouring legs alternate");
        assertEquals((float) Math.toRadians(15), root.getChild("body").xRot, 1e-5F);

        state.walkAnimationSpeed = 0.0F;
        state.web = false;
        model.setupAnim(state);
        assertEquals(0.0F, root.getChild("leg_right0").zRot, 1e-5F);
        assertEquals(0.0F, root.getChild("body").xRot, 1e-5F);
    }
}
