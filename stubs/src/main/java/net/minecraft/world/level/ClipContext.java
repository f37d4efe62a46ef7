// Stand-in for Minecraft's ClipContext: what a ray cast counts as a hit: block shapes and fluids.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Block block() { return block; }
    public Fluid fluid() { return fluid; }

    /** True when the ray stops in this state: a solid block for COLLIDER, any shape for OUTLINE, or a counted fluid. */
    public boolean hits(BlockState state) {
        boolean solid = block == Block.OUTLINE ? !state.isAir() && !state.liquid() : state.blocksMotion();
        if (solid) return true;
        FluidState fs = state.getFluidState();
        return switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> fs.isSource();
            case ANY, WATER -> !fs.isEmpty();
        };
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
