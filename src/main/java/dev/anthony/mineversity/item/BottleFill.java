package dev.anthony.mineversity.item;

import dev.anthony.mineversity.block.GleamLiquidBlock;
import dev.anthony.mineversity.block.HoneyLiquidBlock;
import dev.anthony.mineversity.fluid.ModFluids;
import dev.anthony.mineversity.world.DappledForests;
import dev.anthony.mineversity.world.PineWoods;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Block interactions for bottles and cauldrons:
 * <ul>
 *   <li>{@link #use} — vanilla glass bottle on Gleam → Experience Bottle, on Honey → Honey Bottle,
 *       on water → potion by biome: Pine Woods → Spring Water (Regeneration), Enchanted → Luck,
 *       Toxic → Toxic Water (Wither).</li>
 *   <li>{@link #cauldron} — on a Lava Cauldron: two iron ingots → Steel Ingot,
 *       an iron ingot plus a copper ingot → Raw Bronze.</li>
 *   <li>{@link #cheese} — a milk bucket on a full Water Cauldron → Cheese.</li>
 * </ul>
 */
public final class BottleFill {
    private BottleFill() {
    }

    public static InteractionResult use(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);

        // Any item used on a lava cauldron goes to cauldron, which answers PASS when the held item
        // fits no recipe.
        if (state.getBlock() == Blocks.LAVA_CAULDRON) return cauldron(player, level, hand, pos, stack);

        if (state.is(Blocks.WATER_CAULDRON) && stack.is(Items.MILK_BUCKET)) {
            return cheese(player, level, pos, state, stack);
        }

        if (!stack.is(Items.GLASS_BOTTLE)) return InteractionResult.PASS;

        // Both the block and its fluid state are checked, so the mod's liquid blocks fill as well.
        FluidState fluid = state.getFluidState();
        ItemStack out = filled(level, pos, state, fluid);
        if (out.isEmpty()) return InteractionResult.PASS;

        // Client only predicts; the server takes the bottle and hands out the filled one.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // Only one bottle of the stack is used; the filled item goes to the inventory or is
        // dropped.
        stack.shrink(1);
        if (!player.getInventory().add(out)) player.drop(out, false, Prediction.SERVER_ONLY);
        level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 1F, 1F);
        return InteractionResult.SUCCESS;
    }

    private static ItemStack filled(Level level, BlockPos pos, BlockState state, FluidState fluid) {
        if (state.getBlock() instanceof GleamLiquidBlock || fluid.getType() == ModFluids.GLEAM
                || fluid.getType() == ModFluids.FLOWING_GLEAM) {
            return new ItemStack(Items.EXPERIENCE_BOTTLE);
        }
        if (state.getBlock() instanceof HoneyLiquidBlock || fluid.getType() == ModFluids.HONEY
                || fluid.getType() == ModFluids.FLOWING_HONEY) {
            return new ItemStack(Items.HONEY_BOTTLE);
        }
        // A water cauldron has no water fluid state and is not the water block, so a bottle on it
        // ends in PASS and is left to ordinary handling.
        if (!fluid.is(FluidTags.WATER) && !state.is(Blocks.WATER)) return ItemStack.EMPTY;

        Holder<Biome> biome = level.getBiome(pos);
        if (biome.is(PineWoods.KEY)) {
            return potion("Spring Water", 0xA8E6FF, new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
        }
        if (biome.is(DappledForests.ENCHANTED)) {
            // 2400 ticks at amplifier 1 is Luck II for two minutes.
            return potion("Luck", 0x39FF4A, new MobEffectInstance(MobEffects.LUCK, 2400, 1));
        }
        if (biome.is(DappledForests.TOXIC)) {
            return potion("Toxic Water", 0x6B8F3A, new MobEffectInstance(MobEffects.WITHER, 100, 0));
        }
        // Water outside the three biomes gives an empty stack, so use answers PASS and the bottle
        // is left to other handling.
        return ItemStack.EMPTY;
    }

    // ─── Lava cauldron ───
    /**
     * Lava cauldron alloying:
     * <ul>
     *   <li>two iron ingots → one Steel Ingot,</li>
     *   <li>an iron ingot + a copper ingot (either order) → one Raw Bronze.</li>
     * </ul>
     */
    private static InteractionResult cauldron(Player player, Level level, InteractionHand hand,
                                              BlockPos pos, ItemStack stack) {
        Item steel = ModItems.BY_ID.get("steel_ingot");
        Item rawBronze = ModItems.BY_ID.get("raw_bronze");
        if (steel == null || rawBronze == null) return InteractionResult.PASS;

        // Order matters: 2×iron checked first so holding three irons still steels, iron+copper
        // only fires when exactly one iron is in hand.
        boolean twoIron = stack.is(Items.IRON_INGOT) && stack.getCount() >= 2;
        // Holding copper needs an iron ingot elsewhere, and holding exactly one iron needs a
        // copper ingot elsewhere. Two or more irons never try bronze.
        boolean ironPlusCopper = stack.is(Items.COPPER_INGOT);
        boolean copperPlusIron = stack.is(Items.IRON_INGOT) && stack.getCount() == 1;
        if (!twoIron && !ironPlusCopper && !copperPlusIron) return InteractionResult.PASS;

        // Client only predicts; the server moves the items.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        // Takes both irons from the held stack, so five in hand leave three.
        if (twoIron) {
            stack.shrink(2);
            give(player, new ItemStack(steel));
        } else if (ironPlusCopper && take(player, Items.IRON_INGOT, hand)) {
            stack.shrink(1);
            give(player, new ItemStack(rawBronze));
        } else if (copperPlusIron && take(player, Items.COPPER_INGOT, hand)) {
            stack.shrink(1);
            give(player, new ItemStack(rawBronze));
        } else {
            return InteractionResult.PASS;       // no second ingot in the inventory
        }
        level.playSound(null, pos, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.4F, 1.4F);
        return InteractionResult.SUCCESS;
    }

    /** Consumes one item of {@code item} from the player's other slots (offhand included). */
    private static boolean take(Player player, Item item, InteractionHand held) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            // Skips the held main-hand stack so the ingot in use is not taken twice. When the
            // offhand is the hand in use, the selected main-hand slot may be taken.
            if (s.is(item) && !(i == player.getInventory().getSelectedSlot() && held == InteractionHand.MAIN_HAND)) {
                s.shrink(1);
                return true;
            }
        }
        ItemStack off = player.getOffhandItem();
        // The offhand is searched only when it is not the hand in use.
        if (held != InteractionHand.OFF_HAND && off.is(item)) {
            off.shrink(1);
            return true;
        }
        return false;
    }

    private static void give(Player player, ItemStack stack) {
        // A stack that does not fit in the inventory is dropped at the player instead of lost.
        if (!player.getInventory().add(stack)) player.drop(stack, false, Prediction.SERVER_ONLY);
    }

    private static ItemStack potion(String name, int color, MobEffectInstance effect) {
        ItemStack stack = new ItemStack(Items.POTION);
        // There is no base potion, only the custom color and the single effect. The name is a
        // literal, not a translation key.
        stack.set(DataComponents.POTION_CONTENTS,
                new PotionContents(Optional.empty(), Optional.of(color), List.of(effect), Optional.empty()));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    /** A milk bucket on a full water cauldron makes 1-3 cheese and empties the cauldron. */
    private static InteractionResult cheese(Player player, Level level, BlockPos pos, BlockState state,
                                            ItemStack stack) {
        Item cheese = ModItems.BY_ID.get("cheese");
        // LEVEL runs 1 to 3, so only a full cauldron makes cheese.
        if (cheese == null || !(state.getValue(LayeredCauldronBlock.LEVEL) >= 3)) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        int count = 1 + player.getRandom().nextInt(3);   // 1-3
        // In creative mode the milk bucket is kept and no empty bucket is added.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
            give(player, new ItemStack(Items.BUCKET));
        }
        give(player, new ItemStack(cheese, count));
        // Flag 3 updates neighbours and sends the change to clients. The cauldron empties whatever
        // count was rolled.
        level.setBlock(pos, Blocks.CAULDRON.defaultBlockState(), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8F, 0.9F);
        return InteractionResult.SUCCESS;
    }
}
