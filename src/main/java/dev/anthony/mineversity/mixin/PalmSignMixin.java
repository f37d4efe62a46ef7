/*
 * Widens the block-state check on the vanilla sign and hanging-sign block entity types so the
 * mod's wooden signs can hold those block entities. The isValid hook casts itself to the entity
 * type, then asks standing or hanging whether the state belongs to a listed sign block. Each list
 * holds two palm blocks, two Fabled wood blocks and six wood families, and passes each family to
 * family with a hang flag that picks which pair of fields to test. The hook only ever forces true;
 * otherwise the vanilla check decides.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.block.EnchantedBlocks;
import dev.anthony.mineversity.block.FabledWood;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.PineBlocks;
import dev.anthony.mineversity.block.PrismaticPalmBlocks;
import dev.anthony.mineversity.block.StemBlocks;
import dev.anthony.mineversity.block.ToxicBlocks;
import dev.anthony.mineversity.block.WillowBlocks;
import dev.anthony.mineversity.block.WoodFamily;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockEntityType.class)
public class PalmSignMixin
{
    @Inject(method = "isValid", at = @At("HEAD"), cancellable = true)
    private void mineversity$palmSigns(BlockState state, CallbackInfoReturnable<Boolean> cir)
    {
        // A mixin class is not the target type at compile time, so the cast through Object is
        // needed to compare this against the registered types.
        BlockEntityType<?> self = (BlockEntityType<?>) (Object) this;
        // Standing and wall signs are accepted only for the plain sign type, and hanging variants
        // only for the hanging type. A palm sign state therefore never validates a hanging-sign
        // entity.
        if (self == BlockEntityTypes.SIGN && standing(state)) cir.setReturnValue(true);
        else if (self == BlockEntityTypes.HANGING_SIGN && hanging(state)) cir.setReturnValue(true);
    }

    private static boolean standing(BlockState state)
    {
        return state.is(ModBlocks.PALM_SIGN) || state.is(ModBlocks.PALM_WALL_SIGN)
            || state.is(FabledWood.SIGN) || state.is(FabledWood.WALL_SIGN)
            || family(PineBlocks.FAMILY, state, false)
            || family(StemBlocks.FAMILY, state, false)
            || family(PrismaticPalmBlocks.FAMILY, state, false)
            || family(WillowBlocks.FAMILY, state, false)
            || family(EnchantedBlocks.FAMILY, state, false)
            || family(ToxicBlocks.FAMILY, state, false);
    }

    private static boolean hanging(BlockState state)
    {
        return state.is(ModBlocks.PALM_HANGING_SIGN) || state.is(ModBlocks.PALM_WALL_HANGING_SIGN)
            || state.is(FabledWood.HANGING_SIGN) || state.is(FabledWood.WALL_HANGING_SIGN)
            || family(PineBlocks.FAMILY, state, true)
            || family(StemBlocks.FAMILY, state, true)
            || family(PrismaticPalmBlocks.FAMILY, state, true)
            || family(WillowBlocks.FAMILY, state, true)
            || family(EnchantedBlocks.FAMILY, state, true)
            || family(ToxicBlocks.FAMILY, state, true);
    }

    private static boolean family(WoodFamily family, BlockState state, boolean hang)
    {
        // A null family yields false instead of throwing, so the chain moves on to the next
        // family.
        if (family == null) return false;
        return hang ? state.is(family.hangingSign) || state.is(family.wallHangingSign)
            : state.is(family.sign) || state.is(family.wallSign);
    }
}
