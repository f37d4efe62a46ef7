// Stand-in for Minecraft's Climate: climate sampling; terrain noise does nothing here, so a sample is the cell position itself.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
    }

    @FunctionalInterface
    public interface Sampler {
        TargetPoint sample(int quartX, int quartY, int quartZ);

        static Sampler empty() {
            return (x, y, z) -> new TargetPoint(0L, 0L, 0L, 0L, 0L, 0L);
        }
    }
}
