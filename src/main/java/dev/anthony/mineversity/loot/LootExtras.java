/*
 * Adjusts a container's contents after its loot table fills it, using the opening player and the
 * table key handed over earlier through capture. capture stores the key in a thread-local slot,
 * and apply must follow on the same thread, where it reads the key and clears it. apply strips
 * nether stars from chest tables, may add one item to a stack based on the player's luck, and adds
 * rare extra items chosen by dimension and table path, placing each in the first empty slot.
 */
package dev.anthony.mineversity.loot;

import dev.anthony.mineversity.frontier.FrontierTownServices;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.world.DeeperCaves;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Funnels loot-table rolls so we can read the luck of the player who opened
 * a container and (sometimes) bump one stack up a notch, and add extra finds.
 */
public final class LootExtras {
    private LootExtras() {}

    /** Captured table key for the current container open, if known. */
    private static final ThreadLocal<ResourceKey<LootTable>> PENDING =
            new ThreadLocal<>();

    /**
     * Places one item in the first empty slot; a full container or a null item adds nothing.
     */
    private static void offer(RandomizableContainer container, Item item) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) {
                container.setItem(i, new ItemStack(item));
                return;
            }
        }
    }

    private static void stripNetherStars(RandomizableContainer container, ResourceKey<LootTable> key) {
        // Acts only on tables whose path contains chests/, removing each nether star stack whole.
        if (container != null && key != null && key.identifier().getPath().contains("chests/")) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                if (container.getItem(i).is(Items.NETHER_STAR)) {
                    container.setItem(i, ItemStack.EMPTY);
                }
            }
        }
    }

    public static void capture(ResourceKey<LootTable> key) {
        PENDING.set(key);
    }

    public static void apply(RandomizableContainer container, Player player) {
        ResourceKey<LootTable> key = PENDING.get();
        // Cleared at once so a key never carries over to a later open on this thread that did not
        // capture one.
        PENDING.remove();

        // Runs before the player checks, so stars are removed even when there is no player or the
        // player is client-side.
        stripNetherStars(container, key);

        if (player == null
                || player.level().isClientSide()
                || container == null) {
            return;
        }

        RandomSource random = player.getRandom();
        double luck = player.getLuck();
        // The chance is 22% per point of luck, capped at 55%: luck 1 gives 0.22, luck 2 gives 0.44
        // and luck 2.5 or more gives 0.55; zero or negative luck never adds anything.
        if (luck > 0 && random.nextDouble() < Math.min(0.55, luck * 0.22)) {
            List<Integer> slots = new ArrayList<>();
            // Candidates are non-empty stacks still below their max size, so growing one by one
            // never overfills it; one is picked at random from the list.
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                ItemStack stack = container.getItem(slot);
                if (!stack.isEmpty() && stack.getCount() < stack.getMaxStackSize()) {
                    slots.add(slot);
                }
            }
            if (!slots.isEmpty()) {
                int slot = slots.get(random.nextInt(slots.size()));
                ItemStack stack = container.getItem(slot);
                stack.grow(1);
                container.setItem(slot, stack);
            }
        }

        // A null key yields an empty path, which matches none of the path checks below.
        String path = key == null ? "" : key.identifier().getPath();
        if (player.level().dimension() == DeeperCaves.LEVEL
                && (path.contains("chests/") || path.contains("pots/"))) {
            // 1 in 100 for the orb and 1 in 20000 for the chalice, rolled separately each time.
            if (random.nextInt(100) == 0) {
                offer(container, ModItems.ORB_OF_CHANGE);
            }
            if (random.nextInt(20000) == 0) {
                offer(container, ModItems.YOUTH_CHALICE);
            }
        }
        if ("chests/frontier_bank_vault".equals(path)
                && player instanceof ServerPlayer serverPlayer) {
            FrontierTownServices.robbed(
                    serverPlayer, container);
        }
        // 1 in 40 for any table path containing end_city, in any dimension.
        if (path.contains("end_city") && random.nextInt(40) == 0) {
            offer(container, ModItems.SPACE_MESH);
        }
        if (key == null
                || player.level().dimension() != DeeperCaves.LEVEL
                || !path.contains("trial_chambers")) {
            return;
        }
        // Passes about 6% of the time, since nextFloat must land at or below 0.06.
        if (random.nextFloat() > 0.06f) {
            return;
        }
        Item gorgonHead = ModItems.BY_ID.get("gorgon_head");
        if (gorgonHead == null) {
            return;
        }
        // Same first-empty-slot placement as offer; a full container gets no head.
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) {
                container.setItem(slot, new ItemStack(gorgonHead));
                return;
            }
        }
    }
}
