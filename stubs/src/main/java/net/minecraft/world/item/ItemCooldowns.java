// Stand-in for Minecraft's ItemCooldowns: cooldowns by item (or by the stack's use-cooldown group), counted down by the player's tick.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.UseCooldown;

public class ItemCooldowns {
    private final Map<Object, int[]> cooldowns = new HashMap<>();

    public void addCooldown(ItemStack stack, int ticks) {
        if (ticks > 0) this.cooldowns.put(group(stack), new int[] {ticks, ticks});
        else this.cooldowns.remove(group(stack));
    }

    public boolean isOnCooldown(ItemStack stack) {
        return this.cooldowns.containsKey(group(stack));
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] left = this.cooldowns.get(group(stack));
        return left == null ? 0.0F : (float) left[0] / left[1];
    }

    /** The stack's use-cooldown group when it has one, else its item. */
    private static Object group(ItemStack stack) {
        UseCooldown cooldown = stack.get(DataComponents.USE_COOLDOWN);
        return cooldown != null && cooldown.cooldownGroup().isPresent() ? cooldown.cooldownGroup().get() : stack.getItem();
    }

    public void tick() {
        this.cooldowns.values().removeIf(left -> --left[0] <= 0);
    }
}
