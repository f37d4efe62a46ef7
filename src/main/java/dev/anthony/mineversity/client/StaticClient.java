package dev.anthony.mineversity.client;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.GuideBookItem;
import dev.anthony.mineversity.item.PouchItem;
import dev.anthony.mineversity.mixin.KeyMappingAccessor;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.WritableBookItem;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/// While the player has the static effect, a random input fires every 30-60 ticks: a move, a jump, a use or an attack.
///
/// The input is faked by forcing the key down for a tick or more. A use that would open a screen
/// (see [#wouldOpenScreen]) becomes an attack instead. Forced clicks also bump the key's click count
/// so they register like real clicks.
public final class StaticClient {
    private StaticClient() {}

    /**
     * active marks that the first wait has already been rolled for this run of the effect
     */
    private static boolean active;
    private static int wait, hold;
    /// the key being held, and whether the player already held it before it was forced
    private static KeyMapping forced;
    private static boolean wasAlreadyDown;

    public static void tick(Minecraft mc) {
        if (mc.player == null) return;
        boolean has = mc.player.hasEffect(ModEffects.STATIC);
        // losing the effect releases any forced key, so the next run starts with a fresh wait
        if (!has) {
            release();
            active = false;
            wait = 0;
            return;
        }
        if (!active) {
            active = true;
            /// wait a moment before the first input
            wait = 30 + mc.player.getRandom().nextInt(31);
        }
        /// no forced input while a screen is open
        if (mc.gui.screen() != null) {
            // a hold cut short by a screen is dropped; wait is still 0 then, so the next input
            // fires once the screen closes
            release();
            return;
        }
        /// keep holding the forced key until its ticks run out, then wait for the next one
        if (forced != null) {
            // press(key, n) keeps the key down for n ticks: 10 means the press tick plus 9 more
            hold--;
            if (hold > 0) forced.setDown(true);
            else {
                release();
                // 30 + nextInt(31) gives 30 to 60 ticks
                wait = 30 + mc.player.getRandom().nextInt(31);
            }
            return;
        }
        if (wait > 0) {
            wait--;
            return;
        }
        Options options = mc.options;
        // four equal cases, so attacks come a quarter of the time plus any use turned into one
        switch (mc.player.getRandom().nextInt(4)) {
            /// a held direction
            case 0 -> {
                KeyMapping[] dirs = {options.keyUp, options.keyDown, options.keyLeft, options.keyRight};
                press(dirs[mc.player.getRandom().nextInt(dirs.length)], 10);
            }
            /// a jump
            case 1 -> press(options.keyJump, 1);
            /// a use, or an attack if the use would open a screen
            case 2 -> {
                if (wouldOpenScreen(mc)) click(options.keyAttack);
                else click(options.keyUse);
            }
            /// an attack
            default -> click(options.keyAttack);
        }
    }

    /// a click: bumps the key's click count, then presses it for one tick
    private static void click(KeyMapping key) {
        var accessor = (KeyMappingAccessor) key;
        // the count goes through the mixin accessor
        accessor.mineversity$clickCount(accessor.mineversity$clickCount() + 1);
        press(key, 1);
    }

    /// forces a key down for the given ticks, remembering whether the player already held it
    private static void press(KeyMapping key, int ticks) {
        // remembered so release never lifts a key the player is really holding
        wasAlreadyDown = key.isDown();
        key.setDown(true);
        forced = key;
        hold = ticks;
    }

    private static void release() {
        if (forced != null && !wasAlreadyDown) forced.setDown(false);
        forced = null;
        hold = 0;
    }

    /// whether a use would open something: a menu block, a menu entity or villager, a guide book, a pouch or a book
    private static boolean wouldOpenScreen(Minecraft mc) {
        HitResult hit = mc.hitResult;
        if (hit instanceof BlockHitResult bhr && hit.getType() != HitResult.Type.MISS && mc.level != null
                && mc.level.getBlockState(bhr.getBlockPos()).getMenuProvider(mc.level, bhr.getBlockPos()) != null)
            return true;
        if (hit instanceof EntityHitResult ehr) {
            Entity ent = ehr.getEntity();
            // villagers count even though they are not checked as a MenuProvider
            if (ent instanceof MenuProvider || ent instanceof AbstractVillager) return true;
        }
        // held items are checked whatever is targeted, so a book in either hand turns every forced
        // use into an attack
        return opensScreen(mc.player.getMainHandItem()) || opensScreen(mc.player.getOffhandItem());
    }

    private static boolean opensScreen(ItemStack stack) {
        Item item = stack.getItem();
        return item instanceof GuideBookItem || item instanceof PouchItem
                || item instanceof WrittenBookItem
                || item instanceof WritableBookItem;
    }
}
