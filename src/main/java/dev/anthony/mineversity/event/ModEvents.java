/*
 * Hooks the mod's server-side behaviour into Fabric's event bus: init registers lambdas for joins,
 * the start and end of server ticks, damage, deaths, respawns, block breaking, attacks, and block
 * or item use, and each lambda forwards to static handlers elsewhere in the mod. Listeners for one
 * event run in the order they are registered, and the calls inside each lambda run top to bottom.
 * Together these fix the order in which features see a player each tick or action. Where an event
 * can be vetoed or claimed, the handlers are chained so the first refusal or claim stops the rest.
 * The private helpers hold the Icarus check plus the Greed, giant-eating and ore tests that
 * several hooks share.
 */
package dev.anthony.mineversity.event;

import dev.anthony.mineversity.ashkettle.AshkettlePlay;
import dev.anthony.mineversity.block.TurfBlock;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.enchant.ElementHit;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.SpaceItems;
import dev.anthony.mineversity.network.ModPayloads;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Registers the mod's server-side event hooks: joins, ticks, damage, deaths,
 * respawns, block breaks and block/item use.
 */
public final class ModEvents {

    /**
     * Only static members, so the class is never instantiated.
     */
    private ModEvents() {}

    /** Icarus wings break while gliding above y 200. */
    private static void breakIcarus(ServerPlayer sp) {
        // Reads the chest slot each tick; the wings only break if they are worn there, not merely
        // carried.
        ItemStack chest = sp.getItemBySlot(EquipmentSlot.CHEST);
        // All four conditions must hold at once, and the height test is strict: at y 200.5 while
        // gliding the wings break, but at exactly y 200 they do not.
        if (!chest.isEmpty() && chest.is(ModItems.ICARUS_WINGS)
                && sp.isFallFlying() && sp.getY() > 200) {
            // Runs the normal broken-item callback for the slot before the slot is emptied, so the
            // break still has the stack to act on.
            sp.onEquippedItemBroken(chest, EquipmentSlot.CHEST);
            // Clearing the slot is what actually removes the wings, so gliding cannot carry on
            // with them.
            sp.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        }
    }

    /**
     * Must run once during mod setup; each call registers every listener again, so a second call
     * would make every hook fire twice.
     */
    public static void init() {
        // These two set up their own hooks before any listener in this method is registered.
        dev.anthony.mineversity.item.BarkStrip.init();
        dev.anthony.mineversity.lore.FaithPoints.init();

        // on join: sync player state and announce the player's race
        ServerPlayerEvents.JOIN.register(sp -> {
            // Runs on every join, including rejoins. LoreService.ensure comes before the race
            // lookup two lines down, so that lookup has lore data to read.
            dev.anthony.mineversity.world.Purgatory.syncBonus(sp);
            dev.anthony.mineversity.lore.LoreService.ensure(sp);
            dev.anthony.mineversity.lore.YouthChaliceData.sync(sp);
            ModPayloads.toast(sp, "Race: " + dev.anthony.mineversity.skill.RaceSkills.pretty(
                    dev.anthony.mineversity.lore.LoreService.get(sp).race()));
            dev.anthony.mineversity.skill.RacePassives.sync(sp);
        });

        // start of tick: purgatory rules and station ticks per player
        ServerTickEvents.START_SERVER_TICK.register(server -> {
            // Runs before the world ticks. Purgatory.rules is applied to a player before that
            // player's station tick in the same pass.
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                dev.anthony.mineversity.world.Purgatory.rules(sp);
                dev.anthony.mineversity.station.StationPlay.tickPlayer(sp);
            }
        });

