/*
 * Keeps each player's phone data (contacts, party, messages, photos, stored pets, totem cooldown)
 * as an attachment on the player, and turns client requests into changes to that data. Requests
 * arrive as an action name plus a text argument through act(), which dispatches to one handler and
 * then sends the client a fresh text snapshot built by snapshot(). Data is read with get() and
 * written back whole with save(), so every change copies a list, edits it and stores a new book.
 * Trading reads live inventories or settlement stock through the Stock adapters, and party bonuses
 * run from tick() and from a death hook in init().
 */
package dev.anthony.mineversity.phone;

import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.CitizenNames;
import dev.anthony.mineversity.entity.CitizenSettlement;
import dev.anthony.mineversity.item.PhoneItem;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.money.Payments;
import dev.anthony.mineversity.money.Wallet;
import dev.anthony.mineversity.network.PhoneStatePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;

/** Server authority for all persistent Phone state. */
public final class PhoneService {
    /**
     * Radius in blocks within which a party member or party citizen must stand for tick() to grant
     * its bonuses.
     */
    private static final int PARTY_RANGE = 48;
    /**
     * Radius in blocks within which an online party player must stand before totem() will rescue
     * anyone.
     */
    private static final int TOTEM_RANGE = 12;
    /**
     * Game ticks added to the current game time to set the next moment totem() may fire again.
     */
    private static final int TOTEM_COOLDOWN = 2400;
    /**
     * Control character used to split fields in pet records, message records and client arguments;
     * clean() and encode() replace it in free text so a name can never add an extra field.
     */
    private static final char SEP = 31;

    private PhoneService() {}

