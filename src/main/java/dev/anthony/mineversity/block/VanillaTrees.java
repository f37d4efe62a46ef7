package dev.anthony.mineversity.block;

import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.world.VanillaTreeGrow;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Saplings for the vanilla tree shapes no vanilla sapling grows: the fancy oak, the tall birch
 * and the mega pine. Each grows through {@link VanillaTreeGrow} from the mod's feature named
 * after it ("fancy_oak_grown" and so on).
 */
public final class VanillaTrees {
    private static final String[] TREES = {"fancy_oak", "tall_birch", "mega_pine"};
    private static final List<Block> SAPLINGS = new ArrayList<>();

    private VanillaTrees() {
    }

    public static void register() {
        for (String tree : TREES) {
            SAPLINGS.add(ModBlocks.register(tree + "_sapling", p -> new Sapling(tree + "_grown", p),
                    BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks()
                            .instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.POPPED)));
        }
    }

    /** One block item per sapling, under the sapling's own id. */
    public static void registerItems() {
        for (Block sapling : SAPLINGS) {
            String path = BuiltInRegistries.BLOCK.getKey(sapling).getPath();
            if (!ModItems.BY_ID.containsKey(path)) {
                ModItems.register(path, p -> new BlockItem(sapling, p), new Item.Properties());
            }
        }
    }

    /** A sapling that takes two stages, then places its feature. */
    public static final class Sapling extends SaplingBlock {
        private final String feature;

        public Sapling(String feature, BlockBehaviour.Properties properties) {
            // The oak grower only satisfies the parent; advanceTree places the feature itself.
            super(TreeGrower.OAK, properties);
            this.feature = feature;
        }

        @Override
        public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
            if (state.getValue(STAGE) == 0) {
                level.setBlock(pos, state.cycle(STAGE), Block.UPDATE_CLIENTS);
                return;
            }
            // The sapling makes way for the tree; a tree that does not fit leaves it in place.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_INVISIBLE);
            if (!VanillaTreeGrow.place(level, pos, random, feature)) {
                level.setBlock(pos, state, Block.UPDATE_INVISIBLE);
            }
        }
    }
}