        // purgatory may cancel a player's death by sending them home
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // Purgatory.sendHome returning true means the player was handled, so the result is
            // negated to false, which cancels the death. Non-players always die normally.
            if (entity instanceof ServerPlayer sp) return !dev.anthony.mineversity.world.Purgatory.sendHome(sp);
            return true;
        });

        // Runs in three stages after the world ticks: server-wide keepers first, then one pass
        // over every online player, then the server-wide world and raid ticks. Per-player handlers
        // see each player in the order listed.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            dev.anthony.mineversity.phone.PhoneKeeper.tick(server);
            dev.anthony.mineversity.item.GearCombat.tickServer(server);
            dev.anthony.mineversity.world.LivingBackpacks.tick(server);
            // Each handler receives every online player once per tick, in list order. A handler
            // that moves or kills a player affects what the later handlers in this loop see.
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                dev.anthony.mineversity.lore.LoreService.tickPlayer(sp);
                dev.anthony.mineversity.phone.PhoneService.tick(sp);
                dev.anthony.mineversity.item.PhoneItem.tickBattery(sp);
                dev.anthony.mineversity.money.DebtRules.tick(sp);
                dev.anthony.mineversity.world.DeeperCaves.tickPlayer(sp);
                dev.anthony.mineversity.world.Space.tickPlayer(sp);
                dev.anthony.mineversity.effect.EffectBehavior.tickFaith(sp);
                dev.anthony.mineversity.item.GoldenFleeceItem.tick(sp);
                dev.anthony.mineversity.essence.EssenceSources.tickPlayer(sp);
                dev.anthony.mineversity.effect.DrunkBank.tick(sp);
                // Checked after the flight-related ticks above it in the same pass.
                breakIcarus(sp);
                dev.anthony.mineversity.block.ElevatorBlock.tickPlayer(sp);
                dev.anthony.mineversity.entity.ThunderBoar.tickPlayer(sp);
                dev.anthony.mineversity.entity.SpaceDolphin.tickPlayer(sp);
                dev.anthony.mineversity.entity.StarryVisitors.tickPlayer(sp);
                dev.anthony.mineversity.entity.VoidStarSites.tickPlayer(sp);
                dev.anthony.mineversity.planet.PlanetGravity.tick(sp);
                dev.anthony.mineversity.chitterdeep.ChitterdeepPlay.tick(sp);
                dev.anthony.mineversity.pelagia.PelagiaPlay.tick(sp);
                dev.anthony.mineversity.tickfall.TickfallPlay.tick(sp);
                dev.anthony.mineversity.lastlight.LastLightPlay.tick(sp);
                dev.anthony.mineversity.planet.PlanetHazards.tick(sp);
                dev.anthony.mineversity.loam.LoamPlay.tick(sp);
                dev.anthony.mineversity.cantara.CantaraPlay.tick(sp);
                dev.anthony.mineversity.ashkettle.AshkettlePlay.tick(sp);
                dev.anthony.mineversity.nimbrel.NimbrelPlay.tick(sp);
                dev.anthony.mineversity.item.SpaceGear.tickPlayer(sp);
                dev.anthony.mineversity.entity.GiantClam.tickPlayer(sp);
                dev.anthony.mineversity.entity.FriendlyMobs.tickPlayer(sp);
                dev.anthony.mineversity.item.CloudJump.tickServer(sp);
                dev.anthony.mineversity.item.CarryGear.tick(sp);
                dev.anthony.mineversity.entity.ElementalBlaze.tickPlayer(sp);
                dev.anthony.mineversity.item.EquipSlots.tick(sp);
                dev.anthony.mineversity.world.Purgatory.tickPlayer(sp);
                dev.anthony.mineversity.world.PineWoods.tickPlayer(sp);
                dev.anthony.mineversity.world.ClimateWorld.tickPlayer(sp);
                dev.anthony.mineversity.entity.IceSpirits.tickPlayer(sp);
                dev.anthony.mineversity.player.Fitness.tickPlayer(sp);
                dev.anthony.mineversity.entity.ElementSpirits.tickPlayer(sp);
                dev.anthony.mineversity.world.Eclipse.tickPlayer(sp);
                dev.anthony.mineversity.world.LatitudeCaves.tickPlayer(sp);
                dev.anthony.mineversity.item.GearCombat.tickPlayer(sp);
            }
        // These server-wide ticks run only after every player has been processed for this tick.
        AshkettlePlay.tickServer(server); dev.anthony.mineversity.nimbrel.NimbrelPlay.tickServer(server); dev.anthony.mineversity.chitterdeep.ChitterdeepPlay.tickServer(server); dev.anthony.mineversity.pelagia.PelagiaPlay.tickServer(server); dev.anthony.mineversity.tickfall.TickfallPlay.tickServer(server); dev.anthony.mineversity.lastlight.LastLightPlay.tickServer(server); GalacticRaid.tick(server); FlySummon.tick(server); ElementHit.tick(server);                dev.anthony.mineversity.world.SpaceSkyHooks.tick(server); });

        // AFTER_DAMAGE listeners run after damage has been applied and cannot undo it. They are
        // called in this registration order: effects, Nightmare, Cantara, then the three world
        // handlers below.
        ServerLivingEntityEvents.AFTER_DAMAGE.register(dev.anthony.mineversity.effect.EffectCombat::afterDamage);
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, amount, dealt, blocked) -> {
            // Only living entities are passed on, together with the damage actually dealt and
            // whether it was blocked.
            if (entity instanceof net.minecraft.world.entity.LivingEntity le)
                dev.anthony.mineversity.entity.Nightmare.riderWither(le, source, dealt, blocked);
        });
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, amount, dealt, blocked) -> dev.anthony.mineversity.cantara.CantaraPlay.afterDamage(entity, source, dealt));
        // any of these worlds may cancel incoming damage
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                dev.anthony.mineversity.ashkettle.AshkettlePlay.allow(entity, source, amount)
                        && dev.anthony.mineversity.nimbrel.NimbrelPlay.allow(entity, source, amount)
                        && dev.anthony.mineversity.chitterdeep.ChitterdeepPlay.allow(entity, source, amount)
                        && dev.anthony.mineversity.pelagia.PelagiaPlay.allow(entity, source, amount)
                        && dev.anthony.mineversity.tickfall.TickfallPlay.allow(entity, source, amount)
                        && dev.anthony.mineversity.lastlight.LastLightPlay.allow(entity, source, amount));
        // Like the Cantara hook, these pass the damage dealt, not the requested amount.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, amount, dealt, blocked) -> dev.anthony.mineversity.chitterdeep.ChitterdeepPlay.afterDamage(entity, source, dealt));
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, amount, dealt, blocked) -> dev.anthony.mineversity.pelagia.PelagiaPlay.afterDamage(entity, source, dealt));
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, amount, dealt, blocked) -> dev.anthony.mineversity.tickfall.TickfallPlay.afterDamage(entity, source, dealt));
        // On death, GearCombat runs before Loam, and both run before the dagger and soul listeners
        // registered further down.
        ServerLivingEntityEvents.AFTER_DEATH.register(dev.anthony.mineversity.item.GearCombat::onDeath);
        // Only living entities are passed to Loam's death hook.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> { if (entity instanceof net.minecraft.world.entity.LivingEntity le) dev.anthony.mineversity.loam.LoamPlay.onDeath(le, source); });

        // Fires for every respawn, whether after death or not, since the alive flag is ignored.
        // Loam gets both player objects so it can move state from the old one to the new one, and
        // the phone grant goes only to the new one.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> { dev.anthony.mineversity.loam.LoamPlay.onRespawn(oldPlayer, newPlayer); dev.anthony.mineversity.phone.PhoneKeeper.grant(newPlayer); });

        // stoned players cannot break blocks
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) ->
                !player.hasEffect(ModEffects.STONED));

        // Before: stations decide whether a block may be broken
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> dev.anthony.mineversity.station.StationPlay.allowBreak(level, pos, state));

        // Before: Ashkettle smelting decides whether the break goes ahead
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> dev.anthony.mineversity.ashkettle.AshkettlePlay.smelt(level, player, pos, state));

        // AFTER listeners run only once a break has gone through every BEFORE check above. Each
        // one receives the state the block had before it was broken.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> dev.anthony.mineversity.block.MetalLocks.onBreak(level, pos));
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> dev.anthony.mineversity.chitterdeep.ChitterdeepPlay.onBreak(level, pos, state));
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> dev.anthony.mineversity.pelagia.PelagiaPlay.onBreak(level, pos, state));
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> dev.anthony.mineversity.tickfall.TickfallPlay.onBreak(level, player, pos, state));

        // After: bedrock broken with the Starforged Pickaxe costs 80 durability
        // and drops bedrock as an item.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            // Checks the broken state, not the world, since the position is already cleared by
            // now.
            if (state.is(net.minecraft.world.level.block.Blocks.BEDROCK)
                    && player.getMainHandItem().is(ModItems.STARFORGED_PICKAXE)) {
                // Costs 80 durability in one go; a pickaxe with less left than that breaks on this
                // hit.
                player.getMainHandItem().hurtAndBreak(80, player, EquipmentSlot.MAINHAND);
                // The bedrock item is dropped only on a server level. The block's own loot is
                // separate from this.
                if (level instanceof ServerLevel sl)
                    Block.popResource(sl, pos, new ItemStack(net.minecraft.world.level.block.Blocks.BEDROCK));
            }
        });
        // After: ores mined with the galaxite pickaxe occasionally drop raw galaxite
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            // Random drops are only rolled on the server, so the client never makes a phantom
            // item.
            if (!(level instanceof ServerLevel sl)) return;
            ItemStack held = player.getMainHandItem();
            if (held.is(SpaceItems.GALAXITE_PICKAXE) && isOre(state.getBlock())) {
                // A 2% chance per ore block, which comes to about one raw galaxite per 50 ores
                // mined with this pickaxe.
                if (player.getRandom().nextFloat() < 0.02f) {
                    Block.popResource(sl, pos, new ItemStack(SpaceItems.RAW_GALAXITE));
                }
            } });
        // After: the Pickaxe of Greed drops an ore's normal drops four more times.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            // Both the server level and a ServerPlayer are needed because Block.getDrops takes the
            // player and tool to roll the loot.
            if (!(level instanceof ServerLevel sl) || !(player instanceof ServerPlayer)) return;
            ItemStack tool = player.getMainHandItem();
            // isOre is a name test, so any block whose registry path contains "_ore" qualifies.
            if (!tool.is(ModItems.PICKAXE_OF_GREED) || !isOre(state.getBlock())) return;
            // The loot is rolled once with this tool, so enchantments such as Fortune apply to
            // that single roll.
            java.util.List<ItemStack> drops = Block.getDrops(state, sl, pos, be, player, tool);
            // Pops four copies of that single roll, so the four extras are always identical to one
            // another. For example, one raw iron rolled gives four extra raw iron. Each pop gets
            // its own copy so no stack object is shared between item entities.
            for (int i = 0; i < 4; i++) for (ItemStack d : drops) Block.popResource(sl, pos, d.copy());
        });
        // After: Dwarf race passive — mining stone has a small chance to yield
        // an extra ore item, plus a rare chance to yield a diamond or ancient debris.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            // Dwarf bonus drops are only rolled on the server, and only for a ServerPlayer, since
            // the race check takes one.
            if (!(level instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp)) return;
            if (!dev.anthony.mineversity.lore.RaceClientAccess.is(sp, "dwarf")) return;
            if (!dev.anthony.mineversity.skill.RacePassives.mightyStone(state)) return;
            // A 5% roll, and then one of five items is picked evenly, so each listed item has a 1%
            // chance per qualifying block.
            if (player.getRandom().nextFloat() < 0.05f) {
                // nextInt(5) gives 0 to 4, and 4 falls to the default branch, which is emerald.
                net.minecraft.world.item.Item extra = switch (player.getRandom().nextInt(5)) {
                    case 0 -> Items.COAL; case 1 -> Items.REDSTONE; case 2 -> Items.RAW_GOLD;
                    case 3 -> Items.RAW_IRON; default -> Items.EMERALD; };
                Block.popResource(sl, pos, new ItemStack(extra));
            }
            // Independent of the roll above, so one block can give both. At a 1 in 200 chance
            // (0.5%), with a coin flip, each rare item has a 0.25% chance per block.
            if (player.getRandom().nextInt(200) == 0) {
                net.minecraft.world.item.Item rare = player.getRandom().nextBoolean()
                        ? Items.DIAMOND : Items.ANCIENT_DEBRIS;
                Block.popResource(sl, pos, new ItemStack(rare));
            }
        });

        // an Ashkettle truce blocks the attack; otherwise on-hit effects run
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // A truce returns FAIL, which cancels the attack and also skips every on-hit hook
            // below.
            if (!world.isClientSide() && player instanceof ServerPlayer sp
                    && dev.anthony.mineversity.ashkettle.AshkettlePlay.truce(sp, entity)) {
                return InteractionResult.FAIL;
            }
            // On-hit hooks run only on the server and only against living targets, before the
            // vanilla attack is applied. Returning PASS then lets vanilla carry the attack out.
            if (!world.isClientSide() && player instanceof ServerPlayer sp2 && entity instanceof net.minecraft.world.entity.LivingEntity le) {
                dev.anthony.mineversity.ashkettle.AshkettlePlay.swing(sp2, le);
                // Passes the stack in the hand that made the attack, which is not always the main
                // hand.
                dev.anthony.mineversity.item.UniqueItem.onHit(sp2, le, player.getItemInHand(hand));
                dev.anthony.mineversity.item.Chrono.onHit(sp2, le);
                CowBeam.onAttack(player, entity);
                dev.anthony.mineversity.cantara.CantaraPlay.swing(sp2, entity);
            }
            return InteractionResult.PASS;
        });

        // Runs on every left-click on a block. Both handlers always run, and PASS never stops the
        // vanilla click.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, dir) -> {
            dev.anthony.mineversity.ashkettle.AshkettlePlay.hitPillar(player, world, pos);
            dev.anthony.mineversity.pelagia.PelagiaPlay.snuffBlock(player, world, pos);
            return InteractionResult.PASS;
        });

        // kills with the bone dagger drop blood. When the source carries no
        // weapon, fall back to the killer's main hand.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Works out which weapon made the kill. A null or empty weapon item from the source
            // counts as none.
            ItemStack w = source.getWeaponItem();
            if (w == null || w.isEmpty()) {
                // With no weapon on the source, the causing entity's main hand is used instead, if
                // that entity is alive.
                var attacker = source.getEntity();
                if (attacker instanceof net.minecraft.world.entity.LivingEntity la) {
                    w = la.getMainHandItem();
                }
            }
            // w can still be null here when there is no living attacker, so it is null-checked
            // again before the item test.
            if (w == null || !w.is(ModItems.BONE_DAGGER)) return;
            var lvl = entity.level();
            // Blood is spawned as a fresh item entity at the victim's exact position, and only on
            // a server level.
            if (lvl instanceof ServerLevel sl) {
                sl.addFreshEntity(new ItemEntity(sl, entity.getX(), entity.getY(), entity.getZ(),
                        new ItemStack(ModItems.BLOOD)));
            }
        });

        // on death: villagers, and players, drop a Soul.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Soul and orc drops only happen on a server level.
            var lvl = entity.level();
            if (!(lvl instanceof ServerLevel sl)) return;
            if (entity instanceof net.minecraft.world.entity.npc.villager.Villager ||
                 entity instanceof net.minecraft.server.level.ServerPlayer) {
                // Villagers and players each drop one Soul, whoever or whatever killed them.
                entity.spawnAtLocation(sl, new ItemStack(ModItems.SOUL));
            }
            // Players stop here, so the orc second loot roll applies only to non-player deaths.
            if (entity instanceof net.minecraft.server.level.ServerPlayer) return;
            // orc race passive: the dying mob's loot table is rolled a second time
            var attacker = source.getEntity();
            if (attacker instanceof net.minecraft.server.level.ServerPlayer sp
                    && dev.anthony.mineversity.lore.RaceClientAccess.is(sp, "orc")) {
                // Mobs without a loot table are skipped. The extra roll uses the same damage
                // source, so the killer's effects on loot still apply.
                entity.getLootTable().ifPresent(lootKey -> {
                    entity.dropFromLootTable(sl, source, true, lootKey);
                });
            }
        });

        // block use: each handler may claim the click; the first non-PASS result wins
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // The block watch runs for every server-side click, before any handler has a chance to
            // claim it.
            if (player instanceof ServerPlayer sp && world instanceof ServerLevel sl)
                dev.anthony.mineversity.entity.CitizenWanted.watch(sp, sl, hit.getBlockPos());
            // Each handler gets the click in turn, and the first result other than PASS is
            // returned at once. That means the order decides who wins, such as a lamp or bell
            // being used before a station can take the click.
            InteractionResult f = dev.anthony.mineversity.lore.FaithCombat.useFletching(player, world, hand, hit);
            if (f != InteractionResult.PASS) return f;
            f = TurfBlock.lay(player, world, hand, hit);
            if (f != InteractionResult.PASS) return f;
            f = dev.anthony.mineversity.pelagia.PelagiaPlay.useLamp(player, world, hit);
            if (f != InteractionResult.PASS) return f;
            f = dev.anthony.mineversity.tickfall.TickfallPlay.useBell(player, world, hit);
            if (f != InteractionResult.PASS) return f;
            f = dev.anthony.mineversity.station.StationPlay.blockUse(player, world, hand, hit);
            if (f != InteractionResult.PASS) return f;
            // greed stops block items from being placed
            if (greedPlace(player, hand)) return InteractionResult.FAIL;
            f = dev.anthony.mineversity.block.MetalLocks.use(player, world, hit);
            if (f != InteractionResult.PASS) return f;
            f = dev.anthony.mineversity.world.HoneyWorld.useHive(player, world, hand, hit);
            if (f != InteractionResult.PASS) return f;
            f = dev.anthony.mineversity.world.TinyWorld.useFlower(player, world, hand, hit);
            if (f != InteractionResult.PASS) return f;
            f = GalacticRaid.useBed(player, world, hit);
            if (f != InteractionResult.PASS) return f;
            f = dev.anthony.mineversity.item.BottleFill.use(player, world, hand, hit);
            if (f != InteractionResult.PASS) return f;
            // giants eat cobblestone and diamond blocks.
            InteractionResult giantEat = giantEat(player, world, hand);
            // The note, bell and bark hooks run only when the giant did not eat. When the giant
            // did eat, SUCCESS is returned and vanilla never gets the click.
            if (giantEat == InteractionResult.PASS) {
                dev.anthony.mineversity.item.BarkStrip.schedule(player, world, hand, hit);
                // a note block click steps its pitch; report the note it will
                // play next, unless the player is sneaking.
                BlockState heard = world.getBlockState(hit.getBlockPos());
                if (!player.isShiftKeyDown() && heard.getBlock() instanceof NoteBlock) {
                    // Vanilla note pitch runs from 0 to 24 and goes up by one per click, so the
                    // next note is worked out the same way. For example, 24 becomes 0 and 7
                    // becomes 8.
                    int pitch = (heard.getValue(NoteBlock.NOTE) + 1) % 25;
                    dev.anthony.mineversity.cantara.CantaraPlay.note(player, hit.getBlockPos(), pitch);
                }
                // ringing a bell is reported to Ashkettle and Nimbrel
                if (heard.getBlock() instanceof net.minecraft.world.level.block.BellBlock) {
                    dev.anthony.mineversity.ashkettle.AshkettlePlay.bell(player, hit.getBlockPos());
                    dev.anthony.mineversity.nimbrel.NimbrelPlay.bell(player, hit.getBlockPos());
                }
            }
            // PASS lets vanilla carry on with the click, so the note block still changes pitch and
            // the bell still rings.
            return giantEat;
        });

        // item use: faith mechanics first, then greed, then giant eating
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Faith comes first and can claim the use. Greed then refuses block items, and giant
            // eating is tried last.
            InteractionResult f = dev.anthony.mineversity.faith.FaithPlay.useItem(player, world, hand);
            if (f != InteractionResult.PASS) return f;
            if (greedPlace(player, hand)) return InteractionResult.FAIL;
            return giantEat(player, world, hand);
        });
    }

    /** true while the player has Greed and holds a block item in the given hand. */
    private static boolean greedPlace(net.minecraft.world.entity.player.Player player,
                                      InteractionHand hand) {
        // Checks the hand being used, so an empty main hand with a block in the offhand is still
        // caught when the offhand is the one used.
        return player.hasEffect(ModEffects.GREED)
                && player.getItemInHand(hand).getItem() instanceof BlockItem;
    }

    /** giants eat a held cobblestone or diamond block; creative players keep the item. */
    private static InteractionResult giantEat(net.minecraft.world.entity.player.Player player,
                                              net.minecraft.world.level.Level world, InteractionHand hand) {
        // Any race other than giant passes straight through, so normal item use goes ahead.
        if (!dev.anthony.mineversity.lore.RaceClientAccess.is(player, "giant")) return InteractionResult.PASS;
        if (player.isShiftKeyDown()) return InteractionResult.PASS;  // sneaking skips eating
        ItemStack stack = player.getItemInHand(hand);
        boolean cobble = stack.is(net.minecraft.world.item.Items.COBBLESTONE);
        boolean diamond = stack.is(net.minecraft.world.item.Items.DIAMOND_BLOCK);
        // Other items pass, so a giant holding anything else uses it as normal.
        if (!cobble && !diamond) return InteractionResult.PASS;
        // The client returns SUCCESS without touching the stack, so both sides agree the action
        // was taken while only the server consumes the item.
        if (world.isClientSide()) return InteractionResult.SUCCESS;
        // The item is only consumed and the race passive only applied for a ServerPlayer. Any
        // other player still gets SUCCESS.
        if (player instanceof ServerPlayer sp) {
            // instabuild is true in creative mode, where the stack is left as it is.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            if (cobble) dev.anthony.mineversity.skill.RacePassives.eatCobble(sp);
            else dev.anthony.mineversity.skill.RacePassives.eatDiamondBlock(sp);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Decides by name alone, using the block's registry path. For example, "deepslate_iron_ore"
     * and "nether_gold_ore" both match.
     */
    private static boolean isOre(net.minecraft.world.level.block.Block b) {
        String path = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(b).getPath();
        return path.contains("_ore") || path.endsWith("_ore");
    }
}
