/*
 * Spreads moss-like multiface clumps around an Ent when sprout is called with it. sprout first
 * counts existing clumps near the entity, then tries to attach a new face, preferring oak logs,
 * and drops the clump as an item when the area is full or no spot is found. place makes up to 32
 * random tries per pass, either adding a face to an existing clump or filling an air block.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.entity.Ent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class NatureClump {
    public static Block BLOCK;

    private NatureClump() {
    }

    public static void register() {
        BLOCK = ModBlocks.register("nature_clump",
                Clump::new,
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_GREEN)
                        .noCollision()
                        .instabreak()
                        .sound(SoundType.MOSS)
                        .ignitedByLava()
                        .pushReaction(PushReaction.POPPED));
    }

    public static void sprout(ServerLevel level, Ent ent) {
        BlockPos origin = ent.blockPosition();
        // Density cap: 24 or more clumps in the 7x5x7 box (245 positions) around the entity makes
        // the clump drop as an item instead.
        if (count(level, origin) >= 24) {
            Block.popResource(level, origin, new ItemStack(BLOCK));
            return;
        }
        // Oak-log faces are tried first; only when that pass's 32 attempts fail does the second
        // pass accept any attachable face, and if both fail the item drops.
        if (place(level, origin, true) || place(level, origin, false)) return;
        Block.popResource(level, origin, new ItemStack(BLOCK));
    }

    private static int count(ServerLevel level, BlockPos origin) {
        int found = 0;
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-3, -2, -3), origin.offset(3, 2, 3))) {
            if (level.getBlockState(pos).is(BLOCK)) found++;
        }
        return found;
    }

    private static boolean place(ServerLevel level, BlockPos origin, boolean logsOnly) {
        RandomSource random = level.getRandom();
        for (int attempt = 0; attempt < 32; attempt++) {
            // nextInt(7) - 3 gives -3 to 3 and nextInt(5) - 2 gives -2 to 2, the same box that
            // count scans.
            BlockPos pos = origin.offset(random.nextInt(7) - 3, random.nextInt(5) - 2, random.nextInt(7) - 3);
            Direction face = Direction.getRandom(random);
            BlockPos support = pos.relative(face);
            BlockState supported = level.getBlockState(support);
            // The support is the neighbour on the chosen face; with logsOnly, only oak logs
            // qualify.
            if (logsOnly && !supported.is(Blocks.OAK_LOG)) continue;
            if (!MultifaceBlock.canAttachTo(level, pos, face)) continue;

            BlockState at = level.getBlockState(pos);
            // An existing clump gains the extra face unless it already has it; any other non-air
            // block ends this attempt.
            if (at.is(BLOCK)) {
                if (MultifaceBlock.hasFace(at, face)) continue;
                level.setBlock(pos, at.setValue(MultifaceBlock.getFaceProperty(face), true), Block.UPDATE_ALL);
                return true;
            }
            if (at.isAir()) {
                level.setBlock(pos, BLOCK.defaultBlockState()
                        .setValue(MultifaceBlock.getFaceProperty(face), true), Block.UPDATE_ALL);
                return true;
            }
        }
        return false;
    }

    public static final class Clump extends MultifaceBlock {
        public Clump(Properties properties) {
            super(properties);
        }
    }
}
