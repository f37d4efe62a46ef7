/*
 * After vanilla finishes retrieving the hook, reads its return value and two shadowed hook fields
 * to decide whether the retrieve counted. Only on the server and in a lake biome, and with a
 * random draw, does it spawn a raw bass flung toward the owner.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.world.Lake;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A successful retrieve in a lake biome has a one-in-four chance of also pulling a raw
 * bass toward the hook's owner.
 */
@Mixin(FishingHook.class)
public abstract class LakeFishingMixin {
    /**
     * Shadowed so the injection can read these hook fields as they stand after vanilla retrieve
     * has run.
     */
    @Shadow private Entity hookedIn;
    @Shadow private int nibble;

    @Inject(method = "retrieve", at = @At("RETURN"))
    private void mineversity$lakeBass(ItemStack usedItem,
                                      CallbackInfoReturnable<Integer> callback) {
        FishingHook hook = (FishingHook) (Object) this;
        if (!(hook.level() instanceof ServerLevel level)) return;
        int result = callback.getReturnValue();
        // Return values 1, 3 and 5 always count, and 2 counts only while a nibble is pending or an
        // entity is hooked.
        boolean useful = result == 1 || result == 3 || result == 5
                || (result == 2 && (nibble > 0 || hookedIn != null));
        // The random draw comes last, so it is only made for counting retrieves in a lake;
        // nextInt(4) == 0 is a one-in-four chance.
        if (!useful || !level.getBiome(hook.blockPosition()).is(Lake.KEY)
                || level.getRandom().nextInt(4) != 0) return;

        Item item = ModItems.BY_ID.get("raw_bass");
        Player owner = hook.getPlayerOwner();
        // If raw_bass is not registered, or the hook has no player owner, nothing drops.
        if (item == null || owner == null) return;
        ItemEntity drop = new ItemEntity(level, hook.getX(), hook.getY(), hook.getZ(),
                new ItemStack(item));
        double dx = owner.getX() - hook.getX();
        double dy = owner.getY() - hook.getY();
        double dz = owner.getZ() - hook.getZ();
        // Lift grows with the square root of distance; an owner 16 blocks away along x gives pull
        // 4 * 0.08 = 0.32 and a velocity of (1.6, 0.32, 0).
        double pull = Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08;
        drop.setDeltaMovement(dx * 0.1, dy * 0.1 + pull, dz * 0.1);
        level.addFreshEntity(drop);
    }
}
