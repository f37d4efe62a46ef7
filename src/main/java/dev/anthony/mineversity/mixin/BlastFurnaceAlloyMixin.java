/*
 * Adds alloying to the blast furnace through slot 3. The mixin targets every furnace type, but
 * each hook first checks for a blast furnace. The item list is grown to four slots on first use.
 * When slots 0 and 3 form an alloy, vanilla serverTick is cancelled and this mixin runs its own
 * fuel and 100-tick cooking loop. Otherwise an item in slot 3 drops into an empty slot 0 and the
 * vanilla tick runs as usual.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives the blast furnace a fourth input slot for alloying: iron with iron
 * makes raw steel, copper with iron makes raw bronze. Without an alloy
 * recipe the furnace ticks as vanilla does.
 */
@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class BlastFurnaceAlloyMixin {
    /**
     * Slots 0 to 2 are vanilla input, fuel and output; slot 3 is the added alloy input.
     */
    @Shadow protected NonNullList<ItemStack> items;
    @Shadow private int litTimeRemaining;
    @Shadow private int litTotalTime;
    @Shadow private int cookingTimer;
    @Shadow private int cookingTotalTime;

    @Shadow protected abstract int getBurnDuration(ServerLevel level, ItemStack fuel);

    @Inject(method = "getContainerSize", at = @At("HEAD"), cancellable = true)
    private void mineversity$size(CallbackInfoReturnable<Integer> cir) {
        if (!((Object) this instanceof BlastFurnaceBlockEntity)) {
            return;
        }
        // The list is grown before the size is reported, so slot 3 is addressable by containers
        // and hoppers.
        mineversity$ensureSlots();
        cir.setReturnValue(this.items.size());
    }

    @Inject(method = "canPlaceItem", at = @At("HEAD"), cancellable = true)
    private void mineversity$place(int slot, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Slot 3 accepts any item; the other slots keep the vanilla rules.
        if ((Object) this instanceof BlastFurnaceBlockEntity && slot == 3) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "serverTick", at = @At("HEAD"), cancellable = true)
    private static void mineversity$tick(ServerLevel level, BlockPos pos, BlockState state,
                                         AbstractFurnaceBlockEntity furnace, CallbackInfo ci) {
        if (!(furnace instanceof BlastFurnaceBlockEntity)) {
            return;
        }
        ((BlastFurnaceAlloyMixin) (Object) furnace).mineversity$alloy(level, ci);
    }

    /**
     * Grows the inventory to four slots, keeping the items already held.
     */
    @Unique
    private void mineversity$ensureSlots() {
        // Safe to call every tick: once the list has four slots, it is left alone.
        if (this.items.size() >= 4) {
            return;
        }
        // The list is replaced rather than extended, so the items field must be reassigned.
        NonNullList<ItemStack> grown = NonNullList.withSize(4, ItemStack.EMPTY);
        for (int i = 0; i < this.items.size(); i++) {
            grown.set(i, this.items.get(i));
        }
        this.items = grown;
    }

    @Unique
    private void mineversity$alloy(ServerLevel level, CallbackInfo ci) {
        mineversity$ensureSlots();
        ItemStack top = this.items.get(0);
        ItemStack bottom = this.items.get(3);
        Item product = mineversity$output(top, bottom);
        AbstractFurnaceBlockEntity self = (AbstractFurnaceBlockEntity) (Object) this;
        if (product == null) {
            // No alloy: an item in the extra slot moves into the empty input slot.
            if (top.isEmpty() && !bottom.isEmpty()) {
                this.items.set(0, bottom.copy());
                this.items.set(3, ItemStack.EMPTY);
                self.setChanged();
            }
            return;
        }
        // Vanilla ticking is skipped only when an alloy recipe applies.
        ci.cancel();
        ItemStack output = this.items.get(2);
        // The output slot has room if it is empty, or if it holds the same product below its stack
        // limit.
        boolean roomy = output.isEmpty()
                || output.is(product) && output.getCount() < output.getMaxStackSize();
        // Lit time counts down before the room check, so fuel keeps burning while the output is
        // full.
        if (this.litTimeRemaining > 0) {
            this.litTimeRemaining--;
        }
        if (!roomy) {
            // A full output resets cooking progress to 0.
            this.cookingTimer = 0;
            self.setChanged();
            return;
        }
        // New fuel is consumed only once the old fuel is spent and the output has room.
        if (this.litTimeRemaining <= 0) {
            ItemStack fuel = this.items.get(1);
            int burn = this.getBurnDuration(level, fuel);
            // Without burnable fuel, progress resets and nothing is consumed.
            if (burn <= 0) {
                this.cookingTimer = 0;
                self.setChanged();
                return;
            }
            this.litTimeRemaining = burn;
            this.litTotalTime = burn;
            if (fuel.is(Items.LAVA_BUCKET)) {
                // A lava bucket leaves an empty bucket in the fuel slot instead of shrinking.
                this.items.set(1, new ItemStack(Items.BUCKET));
            } else {
                fuel.shrink(1);
                if (fuel.isEmpty()) {
                    this.items.set(1, ItemStack.EMPTY);
                }
            }
        }
        // Cooking is a fixed 100 ticks: after the 100th tick the timer resets and one product is
        // made.
        this.cookingTotalTime = 100;
        this.cookingTimer++;
        if (this.cookingTimer >= 100) {
            this.cookingTimer = 0;
            // Each alloy uses one item from slot 0 and one from slot 3.
            top.shrink(1);
            bottom.shrink(1);
            if (output.isEmpty()) {
                this.items.set(2, new ItemStack(product));
            } else {
                output.grow(1);
            }
        }
        self.setChanged();
    }

    @Unique
    private static Item mineversity$output(ItemStack top, ItemStack bottom) {
        // Two irons give raw steel; copper with iron, in either slot, gives raw bronze; any other
        // pair gives null, meaning no alloy.
        if (top.isEmpty() || bottom.isEmpty()) {
            return null;
        }
        boolean iron2 = top.is(Items.IRON_INGOT) && bottom.is(Items.IRON_INGOT);
        boolean bronze = top.is(Items.COPPER_INGOT) && bottom.is(Items.IRON_INGOT)
                || top.is(Items.IRON_INGOT) && bottom.is(Items.COPPER_INGOT);
        if (iron2) {
            return ModItems.BY_ID.get("raw_steel");
        }
        return bronze ? ModItems.BY_ID.get("raw_bronze") : null;
    }
}
