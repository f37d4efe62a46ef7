// Stand-in for Minecraft's SamplerContext: settings for a climate sampler.
package net.minecraft.world.level.levelgen.densityfunction;

public final class SamplerContext {
    private SamplerContext() {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean caches;

        public Builder enableCaches() {
            this.caches = true;
            return this;
        }

        public SamplerContext build() {
            return new SamplerContext();
        }
    }
}
