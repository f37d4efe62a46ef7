package dev.anthony.mineversity.item;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A Taglock that records a living subject's uuid, name and whether it is a player.
 *
 * <p>Shift + use binds it to the nearest living creature within two blocks of the
 * user, dealing that creature a small hit. With no one nearby it binds to the user
 * as "You". The binding persists on the item and is shown in the tooltip.
 */
public final class TaglockItem extends Item {
    public TaglockItem(Properties properties) {
        super(properties);
    }

    /** Bind the Taglock to a subject's entity. */
    public static void bind(ItemStack stack, Entity subject) {
        // update keeps any other custom-data keys. Rebinding overwrites only these three.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString("uuid", subject.getUUID().toString());
            // The name is captured at bind time, so a later rename of the subject does not show.
            tag.putString("name", subject.getName().getString());
            tag.putBoolean("player", subject instanceof Player);
        });
    }

    public static boolean isBound(ItemStack stack) {
        return boundId(stack) != null;
    }

    public static UUID boundId(ItemStack stack) {
        String id = tag(stack).getStringOr("uuid", "");
        if (id.isEmpty()) return null;
        try {
            // A malformed stored uuid reads as unbound instead of throwing, so isBound and boundId
            // always agree.
            return UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String boundName(ItemStack stack) {
        return tag(stack).getStringOr("name", "");
    }

    /** Whether the bound subject was a player. */
    public static boolean boundPlayer(ItemStack stack) {
        return tag(stack).getBooleanOr("player", false);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return sneakBind(player, player.getItemInHand(hand));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        return sneakBind(player, context.getItemInHand());
    }

    /**
     * Clicking a creature does not bind that creature. Like the other two entry points, it binds
     * whichever living entity is nearest, which may be a different one.
     */
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return sneakBind(player, stack);
    }

    /** Only a sneaking player binds; the binding itself happens server-side. */
    private static InteractionResult sneakBind(Player player, ItemStack stack) {
        // Returning PASS when not sneaking leaves the default use behaviour in place.
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;

        // The client also returns SUCCESS so both sides agree on the result, but only the server
        // writes the binding.
        if (!player.level().isClientSide()) {
            bindNearest(player, stack);
        }
        return InteractionResult.SUCCESS;
    }

    private static void bindNearest(Player player, ItemStack stack) {
        // The box grows two blocks on every side, so a creature in a corner of it can be a little
        // farther than two blocks away. The predicate drops the user, dead entities and
        // spectators.
        AABB near = player.getBoundingBox().inflate(2.0);
        LivingEntity closest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, near,
                e -> e != player && e.isAlive() && !e.isSpectator())) {
            double d = e.distanceToSqr(player);
            // Distances are compared squared, so no square root is taken. Strict less-than means
            // the first entity found wins a tie.
            if (d < best) { best = d; closest = e; }
        }
        if (closest != null) {
            // Tagging a creature costs it a small hit.
            if (player instanceof ServerPlayer sp) {
                closest.hurt(sp.level().damageSources().playerAttack(sp), 2.0F);
            }
            bind(stack, closest);
        } else {
            // No one near: bind to the user themselves.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                tag.putString("uuid", player.getUUID().toString());
                tag.putString("name", "You");
                tag.putBoolean("player", true);
            });
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        String bound = boundName(stack);
        if (!bound.isEmpty()) {
            tooltip.accept(Component.literal("Bound: " + bound));
        }
    }

    private static CompoundTag tag(ItemStack stack) {
        // This reads a copy of the tag, so the getters never change the stack. A stack with no
        // custom data reads as an empty tag, and every getter returns its fallback.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
