// Stand-in for Minecraft's SignBlockEntity: a sign with front and back text.
package net.minecraft.world.level.block.entity;

import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.SIGN, pos, state);
    }

    public SignText getText(SignTextSlot slot) {
        return slot == SignTextSlot.FRONT ? frontText : backText;
    }

    /**
     * This always returns true here. Minecraft returns false, and changes nothing, when given the
     * text already set.
     */
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text;
        else backText = text;
        setChanged();
        return true;
    }

    public boolean updateText(UnaryOperator<SignText> update, SignTextSlot slot) {
        return setText(update.apply(getText(slot)), slot == SignTextSlot.FRONT);
    }
}
