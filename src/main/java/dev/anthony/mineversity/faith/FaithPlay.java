/*
 * Runs the server side of a faith system built on per-player lore data: the Divine and Evil faiths
 * bless or curse gear, change damage, armor and fire, and a corpse hand captures slain zombies
 * into stored rows that can later be summoned back and paid for with blood or health. Players are
 * also grouped, either automatically or by phone invite, and gain small buffs near teammates. They
 * are pulled back when they stray. init registers event hooks whose per-tick callback drives most
 * of this, while the public methods are entry points for item, altar, combat and phone code.
 * Persistent state lives in FaithWorld lists of separator-joined string rows read through parts
 * and field, and changes to them are followed by touch(), while grouping timers live in static
 * in-memory maps.
 */
package dev.anthony.mineversity.faith;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.AltarBlockEntity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.CitizenJobs;
import dev.anthony.mineversity.entity.CorpseZombie;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.item.CorpseHandItem;
import dev.anthony.mineversity.item.HolySwordItem;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.network.GroupInvitePayload;
import dev.anthony.mineversity.phone.PhoneBook;
import dev.anthony.mineversity.phone.PhoneService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class FaithPlay {
	private FaithPlay() {
	}

	public static void init() {
		// END_LEVEL_TICK fires once for each loaded level, so the overworld check makes tick run
		// exactly once per server tick however many dimensions are loaded.
		ServerTickEvents.END_LEVEL_TICK.register(level -> {
			if (level == level.getServer().overworld())
				tick(level.getServer());
		});
		// Capture runs before the death is final, so the zombie's gear can still be read and
		// cleared. The hook always returns true, so capturing never cancels the death. Corpse
		// zombies are excluded so a summon killed in a fight is not captured again as a new row.
		ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, damage) -> {
			if (entity instanceof Zombie zombie && !(entity instanceof CorpseZombie) && entity.level() instanceof ServerLevel)
				capture(zombie, source);
			return true;
		});
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			var server = entity.level().getServer();
			if (server == null)
				return;
			// A player's death clears their blood debt, which stops the magic damage from hearts;
			// touch() is called only when an entry was actually removed.
			if (entity instanceof ServerPlayer playerDead) {
				var state = FaithWorld.get(server);
				if (state.debt().remove(playerDead.getUUID().toString()))
					state.touch();
			}
			var byEntity = source.getEntity();
			// A kill by a corpse zombie strengthens it, unless the victim is its own owner.
			if (byEntity instanceof CorpseZombie zombie && entity != zombie.ownerPlayer())
				grow(zombie);
			// Only the registry path is compared against BOSSES, so the namespace does not matter,
			// and only a player who is the killing entity gets a friend request scheduled.
			var bossName = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
			if (BOSSES.contains(bossName) && source.getEntity() instanceof ServerPlayer killer)
				scheduleFriend(killer, bossName);
		});
	}

	// Right-clicking paper turns it into holy paper for a Divine player;
	// sneaking with a gear piece in hand lays a Hot blessing on it.
	public static InteractionResult useItem(Player player, Level level, InteractionHand hand) {
		// Client-side calls and non-server players pass so the normal use goes ahead; every change
		// in this method happens on the server.
		if (level.isClientSide() || !(player instanceof ServerPlayer self))
			return InteractionResult.PASS;
		var stack = player.getItemInHand(hand);
		// Every paper use goes to blessPaper, which passes when the player is not Divine or has
		// under 50 faith points, so paper never reaches the gear branch below.
		if (stack.is(Items.PAPER))
			return blessPaper(self, stack);
		// Needs sneaking, Divine faith, a weapon or armor piece, and gear that is not yet blessed,
		// so repeated uses on the same piece do nothing.
		if (self.isShiftKeyDown() && "divine".equals(LoreService.get(self).faith())
				&& gearPiece(stack) && !ItemMarks.blessed(stack)) {
			ItemMarks.bless(stack, "Hot");
			self.sendSystemMessage(Component.literal("Blessing Hot rests on the " + stack.getHoverName().getString() + "."), true);
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	/**
	 * Returns false when the altar lacks the full recipe. It returns true once the recipe is
	 * present, including when a non-Evil player is refused and nothing is consumed.
	 */
	public static boolean tryAltar(ServerLevel level, ServerPlayer player, AltarBlockEntity altar) {
		// Each count sums over all ingredient stacks, so 3 flesh in one slot and 2 in another meet
		// the 5 needed.
		int flesh = count(altar, stack -> stack.is(Items.ROTTEN_FLESH));
		int dirt = count(altar, stack -> stack.is(Items.COARSE_DIRT));
		int souls = count(altar, stack -> stack.is(ModItems.SOUL));
		var blood = altar.bloodStack();
		// Recipe: 5 rotten flesh, 10 coarse dirt, 3 souls, and at least 10 blood in the separate
		// blood stack.
		if (flesh < 5 || dirt < 10 || souls < 3 || !blood.is(ModItems.BLOOD) || blood.getCount() < 10)
			return false;
		if (!"evil".equals(LoreService.get(player).faith())) {
			player.sendSystemMessage(Component.literal("Only Evil faith can shape a corpse hand."), true);
			return true;
		}
		// Every check passes before anything is taken, so a refused or incomplete attempt consumes
		// nothing. take only scans slots 0 to 3, and the blood comes out of slot 4 by its own
		// call.
		take(altar, stack -> stack.is(Items.ROTTEN_FLESH), 5);
		take(altar, stack -> stack.is(Items.COARSE_DIRT), 10);
		take(altar, stack -> stack.is(ModItems.SOUL), 3);
		altar.removeItem(4, 10);
		give(player, cursedHand());
		level.playSound(null, altar.getBlockPos(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.8f, 0.6f);
		player.sendSystemMessage(Component.literal("The altar gives you a corpse hand."), true);
		return true;
	}

	public static void lightBless(ServerPlayer player) {
		var data = LoreService.get(player);
		if (!"divine".equals(data.faith()))
			return;
		var held = player.getMainHandItem();
		if (!gearPiece(held) || ItemMarks.blessed(held))
			return;
		// Day index from the overworld clock: at clock time 50000, 50000 / 24000 = 2. Saving it
		// under light_bless_day limits this blessing to one per in-game day, and a missing flag
		// reads as -1 so the first call goes through.
		int day = (int) (player.level().getOverworldClockTime() / 24000L);
		if (data.flags().getIntOr("light_bless_day", -1) == day)
			return;
		ItemMarks.bless(held, "Hot");
		data.flags().putInt("light_bless_day", day);
		LoreService.save(player, data);
		player.sendSystemMessage(Component.literal("The light blessed your " + held.getHoverName().getString() + "."), true);
	}

	/**
	 * The flag is set on the live entity and also written to its stored row (field 9) through
	 * store, so summon restores it when the zombie is spawned again.
	 */
	public static void blessSummon(ServerPlayer player, CorpseZombie zombie) {
		if (!"divine".equals(LoreService.get(player).faith()))
			return;
		zombie.setBlessed(true);
		store(zombie, true);
		player.sendSystemMessage(Component.literal("Blessing Hot rests on " + zombie.getName().getString() + "."), true);
	}

	/**
	 * Returns the adjusted damage. For players the flat Divine bonus comes before the multipliers:
	 * base 6, Divine with a blessed main hand and 20 faith points gives 6 + 10 = 16, and 16 *
	 * 1.005 = 16.08 near an ally. An Evil player carrying any blessed burden deals 15 percent, so
	 * 6 becomes 0.9.
	 */
	public static float adjustDamage(LivingEntity source, LivingEntity target, float damage) {
		if (source instanceof ServerPlayer player) {
			if ("divine".equals(faith(player)) && ItemMarks.blessed(player.getMainHandItem()))
				damage += (float) (LoreService.get(player).faithPoints() * 0.5);
			if (nearAlly(player))
				damage *= 1.005f;
			if ("evil".equals(faith(player)) && blessedBurden(player))
				damage *= 0.15f;
			return damage;
		}
		// For corpse zombies the owner's faith decides. A Divine owner adds the flat bonus when
		// the zombie or its weapon is blessed. An Evil owner is cut to 15 percent when either is
		// blessed or the owner carries a blessed burden. When ownerPlayer() is null the damage is
		// unchanged.
		if (source instanceof CorpseZombie zombie) {
			var owner = zombie.ownerPlayer();
			if (owner == null)
				return damage;
			if ("divine".equals(faith(owner)) && (zombie.blessed() || ItemMarks.blessed(zombie.getMainHandItem())))
				damage += (float) (LoreService.get(owner).faithPoints() * 0.5);
			if ("evil".equals(faith(owner)) && (zombie.blessed() || ItemMarks.blessed(zombie.getMainHandItem()) || blessedBurden(owner)))
				damage *= 0.15f;
		}
		return damage;
	}

	/**
	 * A null value becomes an empty string, which invite and summon both reject; unknown actions
	 * are ignored.
	 */
	public static void phone(ServerPlayer player, String action, String value) {
		switch (action) {
			case "ginvite" -> invite(player, value == null ? "" : value);
			case "gleave" -> leave(player, "You left the group.");
			case "gaccept" -> accept(player);
			case "gsummon" -> summon(player, value == null ? "" : value);
			default -> {
			}
		}
	}

	/**
	 * Joins the first group whose pending list (field 4) holds this player's UUID. The player is
	 * appended to the members as p:<uuid> and removed from the pending list in the same write, so
	 * the invite cannot be accepted twice.
	 */
	public static void accept(ServerPlayer player) {
		var state = FaithWorld.get(player.level().getServer());
		// A player belongs to at most one group; groupOf returns the first row whose members list
		// p:<uuid>.
		if (groupOf(state, player.getUUID()) >= 0) {
			player.sendSystemMessage(Component.literal("You are already in a group."), true);
			return;
		}
		String id = player.getUUID().toString();
		for (int i = 0; i < state.groups().size(); i++) {
			var parts = parts(state.groups().get(i));
			if (!contains(field(parts, 4), id))
				continue;
			String members = field(parts, 3);
			members = members.isEmpty() ? "p:" + id : members + "," + "p:" + id;
			parts[4] = removeToken(field(parts, 4), id);
			parts[3] = members;
			state.groups().set(i, String.join(SEP, parts));
			state.touch();
			tell(player.level().getServer(), parts, player.getName().getString() + " joined the group.");
			return;
		}
		player.sendSystemMessage(Component.literal("No group invite is waiting."), true);
	}

	// Append Q/A/V/U lines rendered by the phone: group roster, pending invite,
	// online players, phonebook contacts and up to five stored zombies.
	public static void appendPhone(ServerPlayer player, StringBuilder out) {
		var server = player.level().getServer();
		var state = FaithWorld.get(server);
		// Q lines list the roster of the player's own group, with each member token turned into a
		// display name by label.
		int row = groupOf(state, player.getUUID());
		if (row >= 0) {
			var parts = parts(state.groups().get(row));
			// Spaces in names become underscores so each output line stays split on spaces, with
			// the name as one field.
			for (String token : field(parts, 3).split(",")) {
				if (!token.isEmpty())
					out.append('Q').append(' ').append(label(server, player, token).replace(' ', '_')).append('\n');
			}
		}
		// First pending group invite for this player.
		for (int i = 0; i < state.groups().size(); i++) {
			var parts = parts(state.groups().get(i));
			if (contains(field(parts, 4), player.getUUID().toString())) {
				// Field 1 is the leader's UUID; an offline leader is shown as Someone.
				var leader = server.getPlayerList().getPlayer(parse(field(parts, 1)));
				String leaderName = leader == null ? "Someone" : leader.getName().getString();
				out.append('A').append(' ').append(leaderName.replace(' ', '_')).append('\n');
				break;
			}
		}
		// V lines are selectable targets written as a token and a name. Online players appear as
		// p:<uuid>, the form invite puts on the pending list.
		for (var other : server.getPlayerList().getPlayers()) {
			if (other == player)
				continue;
			out.append('V').append(' ').append("p:").append(other.getUUID()).append(' ')
					.append(other.getName().getString().replace(' ', '_')).append('\n');
		}
		// Contact and boss entries from the personal phonebook.
		for (String entry : PhoneService.get(player).contacts()) {
			// Contacts are stored as kind:key:name, and the split limit of 3 keeps any further
			// colons in the name. Only c and b kinds are listed.
			String[] bits = entry.split(":", 3);
			if (bits.length < 3 || (!"c".equals(bits[0]) && !"b".equals(bits[0])))
				continue;
			out.append('V').append(' ').append(bits[0]).append(':').append(bits[1]).append(' ')
					.append(bits[2].replace(' ', '_')).append('\n');
		}
		// Stored zombies, up to five.
		int shown = 0;
		// The U number is the row's index in the shared summons list, not a per-player count. It
		// is the same index that summon parses and that z:<index> tokens in invite refer to.
		for (int i = 0; i < state.summons().size(); i++) {
			var parts = parts(state.summons().get(i));
			if (!player.getUUID().toString().equals(field(parts, 0)))
				continue;
			// Active is 1 only when field 7 holds the UUID of a living corpse zombie found in a
			// loaded level. The last field on the U line is the stored health.
			boolean active = alive(server, field(parts, 7));
			out.append('U').append(' ').append(i).append(' ').append(field(parts, 1).replace(' ', '_'))
					.append(' ').append(active ? "1" : "0").append(' ').append(field(parts, 2)).append('\n');
			out.append('V').append(' ').append("z:").append(i).append(' ').append(field(parts, 1).replace(' ', '_')).append('\n');
			if (++shown >= 5)
				break;
		}
	}

	/**
	 * Returns without writing when the zombie has no owner or slot, when the slot is past the
	 * list, or when the row belongs to another owner, so a stale index cannot overwrite someone
	 * else's zombie.
	 */
	public static void store(CorpseZombie zombie, boolean active) {
		if (zombie.ownerId() == null || zombie.index() < 0 || !(zombie.level() instanceof ServerLevel server))
			return;
		var state = FaithWorld.get(server.getServer());
		if (zombie.index() >= state.summons().size())
			return;
		var parts = parts(state.summons().get(zombie.index()));
		if (!zombie.ownerId().toString().equals(field(parts, 0)))
			return;
		var attack = zombie.getAttribute(Attributes.ATTACK_DAMAGE);
		// A custom name replaces the stored one; without one the stored name stays.
		parts[1] = zombie.hasCustomName() ? zombie.getCustomName().getString() : field(parts, 1);
		parts[2] = Float.toString(zombie.getHealth());
		parts[3] = Float.toString(zombie.getMaxHealth());
		parts[4] = Double.toString(attack == null ? 3.0 : attack.getBaseValue());
		parts[5] = Integer.toString(zombie.kills());
		parts[6] = zombie.isBaby() ? "1" : "0";
		// Field 7 holds the live entity UUID while the zombie is out, or - while it is stored;
		// alive, anyOut and refresh all read it.
		parts[7] = active ? zombie.getUUID().toString() : "-";
		parts[8] = zombie.cursed() ? "1" : "0";
		parts[9] = zombie.blessed() ? "1" : "0";
		// Make sure the row has room for the position and gear fields.
		if (parts.length < 15) {
			var grown = new String[15];
			System.arraycopy(parts, 0, grown, 0, Math.min(parts.length, 15));
			for (int i = parts.length; i < 15; i++)
				grown[i] = "";
			parts = grown;
		}
		// Last known dimension and position, checked by refresh().
		parts[10] = server.dimension().identifier().toString();
		parts[11] = Integer.toString(zombie.blockPosition().getX());
		parts[12] = Integer.toString(zombie.blockPosition().getY());
		parts[13] = Integer.toString(zombie.blockPosition().getZ());
		parts[14] = gearOf(zombie);
		// The row is rewritten at the zombie's own index. This class only appends summon rows, so
		// the indexes held by live zombies and used in z: tokens stay stable.
		state.summons().set(zombie.index(), String.join(SEP, parts));
		state.touch();
	}

	/**
	 * Player cadences use each player's own tickCount, while expiry, friend delivery, upkeep and
	 * heart damage use overworld game time. At 20 ticks per second, 40 ticks is 2 s and 200 ticks
	 * is 10 s.
	 */
	private static void tick(MinecraftServer server) {
		var state = FaithWorld.get(server);
		long day = server.overworld().getOverworldClockTime() / 24000L;
		long time = server.overworld().getGameTime();
		// Dead and spectating players are skipped, so their curse drain, buffs and group pulls
		// pause.
		for (var player : server.getPlayerList().getPlayers()) {
			if (!player.isAlive() || player.isSpectator())
				continue;
			if (player.tickCount % 40 == 0)
				curse(player, state);
			if (player.tickCount % 20 == 0) {
				burn(player);
				armor(player);
				groupAttributes(player);
				if (nearAlly(player))
					hunger(player);
			}
			// regen runs every tick because it applies its own 80-tick and 50-tick gates.
			if (nearAlly(player))
				regen(player);
			groups(server, state, player, day);
		}
		formGroups(server, state);
		if (time % 20L == 0L) {
			expire(server, state, day);
			friends(server, state, day);
		}
		// upkeep also calls refresh, so stored zombie rows are resynced every 10 s.
		if (time % 200L == 0L)
			upkeep(server, state);
		if (time % 20L == 0L)
			hearts(server, state);
	}

	/**
	 * While a Divine player carries a cursed burden, faith points drop by 0.5 every 40 ticks and
	 * are rounded to two decimals, so 10.3 becomes 9.8. When the next value would be -50 or lower,
	 * the faith becomes Evil with points reset to 0. Players of other faiths are untouched.
	 */
	private static void curse(ServerPlayer player, FaithWorld state) {
		var data = LoreService.get(player);
		if ("divine".equals(data.faith()) && cursedBurden(player, state)) {
			double next = Math.round((data.faithPoints() - 0.5) * 100.0) / 100.0;
			if (next <= -50.0) {
				LoreService.save(player, data.withFaith("evil").withFaithPoints(0.0));
				player.sendSystemMessage(Component.literal("Your faith fell to Evil."), true);
				return;
			}
			LoreService.save(player, data.withSignedFaithPoints(next));
			return;
		}
	}

	/**
	 * Evil players with a blessed burden get 40 fire ticks every 20 ticks, so the fire is renewed
	 * before it runs out for as long as the burden lasts.
	 */
	private static void burn(ServerPlayer player) {
		if ("evil".equals(faith(player)) && blessedBurden(player))
			player.setRemainingFireTicks(40);
	}

	private static void armor(ServerPlayer player) {
		var attribute = player.getAttribute(Attributes.ARMOR);
		if (attribute == null)
			return;
		// The modifier is removed first on each pass, so it goes away as soon as the player is no
		// longer Evil or takes off the blessed piece.
		attribute.removeModifier(BLESS_WEAK);
		if (!"evil".equals(faith(player)))
			return;
		var slots = new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
		for (var slot : slots)
			if (ItemMarks.blessed(player.getItemBySlot(slot))) {
				// ADD_MULTIPLIED_TOTAL with -0.85 multiplies total armor by 0.15, so 20 armor
				// drops to 3. One blessed piece is enough, and further pieces add nothing because
				// the loop returns at the first one.
				attribute.addOrUpdateTransientModifier(new AttributeModifier(BLESS_WEAK, -0.85, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
				return;
			}
	}

	/**
	 * Near a teammate, speed and armor are each multiplied by 1.005. Away from teammates the
	 * amount is 0, which makes write only remove the modifier.
	 */
	private static void groupAttributes(ServerPlayer player) {
		boolean near = nearAlly(player);
		write(player, Attributes.MOVEMENT_SPEED, GROUP_SPEED, near ? 0.005 : 0.0);
		write(player, Attributes.ARMOR, GROUP_ARMOR, near ? 0.005 : 0.0);
	}

	/**
	 * Removing and then adding under a fixed id keeps at most one copy of each modifier on the
	 * attribute.
	 */
	private static void write(ServerPlayer player, Holder<Attribute> holder, Identifier id, double amount) {
		var attribute = player.getAttribute(holder);
		if (attribute == null)
			return;
		attribute.removeModifier(id);
		if (amount != 0.0)
			attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	}

	/**
	 * Adds 0.005 saturation per call, capped at the food level: with food 18 and saturation 17.998
	 * the result is 18, not 18.003.
	 */
	private static void hunger(ServerPlayer player) {
		var food = player.getFoodData();
		food.setSaturation(Math.min(food.getFoodLevel(), food.getSaturationLevel() + 0.005f));
	}

	private static void regen(ServerPlayer player) {
		// With food at 18 or more the player heals 0.5 every 80 ticks; an active Regeneration
		// effect adds another 0.5 every 50 ticks.
		if (player.getFoodData().getFoodLevel() >= 18 && player.tickCount % 80 == 0)
			player.heal(0.5f);
		if (player.hasEffect(MobEffects.REGENERATION) && player.tickCount % 50 == 0)
			player.heal(0.5f);
	}

	/**
	 * Tracks how long a grouped player has been out of range of every teammate. Players without a
	 * group have their away state dropped.
	 */
	private static void groups(MinecraftServer server, FaithWorld state, ServerPlayer player, long day) {
		int row = groupOf(state, player.getUUID());
		if (row < 0) {
			OUTSIDE.remove(player.getUUID());
			AWAY_AT.remove(player.getUUID());
			return;
		}
		var parts = parts(state.groups().get(row));
		long created = parseLong(field(parts, 2));
		// Groups 10 or more days old are skipped here; expire removes them on its next 20-tick
		// pass.
		if (day - created >= 10L)
			return;
		// Away from the group for 10 s and idle for 5 s pulls the player back
		// to a random teammate.
		boolean near = nearAlly(player);
		if (near) {
			if (OUTSIDE.remove(player.getUUID())) {
			}
			AWAY_AT.remove(player.getUUID());
		} else {
			// With no other living teammate online there is nobody to pull toward, so the away
			// timer is cleared.
			var teammates = otherPlayers(server, parts, player);
			if (teammates.isEmpty()) {
				AWAY_AT.remove(player.getUUID());
			} else {
				// OUTSIDE.add returns true only on the first tick out of range, so the group hears
				// the notice once for each time the player leaves range.
				if (OUTSIDE.add(player.getUUID()))
					tell(server, parts, player.getName().getString() + " left the group range.");
				long now = server.overworld().getGameTime();
				// putIfAbsent keeps the tick at which the player first left range.
				AWAY_AT.putIfAbsent(player.getUUID(), now);
				// Moving more than 0.4 blocks resets the idle timer.
				var last = LAST_POS.get(player.getUUID());
				var pos = player.position();
				if (last == null || pos.distanceToSqr(last) > 0.16) {
					IDLE_AT.put(player.getUUID(), now);
					LAST_POS.put(player.getUUID(), pos);
				}
				long away = now - AWAY_AT.getOrDefault(player.getUUID(), now);
				long idle = now - IDLE_AT.getOrDefault(player.getUUID(), now);
				// Example: a player who left range at tick 1000 and stopped moving at tick 1150 is
				// pulled at tick 1250, when away is 250 and idle is 100.
				if (away >= 200L && idle >= 100L)
					pull(server, state, player, row);
			}
		}
		// Stored only when missing, so the distance check above compares against the position
		// where the idle timer was last reset.
		LAST_POS.putIfAbsent(player.getUUID(), player.position());
	}

	/** Teleport {@code player} to a random group teammate; after three pulls the player leaves the group instead. */
	private static void pull(MinecraftServer server, FaithWorld state, ServerPlayer player, int row) {
		// The pull count for each player lives in field 5 as uuid=count entries.
		var parts = parts(state.groups().get(row));
		var mates = otherPlayers(server, parts, player);
		if (mates.isEmpty())
			return;
		// When the count is already 3, the fourth trigger removes the player from the group
		// instead of teleporting them.
		int count = pullCount(field(parts, 5), player.getUUID());
		if (count >= 3) {
			leave(player, "You left the group.");
			return;
		}
		// Candidates come from otherPlayers: online, living teammates in any dimension. The
		// teleport moves the player into the target's level and keeps the player's own facing.
		var target = mates.get(player.getRandom().nextInt(mates.size()));
		if (target.level() instanceof ServerLevel level)
			player.teleportTo(level, target.getX(), target.getY(), target.getZ(),
					Set.of(), player.getYRot(), player.getXRot(), true);
		// Reload the row after the teleport.
		row = groupOf(state, player.getUUID());
		parts = parts(state.groups().get(row));
		if (parts.length > 5) {
			// setPull replaces this player's entry, so a count of 2 is stored as <uuid>=3.
			parts[5] = setPull(field(parts, 5), player.getUUID(), count + 1);
			int at = groupOf(state, player.getUUID());
			if (at >= 0) {
				state.groups().set(at, String.join(SEP, parts));
				state.touch();
			}
		}
		// Clearing the away marker and resetting the idle tick restarts both timers, so another
		// pull needs a fresh 10 s out of range.
		AWAY_AT.remove(player.getUUID());
		IDLE_AT.put(player.getUUID(), server.overworld().getGameTime());
		OUTSIDE.remove(player.getUUID());
		player.sendSystemMessage(Component.literal("The group pulled you back."), true);
	}

	/**
	 * Walks backwards so removing a row does not skip the next one. A group ends once 10 days have
	 * passed since the day in field 2, so one made on day 4 ends on day 14. Members are told
	 * before the row is removed.
	 */
	private static void expire(MinecraftServer server, FaithWorld state, long day) {
		for (int i = state.groups().size() - 1; i >= 0; i--) {
			var parts = parts(state.groups().get(i));
			if (day - parseLong(field(parts, 2)) < 10L)
				continue;
			tell(server, parts, "The group ended.");
			state.groups().remove(i);
			state.touch();
		}
	}

	/** Forms groups on their own: a player without a group who stays within
	 *  10 blocks of the same others for 20 s joins the nearest group, or forms
	 *  a new group with the other free players around. */
	private static void formGroups(MinecraftServer server, FaithWorld state) {
		long now = server.overworld().getGameTime();
		var online = server.getPlayerList().getPlayers();
		// Timer entries for players who went offline are dropped so the maps do not keep stale
		// UUIDs.
		FORM_AT.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
		FORM_WITH.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
		var loose = new ArrayList<ServerPlayer>();
		for (var player : online) {
			// Only living, non-spectating players outside any group can form a group or join one.
			if (!player.isAlive() || player.isSpectator() || groupOf(state, player.getUUID()) >= 0) {
				FORM_AT.remove(player.getUUID());
				FORM_WITH.remove(player.getUUID());
				continue;
			}
			loose.add(player);
		}
		var clusterPool = new ArrayList<ServerPlayer>();
		for (var player : loose) {
			String nearId = nearGroupId(server, state, player);
			// The signature is g:<group id> when a grouped player is within range, c when only
			// other free players are near, and empty when nobody is. A nearby group takes priority
			// over free players.
			String sig = nearId != null ? "g:" + nearId : nearFree(player, loose) ? "c" : "";
			if (sig.isEmpty()) {
				FORM_AT.remove(player.getUUID());
				FORM_WITH.remove(player.getUUID());
				continue;
			}
			// Restart the timer whenever the nearby target changes.
			if (!sig.equals(FORM_WITH.get(player.getUUID()))) {
				FORM_WITH.put(player.getUUID(), sig);
				FORM_AT.put(player.getUUID(), now);
				continue;
			}
			// FORM_TICKS is 400, so the same signature must hold for 20 s. A player whose target
			// is a group joins it at once, and free players who are ready wait in the pool for
			// clustering.
			if (now - FORM_AT.getOrDefault(player.getUUID(), now) < FORM_TICKS)
				continue;
			if (nearId != null)
				joinFormed(server, state, player, nearId);
			else
				clusterPool.add(player);
		}
		// Greedy clustering: seed with the first free player, pull in everyone
		// linked to the cluster within radius (chained neighbours included).
		boolean[] used = new boolean[clusterPool.size()];
		for (int i = 0; i < clusterPool.size(); i++) {
			if (used[i])
				continue;
			var cluster = new ArrayList<ServerPlayer>();
			cluster.add(clusterPool.get(i));
			used[i] = true;
			boolean grew = true;
			while (grew) {
				grew = false;
				for (int j = 0; j < clusterPool.size(); j++) {
					if (used[j])
						continue;
					var candidate = clusterPool.get(j);
					for (var member : cluster) {
						// Players in different levels are never linked, whatever their
						// coordinates.
						if (candidate.level() == member.level() && candidate.distanceToSqr(member) <= GROUP_RANGE * GROUP_RANGE) {
							used[j] = true;
							cluster.add(candidate);
							grew = true;
							break;
						}
					}
				}
			}
			if (cluster.size() >= 2)
				createGroup(server, state, cluster);
		}
	}

	/**
	 * True when any other free player in the same level is within GROUP_RANGE, compared as 10
	 * squared, which is 100.
	 */
	private static boolean nearFree(ServerPlayer player, List<ServerPlayer> dangling) {
		for (var other : dangling)
			if (other != player && other.level() == player.level()
					&& player.distanceToSqr(other) <= GROUP_RANGE * GROUP_RANGE)
				return true;
		return false;
	}

	/**
	 * Picks the group whose closest online member is nearest, within 10 blocks, and returns that
	 * group's id from field 0, or null. Because the test is <=, a later group wins a tie.
	 */
	private static String nearGroupId(MinecraftServer server, FaithWorld state, ServerPlayer player) {
		String best = null;
		double bestDistance = GROUP_RANGE * GROUP_RANGE;
		for (int i = 0; i < state.groups().size(); i++) {
			var parts = parts(state.groups().get(i));
			for (var other : otherPlayers(server, parts, player)) {
				if (other.level() != player.level())
					continue;
				double d = player.distanceToSqr(other);
				if (d <= bestDistance) {
					bestDistance = d;
					best = field(parts, 0);
				}
			}
		}
		return best;
	}

	private static void createGroup(MinecraftServer server, FaithWorld state, List<ServerPlayer> players) {
		if (players.size() < 2)
			return;
		var leader = players.get(0);
		var members = new StringBuilder();
		for (var member : players) {
			// Players who are already grouped are skipped. If fewer than two remain, the member
			// string has no comma and no group is created.
			if (groupOf(state, member.getUUID()) >= 0)
				continue;
			if (!members.isEmpty())
				members.append(',');
			members.append("p:").append(member.getUUID());
			FORM_AT.remove(member.getUUID());
			FORM_WITH.remove(member.getUUID());
		}
		if (members.indexOf(",") < 0)
			return;
		long day = server.overworld().getOverworldClockTime() / 24000L;
		// The id joins the leader UUID, the day and the game time, as in <uuid>-3-72500, so groups
		// made on different ticks get different ids.
		String id = leader.getUUID() + "-" + day + "-" + server.overworld().getGameTime();
		// A new row holds id, leader, creation day, members, an empty pending list and empty pull
		// counters.
		var parts = new String[] { id, leader.getUUID().toString(), Long.toString(day), members.toString(), "", "" };
		state.groups().add(String.join(SEP, parts));
		state.touch();
		tell(server, parts, "A group formed.");
	}

	/**
	 * Adds the player as p:<uuid> to the group with this id, then clears the player's formation
	 * timers.
	 */
	private static void joinFormed(MinecraftServer server, FaithWorld state, ServerPlayer player, String groupId) {
		if (groupOf(state, player.getUUID()) >= 0)
			return;
		for (int i = 0; i < state.groups().size(); i++) {
			var parts = parts(state.groups().get(i));
			if (!groupId.equals(field(parts, 0)))
				continue;
			String token = "p:" + player.getUUID();
			if (!contains(field(parts, 3), token)) {
				parts[3] = field(parts, 3).isEmpty() ? token : field(parts, 3) + "," + token;
				state.groups().set(i, String.join(SEP, parts));
				state.touch();
				tell(server, parts, player.getName().getString() + " joined the group.");
			}
			FORM_AT.remove(player.getUUID());
			FORM_WITH.remove(player.getUUID());
			return;
		}
	}

	private static void invite(ServerPlayer player, String token) {
		// Rejects empty tokens and tokens holding a comma or the row separator, since either would
		// break the list or the row once joined in.
		if (token.isEmpty() || token.indexOf(',') >= 0 || token.contains(SEP))
			return;
		var server = player.level().getServer();
		var state = FaithWorld.get(server);
		int row = groupOf(state, player.getUUID());
		// An inviter without a group becomes leader of a new group with only themselves, so the
		// invite has a row to attach to.
		if (row < 0) {
			String id = player.getUUID() + "-" + server.overworld().getOverworldClockTime() / 24000L + "-" + server.overworld().getGameTime();
			state.groups().add(String.join(SEP, id, player.getUUID().toString(),
					Long.toString(server.overworld().getOverworldClockTime() / 24000L), "p:" + player.getUUID(), "", ""));
			state.touch();
			row = state.groups().size() - 1;
		}
		var parts = parts(state.groups().get(row));
		// Player tokens only go on the pending list in field 4, as a bare UUID, and wait for
		// accept. Other tokens are added to the members directly.
		if (token.startsWith("p:")) {
			var uuid = parse(token.substring(2));
			var target = uuid == null ? null : server.getPlayerList().getPlayer(uuid);
			if (target == null) {
				player.sendSystemMessage(Component.literal("That player is not online."), true);
				return;
			}
			if (groupOf(state, target.getUUID()) >= 0) {
				player.sendSystemMessage(Component.literal("They are already in a group."), true);
				return;
			}
			if (contains(field(parts, 4), target.getUUID().toString())) {
				player.sendSystemMessage(Component.literal("They already have an invite."), true);
				return;
			}
			parts[4] = field(parts, 4).isEmpty() ? target.getUUID().toString() : field(parts, 4) + "," + target.getUUID();
			state.groups().set(row, String.join(SEP, parts));
			state.touch();
			String inviter = player.getName().getString();
			// The clickable Accept runs /group join, and GroupInvitePayload carries the inviter's
			// name to the target's client.
			target.sendSystemMessage(Component.literal(inviter + " invited you to a group. ")
					.append(Component.literal("[Accept]").withStyle(style ->
							style.withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/group join")))), false);
			// Also tell the client about the invite.
			ServerPlayNetworking.send(target, new GroupInvitePayload(inviter));
			player.sendSystemMessage(Component.literal("Invited " + target.getName().getString() + "."), true);
			return;
		}
		if (contains(field(parts, 3), token)) {
			player.sendSystemMessage(Component.literal("They are already in the group."), true);
			return;
		}
		// A z: token is accepted only when its index points at a summons row owned by the inviter.
		// An unparsable index becomes -1 and is refused. Other kinds, such as phonebook c: and b:
		// entries, are added without further checks.
		if (token.startsWith("z:")) {
			int zombie = parseInt(token.substring(2));
			if (zombie < 0 || zombie >= state.summons().size()
					|| !player.getUUID().toString().equals(field(parts(state.summons().get(zombie)), 0)))
				return;
		}
		parts[3] = field(parts, 3).isEmpty() ? token : field(parts, 3) + "," + token;
		state.groups().set(row, String.join(SEP, parts));
		state.touch();
		player.sendSystemMessage(Component.literal(label(server, player, token) + " joined the group."), true);
	}

	/**
	 * Removes the player's member token, pending invite and pull counter in one write.
	 */
	private static void leave(ServerPlayer player, String message) {
		var state = FaithWorld.get(player.level().getServer());
		int row = groupOf(state, player.getUUID());
		if (row < 0) {
			player.sendSystemMessage(Component.literal("You are not in a group."), true);
			return;
		}
		var parts = parts(state.groups().get(row));
		String id = player.getUUID().toString();
		parts[3] = removeToken(field(parts, 3), "p:" + id);
		parts[4] = removeToken(field(parts, 4), id);
		parts[5] = removePull(field(parts, 5), player.getUUID());
		boolean players = false;
		for (var token : parts[3].split(","))
			if (token.startsWith("p:")) {
				players = true;
				break;
			}
		// The group ends when no p: token is left, even if zombie or contact tokens remain. The
		// leaving player has already been removed from parts, so tell does not reach them and they
		// get their own message below.
		if (!players) {
			tell(player.level().getServer(), parts, "The group ended.");
			state.groups().remove(row);
		} else {
			state.groups().set(row, String.join(SEP, parts));
			tell(player.level().getServer(), parts, player.getName().getString() + " left the group.");
		}
		state.touch();
		OUTSIDE.remove(player.getUUID());
		AWAY_AT.remove(player.getUUID());
		player.sendSystemMessage(Component.literal(message), true);
	}

	/**
	 * Spawns a stored zombie from its row. The slot is a summons index and must belong to the
	 * caller; an unparsable value becomes -1 and is rejected.
	 */
	private static void summon(ServerPlayer player, String value) {
		int slot = parseInt(value);
		var state = FaithWorld.get(player.level().getServer());
		if (slot < 0 || slot >= state.summons().size())
			return;
		var parts = parts(state.summons().get(slot));
		if (!player.getUUID().toString().equals(field(parts, 0)))
			return;
		// A living corpse zombie under the UUID in field 7 means this row is already out, so the
		// same row is never spawned twice.
		if (alive(player.level().getServer(), field(parts, 7))) {
			player.sendSystemMessage(Component.literal("That zombie is already out."), true);
			return;
		}
		if (!(player.level() instanceof ServerLevel level))
			return;
		var zombie = ModEntities.CORPSE_ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
		if (zombie == null)
			return;
		// Unparsable numbers fall back to defaults: attack 3.0, max health 20, and current health
		// equal to the max.
		double attack = parseDouble(field(parts, 4), 3.0);
		float max = (float) parseDouble(field(parts, 3), 20.0);
		// bind receives the owner, the row index, the kills from field 5, and flags read from
		// fields 9 and 8.
		zombie.bind(player.getUUID(), slot, parseInt(field(parts, 5)), "1".equals(field(parts, 9)), !"0".equals(field(parts, 8)));
		var damage = zombie.getAttribute(Attributes.ATTACK_DAMAGE);
		var health = zombie.getAttribute(Attributes.MAX_HEALTH);
		if (damage != null)
			damage.setBaseValue(attack);
		// Max health is set to at least 1.
		if (health != null)
			health.setBaseValue(Math.max(1.0, max));
		if ("1".equals(field(parts, 6)))
			zombie.setBaby(true);
		String name = field(parts, 1);
		// The default name Zombie is not set as a custom name, so unnamed zombies stay unnamed.
		if (!name.isEmpty() && !"Zombie".equals(name)) {
			zombie.setCustomName(Component.literal(name));
			zombie.setCustomNameVisible(true);
		}
		equip(zombie, field(parts, 14));
		float health0 = (float) parseDouble(field(parts, 2), max);
		// Health is set after max health and gear and clamped between 1 and the max, so a stored
		// 25 with a max of 20 becomes 20.
		zombie.setHealth(Math.min(zombie.getMaxHealth(), Math.max(1f, health0)));
		// The zombie appears centred on the block in front of the player, at the player's own
		// height.
		var spot = player.blockPosition().relative(player.getDirection());
		zombie.snapTo(spot.getX() + 0.5, player.getY(), spot.getZ() + 0.5, player.getYRot(), 0f);
		level.addFreshEntity(zombie);
		// store with true writes the new entity UUID into field 7 along with the position, marking
		// the row as out.
		store(zombie, true);
		player.sendSystemMessage(Component.literal(zombie.getName().getString() + " is out."), true);
	}

	/**
	 * Every 200 ticks, each online player with a zombie out pays one blood. A player who has none
	 * is added to the debt list once, with a message, and hearts then deals the damage. Players
	 * already in debt are skipped.
	 */
	private static void upkeep(MinecraftServer server, FaithWorld state) {
		for (var player : server.getPlayerList().getPlayers()) {
			if (!anyOut(server, state, player.getUUID()) || state.debt().contains(player.getUUID().toString()))
				continue;
			if (takeBlood(player))
				continue;
			state.debt().add(player.getUUID().toString());
			state.touch();
			player.sendSystemMessage(Component.literal("The corpse hand starts drinking your heart."), true);
		}
		refresh(server, state);
	}

	/**
	 * Runs every 20 ticks and deals 2 magic damage, one heart per second, to each living indebted
	 * player while any of their zombies is out; creative players are spared. Debt ends when no
	 * zombie is out, or on death. Offline or dead debtors stay listed and are skipped.
	 */
	private static void hearts(MinecraftServer server, FaithWorld state) {
		for (int i = state.debt().size() - 1; i >= 0; i--) {
			var uuid = parse(state.debt().get(i));
			var player = uuid == null ? null : server.getPlayerList().getPlayer(uuid);
			if (player == null || !player.isAlive())
				continue;
			if (!anyOut(server, state, uuid)) {
				state.debt().remove(i);
				state.touch();
				player.sendSystemMessage(Component.literal("The zombies are gone. The price stops."), true);
			} else if (!player.isCreative() && player.level() instanceof ServerLevel level)
				player.hurtServer(level, level.damageSources().magic(), 2f);
		}
	}

	/**
	 * Keeps rows in sync: a zombie that is found and alive rewrites its stats and position. A
	 * missing one is marked not out only when the block at its last recorded position is loaded in
	 * that dimension and the entity is not there, so zombies in unloaded chunks stay marked out.
	 */
	private static void refresh(MinecraftServer server, FaithWorld state) {
		for (int i = 0; i < state.summons().size(); i++) {
			var parts = parts(state.summons().get(i));
			var uuid = parse(field(parts, 7));
			if (uuid == null)
				continue;
			var entity = find(server, uuid);
			if (entity instanceof CorpseZombie zombie && zombie.isAlive()) {
				store(zombie, true);
				continue;
			}
			// Not found: if its last known position is loaded and the entity is
			// not there, mark it as no longer out.
			String dim = field(parts, 10);
			int x = parseInt(field(parts, 11));
			int y = parseInt(field(parts, 12));
			int z = parseInt(field(parts, 13));
			// Rows with no recorded dimension, such as new captures, are left unchanged.
			if (dim.isEmpty())
				continue;
			for (var level : server.getAllLevels()) {
				if (!level.dimension().identifier().toString().equals(dim))
					continue;
				if (!level.isLoaded(new net.minecraft.core.BlockPos(x, y, z)) || level.getEntity(uuid) != null)
					continue;
				parts[7] = "-";
				state.summons().set(i, String.join(SEP, parts));
				state.touch();
				break;
			}
		}
	}

	/**
	 * Each kill multiplies base attack and max health by 1.0005, and the max-health gain is added
	 * to current health: a max of 20 becomes 20.01, so 0.01 health is added, capped at the new
	 * max. The kill count and the row are then saved.
	 */
	private static void grow(CorpseZombie zombie) {
		var damage = zombie.getAttribute(Attributes.ATTACK_DAMAGE);
		var health = zombie.getAttribute(Attributes.MAX_HEALTH);
		if (damage != null)
			damage.setBaseValue(damage.getBaseValue() * 1.0005);
		if (health != null) {
			double increased = health.getBaseValue() * 1.0005;
			double diff = increased - health.getBaseValue();
			health.setBaseValue(increased);
			zombie.setHealth((float) Math.min(zombie.getMaxHealth(), zombie.getHealth() + diff));
		}
		zombie.addKill();
		store(zombie, true);
	}

	/**
	 * Stores a zombie killed by, or on behalf of, a corpse hand holder as a new summons row. Each
	 * owner keeps at most 5 rows. When the owner is at the limit, the zombie dies normally with
	 * its gear.
	 */
	private static void capture(Zombie zombie, DamageSource source) {
		var owner = holder(zombie, source);
		if (owner == null)
			return;
		var state = FaithWorld.get(owner.level().getServer());
		if (owned(state, owner.getUUID()) >= 5) {
			owner.sendSystemMessage(Component.literal("The corpse hand can only keep 5 zombies."), true);
			return;
		}
		var attack = zombie.getAttribute(Attributes.ATTACK_DAMAGE);
		String name = zombie.hasCustomName() ? zombie.getCustomName().getString() : "Zombie";
		// New rows start with 0 kills, field 7 as - (not out), cursed 1, blessed 0, no dimension
		// and position 0,0,0.
		String row = String.join(SEP, owner.getUUID().toString(), name, Float.toString(zombie.getHealth()),
				Float.toString(zombie.getMaxHealth()), Double.toString(attack == null ? 3.0 : attack.getBaseValue()),
				"0", zombie.isBaby() ? "1" : "0", "-", "1", "0", "", "0", "0", "0", gearOf(zombie));
		state.summons().add(row);
		state.touch();
		// The gear is kept in the stored row, so the dying zombie keeps none.
		for (var slot : GEAR)
			zombie.setItemSlot(slot, ItemStack.EMPTY);
		owner.sendSystemMessage(Component.literal(name + " is stored on your phone."), true);
	}

	/**
	 * Credit goes to a killing player who holds the hand in either hand, or to the owner of a
	 * killing corpse zombie when the owner or the zombie holds one. For an AdvancedCitizen kill it
	 * goes to the nearest holder in that level within 16 blocks, compared as 256.
	 */
	private static ServerPlayer holder(Zombie zombie, DamageSource source) {
		var direct = source.getEntity();
		if (direct instanceof ServerPlayer player && holdsHand(player))
			return player;
		if (direct instanceof CorpseZombie corpse) {
			var owner = corpse.ownerPlayer();
			if (owner != null && (holdsHand(owner) || holdsHand(corpse)))
				return owner;
		}
		if (direct instanceof AdvancedCitizen && zombie.level() instanceof ServerLevel level) {
			ServerPlayer closest = null;
			double best = 256.0;
			for (var player : level.players()) {
				if (!holdsHand(player))
					continue;
				double distance = player.distanceToSqr(zombie);
				if (distance <= best) {
					best = distance;
					closest = player;
				}
			}
			return closest;
		}
		return null;
	}

	/**
	 * Schedules one friend request per player and boss, so killing the same boss again adds
	 * nothing. The due day is 1 to 7 days ahead: a kill on day 5 is due between day 6 and day 12.
	 * Rows read uuid|boss|due day|delivered flag.
	 */
	private static void scheduleFriend(ServerPlayer player, String boss) {
		var state = FaithWorld.get(player.level().getServer());
		String key = player.getUUID().toString();
		for (var row : state.friends()) {
			var parts = row.split("\\|", -1);
			if (parts.length >= 2 && key.equals(parts[0]) && boss.equals(parts[1]))
				return;
		}
		long day = player.level().getOverworldClockTime() / 24000L;
		int wait = 1 + player.getRandom().nextInt(7);
		state.friends().add(key + "|" + boss + "|" + (day + wait) + "|0");
		state.touch();
	}

	/**
	 * Delivers due requests to online players. The boss is added as a b: contact unless one
	 * already exists, a holy paper is given, and the delivered flag is set so this happens once.
	 * Offline players are retried every 20 ticks.
	 */
	private static void friends(MinecraftServer server, FaithWorld state, long day) {
		for (int i = 0; i < state.friends().size(); i++) {
			var parts = state.friends().get(i).split("\\|", -1);
			if (parts.length < 4 || "1".equals(parts[3]) || parseLong(parts[2]) > day)
				continue;
			var uuid = parse(parts[0]);
			var player = uuid == null ? null : server.getPlayerList().getPlayer(uuid);
			if (player != null) {
				String name = pretty(parts[1]);
				var saved = PhoneService.get(player);
				var contacts = PhoneBook.copy(saved.contacts());
				String contact = "b:" + parts[1] + ":" + name;
				boolean exists = false;
				for (var entry : contacts)
					if (entry.startsWith("b:" + parts[1] + ":")) {
						exists = true;
						break;
					}
				if (!exists) {
					contacts.add(contact);
					player.setAttached(ModAttachments.PHONE, saved.withContacts(contacts));
				}
				give(player, holyPaper());
				parts[3] = "1";
				state.friends().set(i, String.join("|", parts));
				state.touch();
				player.sendSystemMessage(Component.literal(name + " sends a friend request and a holy paper."), false);
			}
		}
	}

	/**
	 * Needs Divine faith and at least 50 faith points, otherwise the use passes untouched.
	 */
	private static InteractionResult blessPaper(ServerPlayer player, ItemStack paper) {
		var data = LoreService.get(player);
		if (!"divine".equals(data.faith()) || data.faithPoints() < 50.0)
			return InteractionResult.PASS;
		// Mana is spent before the paper is consumed, so a failed spend keeps the paper and
		// returns FAIL.
		if (!LoreService.spendMana(player, 20.0)) {
			player.sendSystemMessage(Component.literal("Holy paper takes 20 mana."), true);
			return InteractionResult.FAIL;
		}
		paper.shrink(1);
		give(player, holyPaper());
		player.sendSystemMessage(Component.literal("The paper takes a holy light."), true);
		return InteractionResult.SUCCESS;
	}

	private static ItemStack holyPaper() {
		var item = ModItems.HOLY_PAPER;
		// If the item is null, the empty stack makes give do nothing.
		var stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
		ItemMarks.bless(stack, "Holy");
		return stack;
	}

	private static ItemStack cursedHand() {
		var item = ModItems.CORPSE_HAND;
		var stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
		ItemMarks.curse(stack, "Grave");
		return stack;
	}

	private static void give(ServerPlayer player, ItemStack stack) {
		if (stack.isEmpty())
			return;
		// Items that don't fit in the inventory are dropped by the player.
		if (!player.getInventory().add(stack))
			player.drop(stack, false, net.minecraft.util.Prediction.SERVER_ONLY);
	}

	/**
	 * A corpse hand in either hand counts.
	 */
	private static boolean holdsHand(LivingEntity entity) {
		return entity.getMainHandItem().getItem() instanceof CorpseHandItem
				|| entity.getOffhandItem().getItem() instanceof CorpseHandItem;
	}

	/**
	 * Counts the holy sword, melee weapons and anything equippable in a humanoid armor slot; empty
	 * stacks never count.
	 */
	private static boolean gearPiece(ItemStack stack) {
		if (stack.isEmpty())
			return false;
		if (stack.getItem() instanceof HolySwordItem || CitizenJobs.melee(stack))
			return true;
		var equippable = stack.get(DataComponents.EQUIPPABLE);
		return equippable != null && equippable.slot().getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
	}

	private static boolean blessedBurden(ServerPlayer player) {
		return blessedBurden(player, FaithWorld.get(player.level().getServer()));
	}

	/**
	 * A blessed burden is any of: blessed gear, a holy or blessing-like effect, a mount with
	 * blessed gear, a blessed corpse zombie as mount, or any stored zombie row of this player with
	 * the blessed flag, whether that zombie is out or not.
	 */
	private static boolean blessedBurden(ServerPlayer player, FaithWorld state) {
		if (ItemMarks.hasBlessedGear(player) || markedEffect(player, true))
			return true;
		if (player.getVehicle() instanceof LivingEntity mount)
			if (ItemMarks.hasBlessedGear(mount) || mount instanceof CorpseZombie zombie && zombie.blessed())
				return true;
		return summonFlag(state, player.getUUID(), 9);
	}

	/**
	 * Same checks for curses, using field 8. Captured rows start with cursed 1, so a Divine player
	 * who has stored any zombie carries a cursed burden and loses faith in curse.
	 */
	private static boolean cursedBurden(ServerPlayer player, FaithWorld state) {
		if (ItemMarks.hasCursedGear(player) || markedEffect(player, false))
			return true;
		if (player.getVehicle() instanceof CorpseZombie zombie && zombie.cursed())
			return true;
		if (player.getVehicle() instanceof LivingEntity mount && ItemMarks.hasCursedGear(mount))
			return true;
		return summonFlag(state, player.getUUID(), 8);
	}

	/**
	 * ModEffects.HOLY is checked first. After that, an effect whose id path contains holy, bless
	 * or divine counts as a blessing, and one containing curse counts as a curse. An effect with
	 * no registry key reads as an empty path and matches neither.
	 */
	private static boolean markedEffect(LivingEntity entity, boolean blessing) {
		if (blessing && entity.hasEffect(ModEffects.HOLY))
			return true;
		for (var effect : entity.getActiveEffects()) {
			String path = effect.getEffect().unwrapKey().map(key -> key.identifier().getPath()).orElse("");
			if (blessing && (path.contains("holy") || path.contains("bless") || path.contains("divine")))
				return true;
			if (!blessing && path.contains("curse"))
				return true;
		}
		return false;
	}

	/**
	 * field is the row index to test: 8 is the cursed flag and 9 the blessed flag.
	 */
	private static boolean summonFlag(FaithWorld state, UUID owner, int field) {
		String key = owner.toString();
		for (var summon : state.summons()) {
			var parts = parts(summon);
			if (key.equals(field(parts, 0)) && "1".equals(field(parts, field)))
				return true;
		}
		return false;
	}

	/**
	 * NEARBY is 10 blocks, and only online, living teammates in the same level count.
	 */
	private static boolean nearAlly(ServerPlayer player) {
		var state = FaithWorld.get(player.level().getServer());
		int row = groupOf(state, player.getUUID());
		if (row < 0)
			return false;
		for (var other : otherPlayers(player.level().getServer(), parts(state.groups().get(row)), player))
			if (other.level() == player.level() && player.distanceToSqr(other) <= NEARBY * NEARBY)
				return true;
		return false;
	}

	/**
	 * Only p: tokens become players. Zombie and contact tokens are ignored, as are offline or dead
	 * players and the player passed in.
	 */
	private static List<ServerPlayer> otherPlayers(MinecraftServer server, String[] parts, ServerPlayer player) {
		var result = new ArrayList<ServerPlayer>();
		for (var token : field(parts, 3).split(","))
			if (token.startsWith("p:")) {
				var uuid = parse(token.substring(2));
				if (uuid == null || uuid.equals(player.getUUID()))
					continue;
				var other = server.getPlayerList().getPlayer(uuid);
				if (other != null && other.isAlive())
					result.add(other);
			}
		return result;
	}

	/**
	 * Returns the index of the first group row that lists p:<uuid> as a member, or -1. The index
	 * holds only until the groups list changes.
	 */
	private static int groupOf(FaithWorld state, UUID player) {
		String id = player.toString();
		String token = "p:" + id;
		for (int i = 0; i < state.groups().size(); i++)
			if (contains(field(parts(state.groups().get(i)), 3), token))
				return i;
		return -1;
	}

	/**
	 * Only online p: members receive the message; pending invitees do not.
	 */
	private static void tell(MinecraftServer server, String[] parts, String message) {
		for (var token : field(parts, 3).split(","))
			if (token.startsWith("p:")) {
				var uuid = parse(token.substring(2));
				var player = uuid == null ? null : server.getPlayerList().getPlayer(uuid);
				if (player != null)
					player.sendSystemMessage(Component.literal(message), false);
			}
	}

	/**
	 * Online players resolve to their name, or to Player when offline. z: tokens use the stored
	 * name in field 1. Other tokens go to a phonebook entry matching kind:key, and last to the
	 * text after the first colon passed through pretty, so b:cinder_drake becomes Cinder Drake.
	 */
	private static String label(MinecraftServer server, ServerPlayer owner, String token) {
		if (token.startsWith("p:")) {
			var uuid = parse(token.substring(2));
			var player = uuid == null ? null : server.getPlayerList().getPlayer(uuid);
			return player == null ? "Player" : player.getName().getString();
		}
		if (token.startsWith("z:")) {
			int index = parseInt(token.substring(2));
			var state = FaithWorld.get(server);
			if (index >= 0 && index < state.summons().size())
				return field(parts(state.summons().get(index)), 1);
		}
		for (var contact : PhoneService.get(owner).contacts()) {
			var parts = contact.split(":", 3);
			if (parts.length >= 3 && token.equals(parts[0] + ":" + parts[1]))
				return parts[2];
		}
		return pretty(token.substring(token.indexOf(':') + 1));
	}

	/**
	 * Counts every row of this owner, whether out or stored; capture limits this count to 5.
	 */
	private static int owned(FaithWorld state, UUID owner) {
		int result = 0;
		String id = owner.toString();
		for (var summon : state.summons())
			if (id.equals(field(parts(summon), 0)))
				result++;
		return result;
	}

	private static boolean anyOut(MinecraftServer server, FaithWorld state, UUID owner) {
		String id = owner.toString();
		for (var summon : state.summons()) {
			var parts = parts(summon);
			if (id.equals(field(parts, 0)) && alive(server, field(parts, 7)))
				return true;
		}
		return false;
	}

	/**
	 * Empty, -, or unparsable values count as not alive.
	 */
	private static boolean alive(MinecraftServer server, String value) {
		var uuid = parse(value);
		if (uuid == null)
			return false;
		var entity = find(server, uuid);
		return entity instanceof CorpseZombie zombie && zombie.isAlive();
	}

	/**
	 * Searches each level in turn and returns the first match.
	 */
	private static Entity find(MinecraftServer server, UUID uuid) {
		for (var level : server.getAllLevels()) {
			var entity = level.getEntity(uuid);
			if (entity != null)
				return entity;
		}
		return null;
	}

	/**
	 * Consumes one blood from the first inventory slot holding any and returns true, or false when
	 * there is none.
	 */
	private static boolean takeBlood(ServerPlayer player) {
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			var stack = player.getInventory().getItem(i);
			if (stack.is(ModItems.BLOOD)) {
				stack.shrink(1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Encodes worn and held items as pieces joined by PIECE, with each piece's cells joined by
	 * CELL: slot name, item id, damage, count and custom name. Empty slots are skipped, so a
	 * zombie with no gear encodes as an empty string.
	 */
	private static String gearOf(LivingEntity entity) {
		var result = new StringBuilder();
		for (var slot : GEAR) {
			var stack = entity.getItemBySlot(slot);
			if (stack.isEmpty())
				continue;
			if (!result.isEmpty())
				result.append(PIECE);
			var name = stack.get(DataComponents.CUSTOM_NAME);
			// Both separators are replaced with spaces in custom names, so a name cannot split a
			// piece or a cell.
			String display = name == null ? "" : name.getString().replace(CELL.charAt(0), ' ').replace(PIECE.charAt(0), ' ');
			result.append(slot.getSerializedName()).append(CELL)
					.append(BuiltInRegistries.ITEM.getKey(stack.getItem())).append(CELL)
					.append(stack.getOrDefault(DataComponents.DAMAGE, 0)).append(CELL)
					.append(stack.getCount()).append(CELL)
					.append(display);
		}
		return result.toString();
	}

	/**
	 * Decodes the gearOf format. Pieces with fewer than 4 cells, or whose id parses to no item or
	 * to air, are skipped.
	 */
	private static void equip(LivingEntity entity, String encoded) {
		if (encoded == null || encoded.isEmpty())
			return;
		for (var piece : encoded.split(PIECE, -1)) {
			var cells = piece.split(CELL, -1);
			if (cells.length < 4)
				continue;
			var identifier = Identifier.tryParse(cells[1]);
			var item = identifier == null ? null : BuiltInRegistries.ITEM.getValue(identifier);
			if (item == null || item == Items.AIR)
				continue;
			// An unparsable count gives -1, which becomes 1, and damage is only applied when it is
			// positive.
			var stack = new ItemStack(item, Math.max(1, parseInt(cells[3])));
			int damage = parseInt(cells[2]);
			if (damage > 0)
				stack.set(DataComponents.DAMAGE, damage);
			// cells[4] is the item's custom name, if it had one.
			if (cells.length >= 5 && !cells[4].isEmpty())
				stack.set(DataComponents.CUSTOM_NAME, Component.literal(cells[4]));
			entity.setItemSlot(slotNamed(cells[0]), stack);
			// A drop chance of 0 keeps restored gear from dropping when the mob dies.
			if (entity instanceof Mob mob)
				mob.setDropChance(slotNamed(cells[0]), 0f);
		}
	}

	/**
	 * Any unknown name maps to MAINHAND.
	 */
	private static EquipmentSlot slotNamed(String text) {
		return switch (text) {
			case "head" -> EquipmentSlot.HEAD;
			case "chest" -> EquipmentSlot.CHEST;
			case "legs" -> EquipmentSlot.LEGS;
			case "feet" -> EquipmentSlot.FEET;
			case "offhand" -> EquipmentSlot.OFFHAND;
			default -> EquipmentSlot.MAINHAND;
		};
	}

	/**
	 * Sums the counts of matching stacks from altar.ingredients().
	 */
	private static int count(AltarBlockEntity altar, java.util.function.Predicate<ItemStack> match) {
		int total = 0;
		for (var stack : altar.ingredients())
			if (match.test(stack))
				total += stack.getCount();
		return total;
	}

	/**
	 * Removes up to amount matching items from slots 0 to 3 in order. With 3 flesh in slot 0 and 4
	 * in slot 1, taking 5 empties slot 0 and leaves 2 in slot 1.
	 */
	private static void take(AltarBlockEntity altar, java.util.function.Predicate<ItemStack> match, int amount) {
		int left = amount;
		for (int slot = 0; slot < 4 && left > 0; slot++) {
			var stack = altar.getItem(slot);
			if (stack.isEmpty() || !match.test(stack))
				continue;
			int moving = Math.min(left, stack.getCount());
			altar.removeItem(slot, moving);
			left -= moving;
		}
	}

	private static String faith(ServerPlayer player) {
		return LoreService.get(player).faith();
	}

	/**
	 * Turns an underscore id into title-case words, so cinder_drake becomes Cinder Drake. Empty
	 * segments from doubled underscores are skipped.
	 */
	private static String pretty(String value) {
		String[] parts = value.split("_");
		var result = new StringBuilder();
		for (var part : parts) {
			if (part.isEmpty())
				continue;
			if (!result.isEmpty())
				result.append(' ');
			result.append(Character.toUpperCase(part.charAt(0)));
			if (part.length() > 1)
				result.append(part.substring(1));
		}
		return result.toString();
	}

	/**
	 * Splits with limit -1 to keep trailing empty fields, then pads to 15 fields with empty
	 * strings, so indexes 0 to 14 can be read and written without bounds checks. A null row
	 * becomes 15 empty fields, and longer rows are returned as they are.
	 */
	private static String[] parts(String value) {
		String[] parts = (value == null ? "" : value).split(SEP, -1);
		if (parts.length < 15) {
			var expanded = new String[15];
			System.arraycopy(parts, 0, expanded, 0, parts.length);
			for (int i = parts.length; i < 15; i++)
				expanded[i] = "";
			return expanded;
		}
		return parts;
	}

	/**
	 * Returns an empty string for an index past the end or a null cell.
	 */
	private static String field(String[] parts, int index) {
		return index < parts.length && parts[index] != null ? parts[index] : "";
	}

	/**
	 * Exact match against the comma-separated entries. A null or empty list or token never
	 * matches.
	 */
	private static boolean contains(String list, String token) {
		if (list == null || list.isEmpty() || token == null || token.isEmpty())
			return false;
		for (var value : list.split(","))
			if (token.equals(value))
				return true;
		return false;
	}

	/**
	 * Rebuilds the list without the token and without empty entries: for the list a,,b,a and the
	 * token a, the result is b.
	 */
	private static String removeToken(String list, String token) {
		var result = new StringBuilder();
		for (var value : list.split(","))
			if (!value.isEmpty() && !value.equals(token))
				result.append(result.isEmpty() ? "" : ",").append(value);
		return result.toString();
	}

	/** Parse {@code <uuid>=<count>,...} pull counters, default 0. */
	private static int pullCount(String list, UUID player) {
		// An entry whose count cannot be parsed returns -1.
		String id = player.toString();
		for (var entry : list.split(",")) {
			int at = entry.indexOf('=');
			if (at > 0 && id.equals(entry.substring(0, at)))
				return parseInt(entry.substring(at + 1));
		}
		return 0;
	}

	/**
	 * Drops any existing entry for the player and appends the new one at the end. Setting <x> to 3
	 * in <x>=1,<y>=2 gives <y>=2,<x>=3.
	 */
	private static String setPull(String list, UUID player, int count) {
		String id = player.toString();
		var result = new StringBuilder();
		boolean seen = false;
		for (var entry : list.split(",")) {
			if (entry.isEmpty())
				continue;
			int at = entry.indexOf('=');
			if (at > 0 && id.equals(entry.substring(0, at))) {
				seen = true;
				continue;
			}
			result.append(result.isEmpty() ? "" : ",").append(entry);
		}
		result.append(result.isEmpty() ? "" : ",").append(id).append('=').append(count);
		return seen ? result.toString() : result.toString(); // entry replaced/added either way
	}

	/**
	 * Removes the player's exact uuid=count entry, using the count pullCount reads from the same
	 * list.
	 */
	private static String removePull(String list, UUID player) {
		return removeToken(list, player.toString() + "=" + pullCount(list, player));
	}

	/**
	 * - marks an empty UUID field, as in field 7 of a stored summon.
	 */
	private static UUID parse(String value) {
		if (value == null || value.isEmpty() || "-".equals(value))
			return null;
		try {
			return UUID.fromString(value);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * The -1 returned on failure is out of range for callers that check indexes against list
	 * bounds.
	 */
	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}

	/**
	 * The 0 returned on failure means a bad creation day reads as day 0.
	 */
	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException ignored) {
			return 0L;
		}
	}

	private static double parseDouble(String value, double fallback) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	/**
	 * Field separator for group and summon rows; invite rejects tokens containing it.
	 */
	private static final String SEP = "\u001E";
	/**
	 * Separates gear pieces inside summon field 14.
	 */
	private static final String PIECE = "\u001D";
	/**
	 * Separates the cells within one gear piece.
	 */
	private static final String CELL = "\u001C";
	/**
	 * Range in blocks for teammate buffs, pull checks and the out-of-range notice; compared as a
	 * squared distance.
	 */
	private static final double NEARBY = 10.0;
	// Group formation: ticks a player must stay near the same others before a group forms.
	private static final int FORM_TICKS = 400;
	private static final double FORM_RANGE = 100.0;
	/**
	 * Range in blocks for spotting nearby groups and linking free players into clusters.
	 */
	private static final double GROUP_RANGE = 10.0;
	/**
	 * Tick at which each free player's current formation wait began. This map is static and
	 * unsaved, so it starts empty after a restart.
	 */
	private static final Map<UUID, Long> FORM_AT = new ConcurrentHashMap<>();
	/**
	 * Each free player's current formation signature, either g:<group id> or c; when it changes,
	 * the wait restarts.
	 */
	private static final Map<UUID, String> FORM_WITH = new ConcurrentHashMap<>();
	/**
	 * Fixed modifier ids let write and armor remove the previous modifier before adding a new one.
	 */
	private static final Identifier GROUP_SPEED = Mineversity.id("group_speed");
	private static final Identifier GROUP_ARMOR = Mineversity.id("group_armor");
	private static final Identifier BLESS_WEAK = Mineversity.id("blessed_armor_weak");
	/**
	 * Slots saved by gearOf and cleared from a captured zombie.
	 */
	private static final EquipmentSlot[] GEAR = { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND };
	/**
	 * Entity type paths whose death at a player's hand schedules a friend request.
	 */
	private static final java.util.Set<String> BOSSES = java.util.Set.of("glacier_king", "cinder_drake",
			"thorn_engine", "cyclone_eye", "prism_roc", "void_star", "barrel_bruiser", "ringmaster",
			"crown_brute", "bee_monarch");
	/**
	 * Position at which each grouped player's idle timer was last reset.
	 */
	private static final java.util.concurrent.ConcurrentHashMap<UUID, net.minecraft.world.phys.Vec3> LAST_POS = new java.util.concurrent.ConcurrentHashMap<>();
	/**
	 * Tick of each grouped player's last idle reset.
	 */
	private static final java.util.concurrent.ConcurrentHashMap<UUID, Long> IDLE_AT = new java.util.concurrent.ConcurrentHashMap<>();
	/**
	 * Tick at which each grouped player first left teammate range.
	 */
	private static final java.util.concurrent.ConcurrentHashMap<UUID, Long> AWAY_AT = new java.util.concurrent.ConcurrentHashMap<>();
	/**
	 * Players currently out of range, used so the leave notice is sent once.
	 */
	private static final java.util.Set<UUID> OUTSIDE = java.util.concurrent.ConcurrentHashMap.newKeySet();
}
