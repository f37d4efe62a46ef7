// Stand-in for Minecraft's MerchantOffer: a trade's first cost and result, its price multiplier and the special price
// difference that the trader's reputation with the trading player adds; no demand, second cost or uses.
package net.minecraft.world.item.trading;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack result;
    private final float priceMultiplier;
    private int specialPriceDiff;

    public MerchantOffer(ItemStack baseCostA, ItemStack result, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.priceMultiplier = priceMultiplier;
    }

    /** The first cost at its price now: the base count plus the special price difference, within a stack. */
    public ItemStack getCostA() {
        return baseCostA.copyWithCount(Mth.clamp(baseCostA.getCount() + specialPriceDiff, 1, baseCostA.getMaxStackSize()));
    }

    public ItemStack getResult() { return result; }

    public float getPriceMultiplier() { return priceMultiplier; }

    public void addToSpecialPriceDiff(int add) { specialPriceDiff += add; }

    public void resetSpecialPriceDiff() { specialPriceDiff = 0; }
}