    /**
     * Registers the server hooks; this must run once at startup, because nothing else in this
     * class removes disconnected players from parties or hands out phones on join.
     */
    public static void init() {
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (handler.getPlayer() instanceof ServerPlayer player) leave(player);
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (handler.getPlayer() instanceof ServerPlayer player) PhoneKeeper.grant(player);
        });
        // Sneak-using a phone on another player or a citizen returns SUCCESS, which consumes the
        // interaction so the target's own use action does not run; any other case passes through
        // to normal handling.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.isClientSide() || !player.isShiftKeyDown()) return InteractionResult.PASS;
            if (!PhoneItem.isPhone(player.getItemInHand(hand))) return InteractionResult.PASS;
            if (entity.getUUID().equals(player.getUUID())) return InteractionResult.PASS;
            if (entity instanceof ServerPlayer || entity instanceof AdvancedCitizen) {
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });
        // Returning false from ALLOW_DEATH cancels the death, so a player is kept alive only when
        // totem() actually rescued them.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            return !(entity instanceof ServerPlayer player && totem(player, true));
        });
    }

    /**
     * Runs once per player tick; the bonus needs a party of at least two ids (the player's own
     * plus one more) and a member within PARTY_RANGE.
     */
    public static void tick(ServerPlayer player) {
        PhoneBook book = get(player);
        if (book.party().size() < 2 || !partyNear(player, PARTY_RANGE)) return;
        // The low bit of the UUID fixes each player's bonus for good, e.g. a value ending in an
        // even hex digit gets Regeneration; 60-tick effects are re-applied every tick, so they
        // last only while the condition holds.
        boolean regen = (player.getUUID().getLeastSignificantBits() & 1L) == 0L;
        if (regen) player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, true, true));
        else player.addEffect(new MobEffectInstance(MobEffects.HASTE, 60, 1, false, true, true));
        // About once every 300 ticks, with a one in three chance, adds a random 100-tick bonus on
        // top of the fixed one.
        if (player.tickCount % 300 == 0 && player.getRandom().nextInt(3) == 0) {
            Holder<net.minecraft.world.effect.MobEffect> effect = switch (player.getRandom().nextInt(4)) {
                case 0 -> MobEffects.SATURATION;
                case 1 -> MobEffects.HASTE;
                case 2 -> MobEffects.SPEED;
                default -> MobEffects.RESISTANCE;
            };
            player.addEffect(new MobEffectInstance(effect, 100, 0, false, true, true));
        }
        // At 8 health or less (four hearts) the party totem may fire early, before the death hook
        // would be needed.
        if (player.getHealth() <= 8f) totem(player, false);
    }

    public static void open(ServerPlayer player) {
        ServerPlayNetworking.send(player, new PhoneStatePayload(snapshot(player)));
    }

    /**
     * Null action does nothing; every other action, known or not, ends by re-sending the snapshot
     * so the client shows the new state without asking again.
     */
    public static void act(ServerPlayer player, String action, String arg) {
        if (action == null) return;
        switch (action) {
            case "open" -> open(player);
            case "buy" -> buy(player, arg);
            case "add" -> add(player, arg);
            case "invite" -> invite(player, arg);
            case "leave" -> leave(player);
            // The reach value picks the path inside catchMob: 2.0 hands out an empty cage, 4.0
            // stores the nearest allowed mob straight into the phone.
            case "catch" -> catchMob(player, 2.0);
            case "store" -> catchMob(player, 4.0);
            case "summon" -> summon(player, arg, false);
            case "mount" -> summon(player, arg, true);
            case "message" -> message(player, arg);
            case "photo" -> photo(player, arg);
            case "withdraw" -> withdraw(player, arg);
            case "ginvite", "gleave", "gaccept", "gsummon" -> dev.anthony.mineversity.faith.FaithPlay
                    .phone(player, action, arg);
            default -> {
            }
        }
        if (!"open".equals(action)) open(player);
    }

    /**
     * A player with no attachment yet sees PhoneBook.EMPTY, so callers never need a null check.
     */
    public static PhoneBook get(ServerPlayer player) {
        PhoneBook book = player.getAttached(ModAttachments.PHONE);
        return book == null ? PhoneBook.EMPTY : book;
    }

    /**
     * Replaces the whole attachment; callers build a new book with the with-methods rather than
     * editing the one they read.
     */
    private static void save(ServerPlayer player, PhoneBook book) {
        player.setAttached(ModAttachments.PHONE, book);
    }

    /**
     * The argument "player" adds the nearest other player in the same level, and any other value
     * adds the nearest citizen; both use an 8-block limit.
     */
    private static void add(ServerPlayer player, String kind) {
        PhoneBook book = get(player);
        List<String> contacts = PhoneBook.copy(book.contacts());
        if ("player".equals(kind)) {
            ServerPlayer other = null;
            // Squared distance, so 64.0 means 8 blocks; the candidate at the smallest distance
            // wins.
            double best = 64.0;
            for (ServerPlayer candidate : player.level().players()) {
                if (candidate == player) continue;
                double distance = candidate.distanceToSqr(player);
                if (distance <= best) {
                    best = distance;
                    other = candidate;
                }
            }
            if (other == null) {
                player.sendSystemMessage(Component.literal("No player close enough to add."), true);
                return;
            }
            // Player contacts are stored as "p:uuid:name"; put() drops any earlier entry with the
            // same id first.
            put(contacts, "p:" + other.getUUID() + ":" + other.getName().getString());
        } else {
            AdvancedCitizen citizen = nearestCitizen(player, 8.0);
            if (citizen == null) {
                player.sendSystemMessage(Component.literal("No citizen close enough to add."), true);
                return;
            }
            CitizenNames.ensure(citizen);
            // Citizen contacts use "c:uuid:" followed by a display name that may itself contain
            // commas and spaces, which is why readers split on ':' with a limit of 3.
            put(contacts, "c:" + citizen.getUUID() + ":" + citizen.givenName() + " "
                    + citizen.familyName() + ", " + CitizenNames.title(citizen));
        }
        save(player, book.withContacts(contacts));
    }

    /**
     * Party lists are stored per player, not shared, so the inviter's and the invitee's lists are
     * each given both ids; an offline invitee's list is left unchanged.
     */
    private static void invite(ServerPlayer player, String id) {
        UUID uuid = parseId(id);
        if (uuid == null) return;
        PhoneBook book = get(player);
        List<String> party = PhoneBook.copy(book.party());
        String self = player.getUUID().toString();
        // contains() checks keep each id once, so inviting the same person twice leaves the list
        // as it was.
        if (!party.contains(self)) party.add(self);
        if (!party.contains(uuid.toString())) party.add(uuid.toString());
        save(player, book.withParty(party));
        ServerPlayer other = player.level().getServer().getPlayerList().getPlayer(uuid);
        if (other != null) {
            PhoneBook theirs = get(other);
            List<String> joined = PhoneBook.copy(theirs.party());
            if (!joined.contains(self)) joined.add(self);
            if (!joined.contains(uuid.toString())) joined.add(uuid.toString());
            save(other, theirs.withParty(joined));
            other.sendSystemMessage(Component.literal(player.getName().getString() + " added you to a party."), false);
        }
    }

    /**
     * Removes this player from the party list of every online player who holds them, then empties
     * their own list; players who are offline keep the old id until their own list changes.
     */
    public static void leave(ServerPlayer player) {
        String self = player.getUUID().toString();
        for (ServerPlayer other : player.level().getServer().getPlayerList().getPlayers()) {
            if (other == player) continue;
            PhoneBook theirs = get(other);
            if (!theirs.party().contains(self)) continue;
            List<String> next = PhoneBook.copy(theirs.party());
            next.remove(self);
            save(other, theirs.withParty(next));
        }
        save(player, get(player).withParty(List.of()));
    }

    /**
     * Prices an item by the total held across all reachable contacts and buys one unit from
     * whichever single contact holds the most of it.
     */
    private static void buy(ServerPlayer player, String itemId) {
        Item item = resolve(itemId);
        if (item == Items.AIR) return;
        List<Stock> stocks = stocks(player);
        int total = 0;
        Stock best = null;
        for (Stock stock : stocks) {
            int have = stock.count(item);
            if (have <= 0) continue;
            total += have;
            // Ties keep the earlier contact, so with 5 and 5 the first one found sells.
            if (best == null || have > best.count(item)) best = stock;
        }
        if (best != null && total > 0) {
            // For example 10 oak logs held across contacts gives base 4 plus 10 / 4 = 2, so the
            // price is 6.
            int price = price(item, total);
            // Payment is taken before the item is removed; if removal then fails, the price is put
            // back on the buyer's money balance and the buyer gets nothing.
            if (!Payments.charge(player, price)) return;
            if (!best.take(item, 1)) {
                LoreService.save(player, LoreService.get(player).withMoney(LoreService.get(player).money() + price));
                return;
            }
            ItemStack bought = new ItemStack(item);
            // A full inventory drops the item at the player's feet instead of losing it.
            if (!player.getInventory().add(bought)) player.drop(bought, false, net.minecraft.util.Prediction.SERVER_ONLY);
            // Sellers are paid only after the buyer has the item.
            best.pay(price);
            player.sendSystemMessage(Component.literal("Bought for $" + price + "."), true);
            return;
        }
        // When no contact holds the item, it can still be bought at base price if the local biome
        // offers it; then no seller is paid.
        if (!biomeSells(player, item)) {
            player.sendSystemMessage(Component.literal("Nobody you added has that."), true);
            return;
        }
        int price = base(item);
        if (!Payments.charge(player, price)) return;
        ItemStack bought = new ItemStack(item);
        if (!player.getInventory().add(bought)) player.drop(bought, false, net.minecraft.util.Prediction.SERVER_ONLY);
        player.sendSystemMessage(Component.literal("Bought for $" + price + "."), true);
    }

    private static void catchMob(ServerPlayer player, double reach) {
        // Any reach above 2.0 stores a nearby mob; exactly 2.0 only hands out an empty cage for
        // the player to use by hand.
        if (reach > 2.0) {
            storeNearby(player, reach);
            return;
        }
        dev.anthony.mineversity.item.CageItem.giveEmpty(player);
        player.sendSystemMessage(Component.literal("A cage is ready. Right-click your tame, or a neutral mob."), true);
    }

    /**
     * Stores the nearest allowed living mob within reach as a text record and removes it from the
     * world; the phone holds at most 8 such records.
     */
    private static void storeNearby(ServerPlayer player, double reach) {
        PhoneBook book = get(player);
        if (book.pets().size() >= 8) {
            player.sendSystemMessage(Component.literal("The phone already holds 8 pets."), true);
            return;
        }
        Mob mob = null;
        // Squared reach, so "store" with reach 4.0 compares against 16, which limits the search to
        // 4 blocks even though the box is axis-aligned.
        double best = reach * reach;
        for (Mob candidate : player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(reach), LivingEntity::isAlive)) {
            if (!allowed(candidate, player)) continue;
            double distance = candidate.distanceToSqr(player);
            if (distance <= best) {
                best = distance;
                mob = candidate;
            }
        }
        if (mob == null) {
            player.sendSystemMessage(Component.literal("No pet close enough to store."), true);
            return;
        }
        List<String> pets = PhoneBook.copy(book.pets());
        pets.add(encode(mob));
        // The record is saved before the mob is discarded, so a stored pet is never lost between
        // the two steps.
        save(player, book.withPets(pets));
        // The phone keeps no gear, so the saddle and body armour the player put on go back to them.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.SADDLE, EquipmentSlot.BODY}) {
            ItemStack gear = mob.getItemBySlot(slot);
            if (gear.isEmpty()) continue;
            mob.setItemSlot(slot, ItemStack.EMPTY);
            if (!player.getInventory().add(gear)) player.drop(gear, false, net.minecraft.util.Prediction.SERVER_ONLY);
        }
        mob.discard();
    }

    /**
     * Rebuilds a stored pet from its record at the given index, removes that record and hands the
     * mob over in a filled cage.
     */
    private static void summon(ServerPlayer player, String indexText, boolean mount) {
        int index;
        try {
            index = Integer.parseInt(indexText);
        } catch (NumberFormatException ignored) {
            return;
        }
        PhoneBook book = get(player);
        if (index < 0 || index >= book.pets().size()) return;
        String line = book.pets().get(index);
        String[] parts = line.split(String.valueOf(SEP), -1);
        // Records need all six fields (type, name, health, max health, armour, ride flag); shorter
        // records are skipped rather than guessed.
        if (parts.length < 6) return;
        Identifier id = Identifier.tryParse(parts[0]);
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null || !(player.level() instanceof ServerLevel level)) return;
        // The mob is built here but this method never adds it to the level; it is passed to
        // CageItem.giveFilled below.
        var entity = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (!(entity instanceof Mob mob)) return;
        // Places the mob one block ahead in the player's facing direction, centred on that block,
        // at the player's height.
        BlockPos position = player.blockPosition().relative(player.getDirection());
        mob.snapTo(position.getX() + 0.5, player.getY(), position.getZ() + 0.5, player.getYRot(), 0.0f);
        if (!parts[1].isEmpty()) {
            mob.setCustomName(Component.literal(parts[1]));
            mob.setCustomNameVisible(true);
        }
        mob.setPersistenceRequired();
        // Tame animals and horses are re-tamed to the player who summons them, so ownership
        // follows the phone.
        if (mob instanceof net.minecraft.world.entity.TamableAnimal pet) {
            pet.setTame(true, true);
            pet.setOwner(player);
        } else if (mob instanceof net.minecraft.world.entity.animal.equine.AbstractHorse horse) {
            horse.setTamed(true);
            horse.setOwner(player);
        }
        try {
            // Saved health is clamped to between 1 and the new mob's maximum, e.g. 30 saved on a
            // 20-health mob gives 20; an unreadable value gives full health.
            float health = Float.parseFloat(parts[2]);
            mob.setHealth(Math.max(1.0f, Math.min(mob.getMaxHealth(), health)));
        } catch (NumberFormatException ignored) {
            mob.setHealth(mob.getMaxHealth());
        }
        List<String> pets = PhoneBook.copy(book.pets());
        pets.remove(index);
        save(player, book.withPets(pets));
        // The cage is marked rideable only when "mount" was requested and the record's ride flag
        // is "1".
        dev.anthony.mineversity.item.CageItem.giveFilled(player, mob, mount && "1".equals(parts[5]));
        player.sendSystemMessage(Component.literal("The cage holds " + mob.getName().getString() + "."), true);
    }

    /**
     * Returns true only when it heals the player; needs an online party player within TOTEM_RANGE
     * and an expired cooldown, and outside death (dying false) also needs health at or below 8.
     */
    private static boolean totem(ServerPlayer player, boolean dying) {
        if (nearest(player, TOTEM_RANGE) == null) return false;
        PhoneBook book = get(player);
        long now = player.level().getGameTime();
        // Operator precedence reads this as cooldown active, or (not dying and health above 8).
        if (now < book.totemAt() || !dying && player.getHealth() > 8f) return false;
        // The cooldown is stored before the effects are applied, so a second trigger in the same
        // tick is refused.
        save(player, book.withTotem(now + TOTEM_COOLDOWN));
        // During a death check health may be 0, so this lifts it to at least 1; a living player's
        // health is left as it was.
        player.setHealth(Math.max(1.0f, player.getHealth()));
        player.removeAllEffects();
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
        player.level().playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                    player.getX(), player.getY() + 1, player.getZ(), 24, 0.4, 0.6, 0.4, 0.2);
        }
        return true;
    }

    /**
     * The argument is "uuid", the separator, then the text; an empty id (separator at index 0) or
     * messaging yourself is ignored.
     */
    private static void message(ServerPlayer player, String arg) {
        if (arg == null) return;
        int split = arg.indexOf(SEP);
        if (split <= 0) return;
        UUID id = parseId(arg.substring(0, split));
        if (id == null || id.equals(player.getUUID())) return;
        String text = clean(arg.substring(split + 1));
        if (text.isEmpty()) return;
        String sender = player.getName().getString();
        // The sender's own log and chat get the line before the recipient is looked up, so the
        // sender keeps it even when nobody receives it.
        remember(player, sender, text);
        player.sendSystemMessage(Component.literal("<" + sender + "> " + text), false);
        ServerPlayer other = player.level().getServer().getPlayerList().getPlayer(id);
        if (other != null) {
            remember(other, sender, text);
            other.sendSystemMessage(Component.literal("<" + sender + "> " + text), false);
            return;
        }
        if (player.level() instanceof ServerLevel level) {
            // When no online player has the id, a citizen with that UUID in the sender's level
            // answers; role 1 gets the shop reply, any other role a plain acknowledgement.
            for (var entity : level.getAllEntities()) {
                if (!entity.getUUID().equals(id) || !(entity instanceof AdvancedCitizen citizen)) continue;
                CitizenNames.ensure(citizen);
                String name = (citizen.givenName() + " " + citizen.familyName()).trim();
                if (name.isEmpty()) name = citizen.getName().getString();
                String reply = citizen.role() == 1 ? "Come see what I have." : "Alright.";
                remember(player, name, reply);
                player.sendSystemMessage(Component.literal("<" + name + "> " + reply), false);
                return;
            }
        }
        player.sendSystemMessage(Component.literal("They're not here."), true);
    }

    /**
     * Appends one "from" plus separator plus text record to the player's history and keeps only
     * the newest 32.
     */
    private static void remember(ServerPlayer player, String from, String text) {
        PhoneBook book = get(player);
        List<String> messages = PhoneBook.copy(book.messages());
        messages.add(clean(from) + SEP + clean(text));
        while (messages.size() > 32) messages.remove(0);
        save(player, book.withMessages(messages));
    }

    /**
     * Accepts only names of up to 64 characters shaped like "phone-...png" with no slash,
     * backslash or separator, so a stored name cannot point into another folder or break the
     * snapshot line.
     */
    private static void photo(ServerPlayer player, String name) {
        if (name == null || name.length() > 64 || !name.startsWith("phone-")
                || !name.endsWith(".png")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf(SEP) >= 0) return;
        PhoneBook book = get(player);
        List<String> photos = PhoneBook.copy(book.photos());
        // Removing then appending moves an existing name to the end, so the list stays ordered by
        // last use and holds each name once; the oldest are dropped past 16.
        photos.remove(name);
        photos.add(name);
        while (photos.size() > 16) photos.remove(0);
        save(player, book.withPhotos(photos));
    }

    /**
     * The argument is "uuid", the separator, then a whole positive amount; the target must be
     * online and hold at least that much.
     */
    private static void withdraw(ServerPlayer player, String arg) {
        if (arg == null) return;
        int split = arg.indexOf(SEP);
        if (split <= 0) return;
        UUID id = parseId(arg.substring(0, split));
        if (id == null || id.equals(player.getUUID())) return;
        int amount;
        try {
            amount = Integer.parseInt(arg.substring(split + 1).trim());
        } catch (NumberFormatException ignored) {
            return;
        }
        if (amount <= 0) return;
        ServerPlayer other = player.level().getServer().getPlayerList().getPlayer(id);
        if (other == null) {
            player.sendSystemMessage(Component.literal("They're not here."), true);
            return;
        }
        int money = LoreService.get(other).money();
        if (money <= 0 || amount > money) {
            player.sendSystemMessage(Component.literal("No funds left."), true);
            return;
        }
        // The target's balance is lowered before the bills are created, and both players are told
        // of the transfer.
        LoreService.save(other, LoreService.get(other).withMoney(money - amount));
        giveBills(player, amount);
        player.sendSystemMessage(Component.literal("Withdrew $" + amount + "."), true);
        other.sendSystemMessage(Component.literal(
                player.getName().getString() + " took $" + amount + " from your balance."), false);
    }

    /**
     * Pays out as physical bills, largest first; e.g. 187 gives one each of 100, 50, 20, 10 and 5,
     * plus two 1s, in stacks of at most 64.
     */
    private static void giveBills(ServerPlayer player, int amount) {
        int left = amount;
        for (int value : new int[] {100, 50, 20, 10, 5, 1}) {
            int count = left / value;
            left -= count * value;
            while (count > 0) {
                int stackCount = Math.min(64, count);
                ItemStack stack = new ItemStack(Wallet.itemFor(value), stackCount);
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false, net.minecraft.util.Prediction.SERVER_ONLY);
                }
                count -= stackCount;
            }
        }
    }

    /**
     * Null becomes empty; separators and line breaks become spaces so the result fits in one field
     * of one line; at most 200 characters are kept, then trimmed.
     */
    private static String clean(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length() && out.length() < 200; i++) {
            char character = text.charAt(i);
            if (character == SEP || character == '\n' || character == '\r') character = ' ';
            out.append(character);
        }
        return out.toString().trim();
    }

    /**
     * Builds the text the client reads: one record per line, each starting with a letter tag (B
     * balance, C contact, Y party, S shop, M money contact, H history, G photo, P pet) followed by
     * its fields.
     */
    private static String snapshot(ServerPlayer player) {
        PhoneBook book = get(player);
        StringBuilder text = new StringBuilder();
        text.append('B').append(' ').append(LoreService.get(player).money()).append('\n');
        for (String contact : book.contacts()) {
            text.append('C').append(' ').append(contact.replace('\n', ' ')).append('\n');
        }
        for (String member : book.party()) {
            text.append('Y').append(' ').append(member).append(' ')
                    .append(nameOf(player, member)).append('\n');
        }
        Map<Item, Integer> totals = new HashMap<>();
        for (Stock stock : stocks(player)) {
            for (Map.Entry<Item, Integer> entry : stock.items().entrySet()) {
                totals.merge(entry.getKey(), entry.getValue(), Integer::sum);
            }
        }
        int rows = 0;
        Set<Item> listedGoods = new HashSet<>();
        // Up to 4 biome goods come first at base price with count 1; listedGoods also drops
        // repeats, since biomeGoods can list an item twice.
        for (Item goods : biomeGoods(player)) {
            if (rows < 4 && goods != Items.AIR && listedGoods.add(goods)) {
                text.append('S').append(' ').append(BuiltInRegistries.ITEM.getKey(goods))
                        .append(' ').append(base(goods)).append(' ').append(1).append(' ')
                        .append(goods.getName(new ItemStack(goods)).getString().replace(' ', '_'))
                        .append('\n');
                rows++;
            }
        }
        // Contact stock fills the remaining shop rows, up to 12 in all, and skips items already
        // shown as biome goods; HashMap order decides which items make the cut.
        for (Map.Entry<Item, Integer> entry : totals.entrySet()) {
            if (rows >= 12) break;
            if (entry.getValue() <= 0 || entry.getKey() == Items.AIR
                    || listedGoods.contains(entry.getKey())) continue;
            int price = price(entry.getKey(), entry.getValue());
            text.append('S').append(' ').append(BuiltInRegistries.ITEM.getKey(entry.getKey()))
                    .append(' ').append(price).append(' ').append(entry.getValue()).append(' ')
                    .append(entry.getKey().getName(new ItemStack(entry.getKey()))
                            .getString().replace(' ', '_')).append('\n');
            rows++;
        }
        int listed = 0;
        // Up to 8 player contacts with their live balance; an offline contact shows -1 and its
        // saved name.
        for (String contact : book.contacts()) {
            if (listed >= 8) break;
            String[] parts = contact.split(":", 3);
            if (parts.length < 3 || !"p".equals(parts[0])) continue;
            UUID uuid = parseId(parts[1]);
            if (uuid == null) continue;
            ServerPlayer other = player.level().getServer().getPlayerList().getPlayer(uuid);
            String name = other == null ? parts[2] : other.getName().getString();
            int balance = other == null ? -1 : LoreService.get(other).money();
            text.append('M').append(' ').append(parts[1]).append(SEP)
                    .append(name.replace(SEP, ' ').replace('\n', ' ')).append(SEP)
                    .append(balance).append('\n');
            listed++;
        }
        // Only the newest 8 messages and 8 photos are sent, though the book keeps 32 and 16.
        for (int i = Math.max(0, book.messages().size() - 8); i < book.messages().size(); i++) {
            text.append('H').append(' ').append(book.messages().get(i).replace('\n', ' ')).append('\n');
        }
        for (int i = Math.max(0, book.photos().size() - 8); i < book.photos().size(); i++) {
            text.append('G').append(' ').append(book.photos().get(i)).append('\n');
        }
        dev.anthony.mineversity.player.Fitness.appendPhone(player, text);
        dev.anthony.mineversity.faith.FaithPlay.appendPhone(player, text);
        // Pet lines carry the list index so the client can send it back to summon; names swap
        // spaces for underscores because fields here are split by spaces.
        for (int i = 0; i < book.pets().size(); i++) {
            String[] parts = book.pets().get(i).split(String.valueOf(SEP), -1);
            if (parts.length < 6) continue;
            text.append('P').append(' ').append(i).append(' ').append(parts[0]).append(' ')
                    .append(parts[1].replace(' ', '_')).append(' ').append(parts[2]).append(' ')
                    .append(parts[3]).append(' ').append(parts[4]).append(' ')
                    .append(parts[5]).append('\n');
        }
        String out = text.toString();
        // The whole snapshot is cut to 20000 characters, so trailing lines, such as pets, can be
        // lost or broken on a very full phone.
        return out.length() > 20000 ? out.substring(0, 20000) : out;
    }

    /**
     * Resolves a party id to a label in this order: the player themself, an online player, a saved
     * contact name, a citizen in the player's level, then "Away"; an unreadable id gives
     * "Unknown".
     */
    private static String nameOf(ServerPlayer player, String id) {
        UUID uuid = parseId(id);
        if (uuid == null) return "Unknown";
        if (player.getUUID().equals(uuid)) return player.getName().getString();
        ServerPlayer other = player.level().getServer().getPlayerList().getPlayer(uuid);
        if (other != null) return other.getName().getString();
        for (String contact : get(player).contacts()) {
            String[] parts = contact.split(":", 3);
            if (parts.length >= 3 && parts[1].equals(uuid.toString())) return parts[2];
        }
        if (player.level() instanceof ServerLevel level) {
            for (var entity : level.getAllEntities()) {
                if (!entity.getUUID().equals(uuid)) continue;
                if (entity instanceof AdvancedCitizen citizen) return citizen.getName().getString();
            }
        }
        return "Away";
    }

    /**
     * Builds a seller for each contact who can be reached now: online players other than the
     * viewer, and citizens found in the viewer's own level.
     */
    private static List<Stock> stocks(ServerPlayer player) {
        List<Stock> stocks = new ArrayList<>();
        PhoneBook book = get(player);
        for (String contact : book.contacts()) {
            String[] parts = contact.split(":", 3);
            if (parts.length < 2) continue;
            UUID uuid = parseId(parts[1]);
            if (uuid == null) continue;
            if ("p".equals(parts[0])) {
                ServerPlayer other = player.level().getServer().getPlayerList().getPlayer(uuid);
                if (other != null && other != player) stocks.add(Stock.player(other));
            } else if (player.level() instanceof ServerLevel level) {
                // Scans every entity in the level for each citizen contact, so cost grows with
                // both the contact count and the entity count.
                for (var entity : level.getAllEntities()) {
                    if (entity.getUUID().equals(uuid) && entity instanceof AdvancedCitizen citizen) {
                        stocks.add(Stock.citizen(level, citizen));
                    }
                }
            }
        }
        return stocks;
    }

    private static boolean biomeSells(ServerPlayer player, Item item) {
        return biomeGoods(player).contains(item);
    }

    /**
     * Collects goods from every tag the local biome matches, so overlaps add items more than once;
     * a biome matching none offers bread and sticks.
     */
    private static List<Item> biomeGoods(ServerPlayer player) {
        List<Item> goods = new ArrayList<>();
        var biome = player.level().getBiome(player.blockPosition());
        if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER)) {
            goods.add(Items.COD); goods.add(Items.SALMON); goods.add(Items.KELP);
        }
        if (biome.is(BiomeTags.IS_BEACH)) { goods.add(Items.SAND); goods.add(Items.KELP); }
        if (biome.is(BiomeTags.IS_JUNGLE)) {
            goods.add(Items.JUNGLE_LOG); goods.add(Items.COCOA_BEANS);
            goods.add(Items.BAMBOO); goods.add(Items.MELON_SLICE);
        }
        if (biome.is(BiomeTags.IS_FOREST)) {
            goods.add(Items.OAK_LOG); goods.add(Items.SWEET_BERRIES); goods.add(Items.APPLE);
        }
        if (biome.is(BiomeTags.IS_TAIGA)) {
            goods.add(Items.SPRUCE_LOG); goods.add(Items.SWEET_BERRIES);
        }
        if (biome.is(BiomeTags.IS_SAVANNA)) { goods.add(Items.ACACIA_LOG); goods.add(Items.WHEAT); }
        if (biome.is(Biomes.PLAINS) || biome.is(Biomes.SUNFLOWER_PLAINS) || biome.is(Biomes.MEADOW)) {
            goods.add(Items.WHEAT); goods.add(Items.POTATO);
        }
        if (biome.is(Biomes.DESERT) || biome.is(BiomeTags.IS_BADLANDS)) {
            goods.add(Items.CACTUS); goods.add(Items.SAND); goods.add(Items.DEAD_BUSH);
        }
        if (biome.is(BiomeTags.IS_MOUNTAIN) || biome.is(BiomeTags.IS_HILL)) {
            goods.add(Items.COBBLESTONE); goods.add(Items.COAL); goods.add(Items.RAW_IRON);
        }
        if (biome.is(Biomes.LUSH_CAVES) || biome.is(Biomes.DRIPSTONE_CAVES)
                || biome.is(Biomes.DEEP_DARK)) {
            goods.add(Items.MOSS_BLOCK); goods.add(Items.COBBLESTONE); goods.add(Items.COAL);
        }
        if (biome.is(dev.anthony.mineversity.world.OvergrownCave.KEY)) {
            goods.add(Items.JUNGLE_LOG);
            goods.add(Items.MOSS_BLOCK);
            goods.add(Items.MUD);
            // The resin item is offered only once its block has been registered.
            if (dev.anthony.mineversity.block.ModBlocks.RESIN != null) {
                goods.add(dev.anthony.mineversity.block.ModBlocks.RESIN.asItem());
            }
        }
        if (goods.isEmpty()) { goods.add(Items.BREAD); goods.add(Items.STICK); }
        return goods;
    }

    /**
     * Base price plus one per four units held across contacts, never below 1; a negative total
     * counts as 0.
     */
    private static int price(Item item, int total) {
        return Math.max(1, base(item) + Math.max(0, total) / 4);
    }

    /**
     * Fixed base prices for a few items; everything else costs 4.
     */
    private static int base(Item item) {
        if (item == Items.OAK_LOG || item == Items.SPRUCE_LOG || item == Items.BIRCH_LOG) return 4;
        if (item == Items.OAK_PLANKS || item == Items.DIRT || item == Items.SAND
                || item == Items.GRAVEL || item == Items.COBBLESTONE) return 2;
        if (item == Items.IRON_INGOT || item == Items.RAW_IRON) return 12;
        if (item == Items.GOLD_INGOT || item == Items.RAW_GOLD) return 16;
        if (item == Items.BREAD || item == Items.COOKED_BEEF) return 6;
        return 4;
    }

    /**
     * Returns AIR for an unparsable id or a registry miss, which buy() treats as no purchase.
     */
    private static Item resolve(String id) {
        Identifier identifier = Identifier.tryParse(id);
        if (identifier == null) return Items.AIR;
        Item item = BuiltInRegistries.ITEM.getValue(identifier);
        return item == null ? Items.AIR : item;
    }

    /**
     * True when an online party player is within range, or when a live citizen whose id is in this
     * player's party list stands inside the range box.
     */
    private static boolean partyNear(ServerPlayer player, double range) {
        if (nearest(player, range) != null) return true;
        if (!(player.level() instanceof ServerLevel level)) return false;
        PhoneBook book = get(player);
        for (AdvancedCitizen citizen : level.getEntitiesOfClass(AdvancedCitizen.class,
                player.getBoundingBox().inflate(range), LivingEntity::isAlive)) {
            if (book.party().contains(citizen.getUUID().toString())) return true;
        }
        return false;
    }

    /**
     * Only party members online in the same level count; distances are squared, so range 12
     * compares against 144.
     */
    private static ServerPlayer nearest(ServerPlayer player, double range) {
        String self = player.getUUID().toString();
        PhoneBook book = get(player);
        ServerPlayer nearest = null;
        double best = range * range;
        for (String member : book.party()) {
            if (member.equals(self)) continue;
            UUID uuid = parseId(member);
            if (uuid == null) continue;
            ServerPlayer other = player.level().getServer().getPlayerList().getPlayer(uuid);
            if (other == null || other.level() != player.level()) continue;
            double distance = other.distanceToSqr(player);
            if (distance <= best) {
                best = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    /**
     * Nearest live citizen within range; the box search is followed by an exact squared-distance
     * check.
     */
    private static AdvancedCitizen nearestCitizen(ServerPlayer player, double range) {
        AdvancedCitizen nearest = null;
        double best = range * range;
        for (AdvancedCitizen citizen : player.level().getEntitiesOfClass(AdvancedCitizen.class,
                player.getBoundingBox().inflate(range), LivingEntity::isAlive)) {
            double distance = citizen.distanceToSqr(player);
            if (distance <= best) {
                best = distance;
                nearest = citizen;
            }
        }
        return nearest;
    }

    /**
     * Citizens and the three boss-type mobs can never be stored; a tamed mob can be stored only by
     * its owner, and any mob with no owner by anyone.
     */
    private static boolean allowed(Mob mob, ServerPlayer player) {
        if (mob instanceof AdvancedCitizen || mob.getType() == EntityTypes.ENDER_DRAGON
                || mob.getType() == EntityTypes.WITHER || mob.getType() == EntityTypes.WARDEN) {
            return false;
        }
        UUID owner = null;
        if (mob instanceof net.minecraft.world.entity.TamableAnimal pet && pet.getOwner() != null) {
            owner = pet.getOwner().getUUID();
        } else if (mob instanceof net.minecraft.world.entity.animal.equine.AbstractHorse horse
                && horse.getOwner() != null) {
            owner = horse.getOwner().getUUID();
        }
        return owner == null || owner.equals(player.getUUID());
    }

    /**
     * Writes the six-field pet record that summon() and snapshot() split on the separator; a
     * custom name is preferred and cleaned of separators and line breaks.
     */
    private static String encode(Mob mob) {
        String type = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        String name = mob.hasCustomName() ? mob.getCustomName().getString() : mob.getName().getString();
        name = name.replace(SEP, ' ').replace('\n', ' ');
        double armor = 0.0;
        var attribute = mob.getAttribute(Attributes.ARMOR);
        if (attribute != null) armor = attribute.getValue();
        // The ride flag is set for horses, pigs, striders and any mob Companion.isMount accepts.
        boolean ride = mob instanceof net.minecraft.world.entity.animal.equine.AbstractHorse
                || dev.anthony.mineversity.entity.Companion.isMount(mob)
                || mob.getType() == EntityTypes.PIG
                || mob.getType() == EntityTypes.STRIDER;
        return type + SEP + name + SEP + mob.getHealth() + SEP + mob.getMaxHealth()
                + SEP + armor + SEP + (ride ? "1" : "0");
    }

    /**
     * Drops any contact with the same id before adding, so re-adding refreshes the name; when 16
     * contacts remain after that, the new one is not added.
     */
    private static void put(List<String> contacts, String line) {
        String id = line.split(":", 3)[1];
        // The first test matches the same kind and id; the second matches the id under either
        // kind.
        contacts.removeIf(existing -> existing.startsWith(line.substring(0, 2) + id + ":")
                || existing.contains(":" + id + ":"));
        if (contacts.size() < 16) contacts.add(line);
    }

    /**
     * Reads the part before the first space as a UUID, so "uuid name" still parses; null, empty or
     * malformed input gives null.
     */
    private static UUID parseId(String id) {
        if (id == null || id.isEmpty()) return null;
        int space = id.indexOf(' ');
        if (space >= 0) id = id.substring(0, space);
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Adapter for one seller so buy() and snapshot() can treat players and citizens alike: list
     * items, count one item, remove units and credit the seller.
     */
    private interface Stock {
        Map<Item, Integer> items();

        int count(Item item);

        boolean take(Item item, int amount);

        void pay(int coins);

        static Stock player(ServerPlayer owner) {
            return new Stock() {
                @Override
                public Map<Item, Integer> items() {
                    Map<Item, Integer> map = new HashMap<>();
                    net.minecraft.world.entity.player.Inventory inventory = owner.getInventory();
                    // Every inventory slot is summed, so the totals include armour and offhand
                    // stacks as well as the main inventory.
                    for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                        ItemStack stack = inventory.getItem(slot);
                        if (!stack.isEmpty()) map.merge(stack.getItem(), stack.getCount(), Integer::sum);
                    }
                    return map;
                }

                @Override
                public int count(Item item) {
                    return items().getOrDefault(item, 0);
                }

                @Override
                public boolean take(Item item, int amount) {
                    net.minecraft.world.entity.player.Inventory inventory = owner.getInventory();
                    int left = amount;
                    for (int slot = 0; slot < inventory.getContainerSize() && left > 0; slot++) {
                        ItemStack stack = inventory.getItem(slot);
                        if (!stack.is(item)) continue;
                        int used = Math.min(left, stack.getCount());
                        stack.shrink(used);
                        left -= used;
                        if (stack.isEmpty()) inventory.setItem(slot, ItemStack.EMPTY);
                    }
                    return left == 0;
                }

                @Override
                public void pay(int coins) {
                    // The player seller is paid into their money balance and told of the sale.
                    LoreData data = LoreService.get(owner);
                    LoreService.save(owner, data.withMoney(data.money() + coins));
                    owner.sendSystemMessage(Component.literal(
                            "Your phone shop sold an item for $" + coins + "."), false);
                }
            };
        }

        static Stock citizen(ServerLevel level, AdvancedCitizen citizen) {
            return new Stock() {
                @Override
                public Map<Item, Integer> items() {
                    // Citizen stock, removal and payment are handled entirely by
                    // CitizenSettlement.
                    return CitizenSettlement.stock(level, citizen);
                }

                @Override
                public int count(Item item) {
                    return items().getOrDefault(item, 0);
                }

                @Override
                public boolean take(Item item, int amount) {
                    return CitizenSettlement.removeStock(level, citizen, item, amount);
                }

                @Override
                public void pay(int coins) {
                    CitizenSettlement.bankSale(level, citizen, coins);
                }
            };
        }
    }
}
