/*
 * Checks that sleeping in a bed on the ashkettle planet while under the Galactic Omen effect
 * starts that planet's raid. The test first calls GalacticRaid.useBed directly without the effect,
 * then uses the bed through the player's game mode, which is how the server handles using an item
 * on a block. It then reads the chat messages and the mobs spawned around the bed.
 */
package dev.anthony.mineversity.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GalacticRaidTest {
    @Test
    void sleepingUnderAGalacticOmenOnAPlanetStartsThatPlanetsRaid() {
        ServerLevel ashkettle = TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("ashkettle")));
        ServerPlayer player = TestServer.player("Sleeper");
        player.teleportTo(ashkettle, -20300.5, 80, 0.5, Set.of(), 0, 0, false);
        BlockPos bed = new BlockPos(-20299, 80, 0);
        ashkettle.setBlock(bed, Blocks.BED.red().defaultBlockState(), Block.UPDATE_ALL);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(bed), Direction.UP, bed, false);
        // Without the omen, useBed returns PASS, the result that lets other handling carry on.
        assertEquals(InteractionResult.PASS, GalacticRaid.useBed(player, ashkettle, hit));

        // The omen lasts 6000 ticks at amplifier 1; the message count is taken before the use, so
        // only messages that arrive afterwards are searched.
        player.addEffect(new MobEffectInstance(ModEffects.GALACTIC_OMEN, 6000, 1));
        int seen = player.getMessages().size();
        // With the omen, using the bed returns FAIL, and the raid announcement must appear among
        // the new messages.
        assertEquals(InteractionResult.FAIL, player.gameMode.useItemOn(player, ashkettle, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
        assertTrue(player.getMessages().subList(seen, player.getMessages().size()).stream()
            .anyMatch(message -> message.getString().equals("The Kilnborn raid begins!")));
        // Bellows imps are matched by registry key within 48 blocks of the bed; the raid must
        // bring between 2 and 4 of them.
        List<Mob> imps = ashkettle.getEntitiesOfClass(Mob.class, new AABB(bed).inflate(48),
            mob -> Mineversity.id("bellows_imp").equals(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType())));
        assertTrue(imps.size() >= 2 && imps.size() <= 4, imps.size() + " imps");
    }
}
