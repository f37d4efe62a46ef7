package dev.anthony.mineversity.item;

import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.WireBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The electrician's wrench. Sneak-use cycles the wire colour (Red, Blue, Yellow, Green), which is
 * carried on the item; a plain use on a block places a wire of that colour.
 */
public final class WrenchItem extends Item {

    /** Display order for the cycle. */
    public static final String[] COLORS = {"Red", "Blue", "Yellow", "Green"};

    public WrenchItem(Properties properties) {
        super(properties);
    }

    private static CompoundTag tag(ItemStack stack) {
        // Reads go through copyTag, so the lookup itself does not change the stack. Writes go
        // through CustomData.update.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** The color index (0..3) carried on this wrench, defaulting to Red. */
    public static int color(ItemStack stack) {
        final int c = tag(stack).getIntOr("wire", 0);
        // An out-of-range stored value, such as 7 or -1, is read as Red, so both COLORS and wire()
        // stay in bounds.
        return c >= 0 && c < COLORS.length ? c : 0;
    }

    /** The color's display name. */
    public static Component colorName(ItemStack stack) {
        return Component.literal(COLORS[color(stack)]);
    }

    /** Step to the next color. */
    public static void cycle(ItemStack stack) {
        // Wraps around: Green (3) becomes (3+1)%4 = 0, Red.
        final int next = (color(stack) + 1) % COLORS.length;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("wire", next));
    }

    /** Place the colored wire block on a right-click against a surface. */
    public static boolean place(UseOnContext context) {
        final var level = context.getLevel();
        // Only the server places blocks. The client always gets false.
        if (level.isClientSide()) return false;
        // Place into the clicked block if it can be replaced, otherwise against the clicked face.
        final var hit = new BlockHitResult(context.getClickLocation(),
                context.getClickedFace(), context.getClickedPos(), context.isInside());
        final var pos = hit.getBlockPos();
        final var clicked = level.getBlockState(pos);
        // Clicking grass replaces it in place. Clicking the top face of stone places the wire one
        // block above.
        final var placePos = clicked.canBeReplaced() ? pos : pos.relative(hit.getDirection());
        final var target = level.getBlockState(placePos);
        // The target cell must be replaceable or air, so existing blocks are never overwritten.
        if (!target.canBeReplaced() && !target.isAir()) return false;
        final var block = wire(color(context.getItemInHand()));
        final var state = block.defaultBlockState();
        // Checked before setBlock so a wire that cannot stay at that spot is never placed.
        if (!state.canSurvive(level, placePos)) return false;
        if (!level.setBlock(placePos, state, Block.UPDATE_ALL)) return false;
        // Audible confirmation so a right-click can't fail silently.
        level.playSound(null, placePos, block.defaultBlockState().getSoundType().getPlaceSound(),
                SoundSource.BLOCKS, 1.0F, 1.0F);
        return true;
    }

    /**
     * Case numbers must follow the COLORS order. Any other value gives Red.
     */
    public static Block wire(int color) {
        return switch (color) {
            case 1 -> ModBlocks.WIRE_BLUE;
            case 2 -> ModBlocks.WIRE_YELLOW;
            case 3 -> ModBlocks.WIRE_GREEN;
            default -> ModBlocks.WIRE_RED;
        };
    }

    /**
     * The item's display name is the current colour, for example "Blue".
     */
    @Override
    public Component getName(ItemStack stack) {
        return colorName(stack);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player.isShiftKeyDown()) {
            final ItemStack wrench = player.getItemInHand(hand);
            cycle(wrench);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        final Player sneaker = context.getPlayer();
        // Sneak-clicking a block cycles here and returns SUCCESS, so use() does not cycle a second
        // time for the same click.
        if (sneaker != null && sneaker.isShiftKeyDown()) {
            cycle(context.getItemInHand());
            return InteractionResult.SUCCESS;
        }
        // The client reports success without placing. The server does the actual placement.
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        // A failed placement costs no durability.
        if (!place(context)) return InteractionResult.PASS;
        if (context.getPlayer() != null) {
            context.getItemInHand().hurtAndBreak(1, context.getPlayer(), context.getHand());
        }
        return InteractionResult.SUCCESS;
    }

    /** true for the plain wrench and the Thunder Wrench */
    public static boolean isWrench(ItemStack stack) {
        // The Thunder Wrench is a UniqueItem kind, not a WrenchItem, so it needs its own check.
        return stack.getItem() instanceof WrenchItem
                || (stack.getItem() instanceof UniqueItem u
                && u.kind() == UniqueItem.Kind.THUNDER_WRENCH);
    }

    /** the color index (0..3) of a wire block; 0 if not a wire */
    public static int colorOf(Block block) {
        // A non-wire block returns the same 0 as Red.
        return block instanceof WireBlock wb ? wb.color() : 0;
    }
}
