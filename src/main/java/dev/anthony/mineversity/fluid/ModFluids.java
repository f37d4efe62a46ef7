/*
 * Registers the source and flowing forms of three fluids and adds an end-of-tick handler for each
 * level that applies gleam's effects. On every tick, each player with gleam at their feet or in
 * the block above gets a push along its flow, and on ticks where the game time is a multiple of 20
 * they also gain experience. The static fields stay null until init runs, and sourceBlock, isGleam
 * and isBlood rely on them, so init must come first.
 */
package dev.anthony.mineversity.fluid;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * Registers the gleam, honey and blood fluids. Gleam pushes players along its flow and grants a point of
 * experience once a second to players standing in it.
 */
public final class ModFluids {

    /**
     * Null until init assigns the instances returned by registration.
     */
    public static GleamFluid GLEAM;
    public static GleamFluid FLOWING_GLEAM;
    public static HoneyFluid HONEY;
    public static HoneyFluid FLOWING_HONEY;
    public static BloodFluid BLOOD;
    public static BloodFluid FLOWING_BLOOD;

    private ModFluids() {}

    public static void init() {
        GLEAM = register("gleam", new GleamFluid.Source());
        FLOWING_GLEAM = register("flowing_gleam", new GleamFluid.Flowing());
        HONEY = registerHoney("honey", new HoneyFluid.Source());
        FLOWING_HONEY = registerHoney("flowing_honey", new HoneyFluid.Flowing());
        BLOOD = registerBlood("blood_water", new BloodFluid.Source());
        FLOWING_BLOOD = registerBlood("flowing_blood_water", new BloodFluid.Flowing());

        ServerTickEvents.END_LEVEL_TICK.register(level -> {
            // Computed once per level tick, so every player in that level gains experience on the
            // same tick, once every 20 game ticks.
            boolean grant = level.getGameTime() % 20 == 0;
            for (ServerPlayer player : level.players()) {
                FluidState state = gleamAt(player);
                if (state == null) {
                    continue;
                }
                // Chooses the same block gleamAt checked, with the feet first, so the flow is read
                // where the gleam was found.
                BlockPos gleamPos = isGleam(level.getFluidState(player.blockPosition()))
                        ? player.blockPosition() : player.blockPosition().above();
                Vec3 flow = state.getFlow(level, gleamPos);
                // The 1.0E-6 threshold skips zero or near-zero flow, so standing gleam changes no
                // velocity and forces no sync.
                if (flow.lengthSqr() > 1.0E-6) {
                    // The push adds to the current velocity, so a unit flow vector adds 0.014 per
                    // tick and the push builds up over ticks spent in flowing gleam.
                    player.setDeltaMovement(player.getDeltaMovement().add(flow.scale(0.014)));
                    // The server flags the player so the changed velocity is sent to the client.
                    player.syncVelocity = true;
                }
                if (grant) {
                    player.giveExperiencePoints(1); // gleam teaches
                }
            }
        });
    }

    /** Block state of a still gleam source. */
    public static BlockState sourceBlock() {
        // getSource(false) gives a source state with falling off, and createLegacyBlock turns that
        // fluid state into its block state.
        return GLEAM.createLegacyBlock(GLEAM.getSource(false));
    }

    public static boolean isGleam(FluidState state) {
        return state.getType() == GLEAM || state.getType() == FLOWING_GLEAM;
    }

    public static boolean isBlood(FluidState state) {
        return state.getType() == BLOOD || state.getType() == FLOWING_BLOOD;
    }

    /**
     * Returns the gleam state at the feet, else the one in the block above, else null, which the
     * tick handler treats as "no gleam".
     */
    private static FluidState gleamAt(ServerPlayer player) {
        BlockPos feet = player.blockPosition();
        FluidState atFeet = player.level().getFluidState(feet);
        if (isGleam(atFeet)) {
            return atFeet;
        }
        FluidState above = player.level().getFluidState(feet.above());
        return isGleam(above) ? above : null;
    }

    /**
     * The three register helpers differ only in their fluid type, which lets each field receive
     * its concrete subtype without a cast.
     */
    private static GleamFluid register(String name, GleamFluid fluid) {
        ResourceKey<Fluid> key = ResourceKey.create(Registries.FLUID, Mineversity.id(name));
        return Registry.register(BuiltInRegistries.FLUID, key, fluid);
    }

    private static HoneyFluid registerHoney(String name, HoneyFluid fluid) {
        ResourceKey<Fluid> key = ResourceKey.create(Registries.FLUID, Mineversity.id(name));
        return Registry.register(BuiltInRegistries.FLUID, key, fluid);
    }

    private static BloodFluid registerBlood(String name, BloodFluid fluid) {
        ResourceKey<Fluid> key = ResourceKey.create(Registries.FLUID, Mineversity.id(name));
        return Registry.register(BuiltInRegistries.FLUID, key, fluid);
    }
}
