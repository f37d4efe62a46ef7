/*
 * Adds ambient particles around the local player every eighth client tick, but only while the
 * player stands in the enchanted or toxic forest biome. tick checks that a player and level exist,
 * applies the tick gate, and picks the mode from the biome at the player's block. sparkle then
 * samples five random nearby blocks and keeps only leaves or grass-type plants that are still
 * inside the same biome. A random roll decides which of those get a particle: end-rod particles in
 * the enchanted biome, witch particles in the toxic one.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.block.EnchantedBlocks;
import dev.anthony.mineversity.block.WoodFamily;
import dev.anthony.mineversity.world.DappledForests;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Client-side particle ambience for the enchanted and toxic forest biomes. */
public final class ForestAmbience {
    private ForestAmbience() {}

    public static void tick(Minecraft client) {
        // The null checks must come before any use of player or level. The mask keeps only tick
        // counts that are multiples of 8, so tick 16 runs and tick 17 returns.
        if (client.player == null || client.level == null
                || (client.player.tickCount & 0x7) != 0) return;

        Holder<Biome> biome = client.level.getBiome(client.player.blockPosition());
        if (biome.is(DappledForests.ENCHANTED)) sparkle(client, true);
        else if (biome.is(DappledForests.TOXIC)) sparkle(client, false);
    }

    private static void sparkle(Minecraft client, boolean enchanted) {
        RandomSource random = client.player.getRandom();
        BlockPos center = client.player.blockPosition();
        // Each of the five samples lands at an x and z offset of -8..8 and a y offset of -2..6,
        // since nextInt(9) yields 0..8.
        for (int i = 0; i < 5; i++) {
            BlockPos pos = center.offset(
                    random.nextInt(17) - 8,
                    random.nextInt(9) - 2,
                    random.nextInt(17) - 8);
            var state = client.level.getBlockState(pos);
            // In the toxic mode leaves never qualify, so only the four grass-type blocks can spawn
            // particles there.
            boolean leaf = enchanted ? enchantedLeaves(state) : false;
            boolean plant = state.is(Blocks.GRASS_BLOCK)
                    || state.is(Blocks.SHORT_GRASS)
                    || state.is(Blocks.TALL_GRASS)
                    || state.is(Blocks.FERN);
            if (!leaf && !plant) continue;
            // The biome is checked again at the sampled block, so a player near a border gets no
            // particles on the other side of it.
            if (!client.level.getBiome(pos).is(
                    enchanted ? DappledForests.ENCHANTED : DappledForests.TOXIC)) continue;
            // A leaf block passes one time in two and a plant one time in three.
            if (random.nextInt(leaf ? 2 : 3) != 0) continue;
            client.level.addParticle(
                    enchanted ? ParticleTypes.END_ROD : ParticleTypes.WITCH,
                    pos.getX() + random.nextDouble(),
                    pos.getY() + (plant && state.is(Blocks.GRASS_BLOCK) ? 1.05D : 0.6D),
                    pos.getZ() + random.nextDouble(),
                    0.0D, 0.02D, 0.0D);
        }
    }

    /**
     * Each block field is checked for null before it is compared, so a null entry simply never
     * matches.
     */
    private static boolean enchantedLeaves(BlockState state) {
        WoodFamily family = EnchantedBlocks.FAMILY;
        if (family != null && state.is(family.leaves)) return true;
        return (EnchantedBlocks.LEAVES_PINK != null && state.is(EnchantedBlocks.LEAVES_PINK))
                || (EnchantedBlocks.LEAVES_DEEP != null && state.is(EnchantedBlocks.LEAVES_DEEP));
    }
}
