/*
 * Registers the dimension's weapons, tools, armor, sigils and spawn eggs, and defines the four
 * Item subclasses whose use methods run on right-click. init() fills the static Item fields, and
 * the use methods compare stacks against those fields, so init() has to run before any of them is
 * used. Held only gates and starts a continuous hold, Toss hands the throw to ChitterdeepShot on
 * the server, Hive summons BUG mobs through ChitterdeepMobs, and Relic adds a one-time attack
 * modifier. Every group() cooldown is keyed by an id, so all stacks of one weapon share a single
 * timer.
 */
package dev.anthony.mineversity.chitterdeep;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamItems;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.Level;

/** The dimension's arsenal and gear — stingshot, bile-lance, hivemind beam, brood bombs, the
 *  pheromone tools and the full chitin set. */
public final class ChitterdeepItems {
	private ChitterdeepItems() {}

	// this asset key is what turns a worn piece into a model.
	private static final ResourceKey<EquipmentAsset> SHELL_ASSET = ResourceKey.create(
		EquipmentAssets.ROOT_ID, Mineversity.id("chitin_shell"));
	/**
	 * Items in this tag repair chitin armor; CHITIN passes it to the material together with the
	 * equipment asset key.
	 */
	private static final TagKey<Item> SHELL_REPAIR = TagKey.create(
		Registries.ITEM, Mineversity.id("repairs_chitin_shell_armor"));

	/** Bespoke chitin armor material. */
	public static final ArmorMaterial CHITIN = new ArmorMaterial(
		35, Map.of(
			ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8,
			ArmorType.HELMET, 3, ArmorType.BODY, 8),
		12, SoundEvents.ARMOR_EQUIP_LEATHER, 3.0F, 0.05F, SHELL_REPAIR, SHELL_ASSET);

	/**
	 * Null until init() runs; the sigils and chitin pieces get no field and are reached through
	 * the registry.
	 */
	public static Item STING, RAY, BEAM, BOMB, SCEPTER, SAC, HIVE, RELIC, FRAGMENT;

