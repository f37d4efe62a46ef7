package dev.anthony.mineversity.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The altar's offerings: four board slots (0 to 3) and the blood slot (4). */
public final class AltarBlockEntity extends SlotsBlockEntity {
    private static final int BLOOD = 4;

    public AltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.ALTAR_ENTITY, pos, state, 5);
    }

    public ItemStack bloodStack() {
        return items.get(BLOOD);
    }

    /** The filled board slots, one entry per slot. */
    public List<ItemStack> ingredients() {
        List<ItemStack> present = new ArrayList<>();
        for (int slot = 0; slot < BLOOD; slot++) if (!items.get(slot).isEmpty()) present.add(items.get(slot));
        return present;
    }

    /** Takes one item from the first board slot that passes the test. */
    public void shrinkMatching(Predicate<ItemStack> match) {
        for (int slot = 0; slot < BLOOD; slot++) {
            if (!items.get(slot).isEmpty() && match.test(items.get(slot))) {
                removeItem(slot, 1);
                return;
            }
        }
    }

    public void shrinkBlood() {
        removeItem(BLOOD, 1);
    }
}
