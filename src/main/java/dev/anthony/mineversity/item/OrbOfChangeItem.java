/*
 * Turns the orb's right-click on the server into a fresh race and faith for the player, resets
 * faith progress, reapplies the race kit and reports the result in a toast. The new data is built
 * as one chain of immutable with-calls and saved once, before the kit is applied.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.RaceFaith;
import dev.anthony.mineversity.network.ModPayloads;
import dev.anthony.mineversity.skill.RaceSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Right-click: re-roll your fantasy race + faith, reload your starting kit. */
public final class OrbOfChangeItem extends Item {
    public OrbOfChangeItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the server changes anything; the client still returns SUCCESS so both sides agree
        // the use happened.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            LoreData d = LoreService.get(sp);
            // The current race is passed along with the random source, so the roll can take it
            // into account.
            String race = RaceFaith.rollRace(sp.getRandom(), d.race());
            String faith = RaceFaith.randomFaith(sp.getRandom(), race);
            // The new faith starts fresh: no points, not locked.
            d = d.withRace(race).withFaith(faith).withFaithPoints(0).withFaithLocked(false);
            // A re-roll into Fairy grants a true-form draw; any other race clears it.
            d = d.withPolymorph("fairy".equals(race) ? RaceSkills.rollForm(sp.getRandom()) : "");
            // Saved before applyKit, which is given only the player and not d.
            LoreService.save(sp, d);
            RaceSkills.applyKit(sp);
            ModPayloads.toast(sp, "You are now a " + RaceSkills.pretty(race)
                    + " of the " + RaceSkills.pretty(faith) + " faith.");
            // One orb is used up only on the server, after the change has been saved and
            // announced.
            player.getItemInHand(hand).consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }
}