	public static void init() {
		// The stingshot carries no CHARGE component, so Held.use checks its ammo through
		// ChitterdeepPlay.ammo instead; its 0.6666667 s cooldown comes to 13 ticks.
		STING = ModItems.register("stingshot", Held::new, new Item.Properties().stacksTo(1)
			.component(DataComponents.CUSTOM_MODEL_DATA,
				new CustomModelData(List.of(12.0f), List.of(), List.of(), List.of()))
			// share the cooldown across the stack so it can't be hot-swapped
			.component(DataComponents.USE_COOLDOWN, group(0.6666667f, "stingshot")));

		// the charge weapons start with a full 30-charge reservoir and share one cooldown
		// across their stack
		RAY = ModItems.register("bilelance_ray", Held::new, new Item.Properties().stacksTo(1)
			.component(LoamItems.CHARGE, 30)
			.component(DataComponents.USE_COOLDOWN, group(0.7f, "bilelance_ray")));
		// Same reservoir as the lance but a longer 2 s (40 tick) cooldown; Held.use lets it fire
		// down to its last point of charge.
		BEAM = ModItems.register("hivemind_beam", Held::new, new Item.Properties().stacksTo(1)
			.component(LoamItems.CHARGE, 30)
			.component(DataComponents.USE_COOLDOWN, group(2.0f, "hivemind_beam")));

		// Throwable in stacks of 16; the 1.5 s group cooldown matches the 30 ticks Toss.use sets
		// after a throw.
		BOMB = ModItems.register("brood_bomb", Toss::new, new Item.Properties().stacksTo(16)
			.component(DataComponents.USE_COOLDOWN, group(1.5f, "brood_bomb")));

		// Uses Held but has no ammo or charge check there, so its 1 s cooldown is the only gate.
		SCEPTER = ModItems.register("pheromone_scepter", Held::new, new Item.Properties().stacksTo(1)
			.component(DataComponents.USE_COOLDOWN, group(1.0f, "pheromone_scepter")));
		// No USE_COOLDOWN component, so the 10-tick cooldown Toss.use applies is keyed by the item
		// itself rather than by a named group.
		SAC = ModItems.register("pheromone_sac", Toss::new, new Item.Properties().stacksTo(16));

		FRAGMENT = ModItems.register("carapace_fragment", Item::new, new Item.Properties()
			.stacksTo(1).rarity(Rarity.EPIC).fireResistant());

		// the three sigils are plain items
		ModItems.register("sigil_hollow_excavator", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
		ModItems.register("sigil_nest_sentinel_thrax", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
		ModItems.register("sigil_vesper_the_pheromancer", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

		// the chitin set — humanoidArmor wires the equippable component, armor type, and the
		// tag-driven repair
		ModItems.register("chitin_shell_helmet", Item::new,
			new Item.Properties().humanoidArmor(CHITIN, ArmorType.HELMET));
		ModItems.register("chitin_shell_chestplate", Item::new,
			new Item.Properties().humanoidArmor(CHITIN, ArmorType.CHESTPLATE));
		ModItems.register("chitin_shell_leggings", Item::new,
			new Item.Properties().humanoidArmor(CHITIN, ArmorType.LEGGINGS));
		ModItems.register("chitin_shell_boots", Item::new,
			new Item.Properties().humanoidArmor(CHITIN, ArmorType.BOOTS));

		// the hive is repairable with carapace plate when that item is registered
		Item plate = BuiltInRegistries.ITEM.getValue(Mineversity.id("carapace_plate"));
		// 64 durability at one point per use gives 64 summons, with a 30 s cooldown between them.
		var props = new Item.Properties().durability(64).stacksTo(1)
			.component(DataComponents.USE_COOLDOWN, group(30.0f, "drone_hive"));
		// The repair item is attached only when the lookup gives a non-null item, so
		// carapace_plate must already be registered when init() runs for the hive to be repairable
		// with it.
		if (plate != null) props = props.repairable(plate);
		HIVE = ModItems.register("drone_hive", Hive::new, props);

		RELIC = ModItems.register("perk_relic_swarmsense", Relic::new,
			new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

		// type() reads the map that ChitterdeepMobs.register() fills and returns null before then,
		// so register() must run before init() for the eggs to get their entity types.
		ModItems.spawnEgg("glowfly_spawn_egg", ChitterdeepMobs.type(ChitterdeepMobs.Kind.GLOWFLY));
		ModItems.spawnEgg("grub_spawn_egg", ChitterdeepMobs.type(ChitterdeepMobs.Kind.GRUB));
		ModItems.spawnEgg("skitterling_spawn_egg", ChitterdeepMobs.type(ChitterdeepMobs.Kind.SKITTERLING));
		ModItems.spawnEgg("spitter_grub_spawn_egg", ChitterdeepMobs.type(ChitterdeepMobs.Kind.SPITTER));
		ModItems.spawnEgg("tunnel_lurker_spawn_egg", ChitterdeepMobs.type(ChitterdeepMobs.Kind.LURKER));
		ModItems.spawnEgg("resin_golem_spawn_egg", ChitterdeepMobs.type(ChitterdeepMobs.Kind.GOLEM));
		ModItems.spawnEgg("carapace_drone_spawn_egg", ChitterdeepMobs.type(ChitterdeepMobs.Kind.DRONE));
		ModItems.spawnEgg("brood_herald_spawn_egg", ChitterdeepMobs.type(ChitterdeepMobs.Kind.HERALD));
		ModItems.spawnEgg("skitterwake_moth_scout_spawn_egg", ChitterdeepMobs.type(ChitterdeepMobs.Kind.MOTH));
	}

	/** A use-cooldown in a shared group, so a whole weapon rations itself. */
	private static UseCooldown group(float seconds, String name) {
		// Seconds become ticks at 20 per second, e.g. 0.7 s gives 14 ticks; the cooldown is stored
		// under Mineversity.id(name), so items given the same name here would share one timer.
		return new UseCooldown(seconds, Optional.of(Mineversity.id(name)));
	}

	/** Hold-to-fire weapons. */
	public static final class Held extends Item {
		public Held(Properties p) { super(p); }

		/**
		 * Checks run in order: an active cooldown fails first, then, outside creative
		 * (instabuild), the item's own ammo rule; a scepter has no rule and goes straight to the
		 * hold. This method neither spends ammo nor sets a cooldown.
		 */
		@Override
		public InteractionResult use(Level level, Player player, InteractionHand hand) {
			ItemStack stack = player.getItemInHand(hand);
			if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
			if (!player.getAbilities().instabuild && stack.is(STING) && ChitterdeepPlay.ammo(stack) <= 0) {
				WeaponHits.empty(player);
				return InteractionResult.FAIL;
			}
			// The lance needs at least 3 charge, so with 2 left it plays the empty feedback and
			// fails; a stack missing CHARGE counts as holding the full 30.
			if (!player.getAbilities().instabuild && stack.is(RAY)
				&& stack.getOrDefault(LoamItems.CHARGE, 30) < 3) {
				WeaponHits.empty(player); // not enough power for the next burst
				return InteractionResult.FAIL;
			}
			// The beam fires while any charge is left, so 1 is enough.
			if (!player.getAbilities().instabuild && stack.is(BEAM)
				&& stack.getOrDefault(LoamItems.CHARGE, 30) <= 0) {
				WeaponHits.empty(player); // drained dry
				return InteractionResult.FAIL;
			}
			player.startUsingItem(hand);
			return InteractionResult.CONSUME;
		}

		/**
		 * 72000 ticks is an hour, so the hold lasts until the player releases rather than timing
		 * out.
		 */
		@Override
		public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

		@Override
		public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.BOW; }
	}

	/** Thrown weapons: bombs and pheromone sacs. */
	public static final class Toss extends Item {
		public Toss(Properties p) { super(p); }

		/**
		 * Spawning and the cooldown happen on the server alone, but the shrink runs on both sides
		 * so the client's held count drops at once; creative players keep the item.
		 */
		@Override
		public InteractionResult use(Level level, Player player, InteractionHand hand) {
			ItemStack stack = player.getItemInHand(hand);
			if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
			if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
				// Anything other than BOMB is thrown as a sac, since BOMB and SAC are the two
				// items built on this class. Bomb cooldown is 30 ticks (1.5 s), sac 10 ticks (0.5
				// s).
				if (stack.is(BOMB)) {
					ChitterdeepShot.bomb(sl, sp);
					player.getCooldowns().addCooldown(stack, 30);
				} else {
					ChitterdeepShot.sac(sl, sp);
					player.getCooldowns().addCooldown(stack, 10);
				}
			}
			if (!player.getAbilities().instabuild) stack.shrink(1);
			return InteractionResult.SUCCESS;
		}
	}

	public static final class Hive extends Item {   // drone hive
		public Hive(Properties p) { super(p); }

		/**
		 * Summons three temporary drone bugs at the player, costs one durability and starts a
		 * 600-tick (30 s) cooldown; on the client it reports success without spawning anything.
		 */
		@Override
		public InteractionResult use(Level level, Player player, InteractionHand hand) {
			ItemStack stack = player.getItemInHand(hand);
			if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
			if (!(level instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
			for (int i = 0; i < 3; i++) {
				ChitterdeepMob bug = ChitterdeepMobs.spawn(ChitterdeepMobs.Kind.BUG, sl,
					player.getX(), player.getY() + 0.5, player.getZ());
				// Each bug is tied to the user's UUID for 400 ticks; a null spawn is skipped and
				// the loop carries on.
				if (bug != null) bug.summon(sp.getUUID(), 20 * 20); // 20 seconds
			}
			// Damages the stack in the slot of the hand used, so an off-hand hive wears its own
			// slot.
			stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
				? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
			player.getCooldowns().addCooldown(stack, 30 * 20);
			return InteractionResult.SUCCESS;
		}
	}

	public static final class Relic extends Item { // perk relic
		public Relic(Properties p) { super(p); }

		/**
		 * The fixed modifier id makes the bonus one-time: a second relic finds it present, fails
		 * and is not consumed. On the client nothing changes.
		 */
		@Override
		public InteractionResult use(Level level, Player player, InteractionHand hand) {
			// +5% attack damage (an add-multiplied-base modifier), granted once.
			if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
			AttributeInstance attack = sp.getAttribute(Attributes.ATTACK_DAMAGE);
			if (attack == null) return InteractionResult.FAIL;
			Identifier id = Mineversity.id("perk/swarmsense");
			if (attack.hasModifier(id)) return InteractionResult.FAIL; // already granted
			// ADD_MULTIPLIED_BASE adds 5% of the base value, so a player's base attack damage of
			// 1.0 gains 0.05; a permanent modifier is saved with the player.
			attack.addPermanentModifier(new AttributeModifier(id, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
			if (!sp.getAbilities().instabuild) sp.getItemInHand(hand).shrink(1);
			return InteractionResult.SUCCESS;
		}
	}
}
