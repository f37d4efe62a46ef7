/*
 * Exercises Pelagia Nox mechanics. The tide gate opens after three different sigils fill its
 * sockets and breaks its seals. The hypnosis effect can be ended by a hit from a mob other than
 * the charmer. The tests also cover the lurelight ray's charge-then-fire timing, the ink shot's
 * blindness and reading a tuning value from a tag. Most tests place players and zombies in the
 * shared overworld at separate x positions near -5000; the gate test runs in the pelagia_nox
 * dimension.
 */
package dev.anthony.mineversity.pelagia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.loam.LoamArena;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;

import org.junit.jupiter.api.Test;

class PelagiaPlayTest {
    /**
     * The overworld shared by the mob tests.
     */
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Looks up the sigil item by its mod id and applies it to the socket, giving SUCCESS when
     * seated and CONSUME when refused.
     */
    private static InteractionResult fill(ServerPlayer player, BlockPos socket, String sigil) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Mineversity.id(sigil)));
        return ((PelagiaBlocks.SocketBlock) PelagiaBlocks.SOCKET).useItemOn(stack, player.level().getBlockState(socket), player.level(),
                socket, player, InteractionHand.MAIN_HAND, null);
    }

    @Test
    void threeDrownlitSigilsPartTheTideGateAndItsSealsGiveWayFloodingWhereWaterTouches() throws Exception {
        ServerLevel pelagia = TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("pelagia_nox")));
        BlockPos controller = new BlockPos(-5000, 64, 0);
        // This overload takes the lair path string instead of a config tag.
        LoamArena arena = TestServer.arena(pelagia, controller, "pelagia_nox/tide_gate");
        // One seal gets water on its east face and the other none, so the test can show that only
        // the seal touching water floods.
        BlockPos wetSeal = controller.offset(4, 2, 0), drySeal = controller.offset(-4, 2, 0);
        pelagia.setBlock(wetSeal, PelagiaBlocks.SEAL.defaultBlockState(), Block.UPDATE_ALL);
        pelagia.setBlock(wetSeal.east(), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        pelagia.setBlock(drySeal, PelagiaBlocks.SEAL.defaultBlockState(), Block.UPDATE_ALL);
        // Three sockets sit five blocks south of the controller, two blocks apart in x.
        BlockPos[] sockets = {controller.offset(2, 0, 5), controller.offset(0, 0, 5), controller.offset(-2, 0, 5)};
        for (BlockPos socket : sockets) pelagia.setBlock(socket, PelagiaBlocks.SOCKET.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer diver = TestServer.player("TideOpener");
        // The diver stands 2.5 blocks east of the controller inside the dimension, so the gate
        // messages can be checked on him.
        diver.teleportTo(pelagia, -4997.5, 64, 0.5, Set.of(), 0, 0, false);

        assertEquals(InteractionResult.SUCCESS, fill(diver, sockets[0], "sigil_gulpmaw"));
        // A sigil already seated in one socket is refused in another.
        assertEquals(InteractionResult.CONSUME, fill(diver, sockets[1], "sigil_gulpmaw"), "the same sigil twice");
        assertEquals(InteractionResult.SUCCESS, fill(diver, sockets[1], "sigil_kelpwraith"));
        // The message reports the sockets filled so far: two, after the gulpmaw and the
        // kelpwraith.
        assertTrue(TestServer.texts(diver).contains("The tide gate needs more sigils (2 placed)."));
        TestServer.tick(80);
        assertTrue(pelagia.getBlockState(wetSeal).is(PelagiaBlocks.SEAL), "two sigils are not enough");

        assertEquals(InteractionResult.SUCCESS, fill(diver, sockets[2], "sigil_lamplighter_abbot"));
        TestServer.tick(80);
        assertEquals("gate_open", arena.fightState());
        assertTrue(PelagiaPlay.gateOpen(pelagia));
        // The seal touching water turns into water, while the dry one becomes air.
        assertTrue(pelagia.getBlockState(wetSeal).is(Blocks.WATER));
        assertTrue(pelagia.getBlockState(drySeal).isAir());
        assertTrue(TestServer.texts(diver).contains("The tide gate opens."));
    }

    @Test
    void aHypnotisedPlayerCannotStrikeAndIsFreedByAnotherAttackerButNotByHisCharmer() {
        ServerPlayer player = TestServer.player("Entranced");
        player.snapTo(-5100.5, 64, 0.5, 0f, 0f);
        Zombie charmer = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        // The charmer stands 3 blocks south of the player and the other zombie 1 block west, both
        // at the same height.
        charmer.snapTo(-5100.5, 64, 3.5, 0f, 0f);
        LEVEL.addFreshEntity(charmer);
        Zombie other = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        other.snapTo(-5101.5, 64, 0.5, 0f, 0f);
        LEVEL.addFreshEntity(other);
        // The test deals their hits itself: left to their goals, the zombies would hit the player in the tick below.
        charmer.setNoAi(true);
        other.setNoAi(true);

        // Ties the player's hypnosis to this zombie for 200 ticks.
        PelagiaPlay.hypnotize(player, charmer, 200);
        // While hypnotised, the player's attack is refused outright: hurtServer returns false and
        // the zombie keeps full health.
        assertFalse(other.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 3.0F));
        assertEquals(other.getMaxHealth(), other.getHealth());
        player.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(charmer), 1.0F);
        // The tick gives any per-tick check of the hold a chance to end it.
        TestServer.tick(1);
        assertTrue(player.hasEffect(ModEffects.HYPNOTIZED), "the charmer's own hit and a look at him keep the hold");

        // A hit from a mob other than the charmer ends the effect at once, with no tick needed.
        player.hurtServer(LEVEL, LEVEL.damageSources().mobAttack(other), 1.0F);
        assertFalse(player.hasEffect(ModEffects.HYPNOTIZED));
        // Once freed, the same attack lands.
        assertTrue(other.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 3.0F));
    }

    @Test
    void theLurelightRayFiresAfterAHalfSecondHoldAndItsThirdQuickHitHypnotisesTheMob() {
        ServerPlayer player = TestServer.player("RayHolder");
        player.snapTo(-5200.5, 64, 0.5, 0f, 0f);
        Zombie target = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        target.snapTo(-5200.5, 64, 6.5, 0f, 0f);
        target.setNoAi(true); // a still target: the zombie would otherwise walk at the player
        // Raising max health to 200 keeps the target alive through three 36-damage shots: 200 - 3
        // × 36 = 92.
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        target.setHealth(200.0F);
        LEVEL.addFreshEntity(target);
        ItemStack ray = new ItemStack(PelagiaItems.RAY);
        player.setItemInHand(InteractionHand.MAIN_HAND, ray);

        // Each use starts holding the ray (CONSUME). The ray fires on the tenth held tick, half a
        // second at 20 ticks per second, and is then no longer in use. On shot 2 the health is 164
        // after 9 ticks and 128 after the tenth.
        for (int shot = 1; shot <= 3; shot++) {
            assertFalse(target.hasEffect(ModEffects.HYPNOTIZED), "before shot " + shot);
            assertEquals(InteractionResult.CONSUME, PelagiaItems.RAY.use(LEVEL, player, InteractionHand.MAIN_HAND));
            TestServer.tick(9);
            assertEquals(200.0F - 36.0F * (shot - 1), target.getHealth(), "held too briefly to fire");
            TestServer.tick(1);
            assertEquals(200.0F - 36.0F * shot, target.getHealth());
            assertFalse(player.isUsingItem());
            // The 15-tick gap puts shots 25 ticks apart, and that spacing still counts as quick,
            // since the third shot hypnotises.
            TestServer.tick(15);
        }
        assertTrue(target.hasEffect(ModEffects.HYPNOTIZED));
        // The hypnosis also brings Slowness at amplifier 2, that is, level III.
        assertEquals(2, target.getEffect(MobEffects.SLOWNESS).getAmplifier());
    }

    @Test
    void anInkShotAtAPlayerInTheOpenBurstsOnHimAndBlindsHim() {
        ServerPlayer player = TestServer.player("Inked");
        player.snapTo(-5300.5, 64, 6.5, 0f, 0f);
        Zombie nhal = EntityTypes.ZOMBIE.create(LEVEL, EntitySpawnReason.MOB_SUMMONED);
        nhal.snapTo(-5300.5, 64, 0.5, 0f, 0f);
        nhal.setNoAi(true);
        LEVEL.addFreshEntity(nhal);

        // Fires ink from the zombie's eyes at the player's eyes, six blocks south across open
        // ground; the 20 ticks give the shot time to travel and burst.
        PelagiaShot.ink(LEVEL, nhal, nhal.getEyePosition(), player.getEyePosition());
        TestServer.tick(20);
        assertTrue(player.hasEffect(MobEffects.BLINDNESS));
    }

    @Test
    void aSeededSpitFractionKeepsItsFraction() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("spit_damage_fraction", 0.25);
        PelagiaTune tune = new PelagiaTune();
        // spit_damage_fraction is the key seed reads for the pelagia/segment_1 path, and 0.25 must
        // come out unchanged.
        tune.seed("pelagia/segment_1", TagValueInput.create(ProblemReporter.DISCARDING, null, tag));
        assertEquals(0.25, tune.spitFraction);
    }
}
